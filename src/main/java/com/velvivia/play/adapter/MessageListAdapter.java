/*
 * Lists chat conversations, each a MyEMConversation wrapping an Easemob EMConversation, with
 * header image, name, last-message digest and time. A tap posts a refresh event on the default
 * EventBus and opens ChatActivity for that user. A long press asks for confirmation, then removes
 * the row and deletes the conversation from the chat manager. getMessageDigest turns the last
 * message into one line of text by message type, and SmileUtils turns emoji codes in it into
 * spans.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.velvivia.play.R;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.dialog.AlertDialog;
import com.velvivia.play.easemob.MyEMConversation;
import com.velvivia.play.easemob.SmileUtils;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class MessageListAdapter extends MyBaseAdapter {
	
	public MessageListAdapter(Context context, List<Object> list) {
		this.mContext=context;
		this.mList=list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.message_list_item, parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		display(convertView,viewHolder,position);
		return convertView;
	}

	private void display(View view, ViewHolder viewHolder, final int position) {
		// These final locals are captured by the click and long-click listeners set below.
		final MyEMConversation myEmConversation = (MyEMConversation)getItem(position);
		final EMConversation emConversation=myEmConversation.getConversation();
		final String username = emConversation.getUserName();
		// The conversation with this fixed user name gets a fixed display name and a local
		// drawable instead of a loaded header. setName changes the wrapper itself, so the tap
		// handler below opens the chat with that name.
		if(username.equals("10001")){
			myEmConversation.setName("在线客服");
			viewHolder.header.setBackgroundResource(R.drawable.common_kg);
		}else{
			ImageUtil.displayImage(myEmConversation.getHeader(), viewHolder.header, R.drawable.common_heard_default);
		}
		viewHolder.name.setText(myEmConversation.getName());
		
		// With no messages, the digest and time views are not touched.
		if (emConversation.getMsgCount() != 0) {
			// 更新界面
			EMMessage lastMessage = emConversation.getLastMessage();
			// BufferType SPANNABLE keeps the emoji spans produced by SmileUtils.
			viewHolder.message.setText(SmileUtils.getSmiledText(mContext, getMessageDigest(lastMessage, mContext)),
					TextView.BufferType.SPANNABLE);

			// Formats the last message's millisecond timestamp with the Easemob date helper.
			viewHolder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
			}
			
		}
		
		// Listeners go on the whole row view and are replaced on every bind, so a recycled row
		// always acts on the conversation it currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(EventType.REFRESH_NEW_MESSAGE);
				ChatActivity.startChatActivity(mContext, username, myEmConversation.getName(),myEmConversation.getHeader());
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                final AlertDialog alertDialog = AlertDialog.newInstance("确认删除改聊天？","删除","取消");
                // Requires mContext to be a FragmentActivity; any other Context makes this cast
                // throw ClassCastException.
                alertDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "AlertDialog");
                
                alertDialog.setConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the row through the base adapter, then deletes the conversation
						// by user name from the chat manager.
						removeItem(position);
						EMChatManager.getInstance().deleteConversation(username);
						alertDialog.dismiss();
					}
				});
                
                alertDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				// Returning true consumes the long press, so the ordinary click does not also
				// fire.
				return true;
			}
		});
		
	}
	
	/**
	 * Builds the one-line preview. Received location messages name the sender, images append the
	 * file name, and text messages show their body, prefixed when the is_voice_call attribute is
	 * true. Voice, video and file messages use fixed strings, and any other type prints an error
	 * and yields an empty string.
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				// Fills the format placeholder of the location_recv resource with the sender id.
				digest = String.format(digest, message.getFrom());
				break;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = getString(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case TXT: // 文本消息
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call) + txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}
		return digest;
	}
	
	/**
	 * Package-private helper that reads a string resource from the given context.
	 */
	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	static class ViewHolder {
		SelectableRoundedImageView header;
		TextView name;
		TextView message;
		TextView time;
		public ViewHolder(View view) {
			header=(SelectableRoundedImageView)view.findViewById(R.id.message_list_item_header);
			name=(TextView)view.findViewById(R.id.message_list_item_name);
			message=(TextView)view.findViewById(R.id.message_list_item_message);
			time=(TextView)view.findViewById(R.id.message_list_item_time);
		}
	}
	
}
