/*
 * Maps an Item to and from one row of the items table, using the column names in Tables.ItemTable.
 * getContentValues feeds inserts and replaces, and getItem rebuilds an Item from the cursor's
 * current row without moving the cursor.
 */
package com.allanor.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.allanor.model.Item;
import com.allanor.model.ItemType;

public class ItemDao {
    public static ContentValues getContentValues(Item item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Tables.ItemTable.ITEM_ID, item.getItemId());
        contentValues.put(Tables.ItemTable.ORIGIN_SECTION_TYPE, item.getOriginSectionTypeValue());
        contentValues.put(Tables.ItemTable.TIME, item.getTime());
        contentValues.put(Tables.ItemTable.LIST_TIME, item.getListTime());
        // getItemType() must be non-null here; its integer value is what getItem later turns back
        // into an ItemType.
        contentValues.put(Tables.ItemTable.ITEM_TYPE, item.getItemType().getValue());
        contentValues.put(Tables.ItemTable.AUTHOR_NAME, item.getAuthorName());
        // Falls back to the first image path when no original is set: with the original null and
        // image path 1 set, that path is stored and later read back as the original image path.
        contentValues.put(Tables.ItemTable.ORIGINAL_IMAGE_PATH, item.getOriginalImagePath() != null ? item.getOriginalImagePath() : item.getImagePath1());
        contentValues.put(Tables.ItemTable.ARTICLE_TITLE, item.getArticleTitle());
        contentValues.put(Tables.ItemTable.ARTICLE_AUTHOR_NAME, item.getArticleAuthorName());
        contentValues.put(Tables.ItemTable.ARTICLE_LINK, item.getArticleLink());
        contentValues.put(Tables.ItemTable.ARTICLE_TAG, item.getArticleTag());
        contentValues.put(Tables.ItemTable.FAV_TIME, item.getFavTime());
        return contentValues;
    }
    
    /**
     * Reads only the columns present in the cursor. getColumnIndex returns -1 for a column left
     * out of the projection, and that field keeps the value a new Item starts with. Passing a null
     * column list to the query selects every column.
     */
    public static Item getItem(Cursor cursor) {
        Item item = new Item();
        int index = cursor.getColumnIndex(Tables.ItemTable.ITEM_ID);
        if (index != -1) {
            item.setItemId(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.ORIGIN_SECTION_TYPE);
        if (index != -1) {
            item.setOriginSectionTypeValue(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.TIME);
        if (index != -1) {
            item.setTime(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.LIST_TIME);
        if (index != -1) {
            item.setListTime(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.ITEM_TYPE);
        if (index != -1) {
            int newsType = cursor.getInt(index);
            item.setItemType(ItemType.getItemType(newsType));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.AUTHOR_NAME);
        if (index != -1) {
            item.setAuthorName(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.ORIGINAL_IMAGE_PATH);
        if (index != -1) {
            item.setOriginalImagePath(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.ARTICLE_TITLE);
        if (index != -1) {
            item.setArticleTitle(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.ARTICLE_AUTHOR_NAME);
        if (index != -1) {
            item.setArticleAuthorName(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.ARTICLE_LINK);
        if (index != -1) {
            item.setArticleLink(cursor.getString(index));
        }        
        index = cursor.getColumnIndex(Tables.ItemTable.ARTICLE_TAG);
        if (index != -1) {
            item.setArticleTag(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Tables.ItemTable.FAV_TIME);
        if (index != -1) {
            // Read as a long to match getFavTime, which getContentValues writes into the same
            // column.
            item.setFavTime(cursor.getLong(index));
        }
        return item;
    }
}
