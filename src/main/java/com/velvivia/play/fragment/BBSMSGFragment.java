/*
 * Lists the signed-in user's chat conversations, newest first, each given a display name and
 * avatar from the server. When the view is created, an empty stored login id opens the login
 * screen and finishes the host activity. Otherwise the layout is inflated, the fragment registers
 * on the EventBus, and the load runs. Conversations come from the chat SDK's local store and are
 * filtered and sorted. Their user names are then posted in one comma-joined request, whose reply
 * fills each conversation before the shared messageList and its adapter are refreshed.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.adapter.MessageListAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.easemob.MyEMConversation;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.HXUser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BBSMSGFragment extends BaseFragment {
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<Object> messageList = new ArrayList<>();
    ListView lvMessage;

    private MessageListAdapter mMessageListAdapter;
    private ImageView empty;
    private ImageView ivBack;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null when the user is not logged in, so no view is returned in that case.
        View v = null;
        if(TextUtils.isEmpty(SharedPreferencesUtil.get("login_id", ""))){
            LoginIndexActivity.startLoginIndexActivity(mActivity);
            mActivity.finish();
        }else{
            v = inflater.inflate(R.layout.fragment_bbs_msg, container, false);
            initView(v);
            if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
                EventBus.getDefault().register(this);
            }
            initView(v);
            getData();
        }
        return v;
    }

    @Override
    protected void initView(View v) {
        lvMessage = (ListView)v.findViewById(R.id.message_lv);
        empty = (ImageView) v.findViewById(R.id.order_iv_empty);
    }

    private void getData() {
        // The adapter wraps messageList, which stays empty until the server reply arrives and
        // fills it in place.
        mMessageListAdapter = new MessageListAdapter(mActivity, messageList);
        lvMessage.setAdapter(mMessageListAdapter);
        // The first load and every later refresh go through the same local-load, sort and request
        // steps.
        getConversationInfo(loadConversationsWithRecentChat());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        getConversationInfo(loadConversationsWithRecentChat());
    }


    /**
     * Only conversations holding at least one message are kept, newest last message first.
     */
    private List<MyEMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<MyEMConversation> list = new ArrayList<MyEMConversation>();
        for (EMConversation conversation : conversations.values()) {
            // Conversations without messages are dropped, so each kept one has a last message for
            // the sort to read.
            if (conversation.getAllMessages().size() != 0) {
                MyEMConversation myConversation = new MyEMConversation();
                myConversation.setConversation(conversation);
                list.add(myConversation);
            }
        }
        sortConversationByLastChatTime(list);
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<MyEMConversation> conversationList) {
        Collections.sort(conversationList, new Comparator<MyEMConversation>() {
            @Override
            public int compare(final MyEMConversation con1, final MyEMConversation con2) {

                EMMessage con2LastMessage = con2.getConversation().getLastMessage();
                EMMessage con1LastMessage = con1.getConversation().getLastMessage();
                // Returns 1 when con2 is newer, placing con2 first, so the list is descending by
                // time; e.g. last-message times 100 for con1 and 200 for con2 give 1, so the 200
                // conversation sorts ahead.
                if(con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()){
                    return 0;
                }
                else if(con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()){
                    return 1;
                }
                else{
                    return -1;
                }
            }

        });
    }

    private void getConversationInfo(final List<MyEMConversation> conversationList) {
        List<String> phoneList = new ArrayList<>();
        for(MyEMConversation myConversation : conversationList){
            // Each conversation's user name is sent as a login name, in the same order as the
            // sorted list.
            phoneList.add(myConversation.getConversation().getUserName());
        }
        String conversationNames = "";
        for(String str: phoneList){
            conversationNames += str + ",";
        }
        // Drops the trailing comma; e.g. names a and b build "a,b," and become "a,b". With no
        // conversations the string stays empty and is sent as is.
        if (conversationNames.contains(",")){
            conversationNames = conversationNames.substring(0,conversationNames.length()-1);
        }
        RequestParams params = new RequestParams();
        params.put("login_name",conversationNames);
        params.put("userId", MyApplication.loginId);
        HttpUtil.getInstance().post("user/user_info", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // err 1 means success with a result.list of users, 500 opens FZZDialog, and
                    // any other code changes nothing.
                    int err = response.getInt("err");
                    if(err==1){
                        Gson gson = new Gson();
                        List<HXUser> list = gson.fromJson(response.getJSONObject("result").getString("list"),new TypeToken<List<HXUser>>() {}.getType());
                        // Users are applied to conversations by index, not by name, so the reply
                        // must list users in the requested order with at most one per
                        // conversation.
                        for(int i=0;i<list.size();i++){
                            HXUser hxUser = list.get(i);
                            conversationList.get(i).setHeader(hxUser.getImg());
                            conversationList.get(i).setName(hxUser.getName());
                        }
                        messageList.clear();
                        messageList.addAll(conversationList);
                        // Only a non-empty result hides the placeholder image; an empty one leaves
                        // its visibility unchanged.
                        if (messageList.size() > 0) {
                            empty.setVisibility(View.GONE);
                        }
                        mMessageListAdapter.notifyDataSetChanged();
                    }else if(err==500){
                        FZZDialog.newInstance(mActivity).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network failures go only to the base handler, so the list keeps its previous
                // contents.
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each posted EventType; only REFRESH_NEW_MESSAGE
     * reloads the list, and other values are ignored.
     */
    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            case REFRESH_NEW_MESSAGE:
                refresh();
                break;

            default:
                break;
        }
    }
}
