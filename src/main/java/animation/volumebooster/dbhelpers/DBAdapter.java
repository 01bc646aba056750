/*
 * Stores equalizer presets in one SQLite table and hands them back as cursors. DatabaseHelper
 * creates the table on first open; on a version change it drops and recreates the table, which
 * loses every saved row. open must be called before any insert, delete or query, because db stays
 * null until then. close releases the helper's database.
 */
package animation.volumebooster.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved presets: one row each, with the ten bar values and the name. Cursors give the row id
 * in column 0, the bars in columns 1 to 10 and the name in column 11.
 */
public class DBAdapter {

    static final String KEY_ROWID = "_id";
    static final String KEY_NAME = "name";
    static final String DATABASE_NAME = "presets.db";
    static final String DATABASE_TABLE = "presets";
    static final int DATABASE_VERSION = 1;
    /**
     * The order matters: insertContact maps band i to COLUMNS[i + 1], and readers use these
     * indices, so _id must stay first and name last.
     */
    static final String[] COLUMNS = {KEY_ROWID, "band1", "band2", "band3", "band4", "band5",
            "band6", "band7", "band8", "band9", "band10", KEY_NAME};

    /**
     * With autoincrement, ids keep rising even after deletes, so ordering by _id gives save order.
     * Because name is not null, an insert with a null name fails.
     */
    static final String DATABASE_CREATE = "create table presets (_id integer primary key autoincrement, "
            + "band1 integer, band2 integer, band3 integer, band4 integer, band5 integer, "
            + "band6 integer, band7 integer, band8 integer, band9 integer, band10 integer, name text not null);";

    final DatabaseHelper DBHelper;
    SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        DBHelper = new DatabaseHelper(ctx);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS presets");
            onCreate(db);
        }
    }

    public DBAdapter open() {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    public long insertContact(String name, int band1, int band2, int band3, int band4, int band5,
                              int band6, int band7, int band8, int band9, int band10) {
        // Packing the ten values into an array lets one loop fill band1 to band10; for example,
        // bands[0] goes to COLUMNS[1], "band1".
        int[] bands = {band1, band2, band3, band4, band5, band6, band7, band8, band9, band10};
        ContentValues initialValues = new ContentValues();
        for (int i = 0; i < bands.length; i++) {
            initialValues.put(COLUMNS[i + 1], bands[i]);
        }
        initialValues.put(KEY_NAME, name);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, as it does
        // with a null name.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deleteContact(long rowId) {
        // The id is bound as a parameter. The count of removed rows is above zero only for an id
        // that still exists, so deleting the same id a second time gives false.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    /**
     * All presets in the order they were saved.
     */
    public Cursor getAllContacts() {
        return db.query(DATABASE_TABLE, COLUMNS, null, null, null, null, KEY_ROWID);
    }

    /**
     * The cursor is already on the row.
     */
    public Cursor getContact(long rowId) {
        Cursor mCursor = db.query(DATABASE_TABLE, COLUMNS, KEY_ROWID + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null);
        // When no row matches, the cursor is empty and moveToFirst returns false; that result is
        // ignored here.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
