/*
 * Shows one section's items in a pull-to-refresh list, with a looping focus carousel as the list
 * header. The static factories put the section type into the arguments. onCreateView builds the
 * views and then either starts LoadFirstDataTask or reuses the SectionData already held. Pulls,
 * and EndlessScrollListener near the list end, call loadSectionData. Its DataTask works on the
 * shared mSectionData and reports through updateItemDisplay, which rebinds the adapter and ends
 * the matching refresh or load-more state. Between onStart and onStop, a host activity that is a
 * SectionDataChangeObservable can push fresh data through updateSectionData.
 */
package com.allanor.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allanor.R;
import com.allanor.activity.BaseActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.activity.SectionDataChangeObservable;
import com.allanor.activity.SectionDataChangeObserver;
import com.allanor.adapter.FocusAdapter;
import com.allanor.adapter.ItemListAdapter;
import com.allanor.analytics.Analytics;
import com.allanor.analytics.UmengHelper;
import com.allanor.base.ADManager;
import com.allanor.base.App;
import com.allanor.base.XGException;
import com.allanor.model.AD;
import com.allanor.model.FocusItem;
import com.allanor.model.Item;
import com.allanor.model.ItemType;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.service.DataService;
import com.allanor.task.DataTask;
import com.allanor.util.CompatUtils;
import com.allanor.util.Constants;
import com.allanor.util.IntentUtils;
import com.viewpagerindicator.IconPageIndicator;

public class ItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener, SectionDataChangeObserver {
	private ListView mListView;
    private PullToRefreshListView mRefreshListView;
	private View mEmptyLayout;
	BaseActivity mActivity;
	/**
	 * Adapter index, headers excluded, of the last article row opened; goToPosition compares the
	 * returned row against it.
	 */
	private int mEnterItemPosition;

	/**
	 * Null until the first load or loadSectionData creates it; onDestroyView does not clear it, so
	 * a recreated view reuses the items already loaded.
	 */
	private SectionData mSectionData;
	private SectionType mSectionType;

	private ItemListAdapter mListAdapter;

	private ProgressBar mEmptyProgress;
	private TextView mEmptyTextView;
	private RelativeLayout mRootView;
	/**
	 * Non-null only while a first load runs, so repeated retry taps start one task at a time.
	 */
	private LoadFirstDataTask mFirstDataTask;

	private ViewGroup mFocusHeader;
	private ViewPager mFocusViewPager;
	private IconPageIndicator mFocusIndicator;
	private TextView mFocusTitleView;
	private FocusAdapter mFocusAdapter;

	/**
	 * A pull from the top reloads the newest items and any other pull asks for older ones; isAuto
	 * is passed on so updateItemDisplay can skip toasts for automatic refreshes.
	 */
	private PullToRefreshBase.OnRefreshListener refreshlistener = new  PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(boolean isAuto) {
			if (mRefreshListView.hasPullFromTop()) {
				loadSectionData(Constants.MODE_REFRESH, isAuto);
			} else {
				loadSectionData(Constants.MODE_MORE, isAuto);
			}
		}
	};
	/**
	 * Stores the section type under the key onCreateView reads back, so the type comes back when
	 * the fragment is rebuilt from its arguments.
	 */
	private static Fragment newInstance(SectionType tabType) {
		ItemListFragment f = new ItemListFragment();
		Bundle args = new Bundle();
		args.putSerializable("SectionType", tabType);
		f.setArguments(args);
		return f;
	}

	public static Fragment newToutiaoInstance(){
		return newInstance(SectionType.toutiao);
	}
	
	public static Fragment newCaowenInstance(){
		return newInstance(SectionType.caowen);
	}
	
	public static Fragment newTupianInstance(){
		return newInstance(SectionType.tupian);
	}
	
	public static Fragment newFavoriteInstance(){
		return newInstance(SectionType.fav);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (BaseActivity)getActivity();
		mSectionType = (SectionType)getArguments().getSerializable("SectionType");
		mRootView = (RelativeLayout) inflater.inflate(R.layout.item_list, container,false);
		mRefreshListView = (PullToRefreshListView)mRootView.findViewById(R.id.item_list);
		if (mSectionType != SectionType.msg) {
			mRefreshListView.setPullToRefreshEnabled(true);
		} else {
			mRefreshListView.setPullToRefreshEnabled(false);
		}
		mRefreshListView.setMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		
		mEmptyLayout = mRootView.findViewById(R.id.empty_view);
		mEmptyTextView = (TextView) mEmptyLayout.findViewById(R.id.empty_text);
		mEmptyProgress = (ProgressBar) mEmptyLayout.findViewById(R.id.empty_progress);
		mEmptyTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadFirstSectionData();
			}
		});
		mRefreshListView.setOnRefreshListener(refreshlistener);
		
		mRefreshListView.setOnScrollListener(mEndlessScrollListener);
		// The focus header is added before setAdapter, an order older ListView versions require
		// for header views.
		addFocusHeaderView();
		
		mListAdapter = new ItemListAdapter(mActivity, mSectionData, mSectionType);
		mListView.setAdapter(mListAdapter);
		// With items kept from an earlier view, only the header is rebuilt; otherwise the first
		// load starts and shows the empty-view spinner.
		if (mSectionData == null || mSectionData.getItemCount() == 0) {
			loadFirstSectionData();
		} else {
			updateFocusHeaderUI();
		}
		return mRootView;
	}
	@Override
	public void onStart(){
		super.onStart();
		if (mActivity instanceof SectionDataChangeObservable) {
			((SectionDataChangeObservable)mActivity).registerSectionDataChangeObsever(this);
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		if (mActivity instanceof SectionDataChangeObservable) {
			((SectionDataChangeObservable)mActivity).unRegisterSectionDataChangeObsever(this);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		if (mListAdapter != null) {
			// Favorites call updateFavList on every resume; the other sections except images only
			// repaint read titles, and only when the App value CurrentSectionType matches this
			// section.
			if (mSectionType == SectionType.fav) {
				mListAdapter.updateFavList();
			} else if (mSectionType != SectionType.tupian && mSectionType == App.getInstance().get("CurrentSectionType")) {
				processItemReadState();
			}
		}

	}
	/**
	 * Greys the title of each visible row whose tagged Item is read, without rebinding the
	 * adapter; rows off screen are not touched here.
	 */
	private void processItemReadState(){
		if (mListView != null) {
			int count = mListView.getChildCount();
			int readColor = mActivity.getResources().getColor(R.color.row_title_read_text_color);
			for (int i = 0; i < count; i++) {
				View child = mListView.getChildAt(i);
				if (child != null) {
					Item item = (Item)child.getTag(R.id.tag_item);
					if (item != null && item.isRead()) {
						TextView articleTitleTextView = (TextView) child.findViewById(R.id.article_title);
						if (articleTitleTextView != null) {
							articleTitleTextView.setTextColor(readColor);
						}
					}
				}
			}
		}
	}
	public void loadFirstSectionData() {
		if (mFirstDataTask == null) {
			mFirstDataTask = new LoadFirstDataTask();
			mFirstDataTask.execute();
		}
	}
	private void addFocusHeaderView(){
		if (mFocusHeader == null) {
			// Inflated once per view; onDestroyView nulls mFocusHeader so the next onCreateView
			// builds a header for the new list.
			mFocusHeader = (ViewGroup)LayoutInflater.from(mActivity).inflate(R.layout.focus_item, null);
			mFocusTitleView = (TextView)mFocusHeader.findViewById(R.id.focus_title);
			mFocusIndicator = (IconPageIndicator)mFocusHeader.findViewById(R.id.pager_indicator);
			mFocusViewPager = (ViewPager)mFocusHeader.findViewById(R.id.focus_pager);
			mListView.addHeaderView(mFocusHeader);
		}
	}
	/**
	 * Hides the carousel content when there are no focus items. Otherwise it rebinds the existing
	 * FocusAdapter, or on the first call creates it and wires pager, indicator and page listener,
	 * then shows the title of the starting page.
	 */
	public void updateFocusHeaderUI(){
		if (mFocusHeader == null) {
			return;
		}
		if (mSectionData == null 
				|| mSectionData.getFocusItems() == null 
				|| mSectionData.getFocusItems().size() == 0) {
			mFocusHeader.findViewById(R.id.content).setVisibility(View.GONE);
			return;
		}
		if (mFocusAdapter != null && mFocusIndicator != null) {
			mFocusHeader.findViewById(R.id.content).setVisibility(View.VISIBLE);
			mFocusAdapter.updateItemList(mSectionData.getFocusItems());
			mFocusIndicator.notifyDataSetChanged();
			FocusItem firstFocusItem;
			// With more than one page, index 0 is a looping padding page, so the carousel starts
			// on page 1; a single page starts at 0.
			if (mFocusAdapter.getCount() > 1) {
				firstFocusItem = mFocusAdapter.getItem(1);
				mFocusIndicator.setCurrentItem(1);
			} else {
				firstFocusItem = mFocusAdapter.getItem(0);
				mFocusIndicator.setCurrentItem(0);
			}
		
			if (firstFocusItem != null) {
				mFocusTitleView.setText(firstFocusItem.getTitle());
			}
		} else {
			mFocusHeader.findViewById(R.id.content).setVisibility(View.VISIBLE);
			mFocusAdapter = new FocusAdapter(mSectionData.getFocusItems(), mActivity);
			mFocusViewPager.setAdapter(mFocusAdapter);
			ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (mFocusAdapter != null) {
						FocusItem focusItem = mFocusAdapter.getItem(position);
						if (focusItem != null) {
							mFocusTitleView.setText(focusItem.getTitle());
						}
					}
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
					// Wrap around: the first and last pages are padding pages for looping
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						int count = mFocusViewPager.getAdapter().getCount();
						if (count > 1) {
							int curr = mFocusViewPager.getCurrentItem();
							// Pages 1 to count-2 are real. With count 5, settling on page 0 jumps
							// without animation to 3, and settling on 4 jumps to 1, so swiping
							// appears endless.
							int lastReal = count - 2;
							if (curr == 0) {
								mFocusViewPager.setCurrentItem(lastReal, false);
							} else if (curr > lastReal) {
								mFocusViewPager.setCurrentItem(1, false);
							}
						}
					}
				}
			};
			

			// The page listener goes to the indicator after setViewPager binds it to the pager.
			mFocusIndicator.setViewPager(mFocusViewPager);
			mFocusIndicator.setOnPageChangeListener(onPageChangeListener);
			FocusItem firstFocusItem;
			if (mFocusAdapter.getCount() > 1) {
				firstFocusItem = mFocusAdapter.getItem(1);
				mFocusIndicator.setCurrentItem(1);
			} else {
				firstFocusItem = mFocusAdapter.getItem(0);
				mFocusIndicator.setCurrentItem(0);
			}
			if (firstFocusItem != null) {
				mFocusTitleView.setText(firstFocusItem.getTitle());
			}
		}
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Dropping the header and its adapter makes the next onCreateView inflate a fresh header
		// and build a new FocusAdapter for the new list.
		mFocusHeader = null;
		mFocusAdapter = null;
	}
	
	/**
	 * isLoadingMore keeps a second MODE_MORE task from starting until updateItemDisplay clears the
	 * flag.
	 */
	private void loadMore(){
		if (isLoadingMore == false) {
			isLoadingMore = true;
			loadSectionData(Constants.MODE_MORE, false);
		}
		
	}
	/**
	 * Creates an empty SectionData tagged with this section when none exists, then hands that same
	 * object and the mode to DataTask. The outcome goes to updateItemDisplay, which reads the
	 * items back from mSectionData.
	 */
	public void loadSectionData(final int mode, final boolean isAuto) {
		if (mSectionData == null) {
			mSectionData = new SectionData();
			mSectionData.setSectionType(mSectionType);
		}
		DataTask loadSectionDataAsyncTask = new DataTask(mActivity, mSectionData, mode, new DataTask.ReLoadFinishListener() {
			@Override
			public void onFinish(int result, XGException xgException) {
				updateItemDisplay(mode, result, isAuto, xgException);
			}
		});
		CompatUtils.executeAsyncTask(loadSectionDataAsyncTask);
	}

	private boolean isLoadingMore = false;
	/**
	 * result is the count of items gained, shown in the refresh toast. Errors and empty results
	 * toast only for manual loads, and each path ends the spinner or scroll-listener state that
	 * matches the mode.
	 */
	protected void updateItemDisplay(int mode, int result, boolean isAuto, XGException xgException) {
		// Cleared first, so even a failed or empty load lets loadMore start again.
		isLoadingMore = false;
		if (xgException != null) {
			if (!isAuto) {
				showToast(xgException.getMessage());
			}
			if (mode == Constants.MODE_REFRESH) {
				mRefreshListView.onRefreshComplete();
			} else {
				mEndlessScrollListener.endLoading();
			}
		} else if (mode == Constants.MODE_REFRESH) {
			if (result > 0) {
				mEmptyLayout.setVisibility(View.GONE);
				mListAdapter.update(mSectionData.getItems());
				if (mRefreshListView != null) {
					mListView.setSelection(0);
				}
				showToast("更新了" + result + "篇新文章");
			} else {
				if (!isAuto) {
					showToast(R.string.no_new_content);
				}
				
			}
			// Only the refresh path updates the focus header, even when nothing new arrived;
			// loading more leaves the carousel alone.
			updateFocusHeaderUI();

			mRefreshListView.onRefreshComplete();
		} else {
			if (result > 0) {
				mListAdapter.update(mSectionData.getItems());
			} else {
				if (!isAuto) {
					showToast(R.string.no_more_content);
				}
				
			}
			// Re-arms EndlessScrollListener so a later scroll near the end can ask for more.
			mEndlessScrollListener.endLoading();
		}
	}
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the detail page, the list is rebound and scrolled to the row the page
		// reports in the Position extra.
		if (requestCode == Constants.DETAILPAGE_REQUEST_CODE && mListAdapter != null) {
			mListAdapter.update(mSectionData.getItems());
			goToPosition(data);
		}
	}

	/**
	 * Position indexes mSectionData. It is mapped through the adapter to a row index and offset by
	 * the header count, so with one header, adapter row 4 becomes list position 5. No scroll
	 * happens when that row is the one originally opened.
	 */
	private void goToPosition(Intent i){
		if (i != null) {
			int position = i.getIntExtra("Position", -1);
			if (position != -1) {
			
				Item item = mSectionData.getItem(position);
				
				position = mListAdapter.getItemPosition(item);
				if (mEnterItemPosition != position) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						mListView.smoothScrollToPosition(mListView.getHeaderViewsCount() + position);				
					} else {
						mListView.setSelection(mListView.getHeaderViewsCount() + position);										
					}
				}
			}
		}
	}
	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so with the focus header at 0, a click at
		// position 3 maps to adapter item 2.
		int i = position - mListView.getHeaderViewsCount();
		Item item = mListAdapter.getItem(i);
		if (item != null) {
			// Ad rows are marked clicked and their title greyed at once, then opened in the
			// browser for redirect type 1 or as a single article for type 2. The click URL is
			// requested for every ad whatever its type.
			if (item.getItemType() == ItemType.AD) {
				AD ad = item.getAd();
				if (ad != null) {
					ad.setClicked(true);
					TextView titleTextView = (TextView)view.findViewById(R.id.article_title);
					if (titleTextView != null) {
						titleTextView.setTextColor(mActivity.getResources().getColor(R.color.row_title_read_text_color));
					}
					if (ad.getRedirectType() == 1) {
						IntentUtils.callSystemBrowser(ad.getRedirectUrl(), ad.getTitle(), mActivity);
					} else if (ad.getRedirectType() == 2) {
						IntentUtils.startSingleArticleActivity(mActivity, SectionType.valueOf(ad.getItemSectionType()), ad.getRedirectValue());
					}
					ADManager.asyncRequestURL(ad.getClickUrl());
				}
			} else if (mSectionType != SectionType.tupian) {
				// Remembered so goToPosition skips scrolling when the reader returns to the same
				// row.
				mEnterItemPosition = i;
				IntentUtils.startArticleActivity(mActivity, mSectionData, mSectionData.getItemPosition(item));
			} else {
				if (!item.getImageList().isEmpty()) {
					Analytics.getInstance().addViewedItem(mSectionType, item.getItemId());
					UmengHelper.addViewedItem(mSectionType, item.getItemId());
					IntentUtils.callImageViewer(item.getImageList().toArray(new String[0]), item.getImageList().get(0), item, mSectionType, mActivity);
				}
			} 	
		}
	}

	/**
	 * Fetches the section's first page off the main thread; a failed fetch is logged and becomes
	 * null, so onPostExecute keeps any data loaded earlier.
	 */
	class LoadFirstDataTask extends AsyncTask<String, Integer, SectionData> {

		@Override
		protected SectionData doInBackground(String... params) {

			SectionData data;
			try {
				data = DataService.loadFirstSectionData(mSectionType);
			} catch (XGException e) {
				Log.w("list", "loadFirst", e);
				data = null;
			}
			
			return data;
		}
		
		@Override
		protected void onPreExecute() {
			mEmptyTextView.setVisibility(View.GONE);
			mEmptyProgress.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(SectionData sectionData) {
			// Cleared before anything else, so the retry text can start a new task.
			mFirstDataTask = null;
			if (sectionData != null) {
			    mSectionData = sectionData;
			}
			// Empty favorites replace the loading view with a full-size favorite_empty layout
			// added to the root; other sections show the retry text.
			if (mSectionData == null || mSectionData.getItemCount() <= 0) {
    			if (mSectionType == SectionType.fav) {
    				mEmptyLayout.setVisibility(View.GONE);
    				View favEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.favorite_empty, null);
    				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    				mRootView.addView(favEmptyView, lp);
    			} else {
    				mEmptyProgress.setVisibility(View.GONE);
    				mEmptyTextView.setVisibility(View.VISIBLE);
    			}
			}else {
			    updateFocusHeaderUI();
			    mEmptyLayout.setVisibility(View.GONE);
			    mListAdapter.update(mSectionData.getItems());
			}

			// Non-favorite sections call pullRefreshViewDown(true) after every first load, whether
			// or not it returned items.
			if (mRefreshListView != null && mSectionType != SectionType.fav) {
			        mRefreshListView.pullRefreshViewDown(true);
			}
		}
	}

	/**
	 * Asks for more items as the reader nears the list end; while loading is true, no new request
	 * fires until the row count grows or endLoading runs.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener{

        private int visibleThreshold = 2;
        private int previousTotal = 0;
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        public void endLoading(){
        	loading = false;
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // loading starts true, so nothing fires until rows first appear; a total above the
            // last one seen re-arms the listener and is remembered.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Load more once the end of the list is within the threshold
            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold) && totalItemCount > visibleItemCount) {
            	// With 20 rows, 8 visible and threshold 2, this fires once the first visible row
            	// is 10 or more; a list that fits on screen never fires.
            	loadMore();
                loading = true;
            }
            
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
    /**
     * Created with the fragment, before onCreateView installs it; updateItemDisplay calls
     * endLoading on this same instance.
     */
    private EndlessScrollListener mEndlessScrollListener = new EndlessScrollListener();

	/**
	 * Accepts pushed data only for this section and only when it has items, replacing the whole
	 * SectionData before rebinding header and list.
	 */
	@Override
	public void updateSectionData(SectionData data) {
		if (data != null && mSectionType == data.getSectionType()) {
			if (data.getItemCount() > 0) {
				mSectionData = data;
				updateFocusHeaderUI();
				mListAdapter.update(mSectionData.getItems());
			}
		}
	}

	@Override
	public void showToast(String text){
		// Inside HomeActivity, toasts show only for the section currently displayed; other hosts
		// always show them.
		if (!(mActivity instanceof HomeActivity) || ((HomeActivity)mActivity).getCurrentSectionType() == mSectionType) {
			super.showToast(text);
		}
	}
}
