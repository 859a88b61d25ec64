/*
 * Renders an item's article HTML in a WebView, loading content in the background when the item is
 * marked for update or has nothing cached. A failed load leaves a tappable message that starts
 * another load. Page scripts call back through a JavaScript bridge named XG to open the original
 * link, view images or show a message. A preference listener, active between onStart and onStop,
 * pushes font size changes into the page.
 */
package com.allanor.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.activity.ArticleBaseActivity;
import com.allanor.base.XGException;
import com.allanor.model.Item;
import com.allanor.model.SectionType;
import com.allanor.service.ArticleService;
import com.allanor.service.DataService;
import com.allanor.util.IntentUtils;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.StringUtils;

import java.util.List;

public class ArticleUI extends UI {
    private ArticleBaseActivity mActivity;
    private View mRootView;
    private TextView mEmptyTextView;
    private ProgressBar mEmptyProgress;
    private View mEmptyLayout;
    
    private String mArticleContent;
    private SectionType mSectionType;
    private Item mItem;
    private WebView mWebView;
    
    public ArticleUI(SectionType sectionType, Item item, ArticleBaseActivity activity) {
        super(activity);
        mSectionType = sectionType;
        mItem = item;
        // Cached copy of the article text; a successful load replaces it, and the image viewer
        // bridge reads it.
        mArticleContent = item.getArticleContent();
        mActivity = activity;
    }

    @Override
    public void onStart() {
        PreferenceUtils.registerOnPreferenceChangeListener(mActivity, preferenceChangeListener);
    }
    
    @Override
    public void onStop() {
        PreferenceUtils.unregisterOnPreferenceChangeListener(mActivity, preferenceChangeListener);
    }
    
    @Override
    View onCreateView(LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.article_view, null);
        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposed to page scripts as XG, so they call XG.original(), XG.viewImages(name) and
        // XG.displayMsg(text).
        mWebView.addJavascriptInterface(new JSJavaBridge(), "XG");
        
        mEmptyLayout = mRootView.findViewById(R.id.empty_view);
        mEmptyTextView = (TextView) mEmptyLayout.findViewById(R.id.empty_text);
        mEmptyProgress = (ProgressBar) mEmptyLayout.findViewById(R.id.empty_progress);
        mEmptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        
        // Without an item the view is returned empty, with no load and nothing rendered.
        if (mItem == null)
            return mRootView;
        
        // The update flag forces a fresh fetch even when content is cached; cached text with
        // isUpdate false renders at once without starting a task.
        if (mItem.isUpdate() || mArticleContent == null || mArticleContent.length() ==0)
            new LoadingTask().execute();
        else
            fillArticle(mArticleContent);
        return mRootView;
    }
    
    void fillArticle(String content) {
        String html = ArticleService.convertHtml(mItem, content);
        // With a null base URL the page is loaded as about:blank.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
    
    private void refresh() {
        new LoadingTask().execute();
    }
    
    class LoadingTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            mEmptyTextView.setVisibility(View.GONE);
            mEmptyProgress.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected String doInBackground(String... params) {
            String content = null;
            try {
                // isUpdate picks getLatestArticleContent over getArticleContent; an XGException is
                // swallowed and becomes a null result.
                if (mItem.isUpdate())
                    content = DataService.getLatestArticleContent(mItem);
                else
                    content = DataService.getArticleContent(mItem);
            } catch (XGException ex) {
            }
            return content;
        }

        @Override
        protected void onPostExecute(String content) {
            // Null means the load failed: the spinner hides and the empty text appears, and
            // tapping that text calls refresh for another try.
            if (content == null) {
                mEmptyProgress.setVisibility(View.GONE);
                mEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                mArticleContent = content;
                fillArticle(content);
            }
        }
    }

    class JSJavaBridge {
        
        @JavascriptInterface
        public void original() {
            IntentUtils.callSystemBrowser(mItem.getArticleLink(), mItem.getArticleTitle(), mActivity);
        }
        
        @JavascriptInterface
        public void viewImages(String name) {
            if (mArticleContent != null) {
                // The image list is taken from the cached content, so nothing opens until an
                // article has loaded and contains at least one image.
                List<String> list = StringUtils.getImageList(mArticleContent);
                if (!list.isEmpty())
                    IntentUtils.callImageViewer(list.toArray(new String[0]), name, mItem, mSectionType, mActivity);
            }
        }
        
        @JavascriptInterface
        public void displayMsg(String text) {
            mActivity.displayMsg(text);
        }
    }
    
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly, so an anonymous
     * listener passed in directly could be garbage-collected.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            if (PreferenceUtils.SETTING_ARTICLE_FONT_SZIE.equals(key)) {
                if (mWebView != null) {
                    // The stored scale, default 1, is passed to the page's setFontSize function;
                    // only changes to the article font size key are handled.
                    int sizeScale = sharedPreferences.getInt(key, 1);
                    mWebView.loadUrl("javascript: setFontSize("+sizeScale+")");
                }
            }
        }};
}
