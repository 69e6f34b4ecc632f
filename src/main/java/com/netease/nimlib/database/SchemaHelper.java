package com.netease.nimlib.database;

import android.database.sqlite.SQLiteDatabase;

import com.netease.nimlib.database.core.TableSpec;
import com.netease.nimlib.log.Logger;

/**
 * Creates the tables of a new database and upgrades those of an older one, one version at a time.
 */
class SchemaHelper {

    private final TableSpec[] tables;

    SchemaHelper(TableSpec[] tables) {
        // A null table list becomes empty, so create and upgrade then do nothing.
        this.tables = tables != null ? tables : new TableSpec[0];
    }

    void create(SQLiteDatabase db, int version) {
        for (TableSpec table : tables) {
            db.execSQL(table.createSql);
        }
        Logger.i("created " + tables.length + " tables at version " + version);
    }

    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps one version at a time. For example, upgrading from 3 to 5 runs every table's
        // version 4 statements, then every table's version 5 statements.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            for (TableSpec table : tables) {
                for (String sql : table.upgradeSql(version)) {
                    db.execSQL(sql);
                }
            }
        }
    }
}
