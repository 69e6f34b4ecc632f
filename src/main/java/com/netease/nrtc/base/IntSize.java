package com.netease.nrtc.base;

/**
 * 宽高
 */
public final class IntSize {

    private final int width;
    private final int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @param mode 0: sum of the width and height differences; otherwise: difference of the areas
     * @return how far this size is from other, lower is nearer
     */
    public int distance(IntSize other, int mode) {
        if (mode == 0) {
            return Math.abs(width - other.width) + Math.abs(height - other.height);
        }
        // Example: 640x480 against 1280x720 gives 640 + 240 = 880 in mode 0, and |307200 - 921600|
        // = 614400 in any other mode.
        return Math.abs(width * height - other.width * other.height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
