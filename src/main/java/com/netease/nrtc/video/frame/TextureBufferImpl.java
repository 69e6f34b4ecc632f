package com.netease.nrtc.video.frame;

import android.graphics.Matrix;

import com.netease.nrtc.engine.impl.VideoWorker;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

/**
 * A frame in a GPU texture: the texture id and the matrix that maps the buffer's unit square onto
 * the texture. Crop, scale, rotate and mirror only change the matrix and size of a new buffer that
 * holds a reference to this one; the last release runs the release callback.
 */
public class TextureBufferImpl implements VideoFrame.TextureBuffer {

    private final int width;
    private final int height;
    private final Type type;
    private final int textureId;
    private final Matrix transformMatrix;
    private final SurfaceTextureHelper helper;
    private final VideoWorker refs;

    public TextureBufferImpl(int width, int height, Type type, int textureId, Matrix transformMatrix,
            SurfaceTextureHelper helper, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.textureId = textureId;
        this.transformMatrix = transformMatrix;
        this.helper = helper;
        this.refs = new VideoWorker(releaseCallback, true);
    }

    /**
     * Mirrors, then rotates clockwise by rotation degrees.
     */
    public static VideoFrame.TextureBuffer transform(TextureBufferImpl buffer, boolean mirrorX, boolean mirrorY, int rotation) {
        Matrix m = new Matrix();
        // Pre-operations apply to points in reverse order. The scale is added last, so it acts
        // first: the frame is mirrored, then rotated. The pivot 0.5,0.5 is the centre of the unit
        // square.
        m.preRotate(rotation, 0.5f, 0.5f);
        m.preScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1, 0.5f, 0.5f);
        // A turn of 90 or 270 swaps the output sides. -90 % 180 is -90, which swaps them too.
        boolean swap = rotation % 180 != 0;
        return buffer.derive(m, swap ? buffer.height : buffer.width, swap ? buffer.width : buffer.height);
    }

    private TextureBufferImpl derive(Matrix m, int newWidth, int newHeight) {
        // Copies the matrix so this buffer's own matrix stays unchanged. preConcat applies m in
        // buffer space before the texture mapping.
        Matrix matrix = new Matrix(transformMatrix);
        matrix.preConcat(m);
        // Takes a reference before creating the child. The child's release callback is
        // this::release, which balances it.
        retain();
        return new TextureBufferImpl(newWidth, newHeight, type, textureId, matrix, helper, this::release);
    }

    @Override
    public int getFormat() {
        return VideoFrame.TEXTURE;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Reading a texture back needs GL, which the capture path does not have.
     */
    @Override
    public VideoFrame.Buffer toFormat(int format) {
        throw new UnsupportedOperationException("no byte path for a texture");
    }

    @Override
    public void toBytes(byte[] dst) {
        throw new UnsupportedOperationException("no byte path for a texture");
    }

    @Override
    public void retain() {
        refs.retain();
    }

    @Override
    public void release() {
        refs.release();
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        Matrix m = new Matrix();
        // Texture y points up, so the crop's top offset becomes a bottom offset. For example,
        // height 720, cropY 0 and cropHeight 540 give (720-0-540)/720 = 0.25.
        m.preTranslate(cropX / (float) width, (height - cropY - cropHeight) / (float) height);
        m.preScale(cropWidth / (float) width, cropHeight / (float) height);
        // No pixels are scaled here. The scale size only becomes the new buffer's width and
        // height.
        return derive(m, scaleWidth, scaleHeight);
    }

    @Override
    public VideoFrame.Buffer rotate(int rotation) {
        return transform(this, false, false, rotation);
    }

    @Override
    public VideoFrame.Buffer mirror(boolean mirrorX, boolean mirrorY) {
        return transform(this, mirrorX, mirrorY, 0);
    }
}
