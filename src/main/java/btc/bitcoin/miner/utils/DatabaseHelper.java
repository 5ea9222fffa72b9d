/*
 * Keeps game state in SQLite file miner.db, version 1, as two tables meant to hold one row each
 * with id 1. The init inserts create those rows; every update writes to id 1 only, while getMiner
 * and getBonus read any id and give null when it is absent. Updates therefore change nothing until
 * the matching insert has run.
 */
package btc.bitcoin.miner.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import btc.bitcoin.miner.model.Bonus;
import btc.bitcoin.miner.model.Miner;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "miner.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE miner (id INTEGER PRIMARY KEY, total INTEGER, mining INTEGER)");
        db.execSQL("CREATE TABLE bonus (id INTEGER PRIMARY KEY, count INTEGER, booster1 INTEGER, claim INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Miner getMiner(int id) {
        try (Cursor c = query("SELECT total, mining FROM miner WHERE id = ?", id)) {
            // moveToFirst is false when no row matches, which yields null.
            return c.moveToFirst() ? new Miner(c.getInt(0), c.getInt(1)) : null;
        }
    }

    public Bonus getBonus(int id) {
        try (Cursor c = query("SELECT count, booster1, claim FROM bonus WHERE id = ?", id)) {
            return c.moveToFirst() ? new Bonus(c.getInt(0), c.getLong(1), c.getLong(2)) : null;
        }
    }

    public void insertInitMiner() {
        // A second call breaks the primary key on id 1, so execSQL throws.
        getWritableDatabase().execSQL("INSERT INTO miner VALUES (1, 0, 0)");
    }

    public void insertInitBonus() {
        getWritableDatabase().execSQL("INSERT INTO bonus VALUES (1, 0, 0, 0)");
    }

    public void updateTotal(int total) {
        ContentValues values = new ContentValues();
        values.put("total", total);
        update("miner", values);
    }

    public void updateMining(int mining) {
        ContentValues values = new ContentValues();
        values.put("mining", mining);
        update("miner", values);
    }

    /** Stores the count and starts a cooldown now: type 0 is the claim, type 1 the booster1. */
    public void updateBonus(int count, int type) {
        setBonus(count, type, System.currentTimeMillis() / 1000);
    }

    /**
     * Same as updateBonus but sets the chosen cooldown column to 0.
     */
    public void updateResetBonus(int count, int type) {
        setBonus(count, type, 0);
    }

    private void setBonus(int count, int type, long time) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        // Any type other than 0 selects booster1, so only 0 means claim.
        values.put(type == 0 ? "claim" : "booster1", time);
        update("bonus", values);
    }

    private void update(String table, ContentValues values) {
        // The fixed where clause ignores the caller; the changed-row count is discarded, so a
        // missing row fails silently.
        getWritableDatabase().update(table, values, "id = 1", null);
    }

    private Cursor query(String sql, int id) {
        // The id is bound as a string to the single placeholder; callers close the cursor with
        // try-with-resources.
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
    }
}
