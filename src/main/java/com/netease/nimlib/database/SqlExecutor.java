/*
 * Wraps raw queries, inserts and replaces in a loop of at most three attempts that repeats only
 * when the failure looks like a database lock. isLockError makes that decision by looking for
 * "lock" in the exception message. Any other failure ends the loop at once and shows up only in
 * the log and the return value.
 */
package com.netease.nimlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.netease.nimlib.log.Logger;

/**
 * 执行sql语句
 */

public final class SqlExecutor {

    /**
     * 查询语句(有并发)
     */
    public static final Cursor query(SQLiteDatabase db, String sql) {
        Cursor cursor = null;
        // cursor stays null after a failed rawQuery, so a non-null cursor marks success; the loop
        // stops on success or on a non-lock error, and gives up after three lock errors.
        for(int i = 0; i< 3; i++) {
            boolean inLocked = false;
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.e("db", "exec sql exception: " + e);
                inLocked = isLockError(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inLocked) {
                Logger.w("db", "locked");
            }
            if (cursor != null || !inLocked) {
                break;
            }
        }
        // The cursor, or null when every attempt failed, is passed to CursorWrapper.wrap.
        return CursorWrapper.wrap(cursor);
    }

    /**
     * 增加语句
     */
    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        // Stays -1 unless db.insertOrThrow returns. A lock error on all 3 tries, or any other
        // exception, leaves -1 as the failure result.
        long ret = -1;
        for(int i = 0; i< 3; i++) {
            boolean successful = false;
            boolean inLocked = false;
            try {
                // insertOrThrow is used instead of insert so that failures raise a SQLiteException
                // whose message can be checked for a lock.
                ret = db.insertOrThrow(table, nullColumnHack, values);
                successful = true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.e("db", "exec sql exception: " + e);
                inLocked = isLockError(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inLocked) {
                Logger.w("db", "locked");
            }
            if (successful || !inLocked) {
                break;
            }
        }
        return ret;
    }

    /**
     * 替换语句
     */
    public static long replace(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        long ret = -1;
        // Same retry rule as insert: at most three attempts, repeated only after a lock error.
        for(int i = 0; i< 3; i++) {
            boolean successful = false;
            boolean inLocked = false;
            try {
                // replaceOrThrow() deletes any row with a conflicting key before inserting. It
                // returns the new row id, or throws on a conflict it cannot resolve.
                ret = db.replaceOrThrow(table, nullColumnHack, values);
                successful = true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.e("db", "exec sql exception: " + e);
                inLocked = isLockError(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inLocked) {
                Logger.w("db", "locked");
            }
            if (successful || !inLocked) {
                break;
            }
        }
        return ret;
    }

    /**
     * 判断数据库是否因为锁而错误
     * @param e 异常信息
     * @return 如果错误为数据库上锁，也就是数据库被占用，那么返回true
     */
    public static final boolean isLockError(SQLiteException e) {
        String message = e.getMessage();
        // Case-sensitive substring test: a message such as "database is locked" counts, while a
        // null or empty message is never a lock error.
        return !TextUtils.isEmpty(message) && message.contains("lock");
    }
}
