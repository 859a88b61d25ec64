/*
 * Builds the message list by calling the message-list API, parsing the JSON array into Msg
 * objects, and saving a successful result to the file cache. When the fetch or the parse throws
 * XGException, loadMsgList reads the cached list instead. It rethrows the original error only when
 * that cache is null or empty, so callers get fresh data, cached data, or an exception.
 */
package com.allanor.service;

import android.content.Context;

import com.allanor.api.APIs;
import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.base.XGException;
import com.allanor.model.Msg;
import com.allanor.util.HttpClient;
import com.allanor.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表数据提供服务
 */
public class MsgService {
	/**
	 * 获取消息列表，优先从网络获取，失败时读取缓存
	 * 
	 * @throws XGException 网络获取失败且没有缓存时抛出
	 */
	public static ArrayList<Msg> loadMsgList() throws XGException {
		Context context = App.getInstance();
		ArrayList<Msg> msgList;
		try {
			msgList = getMsgListFromNet();
			// The cache is overwritten only after both the fetch and the parse succeed. An empty
			// response parses to null, and that null is what gets saved and returned.
			FileCache.saveMsgList(context, msgList);
		} catch (XGException e) {
			msgList = FileCache.loadMsgList(context);
			if (msgList == null || msgList.size() == 0) {
				throw e;
			}
		}

		return msgList;
	}

	/**
	 * 获取消息列表，从网络获取
	 * 
	 * @throws XGException
	 */
	private static ArrayList<Msg> getMsgListFromNet() throws XGException {
		Context context = App.getInstance();
		String result = HttpClient.callAPI(APIs.API_GET_MSG_LIST, null);
		return parseMsgList(result, context);
	}

	/**
	 * 解析json数据，生成消息列表
	 */
	private static ArrayList<Msg> parseMsgList(String jsonStr, Context context)
			throws XGException {
		ArrayList<Msg> msgList = null;
		// Null comes back, not an empty list, for a null or empty string and for an empty array
		// "[]".
		if (jsonStr != null && jsonStr.length() != 0) {
			try {
				JSONArray array = new JSONArray(jsonStr);
				if (array != null && array.length() > 0) {
					msgList = new ArrayList<Msg>();
					for (int i = 0; i < array.length(); i++) {
						// getJSONObject throws if an element is not an object, which aborts the
						// whole parse. optLong and optInt give 0 for missing fields.
						JSONObject obj = array.getJSONObject(i);
						Msg msg = new Msg();
						msg.setTitle(StringUtils.getJsonString(obj, "title"));
						msg.setTime(obj.optLong("time"));
						msg.setType(obj.optInt("redirect_type"));
						msg.setValue(StringUtils.getJsonString(
								obj, "redirect_value"));
						msgList.add(msg);
					}
				}
			} catch (JSONException e) {
				// 解析失败时不返回部分数据，由调用方改读缓存
				throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}

		}
		return msgList;
	}

}
