package com.allanor.widgets.viewpager;

/**
 * VerticalViewPager 的适配器: 与 support 库的 PagerAdapter 同形
 * (instantiateItem / destroyItem / getCount / isViewFromObject).
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
