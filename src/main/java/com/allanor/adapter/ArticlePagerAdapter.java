/*
 * Feeds a ViewPager one ArticleFragment per article of a section, and every fragment is tagged
 * with the same section type. The articles come from a copy of the section's list taken at
 * construction. Because getCount, getItem and getArticle all index that same copy, positions agree
 * across the three.
 */
package com.allanor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.allanor.fragments.ArticleFragment;
import com.allanor.model.Item;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;

import java.util.ArrayList;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Item> mItemList;
	private SectionType mSectionType;

	public ArticlePagerAdapter(FragmentManager fm, SectionType sectionType, SectionData data) {
		super(fm);
		mSectionType = sectionType;
		mItemList = new ArrayList<Item>(data.getItems());
	}

	@Override
	public Fragment getItem(int position) {
		Item item = mItemList.get(position);
		return ArticleFragment.newInstance(mSectionType,item);
	}

	/**
	 * The article on page position, from this adapter's own copy of the list.
	 */
	public Item getArticle(int position) {
		return mItemList.get(position);
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public int getItemPosition(Object object) {  
		// Reporting every page as gone makes the pager drop and rebuild all pages after
		// notifyDataSetChanged.
		return POSITION_NONE;      
	}

}
