/*
 * Shows one article as a two-page vertical pager: page 0 is the article body from ArticleUI and
 * page 1 is the comment list from CommentListUI. Both helpers are built in onCreateView from the
 * section type and item, and the fragment forwards onStart and onStop to them. The section type
 * and item are held in fields rather than arguments, so onSaveInstanceState stores them and
 * onCreateView reads them back when the fragment is recreated.
 */
package com.allanor.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allanor.R;
import com.allanor.activity.ArticleBaseActivity;
import com.allanor.model.Item;
import com.allanor.model.SectionType;
import com.allanor.widgets.viewpager.PagerAdapter;
import com.allanor.widgets.viewpager.VerticalViewPager;

public class ArticleFragment extends BaseFragment {

    private SectionType mSectionType;
    private Item mItem;

    private View mRootView;
    private VerticalViewPager mVerticalViewPager;
    private CommentListUI mCommentListUI;
    private ArticleUI mArticleUI;

    
    private ArticleBaseActivity mActivity;
    
    private void init(SectionType sectionType, Item item) {
        mSectionType = sectionType;
        mItem = item;
    }
    
    /**
     * Fields set here are lost if the system recreates the fragment, which is why they are also
     * written to the saved state.
     */
    public static ArticleFragment newInstance(SectionType sectionType, Item item) {
        ArticleFragment f = new ArticleFragment();
        f.init(sectionType, item);
        return f;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Relies on onCreateView having already built both helpers; the fragment lifecycle runs
        // onCreateView before onStart.
        mArticleUI.onStart();
        mCommentListUI.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        mArticleUI.onStop();
        mCommentListUI.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mActivity = (ArticleBaseActivity)getActivity();
        if (savedInstanceState != null) {
            // The keys must match those written in onSaveInstanceState. Restoring happens before
            // the helpers are built, so the helpers receive the saved item.
            init((SectionType) savedInstanceState.getSerializable("SectionType"), (Item) savedInstanceState.getSerializable("Item"));
        }
        mArticleUI = new ArticleUI(mSectionType, mItem, mActivity);
        mCommentListUI = new CommentListUI(mSectionType, mItem, mActivity);
        
        mRootView = inflater.inflate(R.layout.frag_article, null);
        mVerticalViewPager = (VerticalViewPager) mRootView.findViewById(R.id.viewpager);
        mVerticalViewPager.setGutterSize(0);
        mVerticalViewPager.setAdapter(new DetailPagerAdapter());
        mVerticalViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Log.i("test", "" + position);
            }});
        
        return mRootView;
    }
    
    /**
     * Toggles between the two pages: from the article (0) to the comments (1), and from any other
     * page back to 0.
     */
    public void switchUI() {
        int current = mVerticalViewPager.getCurrentItem();
        if (current == 0)
            mVerticalViewPager.setCurrentItem(1);
        else
            mVerticalViewPager.setCurrentItem(0);
    }
    
    class DetailPagerAdapter extends PagerAdapter {
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Position 0 is the article and every other position is the comment list; getCount
            // limits positions to 0 and 1.
            if (position == 0)
                view = mArticleUI.obtainView();
            else
                view = mCommentListUI.obtainView();
            
            container.addView(view);
            return view;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public int getCount() {
            return 2;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Item", mItem);
        outState.putSerializable("SectionType", mSectionType);
    }
}
