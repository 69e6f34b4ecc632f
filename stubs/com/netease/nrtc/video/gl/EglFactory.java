// Stand-in for the media engine's EGL factory: creates EglBase stand-ins and wraps platform EGL
// contexts.
package com.netease.nrtc.video.gl;

public final class EglFactory {

    private EglFactory() {
    }

    public static EglBase create(EglBase.Context sharedContext) {
        return new EglBase(sharedContext);
    }

    public static EglBase.Context wrap(javax.microedition.khronos.egl.EGLContext context) {
        return new EglBase.Context(context);
    }

    public static EglBase.Context wrap(android.opengl.EGLContext context) {
        return new EglBase.Context(context);
    }
}
