/*
 * Shows a list of messages, each row giving a title and a formatted time. The list passed in is
 * kept by reference, not copied, and update() swaps it and redraws.
 */
package com.allanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.model.Msg;
import com.allanor.util.TimeUtils;

import java.util.ArrayList;

/**
 * 消息页Adapter
 */
public class MsgListAdapter extends BaseAdapter {
	/** 消息列表 */
	private ArrayList<Msg> msgList;
	/** 布局加载器 */
	private LayoutInflater mLayoutInflater;
	
	public MsgListAdapter(ArrayList<Msg> msgList, Context context) {
		this.msgList = msgList;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgList == null ? 0 : msgList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position past the end.
		return msgList != null &&  position < msgList.size() ? msgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new row on every call and ignores convertView.
		View rootView = mLayoutInflater.inflate(R.layout.list_item_msg , null);
		TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
		TextView timeTextView = (TextView) rootView.findViewById(R.id.time);
		
		Msg msg = msgList.get(position);
		// A null message leaves the row with its layout's default text.
		if (msg != null) {
			titleTextView.setText(msg.getTitle());
			// 将时间转成格式化的文字显示
			timeTextView.setText(TimeUtils.getFormatTime(msg.getTime()));
		}
		return rootView;
	}
	
	public void update(ArrayList<Msg> result) {
		// Stores the given list as it is, so a null result leaves the list with no rows.
		this.msgList = result;
		this.notifyDataSetChanged();
	}
}
