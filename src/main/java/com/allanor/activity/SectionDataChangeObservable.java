/*
 * Contract for the hub through which fragments exchange SectionData: register, unregister, and
 * broadcast an update.
 */
package com.allanor.activity;

import com.allanor.model.SectionData;

/**
 * item data change listener
 * fragment 之间的通信
 */
public interface SectionDataChangeObservable {
	public void registerSectionDataChangeObsever(SectionDataChangeObserver observer);
	public void unRegisterSectionDataChangeObsever(SectionDataChangeObserver observer);
	public void updateSectionDataChange(SectionData sectionData);
}
