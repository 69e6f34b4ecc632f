package com.netease.nrtc.video.channel;

import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.resolution.VideoFilter;

/**
 * What a channel gives its frame filter: the user's VideoFilter and the shared EGL context, each
 * possibly null.
 */
public interface FilterRegistry {
    VideoFilter getFilter();

    EglBase.Context getEglContext();
}
