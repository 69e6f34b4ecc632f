/*
 * Opens a SQLite file under the app's data directory, brings its schema to the requested version
 * through a SchemaHelper built from the given table specs, and then forwards statements, queries,
 * inserts, replaces and transaction calls to that handle. open must succeed before anything else
 * does work: every other method checks the shared database field and does nothing, or returns null
 * or -1, while it is null. close sets that field back to null, so after a close or a failed open
 * the object acts as closed until open is called again.
 */
package com.netease.nimlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.netease.nimlib.database.core.AbstractDatabase;
import com.netease.nimlib.database.core.TableSpec;
import com.netease.nimlib.log.Logger;

import java.io.File;

/** 
 * 封装的android.database.sqlite.SQLiteDatabase
 */
public class PlainDatabase extends AbstractDatabase {
    /**
     * Null whenever the object is closed; every method tests it before use.
     */
    protected SQLiteDatabase database;
    private SchemaHelper helper;
    private String dbPath;
    protected int version;
    private Context context;

    @Override
    public final boolean open(Context context, String path, String key, TableSpec[] tables, int dbVersion) {
        this.context = context;
        this.dbPath = path;
        this.version = dbVersion;
        this.helper = new SchemaHelper(tables);
        // Only the part after the last slash is logged, e.g. "user/msg.db" logs "msg.db".
        Logger.i("open plain database: " + path.substring(path.lastIndexOf("/") + 1));
        try {
            // path is treated as relative: it is appended to the app's data directory after a
            // slash.
            String fullPath = this.context.getApplicationInfo().dataDir + "/" + path;
            File dbFile = new File(fullPath);
            // The file's parent folders are created before a new database file is opened.
            if (!dbFile.exists()) {
                dbFile.getParentFile().mkdirs();
            }
            Log.i("db", "ready to open db, path=" + fullPath);
            this.database = SQLiteDatabase.openOrCreateDatabase(fullPath, null);
        } catch (SQLiteException exception) {
            Logger.e("open or upgrade error=" + exception.getLocalizedMessage(), exception);
        }
        // An open error is only logged above; the null handle is what reports failure to the
        // caller.
        if (this.database == null) {
            return false;
        }
        // A newly created file reports version 0, which selects the create branch; for example
        // stored 3 and requested 5 runs upgrade(db, 3, 5).
        int oldVersion = this.database.getVersion();
        if (oldVersion != version) {
            boolean migrated = false;
            this.database.beginTransaction();
            try {
                if (oldVersion == 0) {
                    Logger.i("create database " + path);
                    this.helper.create(this.database, this.version);
                } else if (oldVersion < version) {
                    Logger.i("upgrade database " + path + " from " + oldVersion + " to " + version);
                    this.helper.upgrade(this.database, oldVersion, version);
                }
                // The version is stamped in the same transaction as create or upgrade. If a step
                // throws, setTransactionSuccessful is skipped, the whole transaction rolls back,
                // and the stored version stays old. The next open then retries the same migration.
                // open then closes the database and returns false.
                this.database.setVersion(version);
                this.database.setTransactionSuccessful();
                migrated = true;
            } catch (Exception e) {
                Logger.e("create or upgrade database " + path + " error=" + e.getMessage(), e);
            } finally {
                this.database.endTransaction();
            }
            // migrated is set only after setTransactionSuccessful, so any exception in the block
            // above leaves it false.
            if (!migrated) {
                close();
            }
        }
        // A failed create or upgrade closed the database above, so it returns false.
        return this.database != null;
    }

    @Override
    public final boolean isOpen() {
        return this.database != null;
    }

    @Override
    public final void close() {
        // A repeated call finds null and does nothing.
        if (this.database != null) {
            this.database.close();
            this.database = null;
            Logger.i("close database " + this.dbPath);
        }
    }

    @Override
    public final void execute(String sql) {
        if (this.database != null) {
            SQLiteDatabase db = this.database;
            // 数据库被锁时最多重试3次
            for (int i = 0; i < 3; i++) {
                boolean successful = false;
                boolean inLocked = false;
                try {
                    db.execSQL(sql);
                    successful = true;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    Logger.e("db", "exec sql exception: " + e);
                    inLocked = SqlExecutor.isLockError(e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (inLocked) {
                    Logger.w("db", "locked");
                }
                // Only a lock error leads to another attempt; success, a non-lock SQLiteException
                // or any other exception ends the method, and the caller gets no result either
                // way.
                if (successful || !inLocked) {
                    return;
                }
            }
        }
    }

    @Override
    public final Cursor query(String sql) {
        // Returns null when closed; otherwise the lock-retrying query in SqlExecutor.
        return this.database != null ? SqlExecutor.query(this.database, sql) : null;
    }

    @Override
    public final long insert(String table, String nullColumnHack, ContentValues values) {
        // Returning -1 when closed matches the failure value SqlExecutor returns, so callers see
        // one failure signal.
        if (this.database != null) {
            return SqlExecutor.insert(this.database, table, nullColumnHack, values);
        }
        return -1L;
    }

    @Override
    public final long replace(String table, String nullColumnHack, ContentValues values) {
        if (this.database != null) {
            return SqlExecutor.replace(this.database, table, nullColumnHack, values);
        }
        return -1L;
    }

    @Override
    public final void beginTransaction() {
        // While open, each begin must still be paired with an end by the caller.
        if (this.database != null) {
            this.database.beginTransaction();
        }
    }

    @Override
    public final void endTransaction() {
        if (this.database != null) {
            this.database.endTransaction();
        }
    }

    @Override
    public final void setTransactionSuccessful() {
        if (this.database != null) {
            this.database.setTransactionSuccessful();
        }
    }
}
