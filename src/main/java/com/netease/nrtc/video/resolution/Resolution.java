/*
 * Immutable width, height and frame rate of a video format, printed as e.g. "640x480@15". equals
 * needs the exact same class and equal values in all three fields. hashCode mixes the same three
 * fields, so equal values hash alike and the type can serve as a map key.
 */
package com.netease.nrtc.video.resolution;

public class Resolution {
    public final int frameRate;
    public final int height;
    public final int width;

    public Resolution(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height + "@" + this.frameRate;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Resolution that = (Resolution) obj;
        if (this.width != that.width || this.height != that.height) {
            equal = false;
        } else if (this.frameRate != that.frameRate) {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // e.g. 640x480@15 gives (640*31+480)*31+15 = 629935.
        return (((this.width * 31) + this.height) * 31) + this.frameRate;
    }
}
