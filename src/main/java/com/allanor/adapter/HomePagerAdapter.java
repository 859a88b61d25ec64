/*
 * Supplies the home screen's three fixed tabs, in the order toutiao, caowen, tupian. getItem,
 * getSectionType and getPageIconResId share that order, and any position other than 0 or 1 falls
 * to the third tab. The adapter also gives the tab strip an icon for each position.
 */
package com.allanor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allanor.R;
import com.allanor.fragments.ItemListFragment;
import com.allanor.model.SectionType;
import com.allanor.widgets.PagerSlidingTabStrip;

public class HomePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
	/**
	 * Must match the number of distinct branches in the three position lookups below.
	 */
	final static int NUM_ITEMS = 3;
    
    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0) {
        	return ItemListFragment.newToutiaoInstance();
        } else if(position == 1) {
        	return ItemListFragment.newCaowenInstance();
        } else {
        	return ItemListFragment.newTupianInstance();
        }
    }
	
	public SectionType getSectionType(int position) {
        if(position == 0) {
        	return SectionType.toutiao;
        } else if(position == 1) {
        	return SectionType.caowen;
        } else {
        	return SectionType.tupian;
        }
	}

	@Override
	public int getPageIconResId(int position) {
        if(position == 0) {
        	return R.drawable.tab_indicator_toutiao;
        } else if(position == 1) {
        	return R.drawable.tab_indicator_caowen;
        } else {
        	return R.drawable.tab_indicator_tupian;
        }
	}
	
	@Override
	public int getItemPosition(Object object) {  
	    // POSITION_NONE asks the pager to drop and recreate each page whenever
	    // notifyDataSetChanged is called.
	    return POSITION_NONE;        
	}

}
