/*
 * A single callback, onDisplay, which receives the index being displayed.
 */
package com.allanor.fragments;

public interface IPagerDisplay {
	public void onDisplay(int index);
}
