/*
 * Drives a looping banner pager built from focus items with advertisements spliced in. setItemList
 * copies the items and adds valid ads from ADManager. If more than one entry results, it then puts
 * a copy of the last entry in front and a copy of the first at the end so the pager can wrap
 * around. Each page is a cropped ImageView whose click opens a browser for type 1 or an article
 * otherwise, and ad pages request their show and click URLs. updateItemList rebuilds the list, and
 * POSITION_NONE makes every page be recreated.
 */
package com.allanor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allanor.R;
import com.allanor.activity.BaseActivity;
import com.allanor.analytics.Analytics;
import com.allanor.base.ADManager;
import com.allanor.model.AD;
import com.allanor.model.FocusItem;
import com.allanor.model.SectionType;
import com.allanor.util.ImageUtils;
import com.allanor.util.IntentUtils;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FocusAdapter extends PagerAdapter implements IconPagerAdapter{


	private BaseActivity baseActivity;
	private List<FocusItem> mItemList;

	public FocusAdapter(List<FocusItem> focusItems, BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		setItemList(focusItems);
	}

	private synchronized void setItemList(List<FocusItem> focusItems) {
		if(focusItems == null || focusItems.size() == 0) {
			// Null or empty input leaves mItemList null, which getCount reports as 0 pages.
			mItemList = null;
		} else {
			mItemList = new ArrayList<FocusItem>();
			mItemList.addAll(focusItems);
			addADItems();
			// wrap-around copies of the last and first item for endless paging
			if(mItemList.size()>1){
				// Example: A,B,C becomes C,A,B,C,A. Index 1 is read after the first insert, so it
				// is the original first entry.
				mItemList.add(0, mItemList.get(mItemList.size()-1));
				mItemList.add(mItemList.get(1));
			}
		}
	}
	
	private synchronized void addADItems() {
		if(mItemList == null || mItemList.size() == 0) 
			return;
		ArrayList<AD> adItemList = ADManager.getInstance().getFocusADList();
		if(adItemList == null || adItemList.size() == 0) 
			return;
		for(AD ad: adItemList) {
			// Expired ads and ads already present in the list are skipped.
			if(!ad.isTimeValid() || hasADadded(ad)) 
				continue;
			FocusItem focusItem = new FocusItem();
			focusItem.setId(ad.getRedirectValue());
			focusItem.setTitle(ad.getTitle());
			focusItem.setImg(ad.getImg());
			focusItem.setType(ad.getRedirectType());
			focusItem.setUrl(ad.getRedirectValue());
			focusItem.setAd(ad);
			// Fixed ads are inserted at index 0, so each later fixed ad lands ahead of earlier
			// ones.
			if(ad.isFixed()){
				mItemList.add(0, focusItem);
				continue;
			}
			// place is 1-based: place 1 inserts at index 0, and with 3 items place 4 appends. A
			// place of 0 or less, or above size+1, is dropped.
			if(ad.getPlace() <= 0 ){
				continue;
			}else if(ad.getPlace() <= mItemList.size()+1){
				mItemList.add(ad.getPlace()-1, focusItem);
			}
		}
	}
	
	private synchronized boolean hasADadded(AD ad) {
		if(mItemList != null && mItemList.size() > 0) {
			for(FocusItem focusItem : mItemList) {
				if(ad.equals(focusItem.getAd()))
					return true;
			}
		}
		return false;
	}

	@Override
	public synchronized int getCount() {
		return mItemList == null ? 0 : mItemList.size();
	}

	public synchronized FocusItem getItem(int index) {
		// Out-of-range indexes give null rather than an exception.
		return index >= 0 && index < getCount() ? mItemList.get(index) : null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ImageView overviewView = new ImageView(container.getContext());
		overviewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		overviewView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final FocusItem item = getItem(position);
		final AD ad = item.getAd();

		if (item != null) {
			ImageUtils.setImageViewBitmap(item.getImg(), overviewView,R.drawable.focus_bg);
			overviewView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 opens the URL in the system browser; any other type opens the id as a
					// single toutiao article.
					if(item.getType() == 1) {
						IntentUtils.callSystemBrowser(item.getUrl(), item.getTitle(), baseActivity);
					} else {
						IntentUtils.startSingleArticleActivity(baseActivity, SectionType.toutiao, item.getId());
					}
					if(ad != null) 
						ADManager.asyncRequestURL(ad.getClickUrl());
				}
			});
		}
		container.addView(overviewView);
		// The show URL is requested each time this page is created.
		if(ad != null) 
			ADManager.asyncRequestURL(ad.getShowUrl());
		
		Analytics.getInstance().addExistedOnScreen(SectionType.toutiao, item.getId());
		
		return overviewView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void updateItemList(List<FocusItem> focusItems) {
		setItemList(focusItems);
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {  
		return POSITION_NONE;        
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.focus_indicator;
	}

}
