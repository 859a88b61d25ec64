/*
 * Pairs a list of OldSection objects with a version string for that list. Both are stored exactly
 * as given and stay null until set.
 */
package com.allanor.model;

import java.util.ArrayList;

public class SyncResult {
	private String sectionListVersion;
	private ArrayList<OldSection> sectionList;

	public String getSectionListVersion() {
		return sectionListVersion;
	}

	public ArrayList<OldSection> getSectionList() {
		return sectionList;
	}

	public void setSectionListVersion(String sectionListVersion) {
		this.sectionListVersion = sectionListVersion;
	}

	public void setSectionList(ArrayList<OldSection> sectionList) {
		this.sectionList = sectionList;
	}
}
