/*
 * Describes one camera capture mode as a width, height, frame-rate range and camera API name, and
 * derives the pixel format from the API name: "Camera2" gives YUV_420_888, any other name gives
 * NV21. The byte size of one frame is computed from these on first request and then cached.
 * Equality compares size, frame-rate range and API name, which also fixes the format.
 */
package com.netease.nrtc.video.camera;

import android.graphics.ImageFormat;

/**
  摄像头捕获格式，包括宽，高和视频帧率
 */
public class CaptureFormat {
  // Class to represent a framerate range.
  // The values are multiplied by 1000, so 1000 represents one frame per second.
  public static class FpsRange {
    public int min;
    public int max;

    public FpsRange(int min, int max) {
      this.min = min;
      this.max = max;
    }

    @Override
    public String toString() {
      // Divides back to frames per second, so min 15000 and max 30000 print as [15.0:30.0].
      return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
    }

    @Override
    public boolean equals(Object other) {
      if (!(other instanceof FpsRange)) {
        return false;
      }
      FpsRange otherFpsRange = (FpsRange) other;
      return this.min == otherFpsRange.min && this.max == otherFpsRange.max;
    }

    @Override
    public int hashCode() {
      final int prime = 0x10001;
      // Evaluates to 1 + 65537*min + max, so ranges that are equal under equals always hash alike.
      return 1 + prime * min + max;
    }
  }

  // Width in pixels.
  public final int width;
  //height in pixels.
  public final int height;

  // Framerate range.
  public final FpsRange fpsRange;

  public final String apiName;

  public final int imageFormat;
  /**
   * Zero marks the size as not yet computed, so a format with zero width or height recomputes on
   * every call.
   */
  private int frameSize = 0;

  public CaptureFormat(String apiName, int width, int height, int minFramerate, int maxFramerate) {
    this.width = width;
    this.height = height;

    this.fpsRange = new FpsRange(minFramerate, maxFramerate);

    this.apiName = apiName;
    // Exact, case-sensitive match; a null apiName throws NullPointerException here.
    if (apiName.equals("Camera2")) {
      imageFormat = ImageFormat.YUV_420_888;
    } else {
      imageFormat = ImageFormat.NV21;
    }
  }

  public CaptureFormat(String apiName, int width, int height, FpsRange fpsRange) {
    this.width = width;
    this.height = height;
    this.fpsRange = fpsRange;

    this.apiName = apiName;
    if (apiName.equals("Camera2")) {
      imageFormat = ImageFormat.YUV_420_888;
    } else {
      imageFormat = ImageFormat.NV21;
    }
  }

  // 计算捕获帧，并对其变量结果进行缓存
  //支持的格式只有NV21和YUV_420_888，其它不支持
  public int getFrameSize() {
    if (frameSize == 0) {
      frameSize = calculateFrameSize(width, height, imageFormat);
    }
    return frameSize;
  }

  public int getImageFormat() {
    return imageFormat;
  }

  //计算NV21长度or YUV_420_888长度
  private static int calculateFrameSize(int width, int height, int imageFormat) {
    if (imageFormat != ImageFormat.NV21 && imageFormat != ImageFormat.YUV_420_888) {
      throw new UnsupportedOperationException("only support NV21 and YUV_420_888,cannot calculate current format size");
    }

    // Both accepted formats report 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800
    // bytes.
    return width * height * ImageFormat.getBitsPerPixel(imageFormat) / 8;
  }

  @Override
  public String toString() {
    return width + "x" + height + "@" + fpsRange + "#" + apiName;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof CaptureFormat)) {
      return false;
    }
    final CaptureFormat otherFormat = (CaptureFormat) other;
    return width == otherFormat.width && height == otherFormat.height
        && fpsRange.equals(otherFormat.fpsRange) && apiName.equals(otherFormat.apiName);
  }

  @Override
  public int hashCode() {
    final int prime = 251;
    // Mixes width, height and the range hash; apiName is left out, which only makes formats that
    // differ by API collide.
    return (width * 0xffd9 + height) * prime + 1 + fpsRange.hashCode();
  }

}
