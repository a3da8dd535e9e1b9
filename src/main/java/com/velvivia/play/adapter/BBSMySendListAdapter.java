/*
 * Binds each of the user's posts to a row with its date, text, comment count and image grid, plus
 * a toggle that expands a nested comment list and a delete button behind a confirmation dialog.
 * getView recycles rows through ViewHolder and hands each one to display, which sets every
 * listener again on each bind. Expanding a row creates an empty comment list and its adapter, and
 * getComment then fills that list from the server. The holder remembers the post it last showed,
 * so the expand state survives the outer notifyDataSetChanged call made on each toggle.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.graphics.Color;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BBSVPActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.easemob.SmileUtils;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.MyGridView;
import com.velvivia.play.view.MyLV;
import com.velvivia.play.vo.BBSMyListItem;
import com.velvivia.play.vo.Comment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发表的帖子list
 */
public class BBSMySendListAdapter extends MyBaseAdapter {
	/**
	 * 构造函数
	 * @param context context
	 * @param mList 数据源
	 */
	public BBSMySendListAdapter(Context context, List<Object> mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Log.i("aaavv","fu getview");

		// Only a freshly inflated row gets a new ViewHolder; a recycled convertView already
		// carries one in its tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bbs_mysend_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		display(viewHolder, position);
		return convertView;
	}

	/**
	 * 显示item
	 * @param viewHolder holder
	 * @param position 索引
	 */
	private void display(final ViewHolder viewHolder, final int position) {
		// Every element of mList must be a BBSMyListItem, or this cast throws ClassCastException.
		final BBSMyListItem bbs = (BBSMyListItem) getItem(position);
		viewHolder.tvDay.setText(bbs.getDay());
		viewHolder.tvDay.setTextColor(Color.BLACK);
		viewHolder.tvMonth.setText(bbs.getMonth());
		viewHolder.tvMonth.setTextColor(Color.BLACK);
		// SmileUtils turns the content into a Spannable, and BufferType.SPANNABLE keeps its spans
		// when the text is set.
		Spannable span = SmileUtils.getSmiledText(mContext, bbs.getContent());
		viewHolder.tvTitle.setText(span, BufferType.SPANNABLE);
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
				// The tapped cell's position is not passed on; the viewer always receives a new
				// ArrayList holding all of the post's images.
				BBSVPActivity.startBBSVPActivity(mContext,
						new ArrayList<String>((bbs.getImages())));
			}
		});
		viewHolder.tvComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is the toggle state: GONE means collapsed, so this branch expands the
				// row and loads comments again on every expand, dropping any earlier list.
				if (viewHolder.lv.getVisibility() == View.GONE) {
					viewHolder.lv.setVisibility(View.VISIBLE);
					viewHolder.tvComment.setText("—收缩");
					List<Comment> commentList = new ArrayList<Comment>();
					BBSLVListAdapter lAdapter = new BBSLVListAdapter(
							mContext, commentList);
					viewHolder.lv.setAdapter(lAdapter);
					// getComment appends into this same commentList, which lAdapter wraps, so the
					// nested list fills in when its listener sees err 1.
					getComment(bbs.getBbsId(), commentList, lAdapter);
					lAdapter.notifyDataSetChanged();
				} else {
					viewHolder.lv.setVisibility(View.GONE);
					viewHolder.tvComment.setText("+展开");
				}
				// The rebind that follows finds viewHolder.bbsId equal to the post id, so display
				// leaves the row expanded or collapsed as just set.
				notifyDataSetChanged();
			}
		});
		viewHolder.tvDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext must be a FragmentActivity, because it is cast to one to reach the
				// fragment manager; any other Context throws ClassCastException when the button is
				// tapped.
				final com.velvivia.play.dialog.AlertDialog alertDialog = com.velvivia.play.dialog.AlertDialog
						.newInstance("确定删除么？", "删除", "取消");
				alertDialog.setCancelClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setConfirmClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position was captured when the row was bound; removeItem runs before
						// delete, so the row leaves the list without waiting for the server's
						// reply.
						removeItem(position);
						delete(bbs.getBbsId());
						alertDialog.dismiss();
					}
				});
				// The dialog is shown through the hosting activity's support fragment manager under
				// the tag "delete".
				alertDialog.show(((FragmentActivity) mContext)
						.getSupportFragmentManager(), "delete");
			}
		});
	}

	/**
	 * 删除
	 * @param bbsID 帖子id
	 */
	protected void delete(String bbsID) {
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("bbsId", bbsID);
		HttpUtil.getInstance().post("bbs/delete_bbs_content", params, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtil.showToast("操作异常");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// err 1 shows the server's errMsg, 500 opens FZZDialog, and any other
							// code shows errMsg and closes the progress dialog; a reply without
							// err goes to the catch.
							int err = response.getInt("err");
							switch (err) {
							case 1:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							case 500:
								FZZDialog.newInstance(mContext).show();
								break;
							default:
								ToastUtil.showToast(response
										.getString("errMsg"));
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
	 * 获取评论
	 * @param bbsID bbsID
	 * @param commentList 评论数据源
	 * @param lAdapter 评论适配器
	 */
	private void getComment(String bbsID,
			final List<Comment> commentList,
			final BBSLVListAdapter lAdapter) {
		// Asks for the post's comments as the current loginId; on err 1 they arrive as a JSON
		// array string under result.list, which Gson parses into Comment objects.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("bbsId", bbsID);
		HttpUtil.getInstance().requestGetJson(
				"bbs/person_comment_bbs_content", params,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// Any exception while reading or parsing the reply is caught and ignored,
						// which leaves the comment list as it was.
						try {
							switch (json.getInt("err")) {
							case 1:
								List<Comment> list = new Gson()
										.fromJson(
												json.getJSONObject("result")
														.getString("list"),
												new TypeToken<List<Comment>>() {
												}.getType());
								commentList.addAll(list);
								lAdapter.notifyDataSetChanged();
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
						// A failed request only shows a toast; the nested list stays empty and
						// expanded.
						ToastUtil.showToast("请求失败");
					}
				}, false, "comment");
	}

	/**
	 * viewholder
	 */
	static class ViewHolder {
		TextView tvDay;
		TextView tvMonth;
		TextView tvTitle;
		TextView tvCount;
		TextView tvComment;
		TextView tvDelete;
		MyGridView gv;
		MyLV lv;
		String bbsId;

		public ViewHolder(View v) {
			tvDay = (TextView) v.findViewById(R.id.mysend_list_item_day);
			tvMonth = (TextView) v.findViewById(R.id.mysend_list_item_month);
			tvTitle = (TextView) v.findViewById(R.id.comment_item_tv_title);
			tvCount = (TextView) v.findViewById(R.id.comment_item_tv_count);
			tvComment = (TextView) v
					.findViewById(R.id.comment_item_tv_comments);
			tvDelete = (TextView) v.findViewById(R.id.comment_item_tv_delete);
			gv = (MyGridView) v.findViewById(R.id.comment_item_gv_images);
			lv = (MyLV) v.findViewById(R.id.comment_item_lv_comments);
		}
	}

}
