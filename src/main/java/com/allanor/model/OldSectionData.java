/*
 * Holds the items of one section page in order, plus the paging cursors taken from them.
 * getSinceId reads the first non-advertisement item and getMaxId reads the last item.
 * Favorite-type sections use the favorite time instead of the cursor, and RENREN always reports
 * "0" as its since id. addItems appends a further page, while addNewItems merges a refresh at the
 * front and cuts the list to the requested size. sectionType must be set first, since every
 * type-specific branch compares it directly.
 */
package com.allanor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OldSectionData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<OldItem> items;
	private int pagingStartPos = 0;
	private int pagingStartPage = 0;
	private int page;
	private String sectionId;
	private OldSectionType sectionType;

	/**
	 * Scans from the front, skips AD items, and derives the cursor from the first other item. It
	 * returns null for a null or empty list, or one holding only AD items. For example, [AD, X
	 * with cursor "88"] in a TAG section gives "88".
	 */
	public String getSinceId() {
		String sinceId = null;
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				OldItem item = items.get(i);
				if (item.getItemType() == ItemType.AD) {
					continue;
				} else {
					sinceId = item.getCursorId();
					if (sectionType == OldSectionType.RENREN) {
						sinceId = "0"; // 人人取极新的微博
					} else if (sectionType == OldSectionType.LOCAL_FAVORITE|| sectionType == OldSectionType.CLOUD_FAVORITE) {
						sinceId = String.valueOf(item.getFavTime());
					}
					break;
				}
			}
		} else {
			return null;
		}
		return sinceId;
	}

	/**
	 * Sets the cursor on element 0 as it stands, whether or not it is an AD item. It does nothing
	 * on a null or empty list.
	 */
	public void setSinceId(String sinceId) {
		if (items != null && !items.isEmpty()) {
			OldItem firstItem = items.get(0);
			firstItem.setCursorId(sinceId);
		}
	}

	/**
	 * Uses the very last item, advertisements included, unlike getSinceId, which skips them.
	 */
	public String getMaxId() {
		String maxId = null;
		if (items != null && !items.isEmpty()) {
			OldItem maxItem = items.get(items.size() - 1);
			if (sectionType == OldSectionType.LOCAL_FAVORITE|| sectionType == OldSectionType.CLOUD_FAVORITE) {
				maxId = String.valueOf(maxItem.getFavTime());
			} else {
				maxId = maxItem.getCursorId();
			}
		}
		return maxId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	/**
	 * For TAG sections, drops any incoming item whose itemId is already stored or appeared earlier
	 * in the same batch. For example, stored ids {a,b} plus [b,c,c] adds only c. Other types
	 * append everything. Null or empty input leaves the list as it was.
	 */
	public void addItems(List<OldItem> addItems) {
		if (addItems != null && !addItems.isEmpty()) {
			if (items == null) {
				items = new ArrayList<OldItem>();
			}
			if (sectionType == OldSectionType.TAG) {
				HashSet<String> idSet = new HashSet<String>();
			    for (OldItem item : items) {		    	
			    	idSet.add(item.getItemId());
				}
			    for (OldItem addItem : addItems) {
			    	if (!idSet.contains(addItem.getItemId())) {
			    		idSet.add(addItem.getItemId());
			    		items.add(addItem);
			    	}
				}
			}else{
				items.addAll(addItems);
			}
		}
	}
	
	/***追加新数据*/
	public void addNewItems(List<OldItem> newItems, int requestCount) {

		if (null == items) {
			items = new ArrayList<OldItem>();
		}

		// newItems must not be null. When the refresh alone fills a page, it replaces the old
		// items and the caller's list object becomes the stored list.
		if (newItems.size() >= requestCount) {
			items = newItems;
		} else {
			// These types keep the new items first and append only old items whose itemId is
			// absent from the batch. The merged result is built inside the caller's newItems list.
			if(sectionType == OldSectionType.TAG || sectionType == OldSectionType.HOT || sectionType == OldSectionType.HOT_SECTION){
				HashSet<String> idSet = new HashSet<String>();
			    for (OldItem newItem : newItems) {		    	
			    	idSet.add(newItem.getItemId());
				}
			    for (OldItem item : items) {
			    	if (!idSet.contains(item.getItemId())) {
			    		newItems.add(item);
			    	}
				}
			    items = newItems;
			}else {
			    items.addAll(0, newItems);
			 }
			
		}
		
		// Trims from the end down to requestCount. For example, requestCount 20 with 5 new and 30
		// old items gives 35, and indexes 34 down to 20 are removed. A shorter list is left
		// unchanged.
		int countOfNews = items.size();
		if (countOfNews != requestCount) {
			for (int k = countOfNews - 1; k > requestCount - 1; k--) {
				items.remove(k);
			}
		}
	}

	public int getPagingStartPos() {
		return pagingStartPos;
	}

	public void setPagingStartPos(int startPos) {
		this.pagingStartPos = startPos;
	}

	public int getPage() {
		return page;
	}

	public int getItemCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	public OldItem getItem(int index) {
		if (index >= 0 && index < items.size() && items.size() >= 1) {
			return items.get(index);
		}
		return null;
	}

	/**
	 * @param pagingStartPage
	 *            the pagingStartPage to set
	 */
	public void setPagingStartPage(int pagingStartPage) {
		this.pagingStartPage = pagingStartPage;
	}

	/**
	 * @return the pagingStartPage
	 */
	public int getPagingStartPage() {
		return pagingStartPage;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<OldItem> items) {
		this.items = items;
	}

	/**
	 * @return the items
	 */
	public List<OldItem> getItems() {
		return items;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * @param sectionType
	 *            the sectionType to set
	 */
	public void setSectionType(OldSectionType sectionType) {
		this.sectionType = sectionType;
	}

	/**
	 * @return the sectionType
	 */
	public OldSectionType getSectionType() {
		return sectionType;
	}

	public void clearSectionData() {
		if (items != null) {
			items.clear();
		}
	}

}
