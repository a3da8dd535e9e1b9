/*
 * Binds each of the user's posts to a row with its text, comment count, image grid and an
 * expandable comment list, with no date or delete controls. getView recycles rows through
 * ViewHolder and calls display with the row's BBSMyListItem. Expanding a row creates a fresh
 * comment list and adapter for getComment to fill. Once comments arrive, both the nested adapter
 * and the outer adapter are refreshed. The holder's stored bbsId keeps a row's expand state across
 * those refreshes.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.R;
import com.velvivia.play.activity.BBSVPActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.MyGridView;
import com.velvivia.play.view.MyLV;
import com.velvivia.play.vo.BBSMyListItem;
import com.velvivia.play.vo.Comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我发表的帖子list
 */
public class BBSMySendTwoListAdapter extends MyBaseAdapter {

	private static final String TAG = "BBSMySendTwoListAdapter";

	/**
	 * 构造函数
	 * @param context context
	 * @param mList 数据源
	 */
	public BBSMySendTwoListAdapter(Context context, List<Object> mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bbs_mysend_list_two_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// mList must hold BBSMyListItem objects, or this cast throws ClassCastException.
		final BBSMyListItem bbs = (BBSMyListItem) getItem(position);
		display(bbs, viewHolder);
		return convertView;
	}

	/**
	 * 展示item
	 * @param bbs 帖子详情
	 * @param viewHolder 帖子 holder
	 */
	private void display(final BBSMyListItem bbs, final ViewHolder viewHolder) {

		// The content is set as plain text here, with no SmileUtils conversion.
		viewHolder.tvTitle.setText(bbs.getContent());
		viewHolder.tvCount.setText("评论" + bbs.getCommentNum());
		// A recycled row that now shows another post starts collapsed, without the last post's
		// comments.
		if (!bbs.getBbsId().equals(viewHolder.bbsId)) {
			// A new holder's bbsId is null, so every freshly inflated row takes this branch;
			// getBbsId() must not be null, since equals is called on it.
			viewHolder.bbsId = bbs.getBbsId();
			viewHolder.lv.setVisibility(View.GONE);
			viewHolder.tvComment.setText("+展开");
		}
		// 显示图片gv
		BBSGridAdapter adapter = new BBSGridAdapter(mContext,
				bbs.getImages());
		viewHolder.gv.setAdapter(adapter);
		viewHolder.gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole image list is passed, copied into a new ArrayList; the tapped cell's
				// position is not used.
				BBSVPActivity.startBBSVPActivity(mContext,
						new ArrayList<String>((bbs.getImages())));
			}
		});
		viewHolder.tvComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// GONE marks a collapsed row, so each expand builds an empty list and adapter and
				// fetches the comments again.
				if (viewHolder.lv.getVisibility() == View.GONE) {
					viewHolder.lv.setVisibility(View.VISIBLE);
					viewHolder.tvComment.setText("—收缩");
					List<Comment> commentList = new ArrayList<Comment>();
					BBSLVListAdapter lAdapter = new BBSLVListAdapter(
							mContext, commentList);
					viewHolder.lv.setAdapter(lAdapter);
					getComment(bbs.getBbsId(), commentList, lAdapter);
				} else {
					viewHolder.lv.setVisibility(View.GONE);
					viewHolder.tvComment.setText("+展开");
				}
			}
		});
	}

	/**
	 * 获取评论
	 * @param bbsID 帖子id
	 * @param commentList 数据源
	 * @param lAdapter adapter
	 */
	private void getComment(String bbsID,
			final List<Comment> commentList,
			final BBSLVListAdapter lAdapter) {
		Map<String, String> params = new HashMap<String, String>();
		// The user is identified by the stored login_id, which falls back to an empty string; the
		// request also sends type "1" and the post id under the key bbsID.
		params.put("buyerID", SharedPreferencesUtil.get("login_id", ""));
		params.put("type", "1");
		params.put("bbsID", bbsID);
		HttpUtil.getInstance().requestGetJsonBBS(
				"bbs/person_comment_bbs_content", params,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// Any exception while reading or parsing the reply is caught and ignored,
						// so the nested list stays as it was.
						try {
							switch (json.getInt("err")) {
							case 1:
								// On err 1, result.list holds a JSON array string that Gson turns
								// into Comment objects, and these are appended to the list that
								// lAdapter shows.
								List<Comment> list = new Gson()
										.fromJson(
												json.getJSONObject("result")
														.getString("list"),
												new TypeToken<List<Comment>>() {
												}.getType());
								commentList.addAll(list);
								lAdapter.notifyDataSetChanged();
								// The outer refresh rebinds the row, and because its bbsId already
								// matches, the comment list stays expanded.
								notifyDataSetChanged();
								break;
							case 500:
								FZZDialog.newInstance(mContext).show();
								break;
							default:
								ToastUtil.showToast(json
										.getString("errMsg"));
								break;
							}
						} catch (Exception e) {

						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast and leaves the expanded list empty.
						ToastUtil.showToast("请求失败");
					}
				}, false, TAG);
	}

	/**
	 * viewholder
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvCount;
		TextView tvComment;
		MyGridView gv;
		MyLV lv;
		String bbsId;

		public ViewHolder(View v) {
			tvTitle = (TextView) v.findViewById(R.id.comment_item_tv_title);
			tvCount = (TextView) v.findViewById(R.id.comment_item_tv_count);
			tvComment = (TextView) v
					.findViewById(R.id.comment_item_tv_comments);
			gv = (MyGridView) v.findViewById(R.id.comment_item_gv_images);
			lv = (MyLV) v.findViewById(R.id.comment_item_lv_comments);
		}
	}

}
