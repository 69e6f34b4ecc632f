/*
 * Helpers for the transfer code: a log tag taken from a class's simple name, and a null check of
 * transfer arguments that throws TransferException.
 */
package com.netease.nrtc.utility.file;

import android.content.Context;

import com.netease.nrtc.utility.transfer.exception.TransferException;
import com.netease.nrtc.utility.transfer.model.TransferListener;
import com.netease.nrtc.utility.transfer.model.TransferParams;

import java.io.File;

public final class TransferUtils {

    private TransferUtils() {
    }

    public static String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    /** filterData可为null，其余参数缺一不可 */
    public static void checkArguments(Context context, File file, Object filterData, TransferParams params, TransferListener listener) throws TransferException {
        // Only filterData is left unchecked; any other null argument fails the whole call with one
        // message that does not name which argument.
        if (context == null || file == null || params == null || listener == null) {
            throw new TransferException("invalid arguments");
        }
    }
}
