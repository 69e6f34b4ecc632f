/*
 * Exercises PlainDatabase on Robolectric's SQLite. Opening with a list of TableSpec objects and a
 * version number creates or upgrades the tables, writes and transactions go through the wrapper,
 * and a failed upgrade leaves it closed. The second test holds the same file's write lock from
 * another connection to show that statements wait for it instead of failing. The two helpers build
 * rows and collect the first column of every row into one string.
 */
package com.netease.nimlib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.nimlib.database.core.TableSpec;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlainDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static ContentValues row(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        return values;
    }

    /**
     * Joins column 0 of each row with a trailing ';' (rows Anna and Bob give "Anna;Bob;") and
     * closes the cursor, so callers need not.
     */
    private static String names(Cursor cursor) {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        return names.toString();
    }

    @Test
    public void createsUpgradesAndWritesItsTables() {
        TableSpec friends = new TableSpec("friend",
                "CREATE TABLE friend (id TEXT PRIMARY KEY, name TEXT)");
        PlainDatabase db = new PlainDatabase();
        assertTrue(db.open(context, "nim/user1/main.db", null, new TableSpec[]{friends}, 1));
        // The first row in the new table gets 1 back; replace on the same id then overwrites the
        // name Ann with Anna.
        assertEquals(1, db.insert("friend", null, row("a", "Ann")));
        assertTrue(db.replace("friend", null, row("a", "Anna")) > 0);
        db.beginTransaction();
        db.insert("friend", null, row("b", "Bob"));
        db.setTransactionSuccessful();
        db.endTransaction();
        // This transaction ends without setTransactionSuccessful, so Cid is rolled back and is
        // missing from the query below.
        db.beginTransaction();
        db.insert("friend", null, row("c", "Cid"));
        db.endTransaction();
        assertEquals("Anna;Bob;", names(db.query("SELECT name FROM friend ORDER BY id")));
        // A missing table yields an empty cursor instead of an exception.
        assertEquals(0, db.query("SELECT name FROM nothing").getCount());
        db.close();
        assertFalse(db.isOpen());

        // Reopening at version 2 runs the version 2 steps on the existing file: friend gains an
        // alias column, and team is created by its own upgrade step.
        friends.upgrade(2, "ALTER TABLE friend ADD COLUMN alias TEXT");
        TableSpec teams = new TableSpec("team", "CREATE TABLE team (id TEXT)")
                .upgrade(2, "CREATE TABLE team (id TEXT)");
        assertTrue(db.open(context, "nim/user1/main.db", null, new TableSpec[]{friends, teams}, 2));
        db.execute("UPDATE friend SET alias = 'B' WHERE id = 'b'");
        db.execute("INSERT INTO team VALUES ('t1')");
        assertEquals("B;", names(db.query("SELECT alias FROM friend WHERE alias IS NOT NULL")));
        assertEquals(1, db.query("SELECT id FROM team").getCount());
        db.close();

        // an upgrade step that fails leaves the database closed and unusable
        teams.upgrade(3, "ALTER TABLE missing ADD COLUMN x TEXT");
        // The version 3 step alters a table that doesn't exist, so open returns false.
        assertFalse(db.open(context, "nim/user1/main.db", null, new TableSpec[]{friends, teams}, 3));
        assertFalse(db.isOpen());
    }

    @Test
    public void retriesAStatementWhileTheDatabaseIsLocked() throws Exception {
        PlainDatabase db = new PlainDatabase();
        String path = "nim/locked.db";
        db.open(context, path, null,
                new TableSpec[]{new TableSpec("friend", "CREATE TABLE friend (id TEXT, name TEXT)")}, 1);
        // A second, direct connection to the same file, found under the app's data directory,
        // holds the lock from another thread.
        SQLiteDatabase holder = SQLiteDatabase.openOrCreateDatabase(
                context.getApplicationInfo().dataDir + "/" + path, null);
        for (Runnable statement : new Runnable[]{() -> db.execute("INSERT INTO friend VALUES ('y', 'Y')"),
                () -> assertTrue(db.insert("friend", null, row("z", "Z")) > 0)}) {
            // Each round gets a new latch, so the statement starts only once the other thread's
            // transaction holds the write lock.
            CountDownLatch locked = new CountDownLatch(1);
            Thread thread = new Thread(() -> {
                holder.beginTransaction();
                holder.insert("friend", null, row("x", "X"));
                locked.countDown();
                try {
                    Thread.sleep(3500); // longer than one attempt waits for the lock
                } catch (InterruptedException ignored) {
                }
                holder.setTransactionSuccessful();
                holder.endTransaction();
            });
            thread.start();
            locked.await();
            // Runs while the lock is held and can only succeed once the holder commits, about 3.5
            // s later.
            statement.run();
            thread.join();
        }
        // id has no key in this table, so both rounds' x rows stay, and ordering by id gives X, X,
        // Y, Z.
        assertEquals("X;X;Y;Z;", names(db.query("SELECT name FROM friend ORDER BY id")));
        holder.close();
        db.close();
    }
}
