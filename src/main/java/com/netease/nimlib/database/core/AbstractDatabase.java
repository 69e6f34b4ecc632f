package com.netease.nimlib.database.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A database of the IM client: opened at a path under the app's data folder with the tables it
 * holds at dbVersion, then used through plain SQL, inserts and transactions.
 */
public abstract class AbstractDatabase {

    public abstract boolean open(Context context, String path, String key, TableSpec[] tables, int dbVersion);

    public abstract boolean isOpen();

    public abstract void close();

    public abstract void execute(String sql);

    public abstract Cursor query(String sql);

    public abstract long insert(String table, String nullColumnHack, ContentValues values);

    public abstract long replace(String table, String nullColumnHack, ContentValues values);

    /**
     * Used as with SQLiteDatabase: begin, do the work, call setTransactionSuccessful, then call
     * endTransaction in a finally block.
     */
    public abstract void beginTransaction();

    public abstract void endTransaction();

    public abstract void setTransactionSuccessful();
}
