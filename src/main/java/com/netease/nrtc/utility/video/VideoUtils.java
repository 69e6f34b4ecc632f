package com.netease.nrtc.utility.video;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.sdk.common.YuvHelper;
import com.netease.nrtc.sdk.video.VideoFrame;

/**
 * Frame size arithmetic.
 */
public final class VideoUtils {

    private VideoUtils() {
    }

    /**
     * Bytes of a frame: 4:2:0 for the YUV formats, 4 bytes a pixel otherwise.
     */
    public static int calcBufferSize(int format, int width, int height) {
        if (format == VideoFrame.I420 || format == VideoFrame.NV21) {
            return YuvHelper.frameSize(width, height);
        }
        // Any other format uses 4 bytes a pixel. For example, 640x480 gives 1,228,800 bytes.
        return width * height * 4;
    }

    /**
     * The largest centred 4:3 part of the input, 3:4 when the output is turned by 90 or 270, with
     * even sides. For example, 1280x720 gives 960x720.
     */
    public static IntSize calcCropSize(int width, int height, int rotation) {
        // Negative turns also work: -90 % 180 is -90, which is not 0, so the crop is portrait.
        boolean portrait = rotation % 180 != 0;
        int ratioW = portrait ? 3 : 4;
        int ratioH = portrait ? 4 : 3;
        // Integer division rounds down. For 720x1280 at rotation 90: width is min(720,
        // 1280*3/4=960)=720 and height is min(1280, 720*4/3=960)=960, giving 720x960.
        int cropWidth = Math.min(width, height * ratioW / ratioH);
        int cropHeight = Math.min(height, width * ratioH / ratioW);
        // & ~1 clears the low bit, rounding odd sides down to even as 4:2:0 needs.
        return new IntSize(cropWidth & ~1, cropHeight & ~1);
    }

    /**
     * The crop scaled, keeping its aspect, to fit the target, whose sides are swapped when its
     * orientation differs from the crop's. Sides are even.
     */
    public static IntSize calcScaleSize(int cropWidth, int cropHeight, int targetWidth, int targetHeight) {
        // Swaps only when both sizes are non-square and differ in orientation. For example, crop
        // 720x960 with target 1280x720 turns the target into 720x1280.
        if ((cropWidth > cropHeight) != (targetWidth > targetHeight) && cropWidth != cropHeight && targetWidth != targetHeight) {
            int swap = targetWidth;
            targetWidth = targetHeight;
            targetHeight = swap;
        }
        // Continuing that example, scale is min(720/720, 1280/960) = 1, so the result is 720x960.
        float scale = Math.min((float) targetWidth / cropWidth, (float) targetHeight / cropHeight);
        // Each side is at least 2, so a tiny target never gives a zero side.
        int width = Math.max(2, Math.round(cropWidth * scale) & ~1);
        int height = Math.max(2, Math.round(cropHeight * scale) & ~1);
        return new IntSize(width, height);
    }

    /**
     * The area a preview is shown in: the display.
     */
    public static Rect getPreviewRect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
