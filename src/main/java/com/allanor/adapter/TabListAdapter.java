/*
 * Shows one row per article tag, giving its title with the theme's background and text color. The
 * list from the constructor is kept by reference and read directly by getCount, getItem and
 * getView.
 */
package com.allanor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.activity.BaseActivity;
import com.allanor.model.ArticleTag;
import com.allanor.util.ThemeSettingsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页列表的适配器，负责标签页中的item的view的显示
 */
public class TabListAdapter extends BaseAdapter {

	/**
	 * The empty default list is replaced in the constructor by whatever list the caller passes.
	 */
	private List<ArticleTag> mTabList = new ArrayList<ArticleTag>();
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	private ThemeSettingsHelper themeSettingsHelper;

	public TabListAdapter(BaseActivity activity, List<ArticleTag> list) {

		mInflater = LayoutInflater.from(activity);
		this.mTabList = list;
		this.mActivity = activity;
		themeSettingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();
	}

	@Override
	public int getCount() {
		return mTabList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTabList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.tab_manage_item, null);

		// 标签标题
		TextView titleView = (TextView) view.findViewById(R.id.title);
		ArticleTag articleTag = mTabList.get(position);
		titleView.setText(articleTag.getTitle());
		// The theme helper sets both the background and the text color, so every row follows the
		// current theme.
		themeSettingsHelper.setViewBackgroundDrawable(titleView,
				R.drawable.tab_manage_item_background);
		themeSettingsHelper.setTextViewColor(titleView,
				R.color.tab_manage_item_text_color);
		return view;
	}
}
