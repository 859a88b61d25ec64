/*
 * Keeps one SQLite handle for the whole process, opened lazily through a private helper and shared
 * by the static getDB and closeDB methods. Both are synchronized on the class, and the DAO methods
 * lock the same class monitor around their queries, so the handle cannot be closed or replaced
 * mid-query. onCreate builds the items table on first open; the schema is version 1 and onUpgrade
 * does nothing.
 */
package com.allanor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.allanor.util.XGLog;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Shared handle: null until the first getDB call, and still non-null but closed after closeDB
     * succeeds.
     */
    private static SQLiteDatabase db = null;

    private DBOpenHelper(Context context) {
        super(context, "allanor", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createItemTable(db);
    }
    
    private void createItemTable(SQLiteDatabase db) {
        // item_id is the primary key, so replace() with an existing id overwrites that row instead
        // of adding a second one.
        String sql = "create table " + Tables.ItemTable.TABLE_NAME + " (" 
                + Tables.ItemTable.ITEM_ID + " text," 
                + Tables.ItemTable.ORIGIN_SECTION_TYPE + " integer," 
                + Tables.ItemTable.TIME + " text," 
                + Tables.ItemTable.LIST_TIME + " text," 
                + Tables.ItemTable.ITEM_TYPE + " integer," 
                + Tables.ItemTable.AUTHOR_NAME + " text," 
                + Tables.ItemTable.ORIGINAL_IMAGE_PATH + " text," 
                + Tables.ItemTable.ARTICLE_TITLE + " text," 
                + Tables.ItemTable.ARTICLE_AUTHOR_NAME + " text," 
                + Tables.ItemTable.ARTICLE_LINK + " text," 
                + Tables.ItemTable.ARTICLE_TAG + " text," 
                + Tables.ItemTable.FAV_TIME + " text, " 
                + "PRIMARY KEY(" + Tables.ItemTable.ITEM_ID + ")"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    // Excute Sql Sentence
    public void excuteSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException ex) {
            // Failures are logged and swallowed, so callers get no signal that the statement
            // failed.
            XGLog.e("Database Update Error", ex.toString());
        } 
    }
    
    public static synchronized SQLiteDatabase getDB(Context context) {
        // Reopens when the previous handle was closed, for example after closeDB; a new helper is
        // created each time, but only the database it returns is kept.
        if (db == null || !db.isOpen()) {
            DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
            db = dbOpenHelper.getWritableDatabase();
        }
        return db;
    }
    
    public static synchronized boolean closeDB() {
        if (db != null) {
            if (db.isOpen() && !db.isDbLockedByOtherThreads()) 
                db.close();
            // still open means another thread holds the lock
            if (db.isOpen())
                return false;
        }
        return true;
    }
}
