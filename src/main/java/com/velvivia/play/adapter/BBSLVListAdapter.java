/*
 * Builds each comment row as one spannable: the trimmed author name, a full-width colon and the
 * content, run through SmileUtils so expression codes become images, with the name and colon
 * coloured. The click listener is set again on every bind, so a reused row always opens the chat
 * for the comment it now shows.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.easemob.SmileUtils;
import com.velvivia.play.vo.Comment;

import java.util.List;

/**
 * The comments under a circle post, each as "name：content"; tapping one opens a chat with its
 * author. The list is the caller's own, so changes to it show after notifyDataSetChanged.
 */
public class BBSLVListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Comment> mList;

	public BBSLVListAdapter(Context context, List<Comment> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Comment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mysend_bbs_comment_list_item, parent, false);
		}
		final Comment comment = getItem(position);
		// A null name becomes empty, so only the colon is coloured.
		String name = comment.getName() == null ? "" : comment.getName().trim();
		Spannable span = SmileUtils.getSmiledText(mContext, name + "：" + comment.getContent());
		// Colours name.length() + 1 characters, the name and the colon: for a trimmed name of 3
		// characters that is positions 0 to 4.
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#5e7199")), 0, name.length() + 1,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		TextView text = (TextView) convertView.findViewById(R.id.bbs_comment_item_text);
		text.setText(span, TextView.BufferType.SPANNABLE);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login name is the chat id; name and img become the chat's title and the peer
				// image passed to ChatActivity.
				ChatActivity.startChatActivity(mContext, comment.getLogin_name(),
						comment.getName(), comment.getImg());
			}
		});
		return convertView;
	}
}
