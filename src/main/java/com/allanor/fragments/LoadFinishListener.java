/*
 * Callback for a load that either fails or delivers an OldSectionData.
 */
package com.allanor.fragments;

import com.allanor.model.OldSectionData;

public interface LoadFinishListener {
	public void onFail();
	public void onSuccess(OldSectionData articleList);
}
