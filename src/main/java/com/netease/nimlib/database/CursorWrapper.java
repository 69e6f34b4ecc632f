package com.netease.nimlib.database;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Gives callers a cursor they can always iterate and close.
 */
final class CursorWrapper {

    private CursorWrapper() {
    }

    /**
     * A failed query (null) becomes an empty cursor.
     */
    static Cursor wrap(Cursor cursor) {
        // The empty cursor has no columns and no rows, so moveToNext returns false at once.
        return cursor != null ? cursor : new MatrixCursor(new String[0]);
    }
}
