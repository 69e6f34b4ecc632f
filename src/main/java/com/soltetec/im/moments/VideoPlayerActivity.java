/*
 * Plays the path handed to start in a VideoView with a standard MediaController, starting as soon
 * as the screen is created.
 */
package com.soltetec.im.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.netease.nim.uikit.common.activity.UI;
import com.soltetec.im.R;

/**
 * 播放一个视频文件
 */
public class VideoPlayerActivity extends UI {

    private static final String EXTRA_PATH = "path";

    /**
     * Callers use this to open the screen because onCreate reads the path only from the EXTRA_PATH
     * extra.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findView(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        videoView.start();
    }
}
