/*
 * Abstract FrameLayout base for article detail views. Subclasses must supply refreshing, manual
 * image display, text copying, theme change, neighbour titles and paging. Font size, top and tread
 * content, and both listener setters are empty here, so a subclass that doesn't override them
 * ignores those calls. The nested interfaces let a host hear of a scroll to the end and ask for
 * the previous or next article.
 */
package com.allanor.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class DetailView extends FrameLayout {
	
	public interface OnScrollToEndListener {
		void onScrolltoEnd();
	}
	
	public interface OnChangeArticleListener {
		/**
		 * 查看上一篇文章
		 * @return 
		 */
		boolean previousArticle();
		
		/**
		 * 查看下一篇文章
		 * @return 
		 */
		boolean nextArticle();
	}

	public DetailView(Context context) {
		super(context);
	}

	public DetailView(Context context, AttributeSet attrs) {
		// Passes defStyle 0, so both XML constructors end up in the three-argument one.
		this(context, attrs, 0);
	}

	public DetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 刷新UI
	 */
	protected abstract void refreshUI();
	
	/**
	 * 手动显示图片
	 */
	public abstract void showImageByHand();
	
	/**
	 * 选择并复制文本
	 */
	protected abstract void selectAndCopyText();
	
	/**
	 * 改变网页html文字大小
	 */
	public void changeFontSize(int fontSize) {
		
	}
	
	public abstract void onChangeTheme();
	
	/**
	 * 设置上一篇标题
	 */
	public abstract void setPreviousTitle(String previousTitle);
	
	/**
	 * 设置下一篇标题
	 */
	public abstract void setNextTitle(String nextTitle);
	
	/**
	 * 设置置顶内容
	 */
	public void setTopContent(String effectiveContent) {
		
	}
	
	/**
	 * 设置踩的内容
	 */
	public void setTreadContent(String content) {
		
	}
	
	/**
	 * 上一页
	 */
	public abstract boolean pageUp();
	
	/**
	 * 下一页
	 */
	public abstract boolean pageDown();
	
	/**
	 * 滚动到底时触发OnScrolltoEndListener接口
	 */
	public void setOnScrollToEndListener(OnScrollToEndListener l) {
		
	}
	
	/**
	 * The listener is dropped unless a subclass overrides this method.
	 */
	public void setOnChangeArticleListener(final OnChangeArticleListener listener) {
	}
}
