/*
 * Settings row for choosing one of three body-text sizes, using three check boxes that behave like
 * a radio group. The stored int is 0 for small, 1 for normal and 2 for big. It is read from this
 * preference's SharedPreferences key when the row is bound and written back with persistInt on
 * each click. onBindView must run before any click, because it looks up the check boxes that
 * onClick and changeUICheckState use.
 */
package com.allanor.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.allanor.R;

/**
 * 这是设置里的正文页字体大小的设置控件
 *
 */
public class FontSelectPreference extends Preference implements View.OnClickListener {

	private CheckBox bigCheckBox;
	private CheckBox normalCheckBox;
	private CheckBox smallCheckBox;

	public FontSelectPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor installs the same widget layout, which must contain the font_big,
		// font_normal and font_small check boxes that onBindView looks up.
		setWidgetLayoutResource(R.layout.preference_widget_font_select);
	}

	public FontSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_widget_font_select);
	}

	public FontSelectPreference(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.preference_widget_font_select);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		bigCheckBox = (CheckBox) view.findViewById(R.id.font_big);
		normalCheckBox = (CheckBox) view.findViewById(R.id.font_normal);
		smallCheckBox = (CheckBox) view.findViewById(R.id.font_small);
		// Falls back to 1 (normal) when nothing has been stored yet.
		int value = getPreferenceManager().getSharedPreferences().getInt(getKey(), 1);
		changeUICheckState(value);
		smallCheckBox.setOnClickListener(this);
		normalCheckBox.setOnClickListener(this);
		bigCheckBox.setOnClickListener(this);
	}

	/**
	 * Checks exactly one box; any value other than 0 or 2, such as a stored 5, shows normal.
	 */
	private void changeUICheckState(int value) {
		if (value == 2) {
			bigCheckBox.setChecked(true);
			normalCheckBox.setChecked(false);
			smallCheckBox.setChecked(false);
		} else if (value == 0) {
			bigCheckBox.setChecked(false);
			normalCheckBox.setChecked(false);
			smallCheckBox.setChecked(true);
		} else {
			bigCheckBox.setChecked(false);
			normalCheckBox.setChecked(true);
			smallCheckBox.setChecked(false);
		}
	}

	@Override
    public void onClick(View v) {
		// Each click re-applies the check state before persisting, so clicking a box that is
		// already checked leaves it checked instead of toggling it off.
		switch (v.getId()) {
		case R.id.font_big:
			changeUICheckState(2);
			persistInt(2);
			break;
		case R.id.font_normal:
			changeUICheckState(1);
			persistInt(1);
			break;
		case R.id.font_small:
			changeUICheckState(0);
			persistInt(0);
			break;
		}
	}
}
