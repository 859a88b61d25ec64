/*
 * Lists section kinds with numeric codes. valueOf(int) returns the matching constant, or toutiao
 * for any unknown code, and never returns null.
 */
package com.allanor.model;

public enum SectionType {
	toutiao(1),
	caowen(2),
	tupian(3),
	fav(100),
	msg(101);
	
	
	public final int value;

	private SectionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static SectionType valueOf(int value) {
		for (SectionType sectionType : SectionType.values()) {
			if (sectionType.getValue() == value) {
				return sectionType;
			}
		}
		return SectionType.toutiao;
	}

}
