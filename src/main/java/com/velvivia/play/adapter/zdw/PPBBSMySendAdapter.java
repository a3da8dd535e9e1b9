/*
 * Feeds a list view with the user's posts, each optionally followed by its loaded comments, by
 * keeping one flat list in which a post object is directly followed by its comment objects. Posts
 * enter through addParent, and addSub splices a post's comments in right after it, replacing any
 * earlier batch. The post-to-comments map lets each batch be found and taken out again. getView
 * picks one of two row layouts by whether the row holds a post, and an inner click listener
 * toggles a post's expanded state or confirms and removes it.
 */
package com.velvivia.play.adapter.zdw;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BBSVPActivity;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.adapter.BBSGridAdapter;
import com.velvivia.play.dialog.AlertDialog;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.easemob.SmileUtils;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.MyGridView;
import com.velvivia.play.vo.Comment;
import com.velvivia.play.vo.zdw.PPBbs;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PPBBSMySendAdapter extends BaseAdapter {
	/**
	 * Prefix for the keys in expandIndexs; a key is this prefix plus a row position, e.g. row 3
	 * gives "KEY3".
	 */
	final String KEY="KEY";
	private Context context;
	private ArrayList<PPBbs> parents=new ArrayList<PPBbs>();
	/**
	 * Comments currently spliced into datas for each post, kept so exactly that batch can be taken
	 * back out on reload, collapse or delete; lookup uses the PPBbs equals and hashCode.
	 */
	private HashMap<PPBbs,ArrayList<Comment>> subMap=new HashMap<PPBbs, ArrayList<Comment>>();
	/**
	 * Flat row list behind getCount, getItem and the view types: each PPBbs entry is followed by
	 * its Comment entries, if any are loaded.
	 */
	private LinkedList<Object> datas=new LinkedList<Object>();
	/**
	 * Expanded state is stored by row position, not by post, so a key refers to whichever post
	 * sits at that position at the time.
	 */
	private ArrayList<String> expandIndexs=new ArrayList<String>();
	private LayoutInflater layoutInflater;
	/**
	 * When true, post rows hide the expand/collapse text.
	 */
	private boolean disableComment;
	/**
	 * When true, post rows always hide their divider.
	 */
	private boolean disableDivider;
	
	public PPBBSMySendAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater=LayoutInflater.from(context);
	}
	
	public void setDisableComment(boolean disableComment) {
		this.disableComment = disableComment;
	}

	public void setDisableDivider(boolean disableDivider) {
		this.disableDivider = disableDivider;
	}

	/**
	 * Empties all four collections together so the rows, the comment map and the expand keys stay
	 * consistent; the caller must still call notifyDataSetChanged.
	 */
	public void clear(){
		expandIndexs.clear();
		parents.clear();
		subMap.clear();
		datas.clear();
	}
	
	/**
	 * Drops the post's expand key, its row and its comment batch; datas.remove removes the first
	 * equal entry and removeAll removes every row equal to any of its comments. Null is ignored
	 * and the view is not refreshed here.
	 */
	protected void deleteMsg(PPBbs item,int position) {
		if(item!=null){
			expandIndexs.remove(KEY+position);
			parents.remove(item);
			datas.remove(item);
			ArrayList<Comment> itemSub=subMap.remove(item);
			if (itemSub!=null) {
				datas.removeAll(itemSub);
			}
		}
	}

	public void addParent(PPBbs itemParent){
		if (itemParent!=null) {
			parents.add(itemParent);
			datas.add(itemParent);
		}
		
	}
	/**
	 * Appends posts in list order; a null list is ignored, but null elements are added as they
	 * are.
	 */
	public void addParent(List<PPBbs> itemParents){
		if (itemParents!=null) {
			for (PPBbs itemParent : itemParents) {
				parents.add(itemParent);
				datas.add(itemParent);
			}
		}
	}
	
	/**
	 * Old rows of this post are removed first so a second load does not duplicate them, and the
	 * incoming list is copied so later changes to it do not reach the adapter. Example: rows [A,
	 * B] and comments c1, c2 for A give [A, c1, c2, B].
	 */
	public void addSub(PPBbs itemParent,List<Comment> itemSub){
		if (itemParent!=null&&itemSub!=null) {
			ArrayList<Comment> subs=subMap.get(itemParent);
			if (subs!=null) {
				datas.removeAll(subs);
			}
			ArrayList<Comment> subNew=new ArrayList<Comment>();
			for (Comment itemsub : itemSub) {
				subNew.add(itemsub);
			}
			subMap.put(itemParent,subNew);
			// The index is taken after the old batch is gone, so the insertion point is the post's
			// current row.
			int index=getMsgIndex(itemParent);
			datas.addAll(index+1, subNew);
		}
	}
	
	/**
	 * Returns 0 when the post is null or has no loaded batch.
	 */
	public int getSubCount(PPBbs itemParent){
		int i=0;
		if (itemParent!=null) {
			ArrayList<Comment> subs=subMap.get(itemParent);
			if (subs!=null) {
				i=subs.size();
			}
		}
		return i;
	}
	
	/**
	 * A row counts as last when it is the final row or the next row is a post. Example: in [A, c1,
	 * c2, B] c1 gives false and c2 gives true.
	 */
	public boolean isLastChild(int position){
		boolean result=true;
		if(position<getCount()-1){
			Object obj=datas.get(position+1);
			if(obj==null||!(obj instanceof PPBbs)){
				result=false;
			}
		}
		return result;
	}
	
	/**
	 * Matches by identity (==), not equals, scanning from the front; if the post is absent the
	 * loop ends at datas.size().
	 */
	public int getMsgIndex(PPBbs itemParent){
		int pIndex;
		for ( pIndex = 0; pIndex < datas.size(); pIndex++) {
			if(datas.get(pIndex)==itemParent){
				break;
			}
		}
		return pIndex;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a post row and type 1 a comment row; recycling keeps to these types, so a
		// converted view always carries a holder of the kind its row needs.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object item=getItem(position);
		return (item instanceof PPBbs) ? 0:1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		
		Object item=getItem(position);
		boolean isParentView=item instanceof PPBbs;
		
		if (convertView==null) {
			// The inflated layout and the holder stored in the tag are both chosen by row kind, so
			// the casts below match the tag.
			convertView=layoutInflater.inflate(isParentView?R.layout.ppbbs_mysend_list_item:R.layout.ppbbs_comment_list_item, null);
			if (isParentView) {
				holder=new ViewHolderMsg(convertView);
			}else{
				holder=new ViewHolderComment(convertView);
			}
			convertView.setTag(holder);
		}else{
			holder=convertView.getTag();
		}
		
		if (isParentView) {
			ViewHolderMsg viewHolderMsg=(ViewHolderMsg) holder;
			displayMsg(viewHolderMsg,position);
		}else{
			ViewHolderComment viewHolderComment=(ViewHolderComment) holder;
			displayComment(viewHolderComment,position);
		}
		
		return convertView;
	}

	private void displayMsg(final ViewHolderMsg viewHolder,final int position) {
		final
		PPBbs bbs=(PPBbs) getItem(position);
		// Requires a publish time of at least 9 characters; characters 5 through 8 are shown.
		viewHolder.tvDay.setText(bbs.getPublishTime().substring(5, 9));
		viewHolder.tvDay.setTextColor(Color.BLACK);
		// The spans from SmileUtils are kept by setting the text as SPANNABLE.
		Spannable span = SmileUtils.getSmiledText(context, bbs.getContent());
		viewHolder.tvTitle.setText(span, TextView.BufferType.SPANNABLE);
		viewHolder.tvCount.setText("评论"+bbs.getReplytNum());
		//设置图片
		final BBSGridAdapter adapter = new BBSGridAdapter(context,bbs.images);
		viewHolder.gv.setAdapter(adapter);
		viewHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				BBSVPActivity.startBBSVPActivity(context, new ArrayList<String>(adapter.getData()));
			}
		});
		
		boolean isExpand=expandIndexs.contains(KEY+position);
		
		// A post counts as having replies when the reply count string is non-null, non-empty and
		// not "0".
		boolean hasChild=bbs.replytNum!=null&&!"0".equals(bbs.replytNum)&&!"".equals(bbs.replytNum);
		
		if (disableComment) {
			viewHolder.tvComment.setVisibility(View.GONE);
		}else{
			viewHolder.tvComment.setVisibility(View.VISIBLE);
			viewHolder.tvComment.setText(isExpand?"—收缩":"+展开");
		}
		
		// The divider is hidden when disabled globally, or when an expanded post has replies, so
		// it does not split the post from its comments.
		boolean shouldHideDivider=disableDivider||(hasChild&&isExpand);
		viewHolder.vDivider.setVisibility(shouldHideDivider?View.GONE:View.VISIBLE);
		
		// Each bind installs a fresh listener holding this row's post, position and holder.
		MsgViewActionListener msgViewActionListener=new MsgViewActionListener(bbs, position, viewHolder);
		
		viewHolder.tvComment.setOnClickListener(msgViewActionListener);
	}
	
	private void displayComment(ViewHolderComment viewHolder,int position) {
		final Comment comment=(Comment) getItem(position);
		String name=comment.getName().trim();
		String content=comment.getContent().trim();
		// The name and content are trimmed and joined by a full-width colon before emoticon spans
		// are applied.
		Spannable span = SmileUtils.getSmiledText(context, name+"："+content);
		//设置成蓝色字体
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#5e7199")), 0, name.length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
		viewHolder.text.setText(span, TextView.BufferType.SPANNABLE);
		boolean islast=isLastChild(position);
		// Only the last comment in a batch shows its divider.
		viewHolder.vDivider.setVisibility(islast?View.VISIBLE:View.GONE);
		viewHolder.text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a comment opens a chat with its author.
				ChatActivity.startChatActivity(context, comment.getLogin_name(), comment.getName(), comment.getImg());
			}
		});
	}
	
	/**
	 * Caches a post row's child views so findViewById runs once per inflated view.
	 */
	private class ViewHolderMsg{
		TextView tvDay;
		TextView tvTitle;
		TextView tvCount;
		TextView tvComment;
		TextView tvDelete;
		MyGridView gv;
		View vDivider;

		public ViewHolderMsg(View view) {
			this.tvDay=(TextView) view.findViewById(R.id.mysend_list_item_day);
			this.tvTitle=(TextView) view .findViewById(R.id.comment_item_tv_title);
			this.tvCount=(TextView) view .findViewById(R.id.comment_item_tv_count);
			this.tvComment=(TextView) view.findViewById(R.id.comment_item_tv_comments);
			this.tvDelete=(TextView) view.findViewById(R.id.comment_item_tv_delete);
			this.vDivider=view.findViewById(R.id.v_divider);
			this.gv=(MyGridView) view.findViewById(R.id.comment_item_gv_images);
		}
	}
	
	/**
	 * Caches a comment row's text and divider.
	 */
	private class ViewHolderComment{
		TextView text;
		View vDivider;
		
		public ViewHolderComment(View view) {
			this.text=(TextView) view .findViewById(R.id.bbs_comment_item_text);
			this.vDivider=view.findViewById(R.id.v_divider);
		}
	}
	
	/**
	 * One instance dispatches by the clicked view's id, so it can serve both the expand text and
	 * the delete text.
	 */
	private class MsgViewActionListener implements View.OnClickListener{
		PPBbs item;
		int position;
		private ViewHolderMsg viewHolder;

		public MsgViewActionListener(PPBbs item,int position,ViewHolderMsg viewHolder) {
			this.item=item;
			this.position=position;
			this.viewHolder=viewHolder;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.comment_item_tv_comments:
				onExpandOrCloseItem();
				break;
			case R.id.comment_item_tv_delete:
				onDelete();
				break;
			}
		}
		
		/**
		 * Collapsing removes the post's comment rows from datas but keeps them in subMap;
		 * expanding only records the key. Both paths end with notifyDataSetChanged so every row
		 * rebinds.
		 */
		private void onExpandOrCloseItem(){
			String key=KEY+position;
			boolean isExpand=expandIndexs.contains(key);
			if(isExpand){
				//缩
				viewHolder.tvComment.setText("+展开");
				ArrayList<Comment> subs = subMap.get(item);
				if(subs!=null){
					datas.removeAll(subs);
				}
				expandIndexs.remove(key);
			}else{
				//展开
				viewHolder.tvComment.setText("—收缩");
				expandIndexs.add(key);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * The dialog is shown through the hosting activity's fragment manager, so context must be
		 * a FragmentActivity; confirming removes the post locally through deleteMsg.
		 */
		private void onDelete(){
			final AlertDialog alertDialog=AlertDialog.newInstance("确定删除么？", "删除", "取消");
			alertDialog.setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteMsg(item,position);
					alertDialog.dismiss();
				}
			});
			alertDialog.show(((FragmentActivity)context).getSupportFragmentManager(),"delete");
		}
		
		/**
		 * Posts the user id and post id; onSuccess branches on the "err" code, with 500 opening
		 * FZZDialog and the other codes showing errMsg. The progress dialog is closed only in the
		 * default branch and on a JSON parsing error.
		 */
		protected void delete(String bbsID) {
			RequestParams params=new RequestParams();
			params.put("userId", MyApplication.loginId);
			params.put("bbsId", bbsID);
			HttpUtil.getInstance().post("bbs/delete_bbs_content", params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ToastUtil.showToast("操作异常");
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						switch(response.getInt("err")){
						case 1:
							ToastUtil.showToast(response.getString("errMsg"));
							break;
						case 500:
							FZZDialog.newInstance(context).show();
							break;
						default:
							ToastUtil.showToast(response.getString("errMsg"));
							ProgressDialogUtil.close();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressDialogUtil.close();
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}

		/**
		 * Asks for the post's comments with the user id and post id, tagging the request
		 * "comment"; a network error shows a toast.
		 */
		private void getComment(String bbsID){
			Map<String,String> params=new HashMap<String, String>();
			params.put("userId", MyApplication.loginId);
			params.put("bbsId", bbsID);
			HttpUtil.getInstance().requestGetJson("bbs/person_comment_bbs_content", params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						switch(response.getInt("err")){
						case 1:
							// On code 1, result.list is a JSON array string that Gson turns into
							// Comment objects, which addSub splices in after the post before the
							// refresh.
							String listJson=response.getJSONObject("result").getString("list");
							Gson gson = new Gson();
							List<Comment> comments= gson.fromJson(listJson, new TypeToken<List<Comment>>(){}.getType());
							addSub(item,comments);
							notifyDataSetChanged();
							break;
						case 500:
							FZZDialog.newInstance(context).show();
							break;
						default:
							ToastUtil.showToast(response.getString("errMsg"));
							break;
						}
					} catch (Exception e) {
					}
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.showToast("请求失败");
				}
			}, false, "comment");
		}
		
	}
	
}
