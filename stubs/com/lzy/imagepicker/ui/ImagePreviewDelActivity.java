// Stand-in for the image picker com.lzy.imagepicker (served by no registry): shows the chosen pictures
// ("extra_image_items", from "selected_image_position") one at a time with delete; going back returns what is
// left as "extra_image_items" with result 1005.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {
    public static final int RESULT_CODE_BACK = 1005;

    private ArrayList<ImageItem> items;
    private int position;
    private TextView count;
    private ImageView image;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        position = getIntent().getIntExtra("selected_image_position", 0);
        LinearLayout bar = new LinearLayout(this);
        count = new TextView(this);
        bar.addView(count);
        bar.addView(button("上一张", -1));
        bar.addView(button("下一张", 1));
        bar.addView(button("删除", 0));
        image = new ImageView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(bar);
        layout.addView(image);
        setContentView(layout);
        show();
    }

    private Button button(String text, final int step) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> {
            // Delete removes the picture at once, where the real picker first asks for
            // confirmation in a dialog.
            if (step == 0) {
                items.remove(position);
            }
            position += step;
            show();
        });
        return button;
    }

    private void show() {
        if (items.isEmpty()) {
            onBackPressed();
            return;
        }
        position = Math.max(0, Math.min(position, items.size() - 1));
        count.setText((position + 1) + "/" + items.size());
        int width = getResources().getDisplayMetrics().widthPixels;
        ImagePicker.getInstance().getImageLoader().displayImage(this, items.get(position).path, image, width, width);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CODE_BACK, new Intent().putExtra("extra_image_items", items));
        finish();
    }
}
