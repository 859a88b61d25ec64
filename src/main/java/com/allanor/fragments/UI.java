/*
 * Base for view controllers that build their view from a stored Context: obtainView inflates
 * through the subclass's onCreateView and keeps the root, while onStart and onStop are left to
 * subclasses.
 */
package com.allanor.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class UI {

    private Context mContext;

    private View mRootView;

    public UI(Context context) {
        mContext = context;
    }

    public View obtainView() {
        mRootView = onCreateView(getLayoutInflater());
        return mRootView;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    abstract View onCreateView(LayoutInflater layoutInflater);

    public abstract void onStart();

    public abstract void onStop();
}
