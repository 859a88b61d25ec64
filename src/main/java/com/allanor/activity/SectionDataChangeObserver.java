/*
 * Callback that receives SectionData broadcast by the observable.
 */
package com.allanor.activity;

import com.allanor.model.SectionData;

public interface SectionDataChangeObserver {
	public void updateSectionData(SectionData sectionData);
}
