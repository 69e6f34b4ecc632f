// Stand-in for the media engine's SurfaceTexture helper (a camera thread with an EGL context and a
// SurfaceTexture on an OES texture). No GPU is used: the thread and the SurfaceTexture are real, and
// each frame the SurfaceTexture reports goes to the listener on that thread, one at a time until it
// is returned; the image is not latched into a GL texture.
package com.netease.nrtc.video.gl;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

public class SurfaceTextureHelper {

    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private static final AtomicInteger textureIds = new AtomicInteger();

    private final int oesTextureId = textureIds.incrementAndGet();
    private final HandlerThread thread;
    private final Handler handler;
    private final SurfaceTexture surfaceTexture;
    private volatile OnTextureFrameAvailableListener listener;
    private boolean frameAvailable;
    private boolean textureInUse;

    public static SurfaceTextureHelper create(String threadName) {
        return new SurfaceTextureHelper(threadName);
    }

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
        surfaceTexture = new SurfaceTexture(oesTextureId);
        surfaceTexture.setOnFrameAvailableListener(st -> {
            frameAvailable = true;
            tryDeliverTextureFrame();
        }, handler);
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean postAtTime(Runnable runnable, Object token, long uptimeMillis) {
        return handler.postAtTime(runnable, token, uptimeMillis);
    }

    public void removeCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public void checkIsOnHandlerThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    public void stopHandlerThread() {
        thread.quitSafely();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setTextureSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public void startListening(OnTextureFrameAvailableListener listener) {
        this.listener = listener;
        handler.post(this::tryDeliverTextureFrame);
    }

    public void stopListening() {
        listener = null;
    }

    /**
     * The listener is done with the last frame; a frame waiting in the SurfaceTexture follows.
     */
    public void returnTextureFrame() {
        handler.post(() -> {
            textureInUse = false;
            tryDeliverTextureFrame();
        });
    }

    /**
     * Makes the EGL context current before a frame is used; there is none here.
     */
    public void beginFrame() {
    }

    private void tryDeliverTextureFrame() {
        OnTextureFrameAvailableListener l = listener;
        if (l == null || !frameAvailable || textureInUse) {
            return;
        }
        frameAvailable = false;
        textureInUse = true;
        float[] transformMatrix = new float[16];
        surfaceTexture.getTransformMatrix(transformMatrix);
        l.onTextureFrameAvailable(oesTextureId, transformMatrix, surfaceTexture.getTimestamp());
    }
}
