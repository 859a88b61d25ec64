/*
 * Settings screen built from a preference XML resource and backed by a named SharedPreferences
 * file. One click listener picks an action by comparing the clicked preference with stored
 * references: about, share, rate, feedback, or clear cache. The message-notification checkbox
 * pauses or resumes JPush. Clearing the cache asks for confirmation, then runs an AsyncTask that
 * empties the in-memory image cache, SD-card images and the WebView cache behind a non-cancelable
 * progress dialog.
 */
package com.allanor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.allanor.R;
import com.allanor.base.FileCache;
import com.allanor.base.ImageCache;
import com.allanor.util.CompatUtils;
import com.allanor.util.IntentUtils;
import com.allanor.util.PreferenceUtils;

public class SettingActivity extends BasePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference mClearCachePref;
    private Preference mSharePref;
    private Preference mRateUsPref;
    private Preference mSendFeedbackPref;
    private Preference mAboutPref;

    /**
     * Uses reference equality against the fields set in setLayout. The night-mode key, compared
     * ignoring case, takes no action here. Returning false leaves the click unhandled, so the
     * preference's own default behavior still runs.
     */
    private Preference.OnPreferenceClickListener mPreferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equalsIgnoreCase(PreferenceUtils.NIGHT_MODE)) {
                // nothing
            } else {
                if (preference == mAboutPref) {
                    IntentUtils.startAboutUsActivity(SettingActivity.this);
                } else if (preference == mSharePref) {
                    IntentUtils.callSystemShareContent("分享给你一个应用"
                            , getString(R.string.share_allanor_content),
                            SettingActivity.this);
                } else if (preference == mRateUsPref) {
                    IntentUtils.showRateUs(SettingActivity.this);
                } else if (preference == mClearCachePref) {
                    // Confirmation dialog; the negative button has no listener and only dismisses.
                    // The task starts only on OK.
                    Dialog dialog = CompatUtils.getCompatDialogBuilder(SettingActivity.this).setTitle(R.string.clear_image_cache)
                            .setMessage(R.string.clear_description)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Passes an empty argument array; doInBackground does not read
                                    // its params.
                                    CompatUtils.executeAsyncTask(new ClearCacheTask(), new String[0]);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).create();
                    dialog.show();
                } else if (preference == mSendFeedbackPref) {
                    IntentUtils.startFeedbackActivity(SettingActivity.this);
                }
            }
            return false;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // the CONFIG_FILE_NAME file, not the default preferences file.
        getPreferenceManager().setSharedPreferencesName(PreferenceUtils.CONFIG_FILE_NAME);
        addPreferencesFromResource(R.xml.preference);

        setLayout();

        // Opens the same file the preference screen uses and registers this activity for its
        // changes; the callback body is empty.
        SharedPreferences setting = getSharedPreferences(PreferenceUtils.CONFIG_FILE_NAME, MODE_PRIVATE);

        setting.registerOnSharedPreferenceChangeListener(this);
    }

    private void setLayout() {

        setupTopBannerTitle(R.string.setting, null);
        setupTopBannerLeftButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each key must match one in the preference XML; findPreference returns null for an
        // unknown key, and the next call would then throw.
        mSharePref = findPreference("share");
        mSharePref.setOnPreferenceClickListener(mPreferenceClickListener);

        mRateUsPref = findPreference("rate_us");
        mRateUsPref.setOnPreferenceClickListener(mPreferenceClickListener);

        mAboutPref = findPreference("about");
        mAboutPref.setOnPreferenceClickListener(mPreferenceClickListener);

        mSendFeedbackPref = findPreference("send_feedback");
        mSendFeedbackPref.setOnPreferenceClickListener(mPreferenceClickListener);

        mClearCachePref = findPreference("clear_image_cache");
        mClearCachePref.setOnPreferenceClickListener(mPreferenceClickListener);

        CheckBoxPreference receiveMsgPreference = (CheckBoxPreference) findPreference(PreferenceUtils.SETTING_MSG_NOTIFY);
        receiveMsgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference delivers its new state as a Boolean. Returning true lets
                // the new value be saved.
                Boolean newBool = (Boolean) newValue;

                if (newBool) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }

                return true;
            }
        });

        setPreferenceCategoryLayout();
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
    }

    private class ClearCacheTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * The dialog is created when the task is constructed, which happens on the UI thread when
         * OK is clicked.
         */
        ProgressDialog progress = CompatUtils.getCompatProgressDialog(SettingActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog cannot be dismissed while the clear is still running.
            progress.setCancelable(false);
            progress.setMessage(getResources().getString(R.string.clearing_cache));
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Clears memory, then SD-card images, then the WebView cache. It always returns true,
            // and onPostExecute does not check the result.
            ImageCache.getInstance().clearMemory();
            FileCache.clearAllSDCardImage(SettingActivity.this);
            FileCache.clearWebViewCache(SettingActivity.this);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progress.dismiss();
            displayMsg(R.string.clear_success, Toast.LENGTH_SHORT);
        }

    }
}
