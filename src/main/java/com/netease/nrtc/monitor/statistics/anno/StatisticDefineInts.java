package com.netease.nrtc.monitor.statistics.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Key and default of an int[] statistic set by the annotated setter; unset, it holds
 * the default as its one element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StatisticDefineInts {
    /**
     * Runtime retention lets the setter's key and default be read by reflection.
     */
    String key();

    int defaultValue();
}
