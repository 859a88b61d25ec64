/*
 * Turns one section's articles, plus any ads that apply to it, into list rows. The items are
 * copied into a private list when the adapter is built or when update() runs. addADItems then
 * inserts time-valid ads from ADManager for the section, either at the top or at a 1-based place.
 * getView hands each position to one of four row builders (ad, picture, single-image or
 * three-image) and records an exposure for every call. Thumbnail sizes and the three-image layout
 * params are computed once in init from the screen width. The row list is shared state, so the
 * mutators, getCount and getItem synchronize on the adapter.
 */
package com.allanor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.activity.BaseActivity;
import com.allanor.analytics.Analytics;
import com.allanor.base.ADManager;
import com.allanor.imageloader.ImageListLoader;
import com.allanor.model.AD;
import com.allanor.model.Item;
import com.allanor.model.ItemType;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.DeviceParameter;
import com.allanor.util.ImageUtils;
import com.allanor.util.ThemeSettingsHelper;
import com.allanor.util.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 信息列表的适配器，负责列表中item的view的显示
 * 每调用一次getView()，发送曝光统计
 * 每次调用update都会更新文章列表，并将有效的广告插入列表
 */
public class ItemListAdapter extends BaseAdapter {
	// 文章标签：是否为热点文章
	private final static String ARTICLE_HOT = "1";
	// 列表章节类型
	private SectionType sectionType;
	
	/**
	 * Supplies resources and the physical screen width used by the picture rows.
	 */
	private BaseActivity activity;
	// 列表文章
	private ArrayList<Item> itemList;
	/**
	 * Shared loader instance, obtained in init and used by every row builder.
	 */
	private ImageListLoader imageListLoader;
	private LayoutInflater layoutInflater;
	/**
	 * Width of one of three thumbnails, set in init. Every loadImage call also uses it as the
	 * decode size, for ad and single-image rows too.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * Params for the ad and single-image thumbnails: 80x60dp with a 10dp left margin.
	 */
	private LinearLayout.LayoutParams lp;
	/**
	 * lp1 to lp3 lay out the left, middle and right images of the three-image row.
	 */
	private LinearLayout.LayoutParams lp1;
	private LinearLayout.LayoutParams lp2;
	private LinearLayout.LayoutParams lp3;
	// 主题设置辅助类
	private ThemeSettingsHelper mThemeSettingsHelper;

	// 图片：记录文章元素视图，用于重用
	static class PictureViewHolder {
		// 文章标题
		TextView articleTitleTextView;
		// 文章封面
		ImageView articleImageView;
	}

	// 文章：记录文章元素视图，用于重用
	static class ArticleViewHolder {
		/**
		 * Container that loadImage shows or hides, so a row without a cover collapses its image
		 * slot.
		 */
		FrameLayout articleImageViewLayout; // 封面view_layout
		// 文章标题
		TextView articleTitleTextView;
		// 文章作者
		TextView articleAuthorTextView;
		// 发布时间
		TextView articleTimeTextView;
		// 封面
		ImageView articleImageView;
		// 文章标签
		ImageView articleTypeView;
		//评论数
		TextView commentNumView;
		/**
		 * Looked up when the row is built but not otherwise touched here.
		 */
		LinearLayout articleLayout;
	}

	// 三张图的视图
	static class ArticleViewHolder3 {
		
		
		/**
		 * One frame per image slot, so each of the three images can be hidden on its own.
		 */
		FrameLayout articleImageViewLayout1; // 封面view_layout
		FrameLayout articleImageViewLayout2; // 封面view_layout
		FrameLayout articleImageViewLayout3; // 封面view_layout
		
		// 文章标题
		TextView articleTitleTextView;
		// 文章作者
		TextView articleAuthorTextView;
		// 发布时间
		TextView articleTimeTextView;
		// 封面
		ImageView articleImageView1;
		// 封面2
		ImageView articleImageView2;
		// 封面3
		ImageView articleImageView3;
		/**
		 * Looked up when the row is built but not otherwise touched here.
		 */
		LinearLayout articleLayout;
		// 文章标签
		ImageView articleTypeView;
		//评论数
		TextView articleCommentNumView;
	}

	/**
	 * The items are copied, so later ad insertions never change the list held by sectionData. With
	 * null data itemList stays null and getCount reports 0.
	 */
	public ItemListAdapter(BaseActivity activity, SectionData sectionData, SectionType sectionType) {
		super();
		this.sectionType = sectionType;
		this.activity = activity;
		if(sectionData != null && sectionData.getItems() != null) {
			this.itemList = new ArrayList<Item>(sectionData.getItems());
		}
		
		// Must run after sectionType is set, because addADItems reads it.
		init(activity);
	}
	
	/**
	 * Same as the other constructor, but takes a plain list; a null list leaves itemList null.
	 */
	public ItemListAdapter(BaseActivity activity, List<Item> itemList, SectionType sectionType) {
		super();
		this.sectionType = sectionType;
		this.activity = activity;
		if(itemList != null) {
			this.itemList = new ArrayList<Item>(itemList);
		}
		
		init(activity);
	}
	
	/**
	 * 初始化
	 * @param activity
	 */
	private void init(BaseActivity activity) {		
		// 添加广告
		addADItems();
		// 图片宽度：物理宽度减去两边留白和图片间距后的三分之一
		int mImgPadding1 = activity.getResources().getDimensionPixelSize(
				R.dimen.spacing_10)
				+ activity.getResources().getDimensionPixelSize(
						R.dimen.list_item_margin_h);
		// Covers the padding around the middle image, added once to the outer margins.
		int mImgPadding2 = activity.getResources().getDimensionPixelSize(
				R.dimen.image_padding_3)
				+ activity.getResources().getDimensionPixelSize(
						R.dimen.image_padding);

		// Integer division, for example a 1080px screen with mImgPadding1 = 40 and mImgPadding2 =
		// 20 gives (1080 - 80 - 20) / 3 = 326.
		imageWidth = (DeviceParameter.getPhysicalWidth(activity)
				- (mImgPadding1 * 2) - mImgPadding2) / 3;

		// 图片高度等于图片宽度的75%
		imageHeight = imageWidth * 3 / 4;

		// 广告：图片实时修改高宽
		lp = new LinearLayout.LayoutParams(ViewUtils.dip2px(activity, 80),
				ViewUtils.dip2px(activity, 60));
		// Unlike lp1 to lp3, these sizes are fixed in dp and do not follow imageWidth.
		lp.setMargins(ViewUtils.dip2px(activity, 10), 0, 0, 0);
		// 三张图，动态修改图片布局
		int imagePadding = activity.getResources().getDimensionPixelSize(
				R.dimen.image_padding);
		// The left image gets only a right margin, the middle one both, and the right one only a
		// left margin, so each gap is 2 * imagePadding. Weight 1 shares any spare width equally.
		lp1 = new LinearLayout.LayoutParams(imageWidth, imageHeight, 1);
		lp1.setMargins(0, 0, imagePadding, 0);
		lp2 = new LinearLayout.LayoutParams(imageWidth, imageHeight, 1);
		lp2.setMargins(imagePadding, 0, imagePadding, 0);
		lp3 = new LinearLayout.LayoutParams(imageWidth, imageHeight, 1);
		lp3.setMargins(imagePadding, 0, 0, 0);

		// init runs before any getView call, so these helpers are ready by the time rows are
		// built.
		imageListLoader = ImageListLoader.getInstance();
		layoutInflater = LayoutInflater.from(activity);
		mThemeSettingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();
	}

	/**
	 * 判断是否有需要添加的广告，有则添加至文章列表
	 */
	private synchronized void addADItems() {
		// An empty or null article list gets no ads, so a section never shows ads alone.
		if (itemList == null || itemList.size() == 0) {
			return;
		}
		// Ads are looked up by the section's value, so each section gets its own set.
		ArrayList<AD> adItemList = ADManager.getInstance().getItemADList(
				sectionType.value);
		if (adItemList == null || adItemList.size() == 0) {
			return;
		}
		for (AD ad : adItemList) {
			// Expired or not-yet-valid ads are skipped on every pass, so update() drops them and
			// adds newly valid ones.
			if (ad.isTimeValid()) {
				if (!hasADadded(ad)) {// 如果广告没有插入，则插入
					Item item = new Item();
					item.setItemType(ItemType.AD);
					item.setAd(ad);
					if (ad.isFixed()) { // 如果是固定位置
						// Fixed ads go to the top. When several are fixed, the last one in
						// adItemList ends up first.
						itemList.add(0, item);
					} else {// 判断位置的有效性，防止位子超过结尾
						// place is 1-based. With 5 rows, place 6 gives index 5 (appended at the
						// end) and place 7 is skipped. Earlier insertions shift the rows, so later
						// ads count positions in the already grown list.
						if (ad.getPlace() > 0
								&& ad.getPlace() <= itemList.size() + 1) {
							itemList.add(ad.getPlace() - 1, item);
						}
					}
				}
			}
		}
	}


	/**
	 * 判断广告是否已经插入列表，已经插入则返回true
	 * @param ad
	 * @return
	 */
	private synchronized boolean hasADadded(AD ad) {
		// Linear scan using AD.equals against each row's ad, so an ad already in the list is not
		// inserted a second time.
		if(itemList != null && itemList.size() > 0) {
			for(Item item : itemList) {
				if(ad.equals(item.getAd())) {
					return true;
				}
			}
			
		}
		
		return false;
	}


	@Override
	public synchronized int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public synchronized Item getItem(int position) {
		// Out-of-range positions are clamped: -3 becomes 0, and size + 2 becomes size - 1.
		if (position < 0) {
			position = 0;
		}
		if (position >= itemList.size()) {
			position = itemList.size() - 1;
		}
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever ads shift rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Shares the adapter lock through getItem, while the view building itself runs unlocked.
		Item item = getItem(position);
		// 广告
		if (item.getItemType() == ItemType.AD && item.getAd() != null) {
			view = getADView(item.getAd(), convertView);
		} else if (sectionType == SectionType.tupian) {// 图片新闻
			view = getPictureView(item, convertView);
		}else {
			// The three-image layout is chosen only when the third image path can be shown. Slots
			// 1 and 2 may still be hidden one by one by loadImage.
			if(!ImageUtils.isImageShow(ImageUtils.getListImagePath(item.getImagePath3()))){
				view = getArticleView(item, convertView);
			}else{
				view = getArticleView3(item, convertView);
			}
		}
		// Counted on every getView call, so a row scrolled back into view is reported again.
		Analytics.getInstance().addExistedOnScreen(sectionType, item.getItemId());
		return view;
	}

	/**
	 * 加载文章图片的模式
	 * 
	 * @param path
	 * @param iv
	 */
	private void loadArticleImage(String path, ImageView iv, int rw, int rh) {
		// image_loading_bg is shown as the placeholder while the requested size loads.
		imageListLoader.loadListImage(iv, path, rw, rh,
				R.drawable.image_loading_bg);
	}
	
	/**
	 * 加载文章图片
	 * @param imagePath
	 * @param frameLayout
	 * @param iv
	 * @param lp
	 */
	private void loadImage(String imagePath, FrameLayout frameLayout, ImageView iv, LinearLayout.LayoutParams lp) {
		// When the path cannot be shown, the frame is set to GONE and the params are left alone. A
		// recycled row therefore hides a stale image slot.
		if(ImageUtils.isImageShow(imagePath)){
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout.setLayoutParams(lp);
			loadArticleImage(imagePath, iv, imageWidth, imageHeight);
		}else{
			frameLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * 设置文章文字元素值
	 * 
	 * @param titleView
	 * @param authorView
	 * @param timeView
	 * @param articleTypeView
	 * @param item
	 */
	private void setArticleText(TextView titleView, TextView authorView, TextView timeView, ImageView articleTypeView, TextView commentView, Item item) {
		// Text is set on every call, which overwrites values left in a recycled row.
		titleView.setText(item.getArticleTitle());

		// 时间
		timeView.setText(item.getListTimeDisplay());
		// 作者
		authorView.setText(item.getAuthorName());

		// 设置文章标题和作者颜色
		if (item.isRead()) {
			// Read articles get the read title color, and unread ones the normal title color.
			mThemeSettingsHelper.setTextViewColor(titleView, R.color.row_title_read_text_color);
		} else {
			mThemeSettingsHelper.setTextViewColor(titleView, R.color.row_title_text_color);
		}
		mThemeSettingsHelper.setTextViewColor(authorView, R.color.row_subhead_text_color);
		mThemeSettingsHelper.setTextViewColor(timeView, R.color.row_subhead_text_color);
		mThemeSettingsHelper.setTextViewColor(commentView, R.color.row_subhead_text_color);
		
		// Above 10000 the count is shown in units of W with one decimal, for example 12345 gives
		// 1.2345, shown as "1.2W评". Exactly 10000 falls into the next branch and shows "10000评".
		if(item.getCommentNum() > 10000){
			//评论数
			DecimalFormat df = new DecimalFormat("##0.0W");
			commentView.setText(df.format(item.getCommentNum()/10000F) + "评");
		}else if(item.getCommentNum() > 0){
			commentView.setText(item.getCommentNum()+"评");
		}else{
			commentView.setText("");
		}
		
		// 设置文章标签：如果有设置文章标签信息才显示标签
		if (item.getArticleTag() != null) {
			// A tag of "1" shows the hot icon, and any other non-null tag shows the recommend
			// icon.
			articleTypeView.setVisibility(View.VISIBLE);

			// 根据标签类型选择标签图片
			if (item.getArticleTag().equals(ARTICLE_HOT)) {
				articleTypeView.setImageResource(R.drawable.remen_tip);// 热点
			} else {
				articleTypeView.setImageResource(R.drawable.tuijian_tip);// 推荐
			}
		} else {
			articleTypeView.setVisibility(View.GONE);
		}
	}

	/**
	 * 图片新闻
	 * 
	 * @param item
	 * @param convertView
	 * @return
	 */
	private View getPictureView(Item item, View convertView) {
		PictureViewHolder pictureViewHolder;
		View view = convertView;
		// view复用
		if (view != null && view.getTag() instanceof PictureViewHolder) {
			// The holder is cast from the untyped tag, while the item lives under the separate
			// keyed tag R.id.tag_item.
			pictureViewHolder = (PictureViewHolder) convertView.getTag();
		} else {// 新视图
			pictureViewHolder = new PictureViewHolder();
			view = layoutInflater.inflate(R.layout.list_item_picture_row, null);

			// 元素赋值
			pictureViewHolder.articleTitleTextView = (TextView) view
					.findViewById(R.id.article_title);
			pictureViewHolder.articleImageView = (ImageView) view
					.findViewById(R.id.article_image);
		}

		// Only the first image of the list is shown. It is loaded at full screen width with a 5:8
		// height, for example 1080 x 675.
		if (ImageUtils.isImageShow(item.getImageList().get(0))) {
			// 默认显示
			pictureViewHolder.articleImageView
					.setImageResource(R.drawable.picture_bg);
			// 加载图片：根据手机屏幕宽度适配
			imageListLoader.loadListImage(
					pictureViewHolder.articleImageView,
					item.getImageList().get(0), DeviceParameter.getPhysicalWidth(activity),
					DeviceParameter.getPhysicalWidth(activity) * 5 / 8);
		} else {
			// picture_bg stays as the image when there is nothing to show.
			pictureViewHolder.articleImageView
					.setImageResource(R.drawable.picture_bg);
		}

		// item存入视图
		view.setTag(R.id.tag_item, item);

		// 标题
		pictureViewHolder.articleTitleTextView.setText(item.getArticleTitle());

		return view;
	}

	/**
	 * 文章广告：1张图
	 * 
	 * @param ad
	 * @param convertView
	 */
	private View getADView(AD ad, View convertView) {
		// Inflates a fresh row on every call and ignores convertView. Each build also sends a
		// request to the ad's show URL, so an ad counts as shown every time its row is built.
		View view = layoutInflater.inflate(R.layout.list_item_ad,
				null);

		// 元素初始化
		TextView articleTitleTextView = (TextView) view
				.findViewById(R.id.article_title);
		ImageView articleImageView = (ImageView) view
				.findViewById(R.id.article_image);
		FrameLayout articleImageViewLayout = (FrameLayout) view.findViewById(R.id.article_image_layout);
		// Lays out with the 80x60dp lp, but decodes at imageWidth x imageHeight.
		loadImage(ImageUtils.getListImagePath(ad.getImg()), articleImageViewLayout, articleImageView, lp);

		// 设置标题颜色
		if (ad.isClicked()) {
			// Colors come straight from resources here, not through the theme helper used for
			// article rows.
			articleTitleTextView.setTextColor(activity.getResources()
					.getColor(R.color.row_title_read_text_color));
		} else {
			articleTitleTextView.setTextColor(activity.getResources()
					.getColor(R.color.row_title_text_color));
		}

		// 设置标题
		articleTitleTextView.setText(ad.getTitle());

		// 曝光链接请求
		ADManager.asyncRequestURL(ad.getShowUrl());
		return view;
	}

	/**
	 * 文章新闻：1张图
	 * 
	 * @param item
	 * @param convertView
	 * @return
	 */
	private View getArticleView(Item item, View convertView) {
		// 文章数据
		ArticleViewHolder articleViewHolder;
		View view = convertView;
		// Only a row built by this method carries an ArticleViewHolder tag, so rows from other
		// layouts are not reused here.
		if (view != null && view.getTag() instanceof ArticleViewHolder) {
			articleViewHolder = (ArticleViewHolder) convertView.getTag();
		} else {
			articleViewHolder = new ArticleViewHolder();
			view = layoutInflater.inflate(
					R.layout.list_item_article_row_2, null);

			// 元素赋值
			articleViewHolder.articleTitleTextView = (TextView) view
					.findViewById(R.id.article_title);
			articleViewHolder.articleTimeTextView = (TextView) view
					.findViewById(R.id.article_time);
			articleViewHolder.articleAuthorTextView = (TextView) view
					.findViewById(R.id.article_author);
			articleViewHolder.articleImageView = (ImageView) view
					.findViewById(R.id.article_image);
			articleViewHolder.articleImageViewLayout = (FrameLayout) view.findViewById(R.id.article_image_layout);
			articleViewHolder.articleLayout = (LinearLayout) view
					.findViewById(R.id.article_layout);
			articleViewHolder.articleTypeView = (ImageView) view
					.findViewById(R.id.article_type);
			articleViewHolder.commentNumView = (TextView) view.findViewById(R.id.article_comment);
			// The holder sits in the untyped tag, which is the one the instanceof check reads on
			// reuse.
			view.setTag(articleViewHolder);
		}

		// The keyed tag is separate from the holder tag, so storing the item does not break the
		// reuse check.
		view.setTag(R.id.tag_item, item);

		// The single cover uses the fixed 80x60dp params shared with ad rows.
		loadImage(ImageUtils.getListImagePath(item.getImagePath1()), articleViewHolder.articleImageViewLayout, articleViewHolder.articleImageView, lp);

		setArticleText(articleViewHolder.articleTitleTextView, articleViewHolder.articleAuthorTextView, articleViewHolder.articleTimeTextView, articleViewHolder.articleTypeView, articleViewHolder.commentNumView, item);
		
		return view;
	}
	
	/**
	 * 文章新闻：3张图
	 * 
	 * @param item
	 * @param convertView
	 * @return
	 */
	private View getArticleView3(Item item, View convertView) {
		// 文章数据
		ArticleViewHolder3 articleViewHolder3;
		View view = convertView;

		// A recycled single-image row fails this check, so a new three-image row is inflated
		// instead.
		if (view != null && view.getTag() instanceof ArticleViewHolder3) {
			articleViewHolder3 = (ArticleViewHolder3) convertView.getTag();
		} else {
			articleViewHolder3 = new ArticleViewHolder3();
			view = layoutInflater.inflate(
					R.layout.list_item_article_row_3, null);

			// 元素赋值
			articleViewHolder3.articleTitleTextView = (TextView) view
					.findViewById(R.id.article_title);
			articleViewHolder3.articleTimeTextView = (TextView) view
					.findViewById(R.id.article_time);
			articleViewHolder3.articleAuthorTextView = (TextView) view
					.findViewById(R.id.article_author);
			articleViewHolder3.articleImageView1 = (ImageView) view
					.findViewById(R.id.article_image_1);
			articleViewHolder3.articleImageView2 = (ImageView) view
					.findViewById(R.id.article_image_2);
			articleViewHolder3.articleImageView3 = (ImageView) view
					.findViewById(R.id.article_image_3);
			articleViewHolder3.articleImageViewLayout1 = (FrameLayout) view.findViewById(R.id.article_image_layout_1);
			articleViewHolder3.articleImageViewLayout2 = (FrameLayout) view.findViewById(R.id.article_image_layout_2);
			articleViewHolder3.articleImageViewLayout3 = (FrameLayout) view.findViewById(R.id.article_image_layout_3);
			
			articleViewHolder3.articleLayout = (LinearLayout) view
					.findViewById(R.id.article_layout);
			articleViewHolder3.articleTypeView = (ImageView) view
					.findViewById(R.id.article_type);
			articleViewHolder3.articleCommentNumView = (TextView) view.findViewById(R.id.article_comment);
			// Stores the holder so that later getView calls can reuse this row.
			view.setTag(articleViewHolder3);
		}

		view.setTag(R.id.tag_item, item);
		
		// Each slot is shown or hidden on its own, so a row may show fewer than three images.
		loadImage(ImageUtils.getListImagePath(item.getImagePath1()), articleViewHolder3.articleImageViewLayout1, articleViewHolder3.articleImageView1, lp1);
		loadImage(ImageUtils.getListImagePath(item.getImagePath2()), articleViewHolder3.articleImageViewLayout2, articleViewHolder3.articleImageView2, lp2);
		loadImage(ImageUtils.getListImagePath(item.getImagePath3()), articleViewHolder3.articleImageViewLayout3, articleViewHolder3.articleImageView3, lp3);

		setArticleText(articleViewHolder3.articleTitleTextView, articleViewHolder3.articleAuthorTextView, articleViewHolder3.articleTimeTextView, articleViewHolder3.articleTypeView, articleViewHolder3.articleCommentNumView, item);

		return view;
	}	

	/**
	 * 刷新adapter，重新注入列表
	 * @param itemList
	 */
	public synchronized void update(List<Item> itemList) {
		// Null becomes an empty list. getCount then returns 0, and addADItems returns early.
		if(itemList == null) {
			this.itemList = new ArrayList<Item>();
		}else {
			// The caller's list is copied, so inserting ads never changes it.
			this.itemList = new ArrayList<Item>(itemList);
		}
		
		// Ads must be inserted before the notify, so the list redraws with the final positions.
		addADItems();
		this.notifyDataSetChanged();		
	}

	/**
	 * 清除列表
	 */
	public synchronized void clearData() {
		// Ad rows are cleared along with the articles; only update() inserts them again. An
		// adapter built without items has no list to clear.
		if (itemList != null) {
			itemList.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 收藏页面重新载入视图
	 */
	public synchronized void updateFavList() {
		ArrayList<Item> newList;
		// Runs only for the fav section, and does nothing if the list is null or empty, in which
		// case no redraw is triggered.
		if (sectionType == SectionType.fav) {
			if (itemList != null && itemList.size() > 0) {
				newList = new ArrayList<Item>();
				for (Item item : itemList) {
					if (item.isFav()) {
						newList.add(item);
					}
				}
				// Any row whose isFav is false is dropped, ad rows included.
				itemList = newList;
				this.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns the index of the first row equal to item. It returns 0 when the list is null or
	 * empty or no row matches, the same as a match at the top.
	 */
	public synchronized int getItemPosition(Item item) {
		if(itemList == null || itemList.size() == 0) {
			return 0;
		}
		
		for(int i = 0; i < itemList.size(); i ++) {
			if(itemList.get(i).equals(item)) {
				return i;
			}
		}
		
		return 0;
	}

}
