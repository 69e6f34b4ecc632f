package com.netease.nimlib.database.core;

import java.util.HashMap;
import java.util.Map;

/**
 * One table: the SQL that creates it as it is at the current version, and for each version the
 * statements that bring it there from the version before.
 */
public class TableSpec {

    public final String name;
    public final String createSql;
    /**
     * Keyed by target version. A version with no entry has nothing to run.
     */
    private final Map<Integer, String[]> upgrades = new HashMap<>();

    public TableSpec(String name, String createSql) {
        this.name = name;
        this.createSql = createSql;
    }

    /**
     * A table added at a later version lists its create SQL here for that version.
     */
    public TableSpec upgrade(int version, String... sql) {
        // A second call for the same version replaces the statements from the first call.
        upgrades.put(version, sql);
        return this;
    }

    public String[] upgradeSql(int version) {
        String[] sql = upgrades.get(version);
        // Never returns null, so callers can loop without checking.
        return sql != null ? sql : new String[0];
    }
}
