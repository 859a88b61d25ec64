/*
 * Shows one article. The item is handed over through the App-wide store under "CurrentItem",
 * "CurrentItemId" and "CurrentSectionType", not through the intent. With an item present it is
 * shown at once. With only an id, a LoadingTask fetches it while a progress view is shown. With
 * neither, the activity closes. finishActivity clears the handed-over keys and, when the launch
 * came from a push notification, opens the home screen instead of returning to the previous page.
 */
package com.allanor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.analytics.Analytics;
import com.allanor.analytics.UmengHelper;
import com.allanor.base.App;
import com.allanor.base.XGException;
import com.allanor.fragments.ArticleFragment;
import com.allanor.model.Item;
import com.allanor.model.SectionType;
import com.allanor.service.DataService;
import com.allanor.util.IntentUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Single fragment activity
 *
 */
public class SingleArticleActivity extends ArticleBaseActivity implements View.OnClickListener {

    Item mCurrentItem;
    private String mCurrentItemId;

    SectionType mSectionType;

    private View mEmptyLayout;
    private TextView mEmptyTextView;
    private ProgressBar mEmptyProgress;

    private TextView mCommentTextBtn;
    private ArticleFragment mCurrentArticleFragment;

    /*
     * 标识启动的页面是从JPush跳转过来的. 如果从JPush跳转过来的，
     * 在点击返回的时候需要返回到首页，而不是启动该页面之前的页面
     */
    private boolean mFromPush = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance rereads the App store and the intent's FromPush flag, then re-runs the
        // show/load/finish choice.
        initData(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_article);

        mCommentTextBtn = (TextView) findViewById(R.id.comment_text);

        findViewById(R.id.btn_back).setOnClickListener(this);
        mCommentTextBtn.setOnClickListener(this);
        findViewById(R.id.btn_post).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        mEmptyLayout = findViewById(R.id.empty_view);
        mEmptyTextView = (TextView) findViewById(R.id.empty_text);
        mEmptyProgress = (ProgressBar) findViewById(R.id.empty_progress);
        mEmptyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        initData(getIntent());
    }

    private void initData(Intent intent) {
        mCurrentItem = (Item) App.getInstance().get("CurrentItem");
        mCurrentItemId = (String) App.getInstance().get("CurrentItemId");
        mSectionType = (SectionType) App.getInstance().get("CurrentSectionType");

        mFromPush = intent.getBooleanExtra("FromPush", false);

        // Neither item nor id: close. Only the id: fetch it. An item present takes priority over
        // the id.
        if (mCurrentItem == null && mCurrentItemId == null) {
            finishActivity();
        } else if (mCurrentItem == null) {
            refresh();
        } else {
            showArticle();
        }
    }

    /**
     * Each call starts a new task; tapping the empty-view text after a failed load retries through
     * here.
     */
    private void refresh() {
        new LoadingTask().execute();
    }

    @Override
    public void finishActivity() {
        // Removes the handed-over item and id so a later launch does not pick up this article.
        App.getInstance().remove("CurrentItem");
        App.getInstance().remove("CurrentItemId");

        if (mFromPush) {
            IntentUtils.startHomeActivity2(this);
        }

        super.finishActivity();

        // The slide-out animation is played only for normal back navigation; a push launch has
        // already started the home screen.
        if (!mFromPush) {
            overridePendingTransition(R.anim.hold, R.anim.push_right_out);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.btn_post:
                if (checkCurrentItem()) {
                    onAddCommentClick(mCurrentItem);
                }
                break;
            case R.id.comment_text:
                if (mCurrentArticleFragment != null) {
                    mCurrentArticleFragment.switchUI();
                }

                MobclickAgent.onEvent(this, "detail_comment");
                break;
            case R.id.btn_more:
                if (checkCurrentItem()) {
                    onMoreBtnClick(mCurrentItem);
                }
                break;
        }
    }

    private void setCommentIcon() {
        // The count is capped at 999 and the text shrinks as it grows: 1500 shows "999" at size
        // 20, 42 at size 21, 7 at size 22. A count of 0 or less shows an empty label on the plain
        // comment icon.
        if (mCurrentItem.getCommentNum() > 0) {
            int commentNum = mCurrentItem.getCommentNum();
            if (commentNum > 999) {
                commentNum = 999;
            }

            if (commentNum >= 100) {
                mCommentTextBtn.setTextSize(20);
            } else if (commentNum >= 10) {
                mCommentTextBtn.setTextSize(21);
            } else {
                mCommentTextBtn.setTextSize(22);
            }

            mCommentTextBtn.setText("" + commentNum);
            mCommentTextBtn.setBackgroundResource(R.drawable.btn_comment_num);
        } else {
            mCommentTextBtn.setText("");
            mCommentTextBtn.setBackgroundResource(R.drawable.btn_comment);
        }
    }

    /**
     * Guards actions that need the loaded item and shows a toast while loading is still in
     * progress.
     */
    private boolean checkCurrentItem(){
        boolean result = true;
        if(mCurrentItem == null) {
            result = false;
            Toast.makeText(this, "文章还未加载完成", Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public void showArticle() {
        // showArticle can be reached from onPostExecute after the activity has closed; the guard
        // skips the fragment transaction in that case.
        if (isFinished()) {
            return;
        }

        mCurrentArticleFragment = ArticleFragment.newInstance(
                mSectionType, mCurrentItem);

        getSupportFragmentManager()
         .beginTransaction()
         .replace(R.id.content, mCurrentArticleFragment)
         .commitAllowingStateLoss();

        setCommentIcon();

        // Marks the item read and records the view under the current section in both analytics
        // helpers.
        mCurrentItem.setRead(true);
        Analytics.getInstance().addViewedItem(mSectionType,
                mCurrentItem.getItemId());
        UmengHelper.addViewedItem(mSectionType, mCurrentItem.getItemId());
    }

    class LoadingTask extends AsyncTask<String, Integer, Item> {

        @Override
        protected Item doInBackground(String... urls) {
            Item item = null;
            try {
                // An XGException is swallowed and leaves item null, which onPostExecute treats as
                // a failed load.
                item = DataService.getItem(mSectionType, mCurrentItemId);
            } catch (XGException e) {
            }

            return item;
        }

        @Override
        protected void onPreExecute() {
            mEmptyTextView.setVisibility(View.GONE);
            mEmptyProgress.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Item item) {
            // On failure the spinner is swapped for the tappable retry text; on success the empty
            // view is hidden and the fetched item becomes current before it is shown.
            if (item == null) {
                mEmptyProgress.setVisibility(View.GONE);
                mEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                mCurrentItem = item;
                showArticle();
            }
        }
    }
}
