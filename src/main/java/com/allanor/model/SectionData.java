/*
 * Holds the items of a section page plus a separate list of focus items, with cursor helpers over
 * the items. getSinceId takes the cursor of the first non-AD item and getMaxId takes that of the
 * last item. addItems appends, addNewItems puts a refresh in front and trims to the requested
 * count, and getItemPosition finds an item by equals.
 */
package com.allanor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private List<Item> items;
	private List<FocusItem> focusItems;
	private SectionType sectionType;
	
	public SectionType getSectionType() {
		return sectionType;
	}
	public void setSectionType(SectionType sectionType) {
		this.sectionType = sectionType;
	}
	/**
	 * Returns null for a null or empty list, and also for a list holding only AD items.
	 */
	public String getSinceId() {
		String sinceId = null;
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				if (item.getItemType() == ItemType.AD) {
					continue;
				} else {
					sinceId = item.getCursorId();				
					break;
				}
			}
		} else {
			return null;
		}
		return sinceId;
	}
	public String getMaxId() {
		String maxId = null;
		if (items != null && !items.isEmpty()) {
			Item maxItem = items.get(items.size() - 1);			
			maxId = maxItem.getCursorId();			
		}
		return maxId;
	}
	public void addItems(List<Item> addItems) {
		if (addItems != null && !addItems.isEmpty()) {
			if (items == null) {
				items = new ArrayList<Item>();
			}			
			items.addAll(addItems);
		}
	}
	
	/***追加新数据*/
	public void addNewItems(List<Item> newItems, int requestCount) {

		if (null == items) {
			items = new ArrayList<Item>();
		}

		// When the refresh has at least requestCount items, the caller's own list replaces the
		// stored one. Otherwise the new items are prepended with no duplicate check. newItems must
		// not be null.
		if (newItems.size() >= requestCount) {
			items = newItems;
		} else {				
			items.addAll(0, newItems);			
		}

		// Cuts from the end down to requestCount. For example, 8 new plus 15 old items with
		// requestCount 10 keeps only the first 10.
		int countOfNews = items.size();
		if (countOfNews != requestCount) {
			for (int k = countOfNews - 1; k > requestCount - 1; k--) {
				items.remove(k);
			}
		}
	}
	

	public int getItemCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	public Item getItem(int index) {
		if (index >= 0 && index < items.size() && items.size() >= 1) {
			return items.get(index);
		}
		return null;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public List<Item> getItems() {
		return items;
	}

	public void clearSectionData() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * @param focusItems
	 *            the focusItems to set
	 */
	public void setFocusItems(List<FocusItem> focusItems) {
		this.focusItems = focusItems;
	}

	/**
	 * @return the focusItems
	 */
	public List<FocusItem> getFocusItems() {
		return focusItems;
	}
	/** 返回某item在集合中的索引 */
	public int getItemPosition(Item item){
		// Returns 0 for a null or empty list and also when no element equals the item, so a result
		// of 0 can also mean "not found".
		if (items==null||items.size()==0) {
			return 0;
		}else {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).equals(item)) {
					return i;
				}
			}
			return 0;
		}		
		
	}
}
