// Stand-in for the media engine's EGL wrapper (an EGL context on a pbuffer surface, shared with
// another context). No GPU is used: it keeps the context it shares and whether it has a surface.
package com.netease.nrtc.video.gl;

public class EglBase {

    /**
     * A platform EGL context (EGL10 or EGL14), as the engine shares it.
     */
    public static class Context {
        final Object nativeContext;

        Context(Object nativeContext) {
            this.nativeContext = nativeContext;
        }
    }

    final Context sharedContext;
    private boolean hasSurface;

    EglBase(Context sharedContext) {
        this.sharedContext = sharedContext;
    }

    public void createSurface() {
        hasSurface = true;
    }

    public void makeCurrent() {
        if (!hasSurface) {
            throw new IllegalStateException("no surface to make current");
        }
    }

    public void release() {
        hasSurface = false;
    }
}
