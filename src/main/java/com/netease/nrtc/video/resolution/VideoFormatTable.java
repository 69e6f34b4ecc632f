/*
 * Holds a lazily built table of eleven resolution levels, each with a width, a height and the
 * value 15. Callers can look up an entry by level or find the level whose pixel area is closest to
 * a given size. Both public methods build the table first.
 */
package com.netease.nrtc.video.resolution;

import android.util.SparseArray;

public class VideoFormatTable {
    private static SparseArray<Resolution> formats;

    public static Resolution getFormat(int level) {
        initFormats();
        // Any level outside 1..11 gets the level 4 entry, 352x288.
        return level >= 1 && level <= 11 ? formats.get(level) : formats.get(4);
    }

    /**
     * The lock makes sure only one thread builds the table, and once it exists later calls do
     * nothing.
     */
    private static synchronized void initFormats() {
        if(formats == null) {
            formats = new SparseArray<>();
            formats.put(1, new Resolution(256, 144, 15));
            formats.put(2, new Resolution(240, 160, 15));
            formats.put(3, new Resolution(320, 240, 15));
            formats.put(4, new Resolution(352, 288, 15));
            formats.put(5, new Resolution(480, 360, 15));
            formats.put(6, new Resolution(640, 480, 15));
            formats.put(7, new Resolution(854, 480, 15));
            formats.put(8, new Resolution(960, 540, 15));
            formats.put(9, new Resolution(960, 720, 15));
            formats.put(10, new Resolution(1280, 720, 15));
            formats.put(11, new Resolution(1920, 1080, 15));
        }

    }

    // 返回像素面积与给定宽高最接近的等级
    public static int findClosestLevel(int width, int height) {
        // Picks the smallest absolute area difference, and the strict comparison lets the lower
        // level win a tie. For 640x360 = 230400, level 5 differs by 57600 and level 6 by 76800, so
        // the result is 5.
        initFormats();
        int selectLevel = 4;
        long resolution = width * height;
        long minDiff = Long.MAX_VALUE;

        for(int level = 1; level <= 11; ++level) {
            Resolution format = formats.get(level);
            long cur = Math.abs((long) format.height * format.width - resolution);
            if(cur < minDiff) {
                minDiff = cur;
                selectLevel = level;
            }
        }

        return selectLevel;
    }
}
