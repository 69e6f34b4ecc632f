/*
 * Joins items into one string with a separator, and copies an array into a set.
 */
package com.netease.nrtc.base;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** null集合得到空串 */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                // The separator is added only once some text exists, so ["", "b"] joined with ","
                // gives "b".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static <T> Set<T> setOf(T[] items) {
        // Duplicates collapse into one entry, and a null array throws NullPointerException.
        return new HashSet<>(Arrays.asList(items));
    }
}
