/*
 * Lists circle posts. Each row shows the poster's avatar, name, content with smiley images, time,
 * an image grid and a list of comments. Tapping the avatar opens a chat with the poster, and
 * tapping any grid image opens the image pager. Tapping the comment icon opens PopupInputWindows,
 * a full-screen input bar with a two-page emoticon picker. Sending posts the comment to
 * bbs/reply_bbs_content. When the server reports success, the popup refills the same comment list
 * object that the row's BBSLVListAdapter was built with, then tells that adapter to refresh.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BBSVPActivity;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.easemob.SmileUtils;
import com.velvivia.play.easemob.adapter.ExpressionAdapter;
import com.velvivia.play.easemob.adapter.ExpressionPagerAdapter;
import com.velvivia.play.easemob.view.ExpandGridView;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.KeyboardUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.MyGridView;
import com.velvivia.play.view.MyLV;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.BBS;
import com.velvivia.play.vo.Comment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSListAdapter extends MyBaseAdapter {
	String mStatus = "1";

	public BBSListAdapter(Context mContext, List<Object> list, String status) {
		super();
		this.mContext = mContext;
		this.mList = list;
		this.mStatus = status;
	}

	/**
	 * Inflates a row only when no recycled view is offered, and keeps its ViewHolder in the view's
	 * tag so later binds skip the findViewById lookups.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bbs_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		display(position, holder);
		return convertView;
	}

	/**
	 * Every bind builds new grid and comment adapters and new listeners from the post at this
	 * position, so a recycled row never keeps anything from the post it showed before.
	 */
	private void display(int position, final ViewHolder holder) {
		final BBS bbs = (BBS) getItem(position);
		ImageUtil.displayImage(bbs.getImg(), holder.ivHeard,
				R.drawable.common_heard_default);
		holder.ivHeard.setOval(true);
		holder.ivHeard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.startChatActivity(mContext, bbs.getLogin_name(),
						bbs.getName(), bbs.getImg());

			}
		});
		holder.tvName.setText(bbs.getName());

		// The content goes through SmileUtils so that its emoticon codes show as images.
		// BufferType.SPANNABLE keeps those spans in the view.
		Spannable span = SmileUtils.getSmiledText(mContext, bbs.getContent());
		holder.tvTitle.setText(span, TextView.BufferType.SPANNABLE);
		holder.tvTime.setText(bbs.getPublishTime());

		final BBSGridAdapter adapter = new BBSGridAdapter(mContext,
				bbs.getImages());
		holder.gv.setAdapter(adapter);

		// 设置列表项(九宫格中每张图说点击事件)
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 在九宫格中的每一张图上设置点击事件，跳转到ViewPager页面
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
					long id) {
				// The whole image list of the post is copied into a new ArrayList, so the activity
				// gets its own list instead of the post's.
				BBSVPActivity.startBBSVPActivity(mContext,
						new ArrayList<String>(bbs.getImages()));
			}
		});
		// This list object is shared by the row's comment adapter and the popup, which later
		// clears and refills it in place.
		final List<Comment> commentList = bbs.getComment();
		final BBSLVListAdapter lAdapter = new BBSLVListAdapter(mContext,
				commentList);
		holder.lv.setAdapter(lAdapter);
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new popup, and the popup shows itself from inside its own
				// constructor.
				new PopupInputWindows(mContext, holder.iv, bbs.getBbsId(),
						commentList, lAdapter);

			}
		});
	}

	/**
	 * A full-screen popup with a comment box, a send button and an emoticon pager. It sends one
	 * comment for one post and dismisses itself once the server replies.
	 */
	class PopupInputWindows extends PopupWindow {
		private EditText etInput;
		private TextView btnSend;
		private ImageButton ibtnExpression;
		private ViewPager vpExpression;
		private List<String> expressionReslist;
		private String bbsId;
		/**
		 * Never assigned in the code shown, so the emoticon adapters always get 0 here.
		 */
		private int keyboardHeight = 0;

		public PopupInputWindows(Context mContext, View parent,
				final String bbsId, final List<Comment> commentList,
				final BBSLVListAdapter listAdapter) {
			View view = View.inflate(mContext, R.layout.input_popupwindows,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.comment_input_bar);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			// MATCH_PARENT for both sizes together with ADJUST_RESIZE lets the window shrink when
			// the keyboard opens, which keeps the input bar visible above it.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// A PopupWindow needs a background drawable for outside touches and the back key to
			// dismiss it; the empty BitmapDrawable gives it one.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The popup is shown before initView runs. This works because the views already exist
			// in the inflated layout and only need their listeners.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			initView(view, commentList, listAdapter);
			// The send listener reads this field when tapped, after the constructor has set it.
			this.bbsId = bbsId;
		}

		private void initView(View view, final List<Comment> commentList,
				final BBSLVListAdapter listAdapter) {
			btnSend = (TextView) view.findViewById(R.id.comment_btn_send);
			etInput = (EditText) view.findViewById(R.id.comment_et_input);
			vpExpression = (ViewPager) view
					.findViewById(R.id.comment_vp_expression);
			ibtnExpression = (ImageButton) view
					.findViewById(R.id.comment_ibtn_expression);
			ibtnExpression.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The keyboard is hidden first. The pager is toggled 100 ms later, which gives
					// the keyboard time to close before the pager takes its place.
					KeyboardUtil.hide(mContext, etInput);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (vpExpression.getVisibility() == View.GONE) {
								vpExpression.setVisibility(View.VISIBLE);
								// The pager's adapter is rebuilt each time it becomes visible.
								initExpressionView();
							} else {
								vpExpression.setVisibility(View.GONE);
							}
						}
					}, 100L);

				}
			});
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String content = etInput.getText().toString();
					// Only an empty box is rejected; text made only of spaces is still sent.
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(mContext, "请输入评论信息", Toast.LENGTH_SHORT)
								.show();
						etInput.requestFocus();
						return;
					} else {
						sendComment(bbsId, content, commentList, listAdapter);
					}

				}
			});
		}

		private void initExpressionView() {
			// Asks for 35 names, ee_1 through ee_35, which getGridChildView then splits over two
			// pages.
			expressionReslist = getExpressionRes(35);
			List<View> views = new ArrayList<View>();
			views.add(getGridChildView(1));
			views.add(getGridChildView(2));
			vpExpression.setAdapter(new ExpressionPagerAdapter(views));
		}

		/**
		 * Returns ee_1 through ee_count. A count of 0 or less gives an empty list.
		 */
		public List<String> getExpressionRes(int count) {
			List<String> reslist = new ArrayList<String>();
			for (int x = 1; x <= count; x++) {
				String filename = "ee_" + x;

				reslist.add(filename);

			}
			return reslist;

		}

		/**
		 * Posts the user id, the post id, the text and the login name. Every outcome the handler
		 * recognises closes the popup, including a failed request.
		 */
		protected void sendComment(final String bbsId, String content,
				final List<Comment> commentList,
				final BBSLVListAdapter listAdapter) {
			RequestParams params = new RequestParams();
			params.put("userId", MyApplication.loginId);
			params.put("bbsId", bbsId);// 圈子主键
			params.put("content", content);// 圈子评论内容
			params.put("login_name", MyApplication.loginName);
			HttpUtil.getInstance().post("bbs/reply_bbs_content", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ToastUtil.showToast("评论失败");
							dismiss();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@SuppressWarnings({ "unchecked", "rawtypes" })
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								// err 1 means success, err 500 shows an FZZDialog, and any other
								// code shows the server's errMsg.
								switch (response.getInt("err")) {
								case 1:
									ToastUtil.showToast("评论成功");
									// The list is cleared and then filled with result.list from
									// the reply, so the row shows the full comment list from the
									// server, not the old list plus one new comment.
									commentList.clear();
									commentList
											.addAll((Collection<? extends Comment>) new Gson()
													.fromJson(
															response.getJSONObject(
																	"result")
																	.getString(
																			"list"),
															new TypeToken<List<Comment>>() {
															}.getType()));
									listAdapter.notifyDataSetChanged();
									dismiss();
									break;
								case 500:
									FZZDialog.newInstance(mContext).show();
									dismiss();
									break;
								default:
									ToastUtil.showToast(response
											.getString("errMsg"));
									dismiss();
									break;
								}
							} catch (JSONException e) {
								// If the reply is missing a field, the popup stays open and only
								// the progress dialog is closed.
								e.printStackTrace();
								ProgressDialogUtil.close();
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		}

		/**
		 * Page 1 takes indexes 0 to 22 (ee_1 to ee_23, 23 items). Page 2 takes index 23 to the end
		 * (ee_24 to ee_35, 12 items). Each page then gets a delete key, giving 24 and 13 cells.
		 * Any other page number gets only the delete key.
		 */
		private View getGridChildView(int i) {
			View view = View.inflate(mContext, R.layout.expression_gridview,
					null);
			ExpandGridView gv = (ExpandGridView) view
					.findViewById(R.id.gridview);
			List<String> list = new ArrayList<String>();
			if (i == 1) {
				list.addAll(expressionReslist.subList(0, 23));
			} else if (i == 2) {
				list.addAll(expressionReslist.subList(23,
						expressionReslist.size()));
			}

			list.add("delete_expression");
			final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
					mContext, 1, list, keyboardHeight);
			gv.setAdapter(expressionAdapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String filename = expressionAdapter.getItem(position);
					try {
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
							Class<?> clz = Class
									.forName("com.velvivia.play.easemob.SmileUtils");
							// The tapped name is used as the name of a public static String field
							// on SmileUtils. The field's value is the emoticon's text code, which
							// is appended as a smiley image.
							Field field = clz.getField(filename);
							etInput.append(SmileUtils.getSmiledText(mContext,
									(String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(etInput.getText())) {
								int selectionStart = etInput
										.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String body = etInput.getText().toString();
									String tempStr = body.substring(0,
											selectionStart);
									// Example: for the text hi[ab] with the cursor at 6, tempStr
									// is hi[ab], the last [ is at index 2, and cs is [ab]. If that
									// text is an emoticon key, indexes 2 to 6 are deleted
									// together. Otherwise only the character before the cursor is
									// deleted.
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i,
												selectionStart);
										if (SmileUtils.containsKey(cs
												.toString()))
											etInput.getEditableText().delete(i,
													selectionStart);
										else
											etInput.getEditableText().delete(
													selectionStart - 1,
													selectionStart);
									} else {
										// With no [ before the cursor, only the single character
										// before the cursor is deleted.
										etInput.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
									}
								}
							}

						}
					} catch (Exception e) {
					}

				}
			});
			return view;
		}
	}

	/**
	 * Holds the views of one post row, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		SelectableRoundedImageView ivHeard;
		TextView tvName;
		TextView tvTitle;
		TextView tvTime;
		MyGridView gv;// 圈子图片
		MyLV lv; // 评论内容
		ImageView iv; // 评论Item

		public ViewHolder(View v) {
			ivHeard = (SelectableRoundedImageView) v
					.findViewById(R.id.comment_item_iv_heard);
			tvName = (TextView) v.findViewById(R.id.comment_item_tv_name);
			tvTitle = (TextView) v.findViewById(R.id.comment_item_tv_title);
			tvTime = (TextView) v.findViewById(R.id.comment_item_tv_time);
			gv = (MyGridView) v.findViewById(R.id.comment_item_gv_images);
			lv = (MyLV) v.findViewById(R.id.comment_item_lv_comments);
			iv = (ImageView) v.findViewById(R.id.comment_item_iv_comments);
		}
	}

}
