/*
 * Loads feed items, article bodies and headline focus images from the HTTP API, and keeps copies
 * in FileCache so callers can fall back to stored data. getItemList requests a page of a section,
 * and parseItemList and parseItem map each JSON object to an Item. loadFirstSectionData,
 * updateSectionData and getNextSectionData apply those pages to a SectionData; the favourites
 * section goes to FavoriteItemService instead of the network. A refresh uses sinceId to fetch
 * newer items and saves the section to FileCache; loading more uses maxId and only appends in
 * memory. Article bodies come from a separate endpoint: getArticleContent tries the cache first
 * and getLatestArticleContent tries the network first.
 */
package com.allanor.service;

import android.content.Context;
import android.text.TextUtils;

import com.allanor.api.APIs;
import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.base.XGException;
import com.allanor.model.FocusItem;
import com.allanor.model.Item;
import com.allanor.model.ItemType;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.HttpClient;
import com.allanor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

	/**
	 * Every failure in the fetch or the parse is swallowed here, including XGException, so callers
	 * see only the cached fallback. Only the first element of the reply array is used.
	 */
	public static Item getItem(final SectionType sectionType, final String itemId)
			throws XGException {
		HashMap<String, String> paramMap = new HashMap<String, String>(2);
		paramMap.put("statusid", itemId);
		paramMap.put("type", sectionType.getValue() + "");
		Item item = null;

		try {
			String body = HttpClient.callAPI(APIs.ARTICLE_GET, paramMap);
			JSONArray jsonArray = new JSONArray(body);
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				item = parseItem(jsonObj, sectionType, App.getInstance());
			}
		} catch (Exception e) {
		}

		// Reached with null when the request failed, the parse failed or the array was empty; a
		// freshly parsed item replaces the cached copy.
		if (item == null) {
			item = FileCache.loadItem(itemId);
		} else {
			FileCache.saveItem(item);
		}

		return item;
	}

	/**
	 * Cache first: the network is asked only when no cached body exists or it is empty. An empty
	 * or unparsable reply is not saved, and the method then returns null.
	 */
	public static String getArticleContent(Item item) throws XGException {
		String content = FileCache.readArticleContent(item);
		if (content == null || content.length() <= 0) {
			HashMap<String, String> paramMap = new HashMap<String, String>(2);
			paramMap.put("statusid", item.getItemId());
			paramMap.put("type", item.getOriginSectionTypeValue() + "");
			String body = HttpClient.callAPI(APIs.ARTICLE_GET, paramMap);
			String html = parseArticleContent(body);
			if (html != null && html.length() > 0) {
				FileCache.saveArticleContent(item, html);
			}
			content = html;
		}
		return content;
	}

	/**
	 * Network first, the reverse of getArticleContent. Any cached copy is used only when the
	 * request fails or the reply holds no content.
	 */
	public static String getLatestArticleContent(Item item) throws XGException {
		HashMap<String, String> paramMap = new HashMap<String, String>(2);
		paramMap.put("statusid", item.getItemId());
		paramMap.put("type", item.getOriginSectionTypeValue() + "");
		String body;
		try {
			body = HttpClient.callAPI(APIs.ARTICLE_GET, paramMap);
		} catch (XGException e) {
			// Offline, a saved copy (an offline download's) is read rather than nothing.
			String saved = FileCache.readArticleContent(item);
			if (saved == null || saved.length() <= 0) {
				throw e;
			}
			return saved;
		}
		String html = parseArticleContent(body);
		if (html != null && html.length() > 0) {
			FileCache.saveArticleContent(item, html);
		} else {
			// The reply had no usable content, so the cached copy is returned instead; it may be
			// null.
			html = FileCache.readArticleContent(item);
		}
		return html;
	}

	/**
	 * Expects a JSON array and returns the first element's "content". Any other shape, or a parse
	 * error, gives null.
	 */
	private static String parseArticleContent(String body) {
		try {
			JSONArray jsonArray = new JSONArray(body);
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				return StringUtils.getJsonString(jsonObj, "content");
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * maxId takes precedence over sinceId, and with both null the newest page is requested. For
	 * example, getItemList(type, "123", "456") sends maxid=123 and no sinceid.
	 */
	public static List<Item> getItemList(final SectionType sectionType,
			String maxId, String sinceId) throws XGException {
		Context context = App.getInstance();
		String url = APIs.API_ITEM_LIST;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("type", sectionType.getValue() + "");
		// Only the picture section asks for scontent=1; parseItem then reads its content as a JSON
		// image list.
		if (sectionType == SectionType.tupian) {
			paramMap.put("scontent", "1");
		} else {
			paramMap.put("scontent", "0");
		}
		if (maxId != null) {
			paramMap.put("maxid", maxId);
		} else if (sinceId != null) {
			paramMap.put("sinceid", sinceId);
		}
		paramMap.put("count", "20");
		
		String json = HttpClient.callAPI(url, paramMap);
		
		return parseItemList(json, sectionType, context);
	}

	/**
	 * A null, "[]" or "null" body gives an empty list. A malformed body becomes an XGException
	 * with the same message that the comment parser uses.
	 */
	public static ArrayList<Item> parseItemList(final String jsonStr,
			final SectionType sectionType, final Context context)
			throws XGException {
		ArrayList<Item> items = new ArrayList<Item>();
		try {
			if (jsonStr != null && !("[]".equals(jsonStr))
					&& !"null".equals(jsonStr)) {
				JSONArray jsonArray = new JSONArray(jsonStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Item item = parseItem(jsonObj, sectionType, context);
					items.add(item);
				}

			}
		} catch (JSONException | ArrayIndexOutOfBoundsException
				| NumberFormatException | ArrayStoreException e) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}
		return items;
	}

	/**
	 * Only "time" is required, and a missing one throws a JSONException to the caller. Every other
	 * field is read optionally.
	 */
	public static Item parseItem(final JSONObject jsonObj,
			final SectionType sectionType, final Context context)
			throws JSONException {
		Item item = new Item();
		item.setCommentNum(jsonObj.optInt("comment_num"));
		item.setRemoveCache(jsonObj.optBoolean("removecache"));
		item.setTime(jsonObj.getInt("time"));
		item.setListTime(jsonObj.optInt("index_time"));
		item.setItemId(StringUtils.getJsonString(jsonObj, "id"));
		item.setCursorId(StringUtils.getJsonString(jsonObj, "prev_index"));
		item.setOriginSectionTypeValue(sectionType.getValue());
		item.setUpdate(jsonObj.optBoolean("is_update"));
		String content = StringUtils.getJsonString(jsonObj, "content");
		if (content == null) {
			content = "";
		}
		// In the picture section, the content string is a nested JSON array that fills the image
		// lists instead of the plain content.
		if (sectionType == SectionType.tupian) {
			parseImageContent(item, content);
		} else {
			item.setContent(content);
		}
		item.setArticleAuthorName(StringUtils.getJsonString(jsonObj, "author"));
		item.setArticleLink(StringUtils.getJsonString(jsonObj, "originalurl"));
		item.setArticleContent(StringUtils.getJsonString(jsonObj, "content"));
		if (!jsonObj.isNull("attribute")) {
			
			item.setArticleTag(StringUtils.getJsonString(jsonObj, "attribute"));
		}
		item.setItemType(ItemType.ARTICLE);
		item.setArticleTitle(StringUtils.getJsonString(jsonObj, "title"));
		// The "url" field wins: it overwrites the link set from "originalurl" above.
		item.setArticleLink(StringUtils.getJsonString(jsonObj, "url"));
		
		String articleContent = StringUtils.getJsonString(jsonObj, "content");
		if (!TextUtils.isEmpty(articleContent)) {
			// The type was set to ARTICLE just above, so non-empty content always has its video
			// URLs rewritten. This replaces the raw copy stored earlier.
			if(item.getItemType() == ItemType.ARTICLE){
				item.setArticleContent(StringUtils.replaceArticleVideoUrl(articleContent));
			}
		}
		try{
		JSONArray imagelist = jsonObj.getJSONArray("image_list");
		// With one or two image_list entries only path 1 is set; with three or more, paths 1 to 3
		// come from the first three. A missing image_list is logged and the item is still built.
		if(imagelist.length() > 0){
			item.setImagePath1(StringUtils.getJsonString(imagelist.getJSONObject(0), "originalurl"));
		}
		if(imagelist.length() >2){
			item.setImagePath2(StringUtils.getJsonString(imagelist.getJSONObject(1), "originalurl"));
			item.setImagePath3(StringUtils.getJsonString(imagelist.getJSONObject(2), "originalurl"));
		}
		}catch(JSONException e){
			e.printStackTrace();
		}
		parseItemImage(context, item, jsonObj);
		
		
		// "doings_source" is the preferred author. The user's username fills the author, and the
		// userName field, only when that is null or empty.
		item.setAuthorName(StringUtils.getJsonString(jsonObj, "doings_source"));
		if (!jsonObj.isNull("user")) {
			JSONObject userObj = jsonObj.getJSONObject("user");
			if (item.getAuthorName() == null || item.getAuthorName().equals("")) {
				item.setAuthorName(StringUtils.getJsonString(userObj, "username"));
				item.setUserName(StringUtils.getJsonString(userObj, "username"));
			}
			item.setAuthorId(StringUtils.getJsonString(userObj, "id"));
			item.setAuthorAvatar(StringUtils.getJsonString(userObj, "avatar"));
		}
		// When index_time is absent or 0, the list time falls back to the publish time.
		if (item.getListTime() == 0) {
			item.setListTime(item.getTime());
		}
		return item;
	}

	/**
	 * Each array element supplies one caption and one image URL at the same index, so the two
	 * lists stay parallel. Invalid JSON is logged and leaves both lists unset.
	 */
	private static void parseImageContent(final Item item, final String content) {
		try {
			JSONArray jsonArray = new JSONArray(content);
			if (jsonArray != null && jsonArray.length() > 0) {
				ArrayList<String> contents = new ArrayList<String>(
						jsonArray.length());
				ArrayList<String> imgs = new ArrayList<String>(
						jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					contents.add(jsonObj.optString("content"));
					imgs.add(jsonObj.optString("img"));
				}
				item.setImageList(imgs);
				item.setImageContentList(contents);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "image" may be a single object or an array; for an array only the first entry is used, and
	 * an empty array throws to parseItem's caller. The size is set only when "height" is present,
	 * and then "width" is required too.
	 */
	private static void parseItemImage(final Context context, final Item item,
			final JSONObject jsonObj) throws JSONException {
		if (!jsonObj.isNull("image")) {
			JSONArray imageArray = jsonObj.optJSONArray("image");
			JSONObject imageJson;
			if (imageArray == null) {
				imageJson = jsonObj.getJSONObject("image");
			} else {
				imageJson = imageArray.getJSONObject(0);
			}
			String originalImage = StringUtils.getJsonString(imageJson,
					"originalurl");
			item.setOriginalImagePath(originalImage);
			
			if (!imageJson.isNull("height")) {
				int height = imageJson.getInt("height");
				int width = imageJson.getInt("width");
				item.setImageSize(context, height, width);
			}
		}
	}

	/**
	 * Favourites come from the database. Other sections use their FileCache copy and reach the
	 * network only when nothing is cached, through updateSectionData, which also saves the result.
	 */
	public static SectionData loadFirstSectionData(final SectionType sectionType)
			throws XGException {
		App app = App.getInstance();

		final SectionData sectionData;

		if (sectionType == SectionType.fav) {
			sectionData = FavoriteItemService.loadFirstSectionData();
		} else {
			SectionData cachedData = FileCache.loadSectionData(sectionType, app);

			if (cachedData == null) {
				SectionData data = new SectionData();
				data.setSectionType(sectionType);
				updateSectionData(data);
				sectionData = data;
			} else {
				sectionData = cachedData;
			}
		}

		return sectionData;
	}

	/**
	 * Returns how many items the network returned; for favourites it is always 0. A first item
	 * flagged removeCache replaces the whole list; otherwise the new items are merged through
	 * addNewItems with APIs.ITEM_NUM_ONCE.
	 */
	public static int updateSectionData(final SectionData sectionData)
			throws XGException {
		List<Item> itemList;
		boolean isSaveDB = false;
		int newCount = 0;
		if (sectionData.getSectionType() == SectionType.fav) {
			itemList = FavoriteItemService.getFirstItemList();
			if (itemList != null) {
				sectionData.setItems(itemList);
			}
		} else {
			itemList = getItemList(sectionData.getSectionType(), null,
					sectionData.getSinceId());
			if (itemList != null && itemList.size() > 0) {
				isSaveDB = true;
				if (itemList.get(0).isRemoveCache()) {
					sectionData.setItems(itemList);
				} else {
					sectionData.addNewItems(itemList, APIs.ITEM_NUM_ONCE);
				}
				newCount = itemList.size();
			}

			// 更新头条焦点图
			if (sectionData.getSectionType() == SectionType.toutiao) {
				List<FocusItem> focusItemList = getFocusItemList();
				sectionData.setFocusItems(focusItemList);
				isSaveDB = true;
			}

			// The section is saved only when items arrived or focus images were refreshed, so an
			// empty refresh leaves the stored copy as it was.
			if (isSaveDB) {
				FileCache.saveSectionData(sectionData, App.getInstance());
			}
		}
		return newCount;
	}

	public static List<FocusItem> getFocusItemList() throws XGException {
		Context context = App.getInstance();
		String url = APIs.API_FOCUS_ITEM_LIST;
		// This endpoint takes no parameters, so null is passed as the map.
		String json = HttpClient.callAPI(url, null);
		return parseFocusItemList(json, context);
	}

	/**
	 * An empty array returns null rather than an empty list; malformed JSON becomes an
	 * XGException.
	 */
	private static List<FocusItem> parseFocusItemList(final String jsonStr,
			final Context context) throws XGException {
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			if (jsonArray != null && jsonArray.length() > 0) {
				List<FocusItem> list = new ArrayList<FocusItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					FocusItem focusItem = new FocusItem();
					focusItem.setId(StringUtils.getJsonString(jsonObj, "id"));
					focusItem
							.setTitle(StringUtils.getJsonString(jsonObj,
									"title"));
					focusItem.setImg(StringUtils.getJsonString(jsonObj, "img"));
					focusItem.setType(jsonObj.optInt("redirect_type"));
					focusItem.setUrl(StringUtils.getJsonString(jsonObj,
							"redirect_url"));
					list.add(focusItem);
				}
				return list;
			}
		} catch (JSONException e) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}
		return null;
	}

	/**
	 * Favourites page by the number of items already loaded, and other sections page by maxId.
	 * Appended items stay in memory only and are not written to FileCache.
	 */
	public static int getNextSectionData(final SectionData sectionData)
			throws XGException {
		List<Item> itemList;
		int newCount = 0;

		if (sectionData.getSectionType() == SectionType.fav) {
			itemList = FavoriteItemService.getNextItemList(sectionData
					.getItemCount());
			if (itemList != null && itemList.size() > 0) {
				sectionData.addItems(itemList);
				newCount = itemList.size();
			}
		} else {
			itemList = getItemList(sectionData.getSectionType(),
					sectionData.getMaxId(), null);
			if (itemList != null && itemList.size() > 0) {
				sectionData.addItems(itemList);
				newCount = itemList.size();
			}
		}

		return newCount;
	}
}
