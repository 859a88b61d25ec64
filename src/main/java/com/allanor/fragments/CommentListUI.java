/*
 * Shows an item's comments in an expandable list with a tap-to-load-more footer, fetching pages
 * through CommentService on AsyncTasks. Every load goes through getCommentList, which starts a
 * GetCommentAsyncTask tagged with one of three type codes. The task fetches in the background,
 * then on the UI thread either builds a fresh CommentAdapter from hot and normal comments or
 * appends a page to the existing adapter. The adapter is the shared paging state: its last comment
 * index and last hot comment index are the cursors for the next pages. The first load starts from
 * onCreateView, after setLayout has found the views that the task's callbacks touch.
 */
package com.allanor.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.activity.ArticleBaseActivity;
import com.allanor.adapter.CommentAdapter;
import com.allanor.base.XGException;
import com.allanor.model.Comment;
import com.allanor.model.Item;
import com.allanor.model.SectionType;
import com.allanor.service.CommentService;
import com.allanor.util.CompatUtils;
import com.allanor.util.PreferenceUtils;

import java.util.ArrayList;

public class CommentListUI extends UI {

    /**
     * Type codes passed to getCommentList. LOAD_COMMENT fetches both lists from the start, and
     * each of the other two fetches one further page of a single list.
     */
    public static final int LOAD_HOT_MORE_TYPE = 2;
    public static final int LOAD_MORE_TYPE = 1;
    public static final int LOAD_COMMENT = 0;
    private View mRootView;
    private Item mItem;
    private SectionType mSectionType;
    private ArticleBaseActivity mActivity;
    private ExpandableListView commentListView;
    private CommentAdapter commentAdapter;
    private View footerView;
    private TextView footerTextView;
    private ProgressBar footerProgressView;
    private View mLoadingView;
    private View mEmptyView;
    /**
     * Rebinds the list when the article font size setting changes, so the rows are drawn again. It
     * does nothing before the adapter exists, and it only listens between onStart and onStop.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            if (PreferenceUtils.SETTING_ARTICLE_FONT_SZIE.equals(s)) {
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }

    };

    public CommentListUI(final SectionType sectionType, final Item item, final ArticleBaseActivity activity) {
        super(activity);
        mSectionType = sectionType;
        mItem = item;
        mActivity = activity;
    }

    @Override
    View onCreateView(final LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.comment, null);
        // setLayout must run before the first load, because the task's callbacks use the footer,
        // loading and empty views it looks up.
        setLayout();
        getCommentList(LOAD_COMMENT);
        return mRootView;
    }

    private void setLayout() {
        commentListView = (ExpandableListView) mRootView.findViewById(R.id.comment_list);
        mEmptyView = mRootView.findViewById(R.id.empty_view);
        mLoadingView = mRootView.findViewById(R.id.loading_view);
        // The footer is inflated, wired and added to the list only the first time. Tapping it
        // loads the next page of normal comments.
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.comment_more_row, null);
            footerTextView = (TextView) footerView.findViewById(R.id.comment_more);
            footerTextView.setText(R.string.footer_more);
            footerProgressView = (ProgressBar) footerView.findViewById(R.id.comment_more_progress);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getCommentList(LOAD_MORE_TYPE);
                }
            });
            footerView.setEnabled(true);
            commentListView.addFooterView(footerView);
        }
    }

    @Override
    public void onStart() {
        PreferenceUtils.registerOnPreferenceChangeListener(mActivity, preferenceChangeListener);
    }

    @Override
    public void onStop() {
        PreferenceUtils.unregisterOnPreferenceChangeListener(mActivity, preferenceChangeListener);
    }

    /**
     * Every call starts a new task. The footer and the hot "more" row each take no second tap
     * while their load runs.
     */
    private void getCommentList(int type) {
        // The task ignores its String parameters, so an empty array is passed.
        CompatUtils.executeAsyncTask(new GetCommentAsyncTask(mItem, type), new String[0]);
    }

    /**
     * Public entry point for paging hot comments. The adapter is handed this UI when it is built.
     */
    public void loadMoreHotComments() {
        getCommentList(LOAD_HOT_MORE_TYPE);
    }

    class GetCommentAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Stays null on success. onPostExecute tests this field rather than the Boolean result.
         */
        private XGException xgException = null;
        private ArrayList<Comment> hotCommentList;
        private ArrayList<Comment> commentList;
        private Item item = null;
        private int type;

        public GetCommentAsyncTask(final Item item, final int type) {
            this.item = item;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // Only a normal load-more disables the footer and shows its spinner. The first load
            // and hot paging change nothing here.
            if (type == LOAD_MORE_TYPE) {
                footerView.setEnabled(false);
                footerTextView.setText("加载中...");
                footerProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean ok = true;
            try {
                // With no adapter there is no cursor, so any type falls back to a full load. For
                // example, a LOAD_MORE_TYPE tap before the adapter exists fetches both lists from
                // the start, and onPostExecute then builds the adapter for it.
                if (commentAdapter == null || type == LOAD_COMMENT) {
                    hotCommentList = CommentService.getHotCommentList(item, null);
                    commentList = CommentService.getCommentList(item, null);
                } else {
                    switch (type) {
                        case LOAD_MORE_TYPE:
                            // The adapter's last loaded index is the cursor for the next page.
                            // Passing null instead, as the full load does, asks for the first
                            // page.
                            String commentIndex = commentAdapter.getLastCommentIndex();
                            commentList = CommentService.getCommentList(item, commentIndex);
                            break;
                        case LOAD_HOT_MORE_TYPE:
                            String hotCommentIndex = commentAdapter.getLastHotCommentIndex();
                            hotCommentList = CommentService.getHotCommentList(item, hotCommentIndex);
                            break;
                    }
                }
            } catch (final XGException e) {
                ok = false;
                xgException = e;
            }
            return ok;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // These views are hidden after every load, successful ones included, whatever its
            // type.
            footerProgressView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            // A failed load hides the progress, loading and empty views and shows its error.
            if (xgException == null) {
                // A full load replaces the adapter and drops any pages appended earlier. The empty
                // view is shown only when the new adapter reports zero groups.
                if (commentAdapter == null || type == LOAD_COMMENT) {
                    commentAdapter = new CommentAdapter(CommentListUI.this, mActivity, hotCommentList, commentList);
                    commentListView.setAdapter(commentAdapter);
                    if (commentAdapter.getGroupCount() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        commentListView.setEmptyView(mEmptyView);
                    }
                } else {
                    if (type == LOAD_HOT_MORE_TYPE) {
                        // A null or empty hot page means there are no more hot comments, so the
                        // adapter's hot more button is hidden.
                        if (hotCommentList != null && hotCommentList.size() > 0) {
                            commentAdapter.appendHotItemList(hotCommentList);
                        } else {
                            commentAdapter.hiddenHotCommentMoreBtn();
                        }
                    } else {
                        if (commentList != null && commentList.size() > 0) {
                            commentAdapter.appendItemList(commentList);
                            // After appending, an empty last index marks the final page: the
                            // footer is hidden and disabled and a no-more toast is shown.
                            // Otherwise the footer is re-enabled with its load-more label and the
                            // spinner is made invisible.
                            String lastIndex = commentAdapter.getLastCommentIndex();
                            if (TextUtils.isEmpty(lastIndex)) {
                                footerView.setVisibility(View.GONE);
                                footerView.setEnabled(false);
                                Toast.makeText(mActivity, R.string.no_more_content, Toast.LENGTH_SHORT).show();
                            } else {
                                footerView.setEnabled(true);
                                footerTextView.setText(R.string.get_more_comment);
                                footerProgressView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // An empty or null page ends paging the same way as a page whose last
                            // index is empty.
                            footerView.setVisibility(View.GONE);
                            footerView.setEnabled(false);
                            Toast.makeText(mActivity, R.string.no_more_content, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                Toast.makeText(mActivity, xgException.getMessage(), Toast.LENGTH_SHORT).show();
                // The footer and the hot "more" row are offered again, so the user can retry.
                if (type == LOAD_MORE_TYPE) {
                    footerView.setEnabled(true);
                    footerTextView.setText(R.string.get_more_comment);
                } else if (type == LOAD_HOT_MORE_TYPE && commentAdapter != null) {
                    // Nothing is appended for a failed hot page; the list is only redrawn.
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
