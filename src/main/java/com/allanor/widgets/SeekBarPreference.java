/*
 * Brightness dialog for settings: a seek bar previews a level on screen as it moves, and a check
 * box hands brightness back to the system. Progress p maps to the level p/100 + 0.1, so progress
 * 50 gives 0.6. On OK, the system flag is stored, and so is the level if the box is unchecked; on
 * cancel the screen goes back to what was stored before. onBindDialogView must run first, because
 * the other callbacks use the views it looks up.
 */
package com.allanor.widgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.allanor.R;
import com.allanor.util.BrightAdjustUtils;
import com.allanor.util.PreferenceUtils;

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private SeekBar seekBar;
	private CheckBox systemBright;
	private Context context;

	public SeekBarPreference(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		this.context = cxt;
	}

	@Override
    protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar_adjust_bright);
		systemBright = (CheckBox) view.findViewById(R.id.system_bright);

		seekBar.setOnSeekBarChangeListener(this);
		systemBright.setOnClickListener(this);

		float bright_level = BrightAdjustUtils.getPreferenceBright(context);
		// Inverse of the progress-to-level mapping, rounded: level 0.6 gives progress 50.
		seekBar.setProgress((int) Math.round((bright_level - 0.1) * 100));

		boolean isSystemBright = BrightAdjustUtils.getSystemBright(context);
		systemBright.setChecked(isSystemBright);
		// With the system option on, the bar is disabled and BRIGHTNESS_OVERRIDE_NONE is passed,
		// which the platform treats as no window override.
		if (isSystemBright) {
			seekBar.setEnabled(false);
			BrightAdjustUtils.setScreenBrightValue(context, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		}
	}

	@Override
    protected void onDialogClosed(boolean positiveResult) {
		// Only a positive result writes settings, and the level is saved only when the system
		// option is off, so the previously saved level survives turning the option on.
		if (positiveResult) {
			BrightAdjustUtils
					.setSystemBright(context, systemBright.isChecked());
			if (!systemBright.isChecked()) {
				int progress = seekBar.getProgress();
				float bright_level = (float) progress / 100f + 0.1f;
				PreferenceUtils.saveFloatPreference(
						PreferenceUtils.BRIGHT_LEVEL, bright_level, context);
			} else {
				BrightAdjustUtils.setScreenBrightValue(context, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
			}
		} else {
			// On cancel the stored settings, not the dialog's state, decide what brightness to
			// restore, which undoes any preview from dragging or toggling.
			boolean isSystemBright = BrightAdjustUtils.getSystemBright(context);
			if (isSystemBright) {
				BrightAdjustUtils.setScreenBrightValue(context, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
			} else {
				float bright_level = BrightAdjustUtils
						.getPreferenceBright(context);
				BrightAdjustUtils.setScreenBrightValue(context, bright_level);
			}
		}
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Previews on every change, whether it comes from the user or from setProgress in
		// onBindDialogView, since the listener is set first; progress 0 gives level 0.1.
		float bright_level = (float) progress / 100f + 0.1f;
		BrightAdjustUtils.setScreenBrightValue(context, bright_level);
	}

	@Override
    public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
    public void onClick(View v) {
		// Runs after the check box has toggled, so isChecked is the new state; unchecking previews
		// the bar's current level again.
		if (systemBright.isChecked()) {
			seekBar.setEnabled(false);
			BrightAdjustUtils.setScreenBrightValue(context, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		} else {
			seekBar.setEnabled(true);
			int progress = seekBar.getProgress();
			float bright_level = (float) progress / 100f + 0.1f;
			BrightAdjustUtils.setScreenBrightValue(context, bright_level);
		}
	}

}
