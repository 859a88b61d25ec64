/*
 * Tags entries as AD (-1) or ARTICLE (0); getItemType maps every other int to ARTICLE.
 */
package com.allanor.model;

public enum ItemType {
	AD(-1),
	ARTICLE(0),
	;
	private int value;
	
	public int getValue() {
		return value;
	}
	
	public static ItemType getItemType(int value) {
		if(value == AD.value) {
			return AD;
		} else {
			return ARTICLE;
		}
	}
	ItemType(int value) {
		this.value = value;
	}

}
