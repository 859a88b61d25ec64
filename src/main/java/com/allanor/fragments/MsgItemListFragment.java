/*
 * Lists messages in a pull-to-refresh list, fetched in one go by LoadMsgTask from MsgService.
 * onCreateView builds the list and starts the first load. A pull from the top or a tap on the
 * retry text runs the same task again, and mFirstDataTask keeps two from running at once.
 * onPostExecute either fills the adapter or shows the retry text, and tapping a row opens an
 * article or the browser depending on the message type.
 */
package com.allanor.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allanor.R;
import com.allanor.activity.BaseActivity;
import com.allanor.adapter.MsgListAdapter;
import com.allanor.base.XGException;
import com.allanor.model.Msg;
import com.allanor.model.SectionType;
import com.allanor.service.MsgService;
import com.allanor.util.IntentUtils;

import java.util.ArrayList;

public class MsgItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView mListView;
    private PullToRefreshListView mRefreshListView;
	private View mEmptyLayout;
	BaseActivity mActivity;
	private int mEnterItemPosition;

	private ArrayList<Msg> mMsgList;
	private MsgListAdapter mListAdapter;

	private ProgressBar mEmptyProgress;
	private TextView mEmptyTextView;
	private View mRootView;
	private LoadMsgTask mFirstDataTask;

	/**
	 * Only a pull from the top reloads; other pulls do nothing here.
	 */
	private PullToRefreshBase.OnRefreshListener refreshlistener = new  PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(boolean isAuto) {
			if (mRefreshListView.hasPullFromTop()) {
				loadFirstSectionData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (BaseActivity)getActivity();
		mRootView = inflater.inflate(R.layout.item_list, container,false);
		mRefreshListView = (PullToRefreshListView)mRootView.findViewById(R.id.item_list);
		mRefreshListView.setPullToRefreshEnabled(true);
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
		mListAdapter = new MsgListAdapter(mMsgList, mActivity);
		mListView.setAdapter(mListAdapter);
		if (mMsgList == null || mMsgList.size() == 0) {
			loadFirstSectionData();
		}
		return mRootView;
	}
	/**
	 * Only redraws the existing rows; it does not fetch again.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * Starts a task only when none is running; onPostExecute clears mFirstDataTask so the next
	 * pull or retry tap can start another.
	 */
	public void loadFirstSectionData() {
		if (mFirstDataTask == null) {
			mFirstDataTask = new LoadMsgTask();
			mFirstDataTask.execute();
		}
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header views so the click position maps to the adapter index.
		int i = position - mListView.getHeaderViewsCount();
		mEnterItemPosition = i;
		Msg msg = (Msg) mListAdapter.getItem(i);
		if (msg != null && msg.getValue() != null) {
			// Type 1 opens the value as a single article and type 3 opens it in the browser; rows
			// with a null value are ignored.
			if (msg.getType() == 1) {
				IntentUtils.startSingleArticleActivity(mActivity, SectionType.msg, msg.getValue());
			} else if (msg.getType() == 2) {
				// type 2 is not handled
			} else if (msg.getType() == 3) {
				IntentUtils.callSystemBrowser(msg.getValue(), msg.getTitle(), mActivity);
			}
		}

	}

	class LoadMsgTask extends AsyncTask<String, Integer, ArrayList<Msg>> {

		@Override
		protected ArrayList<Msg> doInBackground(String... params) {

			ArrayList<Msg> result;
			try {
				long startMills = System.currentTimeMillis();
				result = MsgService.loadMsgList();
				long endMills = System.currentTimeMillis();
				// Keep the loading indicator visible for at least 500 ms
				if (endMills - startMills < 500) {
					// A load that took 200 ms sleeps 300 ms more; an interrupted sleep just
					// returns early.
					try {
					    Thread.sleep(500 - (endMills - startMills));
					} catch (InterruptedException e) {
					}
				}
			} catch (XGException e) {
				// A failure becomes null, which onPostExecute shows as the retry text.
				Log.w("list", "loadFirst", e);
				result = null;
			}
			
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			mEmptyTextView.setVisibility(View.GONE);
			mEmptyProgress.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Msg> result) {
			mFirstDataTask = null;
			// Ends the pull spinner whether this run came from a pull or from the first load.
			mRefreshListView.onRefreshComplete();
			if (result == null || result.size() <= 0) {
				mEmptyProgress.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.VISIBLE);
			}else {
			    mEmptyLayout.setVisibility(View.GONE);
			    mListAdapter.update(result);
			}
		}
	}
}
