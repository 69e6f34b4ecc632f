/*
 * Builds a solid circle drawable in code from a colour.
 */
package com.soltetec.im.paypassword;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 代码里画的简单图形
 */
public class DrawableUtils {

    /** 填满 color 的圆 */
    public static Drawable createCircleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // OVAL fills the drawable's bounds, so it is a circle only when the view is square.
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
