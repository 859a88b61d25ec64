/*
 * Reads and writes favorited items in the items table, building rows and items through ItemDao.
 * The public list method narrows down to one ordered, paged query. Every method except isFav
 * fetches the shared handle and runs its statement inside a lock on DBOpenHelper.class, the same
 * monitor that guards getDB and closeDB.
 */
package com.allanor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allanor.dao.Tables.ItemTable;
import com.allanor.model.Item;

import java.util.ArrayList;

public class FavoriteItemDao {
    public static ArrayList<Item> getFavItemList(int start, int number, Context context) {
        // SQLite's offset,count limit form: start 20 and number 10 give "20,10", which skips 20
        // rows and returns the next 10.
        String limit = "" + start + "," + number;
        return getFavItemList(null, limit, context);
    }
    
    private static ArrayList<Item> getFavItemList(String where, String limit, Context context) {
        String orderBy = ItemTable.FAV_TIME + " desc";
        return getFavItemList(where, null, orderBy, limit, context);
    }
    
    private static ArrayList<Item> getFavItemList(String where, String[] columns, String orderBy, String limit, Context context) {
        ArrayList<Item> items = new ArrayList<Item>();
        SQLiteDatabase db;
        synchronized(DBOpenHelper.class) {
            db = DBOpenHelper.getDB(context);
            Cursor cursor = db.query(ItemTable.TABLE_NAME, columns, where, null, null, null, orderBy, limit);
            while(cursor.moveToNext()) {
                Item item = ItemDao.getItem(cursor);
                // Every row in this table is a favorite, so the flag is set unconditionally
                // instead of being read from a column.
                item.setFav(true);
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }
    
    public static boolean favItem(Item item, Context context) {
        ContentValues values = ItemDao.getContentValues(item);
        SQLiteDatabase db;
        synchronized(DBOpenHelper.class) {
            db = DBOpenHelper.getDB(context);
            // replace() is keyed on the item_id primary key, so favoriting the same item twice
            // leaves one row holding the newer values; the method always returns true.
            db.replace(ItemTable.TABLE_NAME, null, values);
        }
        return true;
    }
    
    public static void unFavItem(Item item, Context context) {
        SQLiteDatabase db;
        String[] whereArgs = { item.getItemId() };
        String where = ItemTable.ITEM_ID + "=?";
        synchronized(DBOpenHelper.class) {
            db = DBOpenHelper.getDB(context);
            db.delete(ItemTable.TABLE_NAME, where, whereArgs);
        }
    }
    
    /**
     * Matches on item id alone and uses the caller's handle without taking the class lock.
     */
    public static boolean isFav(String sectionId, String itemId, SQLiteDatabase db) {
        boolean fav = false;
        String[] whereArgs = { itemId };
        String where = ItemTable.ITEM_ID + "=?";
        Cursor cursor = db.query(ItemTable.TABLE_NAME, null, where, whereArgs, null, null, null);
        if (cursor.moveToNext())
            fav = true;
        cursor.close();
        return fav;
    }
}
