// Stand-in for the image picker com.lzy.imagepicker (served by no registry): lists the device's pictures in a
// grid; a tap picks one (single mode) or marks it (multi mode, up to the select limit, then "完成"). The
// picked ones go back as "extra_result_items" with result 1004.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    public static final int RESULT_CODE_ITEMS = 1004;

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> picked = new ArrayList<>();
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePicker picker = ImagePicker.getInstance();
        // The real picker asks for storage permission before listing pictures; this one queries
        // MediaStore directly, and a null cursor just leaves the grid empty.
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = c.getString(0);
                images.add(item);
            }
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<ImageItem>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setAlpha(picked.contains(getItem(position)) ? 0.4f : 1f);
                picker.getImageLoader().displayImage(ImageGridActivity.this, getItem(position).path, view, size, size);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = images.get(position);
            if (picked.remove(item)) {
                view.setAlpha(1f);
            } else if (picked.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                picked.add(item);
                view.setAlpha(0.4f);
            }
            if (!picker.isMultiMode()) {
                finishPicked();
            }
            done.setText("完成(" + picked.size() + "/" + picker.getSelectLimit() + ")");
        });
        done = new Button(this);
        done.setText("完成(0/" + picker.getSelectLimit() + ")");
        done.setOnClickListener(v -> finishPicked());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(grid);
        setContentView(layout);
    }

    private void finishPicked() {
        if (!picked.isEmpty()) {
            setResult(RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", picked));
        }
        finish();
    }
}
