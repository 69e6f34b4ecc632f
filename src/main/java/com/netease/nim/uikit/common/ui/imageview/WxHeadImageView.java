/*
 * ImageView for avatars, with the constructors used from code and from XML. loadBuddyAvatar hands
 * this view to DemoCache.showAvatar to fill.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soltetec.im.DemoCache;

/**
 * 头像
 */
public class WxHeadImageView extends ImageView {

    public WxHeadImageView(Context context) {
        super(context);
    }

    public WxHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBuddyAvatar(String account) {
        DemoCache.showAvatar(this);
    }
}
