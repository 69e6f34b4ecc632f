/*
 * Screen with no layout of its own. It launches the image picker for a single image. When the
 * intent carries a crop size, it center-crops the chosen file to that aspect ratio, scales it to
 * that size and saves it. It returns the resulting path and then finishes. PickImageHelper sets
 * the extras read here.
 */
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.soltetec.im.moments.global.FeatureFunction;
import com.soltetec.im.moments.utils.GlideImageLoader;

import java.util.List;

/**
 * 从相册选一张图片；要求裁剪时从中间裁出输出的宽高比并缩放到输出大小。返回 "file_path"
 */
public class PickImageActivity extends Activity {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_WIDTH = "crop_width";
    static final String EXTRA_HEIGHT = "crop_height";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra(EXTRA_TITLE, 0) != 0) {
            setTitle(getIntent().getIntExtra(EXTRA_TITLE, 0));
        }
        // Runs only on first creation, so a screen recreated while the picker is open does not
        // open a second picker.
        if (savedInstanceState == null) {
            ImagePicker picker = ImagePicker.getInstance();
            picker.setImageLoader(new GlideImageLoader());
            picker.setMultiMode(false);
            picker.setSelectLimit(1);
            startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_PICK);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, any other result, or null data goes straight to finish with no result set, so
        // the caller gets RESULT_CANCELED.
        if (requestCode == REQUEST_PICK && resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null) {
            String path = ((List<ImageItem>) data.getSerializableExtra("extra_result_items")).get(0).path;
            int width = getIntent().getIntExtra(EXTRA_WIDTH, 0);
            int height = getIntent().getIntExtra(EXTRA_HEIGHT, 0);
            // Crops only when both sizes are positive; missing extras default to 0 and leave the
            // picked file untouched.
            if (width > 0 && height > 0) {
                path = crop(path, width, height);
            }
            if (path != null) {
                setResult(RESULT_OK, new Intent().putExtra("file_path", path));
            }
        }
        finish();
    }

    private static String crop(String path, int width, int height) {
        Bitmap source = BitmapFactory.decodeFile(path);
        // A file that cannot be decoded gives null, and the caller then finishes with no result.
        if (source == null) {
            return null;
        }
        // The scale that makes the output cover the source in both axes. Example: 4000x3000 to
        // 200x200 gives max(0.05, 0.0667) = 0.0667, so a 3000x3000 region is cut from x 500, y 0
        // and then scaled to 200x200.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2,
                cropWidth, cropHeight);
        return FeatureFunction.saveTempBitmap(Bitmap.createScaledBitmap(cropped, width, height, true),
                "crop" + System.currentTimeMillis() + ".jpg");
    }
}
