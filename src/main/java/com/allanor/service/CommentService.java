/*
 * Fetches a page of comments for an item and turns the JSON reply into Comment objects. Both
 * getters send the same parameters: the item id, its origin section type, and a count. The count
 * is 10 for a first page, or 20 plus a maxid for a later page. The body is then passed to
 * parseCommentList, which stamps every comment with the item id. A malformed reply becomes an
 * XGException, and a null or "null" body gives an empty list.
 */
package com.allanor.service;

import android.text.TextUtils;

import com.allanor.api.APIs;
import com.allanor.base.XGException;
import com.allanor.model.Comment;
import com.allanor.model.Item;
import com.allanor.util.HttpClient;
import com.allanor.util.StringUtils;
import com.allanor.util.XGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentService {
	
	/**
	 * maxId is the paging cursor; null or empty asks for the first page of 10, and any other value
	 * asks for 20 comments after that id.
	 */
	public static ArrayList<Comment> getCommentList(Item item,String maxId) throws XGException {
		
		String url = APIs.API_GET_COMMENTS;
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("statusid", item.getItemId());
		if (TextUtils.isEmpty(maxId)) {
			paramMap.put("count", "10");
		} else {
			paramMap.put("count", "20");
			paramMap.put("maxid", maxId);
		}
		paramMap.put("type", item.getOriginSectionTypeValue()+"");
		String json = HttpClient.callAPI(url, paramMap);
		return parseCommentList(json,item.getItemId());
	}
	
	/**
	 * Same parameters and parsing as getCommentList; only the endpoint differs.
	 */
	public static ArrayList<Comment> getHotCommentList(Item item,String maxId) throws XGException {
		
		String url = APIs.API_GET_HOT_COMMENTS;
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("statusid", item.getItemId());
		if (TextUtils.isEmpty(maxId)) {
			paramMap.put("count", "10");
		} else {
			paramMap.put("count", "20");
			paramMap.put("maxid", maxId);
		}
		paramMap.put("type", item.getOriginSectionTypeValue()+"");
		String json = HttpClient.callAPI(url, paramMap);
		return parseCommentList(json,item.getItemId());
	}
	

	/**
	 * The "beings" object and "time" are required, and a missing one throws a JSONException that
	 * parseCommentList turns into an XGException. The other fields are optional, and is_like
	 * counts as liked only when it equals 1.
	 */
	private static Comment parseComment(JSONObject jsonObj ,String statusid ) throws JSONException {
		JSONObject userObj = jsonObj.getJSONObject("beings");
		Comment comment = new Comment();
		comment.setItemId(statusid);
		comment.setAuthorName(StringUtils.getJsonString(userObj, "screen_name"));
		comment.setAuthorAvatarPath(StringUtils.getJsonString(userObj, "avatar"));
		comment.setAuthorId(StringUtils.getJsonString(userObj, "id"));
		comment.setCommentId(StringUtils.getJsonString(jsonObj, "id"));
		comment.setCreateTime(jsonObj.getLong("time"));
		comment.setContent(StringUtils.getJsonString(jsonObj, "comment"));
		comment.setHasLiked(jsonObj.optInt("is_like") == 1);
		comment.setLikeNum(jsonObj.optInt("like_num"));
		comment.setNextIndex(StringUtils.getJsonString(jsonObj, "next_index"));
		return comment;
	}
	
	
	private static ArrayList<Comment> parseCommentList(String jsonStr,String itemId) throws XGException {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		// The literal string "null" is treated the same as a missing body.
		if (jsonStr != null && !jsonStr.equals("null")) {
			try {
				JSONObject jsonPars = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonPars.getJSONArray("comments");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					comments.add(parseComment(jsonObj,itemId));
				}
			} catch (JSONException e) {
				XGLog.e("Parse CommentList Error", e.toString());
				throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}
		return comments;
	}

}
