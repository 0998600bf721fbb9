/*
 * Keeps one text row per ContentCacheType in a SQLite database, keyed by the enum constant's name.
 * Writes replace the row of the same type, reads return that one row or null, and deleting clears
 * every type at once. Every access goes through database(), which builds the open helper on first
 * use from the injected root context.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The offline content cache: one SQLite row per content type holding the raw JSON of the last
 * content response of that type.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContentRepository {

    private static final String DATABASE_NAME = "sia_content.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "content_cache";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_JSON = "json";

    /**
     * Built lazily in database(), once the injected context is available.
     */
    private Helper helper;

    @RootContext
    protected Context context;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_TYPE + " TEXT PRIMARY KEY, " + COLUMN_JSON + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every cached row rather than migrating it, then recreates the
            // table empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * Synchronized so that two threads calling at once create only one helper.
     */
    private synchronized SQLiteDatabase database() {
        if (helper == null) {
            helper = new Helper(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Stores the JSON under its type, replacing what was there. False when it could not be written.
     */
    public boolean saveOrUpdateContentCache(ContentCacheType type, String json) {
        ContentValues values = new ContentValues();
        // The enum name is the primary key, so renaming a ContentCacheType constant leaves its old
        // row unread.
        values.put(COLUMN_TYPE, type.name());
        values.put(COLUMN_JSON, json);
        // CONFLICT_REPLACE removes the existing row with the same type before inserting, so each
        // type keeps at most one row; the insert returns -1 when it fails.
        return database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The stored JSON of that type, or null.
     */
    public String getContentCache(ContentCacheType type) {
        Cursor cursor = database().query(TABLE, new String[] {COLUMN_JSON}, COLUMN_TYPE + " = ?",
                new String[] {type.name()}, null, null, null);
        try {
            // moveToFirst is false when no row matches, which gives null; the finally block closes
            // the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void deleteAllContentCache() {
        database().delete(TABLE, null, null);
    }
}
