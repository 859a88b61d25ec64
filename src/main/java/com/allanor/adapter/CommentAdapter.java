/*
 * Backs a two-level comment list: a group of hot comments followed by a group of latest comments,
 * and each group is shown only while its list is non-empty. While hot comments exist, the hot
 * group gets one extra trailing "load more" child until hiddenHotCommentMoreBtn turns it off.
 * getChild returns null for that child, and getChildView then draws it from its own layout. A like
 * updates the row at once, is sent from a background thread, and is reverted on the main thread
 * unless the server confirms it. getLastCommentIndex and getLastHotCommentIndex return the paging
 * cursor stored on each list's last comment.
 */
package com.allanor.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.api.APIs;
import com.allanor.base.BgThread;
import com.allanor.base.XGException;
import com.allanor.fragments.CommentListUI;
import com.allanor.imageloader.ImageListLoader;
import com.allanor.model.Comment;
import com.allanor.util.HttpClient;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseExpandableListAdapter {

	/**
	 * Both lists are held as passed in, or as new empty lists when null, so they are never null
	 * afterwards; the append methods add to them in place.
	 */
	private List<Comment> mHotCommentList ;
	private List<Comment> mCommentList ;
	private Activity mActivity;
	private LayoutInflater mInflater;
	class HeaderViewHolder {
		ImageView iconView;
		TextView textView;
		LinearLayout layout;
	}
	
	
	private class ViewHolder{
		public ImageView mAuthorAvatarView;
		public TextView mCommentAuthorView;
		public TextView mCommentTime;
		public TextView mCommentView;
		public TextView mCommentNumView;
	}

	private CommentListUI mCommentListUI;
	private ImageListLoader imageListLoader;
	private int defaultAvatarId;

	public CommentAdapter(CommentListUI listUI, Activity activity,
			List<Comment> hotCommentList,
			List<Comment> commentList
			) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mCommentListUI = listUI;
		mCommentList = commentList;
		mHotCommentList = hotCommentList;
		if (this.mCommentList == null) {
			this.mCommentList = new ArrayList<Comment>();
		}
		if (this.mHotCommentList == null) {
			this.mHotCommentList = new ArrayList<Comment>();
		}
		imageListLoader = ImageListLoader.getInstance();
		
		defaultAvatarId = R.drawable.icon_default_comment;
	}

	public void appendItem(Comment item, int pos) {
		mCommentList.add(pos, item);
		notifyDataSetChanged();
	}

	public void appendItemList(ArrayList<Comment> itemList) {
		mCommentList.addAll(itemList);
		notifyDataSetChanged();
	}
	
	public void appendHotItemList(ArrayList<Comment> itemList){
		mHotCommentList.addAll(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Counts one group per non-empty list. Example: 3 hot and 0 latest gives 1 group, 3 hot
		// and 5 latest gives 2, and both empty gives 0.
		return (mHotCommentList.size() > 0 ?1 :0) + (mCommentList.size()>0 ?1 :0);
	}

	/**
	 * While true and hot comments exist, the hot group has one more child, at index
	 * hotList.size(), which is drawn as the load-more row.
	 */
	private boolean showHotCommentMoreBtn=true;
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// With no hot comments, the only group is the latest list. Otherwise group 0 is hot (3 hot
		// comments with the button gives 4 children) and group 1 is latest.
		return mHotCommentList.size()==0?mCommentList.size():(groupPosition==0?(showHotCommentMoreBtn?mHotCommentList.size()+1:mHotCommentList.size()):(groupPosition==1?mCommentList.size():0));
	}

	@Override
	public Object getGroup(int groupPosition) {
			return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group 0 maps to the latest list when the hot list is empty, because the hot group is not
		// shown then. A null result marks the load-more row.
		if (groupPosition == 0) {
			if(mHotCommentList.size()==0)
				return mCommentList.get(childPosition);
			else if(childPosition<mHotCommentList.size())
				return mHotCommentList.get(childPosition);
			else 
				return null;
		} else if(groupPosition==1){
			return mCommentList.get(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if(convertView==null)
		convertView = mInflater.inflate(R.layout.comment_header, null);
		ImageView iconView = (ImageView)convertView.findViewById(R.id.imageview);
		// The hot icon goes only on the first group, and only while hot comments exist; any other
		// header belongs to the latest list.
		if(groupPosition==0&&mHotCommentList.size() > 0)
			iconView.setImageResource(R.drawable.icon_comment_hot);
		else
			iconView.setImageResource(R.drawable.icon_comment_new);
		
		return convertView;
	}

	/**
	 * This is a shared field, so it holds only the holder of the row being bound in the current
	 * getChildView call.
	 */
	private ViewHolder holder;

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
			ViewGroup viewgroup) {

		final Comment comment = (Comment)getChild(groupPosition, childPosition);
		
		if(comment!=null){
			// Only a recycled comment row carries a ViewHolder tag. A recycled load-more row has
			// none, so a fresh comment row is inflated instead.
			if (view != null && view.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.comment_row, null);
				holder = new ViewHolder();
				holder.mAuthorAvatarView = (ImageView) view.findViewById(R.id.author_avatar);
				holder.mCommentView = (TextView) view.findViewById(R.id.comment);
				holder.mCommentAuthorView = (TextView) view
						.findViewById(R.id.comment_author);
				holder.mCommentTime = (TextView) view
						.findViewById(R.id.comment_time);
				holder.mCommentNumView = (TextView) view
						.findViewById(R.id.comment_num);

				view.setTag(holder);
			}

			// The font setting defaults to 1, and only values 0 to 2 index the size arrays; any
			// other value keeps the layout's sizes. Example: setting 2 reads index 2 of both
			// comment_content_size and comment_author_size.
			int fontFlag = PreferenceUtils.getIntPreference(
					PreferenceUtils.SETTING_ARTICLE_FONT_SZIE,
					1,
					mActivity);
			if(fontFlag==0||fontFlag==1||fontFlag==2){
				int commentFontSize = mActivity.getResources().getIntArray(R.array.comment_content_size)[fontFlag];
				holder.mCommentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, commentFontSize);
				int authorFontSize = mActivity.getResources().getIntArray(R.array.comment_author_size)[fontFlag];
				holder.mCommentAuthorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, authorFontSize);
			}
			
			String authorName = comment.getAuthorName();
			String content = comment.getContent();
			String timeDisplay = TimeUtils.getTimeDisplay(comment.getCreateTime());
			holder.mCommentAuthorView.setText(authorName);
			holder.mCommentView.setText(content);
			holder.mCommentTime.setText(timeDisplay);
			String avatarUrl = comment.getAuthorAvatarPath();
			this.imageListLoader.loadListImage(holder.mAuthorAvatarView,
					avatarUrl, 0, 0, defaultAvatarId);
			holder.mCommentNumView.setText("" + comment.getLikeNum());
			
			// Selected state and background are set on both branches because a recycled row keeps
			// whatever the previous comment left on it.
			if(comment.isHasLiked()){
				holder.mCommentNumView.setSelected(true);
				holder.mCommentNumView.setBackgroundResource(R.drawable.comment_digg_selected);
			}else{
				holder.mCommentNumView.setSelected(false);
				holder.mCommentNumView.setBackgroundResource(R.drawable.comment_digg);
			}
			
			holder.mCommentNumView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An already liked comment only shows a toast and sends no request.
					if(comment.isHasLiked()){
						Toast.makeText(mActivity, "你已经顶过", Toast.LENGTH_SHORT).show();
					}else{
						// The flag and count change before the request so the row updates at once;
						// asyncDiggItem reverses both if the server does not confirm.
						comment.setHasLiked(true);
						comment.setLikeNum((comment.getLikeNum()+1));
						notifyDataSetChanged();
						asyncDiggItem(comment);
						
					}
				}
			});
		}else{
			// The load-more row is inflated fresh on every call and never tagged, so it is never
			// reused as a comment row.
			view = mInflater.inflate(R.layout.comment_more_row, null);
			final TextView textView = (TextView)view.findViewById(R.id.comment_more);
			final View theview = view;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// One load at a time: the row comes back with its listener when the list is
					// redrawn.
					view.setOnClickListener(null);
					textView.setText("正在加载中...");
					theview.findViewById(R.id.comment_more_progress).setVisibility(View.VISIBLE);
					mCommentListUI.loadMoreHotComments();
				}
			});
		}
		
		return view;
	}
	
	/**
	 * Sends statusid and commentid to the like API on a BgThread. Success needs a non-empty
	 * response whose JSON "result" is true. An empty response, an XGException, bad JSON or a false
	 * result all leave flag false.
	 */
	protected void asyncDiggItem(final Comment comment) {
		new BgThread() {
			@Override
			public void doTask() {
				HashMap<String, String> param = new HashMap<String, String>(2);
				param.put("statusid", comment.getItemId());
				param.put("commentid", comment.getCommentId());
				
				String url = APIs.API_COMMENT_DIGG;
				boolean flag = false;
				try {
					String responseStr = HttpClient.callAPI(url, param);
					if (responseStr != null && responseStr.length() > 0) {
						JSONObject responseJson = new JSONObject(responseStr);
						flag = responseJson.optBoolean("result");
					}
				} catch (XGException e) {
				} catch (JSONException e) {
				}
				// on failure, undo the optimistic like on the UI thread
				if (!flag) {
					// The rollback is posted to the main looper because it changes the comment and
					// calls notifyDataSetChanged, which belong on the UI thread. The count is
					// clamped at 0: 1 drops to 0, and 0 stays 0.
					new Handler(mActivity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, "操作失败，请查网络连接！", Toast.LENGTH_SHORT).show();
							int likeNum = comment.getLikeNum()-1;
							if(likeNum<0)
								likeNum = 0;
							comment.setLikeNum(likeNum);
							comment.setHasLiked(false);
							notifyDataSetChanged();
						}
					});
				}

			}

		}.start();
	}
	

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No row is selectable; the like counter and the load-more row handle their own clicks.
		return false;
	}
	
	public String getLastCommentIndex() {
		// Returns the next-page index stored on the last latest comment, or null when that list is
		// empty.
		return mCommentList.size()>0?mCommentList.get(mCommentList.size() - 1).getNextIndex():null;
	}
	
	public String getLastHotCommentIndex(){
		return mHotCommentList.size()>0?mHotCommentList.get(mHotCommentList.size() - 1).getNextIndex():null;
	}
	
	public void hiddenHotCommentMoreBtn(){
		// Drops the trailing load-more child from the hot group; nothing in this adapter turns it
		// back on.
		showHotCommentMoreBtn=false;
		notifyDataSetChanged();
	}
}
