/*
 * Starts PickImageActivity for a result from the caller. It passes the title resource and, only
 * when crop is on, the output width and height.
 */
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 选一张图片（可裁剪）；结果以 RESULT_OK 和 "file_path" 回到调用者的 onActivityResult
 */
public class PickImageHelper {

    public static class PickImageOption {
        public int titleResId;
        public boolean crop;
        public boolean multiSelect;
        public int cropOutputImageWidth;
        public int cropOutputImageHeight;
    }

    /**
     * context must be an Activity, because any other Context fails the cast.
     */
    public static void pickImage(Context context, int requestCode, PickImageOption option) {
        Intent intent = new Intent(context, PickImageActivity.class);
        intent.putExtra(PickImageActivity.EXTRA_TITLE, option.titleResId);
        // Without crop, no size extras are sent, so the picked file comes back uncropped.
        if (option.crop) {
            intent.putExtra(PickImageActivity.EXTRA_WIDTH, option.cropOutputImageWidth);
            intent.putExtra(PickImageActivity.EXTRA_HEIGHT, option.cropOutputImageHeight);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
