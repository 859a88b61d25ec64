/*
 * Gives fragments shared behavior: a theme check and a screen brightness reset on every resume,
 * and a custom toast shown below the top banner. The theme name starts as "default_theme" in
 * onCreate and is compared with the helper's current package on each resume. onApplyTheme records
 * the new name, so subclasses that override it need to call super, or the theme is reapplied on
 * every resume.
 */
package com.allanor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.util.BrightAdjustUtils;
import com.allanor.util.ThemeSettingsHelper;
import com.allanor.util.ViewUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach; showToast needs the fragment to be attached, since it inflates views and
     * resolves resources through this activity.
     */
    private Activity mActivity;

    private String mCurrentTheme;
    private ThemeSettingsHelper mThemeSettingsHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThemeSettingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();
        mCurrentTheme = "default_theme";
    }

   @Override
    public void onResume() {
        super.onResume();

        if (!mCurrentTheme
                .equals(mThemeSettingsHelper.getCurrentThemePackage())) {
            onApplyTheme();
        }
        BrightAdjustUtils.setScreenBright(getActivity());
    }

    public void notifySetDataChanged() {

    }

    public void onApplyTheme() {
        mCurrentTheme = mThemeSettingsHelper.getCurrentThemePackage();
    }
    
    public void showToast(int textResId) {
        showToast(mActivity.getString(textResId));
    }

    public void showToast(String text) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView textv = (TextView) layout.findViewById(R.id.text);
        Toast toast = new Toast(mActivity.getApplicationContext());
        // The toast spans the full width at the top, pushed down by the banner height plus 10dp; a
        // 48dp banner on a 2x screen gives 96 + 20 = 116 pixels.
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0,
                (int)(mActivity.getResources().getDimension(
                R.dimen.top_banner_height)) + ViewUtils.dip2px(mActivity, 10));

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        textv.setText(text);
        toast.show();
    }

}
