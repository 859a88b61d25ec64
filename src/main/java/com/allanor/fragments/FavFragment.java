/*
 * Abstract base for a fragment that holds section data, keeping its host as a BaseActivity and
 * leaving item display to subclasses through updateItemDisplay. The left button and onBackPressed
 * clear the app's search keywords before handing navigation back to the activity. onDestroy clears
 * the section data the app has saved as current. Loading runs whatever task a subclass has stored
 * in loadSectionDataAsyncTask.
 */
package com.allanor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allanor.R;
import com.allanor.activity.BaseActivity;
import com.allanor.base.App;
import com.allanor.model.SectionData;
import com.allanor.task.DataTask;
import com.allanor.util.CompatUtils;
import com.allanor.util.ThemeSettingsHelper;

public abstract class FavFragment extends BaseFragment implements View.OnClickListener {

    BaseActivity activity;
    SectionData currentSectionData;
    DataTask loadSectionDataAsyncTask;
    ImageView moreSearch;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity, and onBackPressed relies on that
        // activity's app field.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
        }
    }

    public void loadSectionData(final int refreshDirection) {
        // refreshDirection is not used. A subclass must set loadSectionDataAsyncTask before this
        // is called.
        CompatUtils.executeAsyncTask(loadSectionDataAsyncTask, new String[0]);
    }

    public void onBackPressed() {
        activity.app.removeSearchKeywords();
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().saveCurrentSectionData(null);
    }

    public SectionData getCurrentSectionData() {
        return currentSectionData;
    }

    protected abstract void updateItemDisplay(int index, int direction);

    @Override
    public void onApplyTheme() {
        View view = getView();
        // getView returns null before the view is created or after it is destroyed, so the theme
        // is skipped in those cases.
        if (view != null) {
            ThemeSettingsHelper settingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();
            settingsHelper.setViewBackgroundDrawable(view.findViewById(R.id.content_view), R.drawable.background);
        }
    }
}
