/*
 * Keeps six sets of timestamps, one for each of the tags 0 and 1 in each of the groups A, B and C,
 * and tells whether a timestamp is being marked for the first time under a group and tag. Each
 * markFirstGroup method checks and records in one step, so callers report only when it returns
 * true. A single instance is shared through getInstance, and marks persist until clearAll empties
 * every map.
 */
package com.netease.nrtc.reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报保护类：同一时间戳在每组的每个标识下只允许上报一次
 */
public class ReportGuard {

    /**
     * Only the presence of a key matters; the stored value is always true.
     */
    private Map<Long, Boolean> keysA0 = new HashMap<>();
    private Map<Long, Boolean> keysA1 = new HashMap<>();

    private Map<Long, Boolean> keysB0 = new HashMap<>();
    private Map<Long, Boolean> keysB1 = new HashMap<>();

    private Map<Long, Boolean> keysC0 = new HashMap<>();
    private Map<Long, Boolean> keysC1 = new HashMap<>();


    private static class Holder {
        /**
         * Built on the first getInstance call, when the JVM initializes the holder class.
         */
        static final ReportGuard INSTANCE = new ReportGuard();
    }

    public static ReportGuard getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 标记某组中的一次上报，同一时间戳在同一标识下只允许一次
     *
     * @param timeStamp 时间戳，用于不同会话之间的标识
     * @param tagKey 组内标识，仅支持0和1
     * @return 首次标记返回true，已标记或标识无效返回false
     */
    public boolean markFirstGroupA(long timeStamp, int tagKey) {
        boolean toReport = true;
        switch (tagKey) {
            case 0:
                // A missing key means unseen: e.g. markFirstGroupA(1000L, 0) returns true once and
                // false on every repeat, while markFirstGroupA(1000L, 1) still returns true the
                // first time.
                if (keysA0.get(timeStamp) == null) {
                    keysA0.put(timeStamp, true);
                } else {
                    toReport = false;
                }
                break;
            case 1:
                if (keysA1.get(timeStamp) == null) {
                    keysA1.put(timeStamp, true);
                } else {
                    toReport = false;
                }
                break;
            default:
                // Tags other than 0 and 1 record nothing and return false.
                toReport = false;
        }
        return toReport;
    }

    /**
     * Same check-and-record as group A, over keysB0 and keysB1; the groups share no state, so one
     * timestamp and tag can pass once in each group.
     */
    public boolean markFirstGroupB(long timeStamp, int tagKey) {
        boolean toReport = true;
        switch (tagKey) {
            case 0:
                if (keysB0.get(timeStamp) == null) {
                    keysB0.put(timeStamp, true);
                } else {
                    toReport = false;
                }
                break;
            case 1:
                if (keysB1.get(timeStamp) == null) {
                    keysB1.put(timeStamp, true);
                } else {
                    toReport = false;
                }
                break;
            default:
                toReport = false;
        }
        return toReport;
    }

    /**
     * Group C counterpart, over keysC0 and keysC1.
     */
    public boolean markFirstGroupC(long timeStamp, int tagKey) {
        boolean toReport = true;
        switch (tagKey) {
            case 0:
                if (keysC0.get(timeStamp) == null) {
                    keysC0.put(timeStamp, true);
                } else {
                    toReport = false;
                }
                break;
            case 1:
                if (keysC1.get(timeStamp) == null) {
                    keysC1.put(timeStamp, true);
                } else {
                    toReport = false;
                }
                break;
            default:
                toReport = false;
        }
        return toReport;
    }


    /**
     * Afterwards every timestamp and tag pair is treated as new again in all three groups.
     */
    public void clearAll() {
        if (keysA0 != null) {
            keysA0.clear();
        }
        if (keysA1 != null) {
            keysA1.clear();
        }
        if (keysB0 != null) {
            keysB0.clear();
        }
        if (keysB1 != null) {
            keysB1.clear();
        }
        if (keysC0 != null) {
            keysC0.clear();
        }
        if (keysC1 != null) {
            keysC1.clear();
        }
    }

}
