// Stand-in for com.lapism.searchview (not served by any registry): a small working replacement
// written from the app's callers.
package com.lapism.searchview;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Search history kept in a small SQLite database; each text is stored once.
 */
public class SearchHistoryTable {

    private static final String DATABASE_NAME = "searchview_history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "search_history";
    private static final String COLUMN_TEXT = "text";

    private final HistoryOpenHelper helper;

    public SearchHistoryTable(Context context) {
        helper = new HistoryOpenHelper(context);
    }

    /**
     * Stores the item's text unless it is already there.
     */
    public void addItem(SearchItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO " + TABLE_NAME + " (" + COLUMN_TEXT + ") VALUES (?)",
                new Object[]{item.getText().toString()});
    }

    private static final class HistoryOpenHelper extends SQLiteOpenHelper {

        HistoryOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TEXT + " TEXT NOT NULL UNIQUE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
