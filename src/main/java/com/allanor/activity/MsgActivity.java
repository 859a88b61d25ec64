/*
 * Message screen that sets the banner title, wires the back button to onBackPressed, and places a
 * MsgItemListFragment into the content container.
 */
package com.allanor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.fragments.MsgItemListFragment;

/**
 * message activity
 */
public class MsgActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);
        ((TextView) findViewById(R.id.top_banner_title)).setText("消息");
        setupTopBannerLeftButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace runs on each onCreate, so after a recreation a new fragment is put in place of
        // any existing one.
        ft.replace(R.id.content, new MsgItemListFragment());
        ft.commit();
    }

    @Override
    public void onActivityFinish() {
        // Plays the right-slide exit animation when the activity finishes.
        overridePendingTransition(R.anim.hold, R.anim.push_right_out_highspeed);
    }
}
