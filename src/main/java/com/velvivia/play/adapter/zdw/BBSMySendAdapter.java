/*
 * Shows the user's own posts as one flat list in which a post can be followed directly by its
 * comment rows. parents holds the posts, subMap holds the comments last loaded for each post,
 * datas is the flattened sequence the ListView reads, and expandedKeys records which posts are
 * open. Tapping a post's expand label either removes its comments from datas or fetches them from
 * bbs/person_comment_bbs_content, and addSub then splices the fetched comments in right after the
 * post. Tapping delete asks for confirmation, removes the post and its comments locally, then
 * posts bbs/delete_bbs_content. The public clear and addParent do not call notifyDataSetChanged,
 * so their callers must.
 */
package com.velvivia.play.adapter.zdw;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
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
import com.velvivia.play.view.MyLV;
import com.velvivia.play.vo.BBSMyListItem;
import com.velvivia.play.vo.Comment;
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

/**
 * 此类描述的是：我的发布频道BaseAdapter
 */
public class BBSMySendAdapter extends BaseAdapter {

    private Context context;

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater layoutInflater;
    /**
     * Prefix for expand-state keys. Post id 3 gives "KEY3", so the state belongs to the post
     * wherever it sits in the list.
     */
    final String KEY = "KEY";

    /**
     * Posts in the order addParent received them; no duplicate check is made, so adding the same
     * post twice gives it two rows.
     */
    private ArrayList<BBSMyListItem> parents = new ArrayList<BBSMyListItem>();
    /**
     * Maps each post object to the comments most recently spliced in for it. Collapsing a post
     * removes those comments from datas but leaves this entry in place.
     */
    private HashMap<BBSMyListItem, ArrayList<Comment>> subMap = new HashMap<BBSMyListItem, ArrayList<Comment>>();
    /**
     * Posts and comments interleaved in display order, for example post A, its comments, then post
     * B. Every adapter position indexes into this list. Because it is a LinkedList, each
     * get(position) walks the nodes.
     */
    private LinkedList<Object> datas = new LinkedList<Object>();
    /**
     * Holds "KEY" plus bbsId for each expanded post. Lookups are linear, which is acceptable while
     * only a few posts are open at once.
     */
    private ArrayList<String> expandedKeys = new ArrayList<String>();

    public BBSMySendAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Empties all four collections together so that no stale expand state or comment list outlives
     * its post.
     */
    public void clear() {
        expandedKeys.clear();
        parents.clear();
        subMap.clear();
        datas.clear();
    }

    /**
     * 删除项
     */
    protected void deleteMsg(BBSMyListItem item, int position) {
        // A null item does nothing. Otherwise the post's key, its row and its comment rows are
        // removed, with subMap supplying which comments to drop from datas.
        if (item != null) {
            expandedKeys.remove(KEY + item.getBbsId());
            parents.remove(item);
            datas.remove(item);
            ArrayList<Comment> list = subMap.remove(item);
            if (list != null) {
                datas.removeAll(list);
            }
        }
    }

    /**
     * 添加
     *
     * @param parentList
     */
    public void addParent(List<BBSMyListItem> parentList) {
        // A null list is ignored. Each post is appended to both parents and datas, so new posts
        // land after any comment rows already shown.
        if (parentList != null) {
            for (BBSMyListItem itemParent : parentList) {
                parents.add(itemParent);
                datas.add(itemParent);
            }
        }
    }

    /**
     * 添加
     */
    public void addSub(BBSMyListItem parent, List<Comment> itemSub) {
        if (parent == null || itemSub == null) {
            return;
        }
        ArrayList<Comment> subs = subMap.get(parent);
        // Removing the old comments first means a second fetch replaces the post's comment rows
        // instead of duplicating them.
        if (subs != null) {
            datas.removeAll(subs);
        }

        // Comments are copied into a list owned by the adapter, so later changes to the caller's
        // list do not alter subMap.
        ArrayList<Comment> newSubs = new ArrayList<Comment>();
        for (Comment itemsub : itemSub) {
            newSubs.add(itemsub);
        }
        subMap.put(parent, newSubs);
        int index = getMsgIndex(parent);
        // Example: a post at index 3 gets its comments inserted at 4, 5 and onward, directly below
        // it. getMsgIndex returns datas.size() when the post is not in datas.
        datas.addAll(index + 1, newSubs);
    }

    /**
     * 返回该项元素的索引，找不到时返回列表长度
     *
     * @param parent
     */
    public int getMsgIndex(BBSMyListItem parent) {
        // Starts at datas.size() as the not-found result, so an empty list yields 0. The match
        // uses == identity, not equals, so only the exact post object is found.
        int index = datas.size();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) == parent) {
                index = i;
                break;
            }
        }
        return index;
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
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Posts are type 0 and comments type 1. With two types the ListView keeps separate recycle
        // pools and hands back only a convertView of the same type, which is why the tag cast in
        // getView matches the row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return item instanceof BBSMyListItem ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        boolean isParentView = item instanceof BBSMyListItem;
        Object viewholder = null;
        if (convertView == null) {
            // Inflating with a null parent means the root's XML layout params are not resolved
            // against the list.
            convertView = layoutInflater.inflate(isParentView ? R.layout.bbs_mysend_list_item
                    : R.layout.mysend_bbs_comment_list_item, null);
            if (isParentView) {
                viewholder = new ViewHolderMsg(convertView);
            } else {
                viewholder = new ViewHolderComment(convertView);
            }
            convertView.setTag(viewholder);

        } else {
            viewholder = convertView.getTag();
        }

        if (isParentView) {
            ViewHolderMsg viewHolderMsg = (ViewHolderMsg) viewholder;
            displayMsg(viewHolderMsg, position);
        } else {
            ViewHolderComment viewHolderComment = (ViewHolderComment) viewholder;
            displayComment(viewHolderComment, position);
        }

        return convertView;
    }

    /**
     * 私有内部类
     */
    private class ViewHolderMsg {
        TextView tvDay;
        TextView tvMonth;
        TextView tvTitle;
        TextView tvCount;
        TextView tvComment;
        TextView tvDelete;
        MyGridView gv;
        MyLV lv;

        public ViewHolderMsg(View view) {
            this.tvDay = (TextView) view.findViewById(R.id.mysend_list_item_day);
            this.tvMonth = (TextView) view.findViewById(R.id.mysend_list_item_month);
            this.tvTitle = (TextView) view.findViewById(R.id.comment_item_tv_title);
            this.tvCount = (TextView) view.findViewById(R.id.comment_item_tv_count);
            this.tvComment = (TextView) view.findViewById(R.id.comment_item_tv_comments);
            this.tvDelete = (TextView) view.findViewById(R.id.comment_item_tv_delete);
            this.gv = (MyGridView) view.findViewById(R.id.comment_item_gv_images);
            this.lv = (MyLV) view.findViewById(R.id.comment_item_lv_comments);
        }
    }

    private class ViewHolderComment {
        TextView text;

        public ViewHolderComment(View view) {
            this.text = (TextView) view.findViewById(R.id.bbs_comment_item_text);
        }
    }

    /**
     * 显示发布内容项
     *
     * @param viewHolder
     * @param position
     */
    private void displayMsg(ViewHolderMsg viewHolder, final int position) {
        // Every field is rebound on each call, because the holder may still show an earlier post
        // from a recycled view.
        final BBSMyListItem bbs = (BBSMyListItem) getItem(position);

        viewHolder.tvDay.setText(bbs.getDay());
        viewHolder.tvDay.setTextColor(Color.BLACK);
        viewHolder.tvMonth.setText(bbs.getMonth());
        viewHolder.tvMonth.setTextColor(Color.BLACK);
        Spannable span = SmileUtils.getSmiledText(context, bbs.getContent());
        viewHolder.tvTitle.setText(span, TextView.BufferType.SPANNABLE);
        viewHolder.tvCount.setText("评论" + bbs.getCommentNum());
        // A new grid adapter is built for every bind over the post's image list.
        BBSGridAdapter adapter = new BBSGridAdapter(context, bbs.getImages());
        viewHolder.gv.setAdapter(adapter);
        viewHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Any tapped image opens the viewer with a copy of the post's full image list; the
                // tapped index is not passed on.
                BBSVPActivity.startBBSVPActivity(context, new ArrayList<String>(bbs.getImages()));
            }
        });
        // The label is taken from expandedKeys on every bind, because a recycled view still shows
        // the last row's label.
        viewHolder.tvComment.setText(expandedKeys.contains(KEY + bbs.getBbsId()) ? "—收缩" : "+展开");

        // One listener serves both labels and tells them apart by view id in onClick. It captures
        // this bind's post, position and holder.
        MsgViewActionListener msgViewActionListener = new MsgViewActionListener(bbs, position, viewHolder);
        viewHolder.tvComment.setOnClickListener(msgViewActionListener);
        viewHolder.tvDelete.setOnClickListener(msgViewActionListener);
    }

    private void displayComment(ViewHolderComment viewHolder, int position) {
        final Comment comment = (Comment) getItem(position);
        // Example: name "Ann" and content "hi" give "Ann：hi". The span runs from 0 to
        // name.length()+1, which is 4, so it covers the name and the full-width colon. Because the
        // span length comes from the trimmed name, the trim keeps it aligned with the built text.
        String name = comment.getName().trim();
        String content = comment.getContent().trim();
        Spannable span = SmileUtils.getSmiledText(context, name + "：" + content);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#5e7199")), 0, name.length() + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        viewHolder.text.setText(span, TextView.BufferType.SPANNABLE);
        viewHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a comment opens a chat with its author, using the author's login name,
                // display name and image.
                ChatActivity.startChatActivity(context, comment.getLogin_name(), comment.getName(), comment.getImg());
            }
        });
    }

    /**
     * 内部内设置监听事件
     */
    private class MsgViewActionListener implements View.OnClickListener {

        BBSMyListItem item;
        int position;
        ViewHolderMsg viewHolder;

        public MsgViewActionListener(BBSMyListItem item, int position, ViewHolderMsg viewHolder) {
            this.item = item;
            this.position = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_item_tv_comments:
                    onExpandOrCloseItem();
                    break;
                case R.id.comment_item_tv_delete:
                    onDelete();
                    break;
            }

        }

        /**
         * 展开或收缩子项
         */
        private void onExpandOrCloseItem() {
            // The key is built the same way displayMsg builds it, so the label and the expand
            // state refer to the same post.
            String key = KEY + item.getBbsId();
            boolean isExpand = expandedKeys.contains(key);
            // Collapsing needs no request. The comments leave datas but stay in subMap.
            if (isExpand) {
                viewHolder.tvComment.setText("+展开");
                ArrayList<Comment> subs = subMap.get(item);
                if (subs != null) {
                    datas.removeAll(subs);
                }
                expandedKeys.remove(key);

            } else {
                // The label changes and the key is added before any response arrives. The comment
                // rows appear only once getComment's response succeeds, so on failure the post
                // reads as expanded with no comments under it.
                viewHolder.tvComment.setText("—收缩");
                // 查询评论
                getComment(item.getBbsId());
                expandedKeys.add(key);
            }
            notifyDataSetChanged();
        }

        private void onDelete() {
            final AlertDialog alertDialog = AlertDialog.newInstance("确定删除么？", "删除", "取消");
            alertDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed and the list refreshed before the server request is sent.
                    // A failed request only shows a toast and does not restore the row.
                    deleteMsg(item, position);
                    notifyDataSetChanged();
                    delete(item.getBbsId());
                    alertDialog.dismiss();
                }
            });
            // The context must be a FragmentActivity, because the dialog needs its support
            // FragmentManager; any other context throws ClassCastException here.
            alertDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "delete");
        }

        /**
         * 删除该项
         */
        protected void delete(String bbsID) {
            RequestParams params = new RequestParams();
            params.put("userId", MyApplication.loginId);
            params.put("bbsId", bbsID);
            HttpUtil.getInstance().post("bbs/delete_bbs_content", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("操作异常");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    try {
                        // err 500 opens FZZDialog. Every other code, 1 included, toasts the
                        // server's errMsg, and only the default branch also closes the progress
                        // dialog.
                        switch (result.getInt("err")) {
                            case 1:
                                ToastUtil.showToast(result.getString("errMsg"));
                                break;
                            case 500:
                                FZZDialog.newInstance(context).show();
                                break;
                            default:
                                ToastUtil.showToast(result.getString("errMsg"));
                                ProgressDialogUtil.close();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ProgressDialogUtil.close();
                    }
                    super.onSuccess(statusCode, headers, result);
                }
            });
        }

        // 获得评论
        private void getComment(String bbsID) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", MyApplication.loginId);
            params.put("bbsId", bbsID);
            HttpUtil.getInstance().requestGetJson("bbs/person_comment_bbs_content", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            try {
                                // On err 1, result.list is a JSON string that Gson parses into
                                // comments; they are then spliced under this post and the list
                                // refreshed. Any exception in this block is caught and ignored,
                                // which leaves the post expanded with no comment rows.
                                switch (json.getInt("err")) {
                                    case 1:
                                        List<Comment> list = new Gson().fromJson(json.getJSONObject("result").
                                                getString("list"), new TypeToken<List<Comment>>() {
                                        }.getType());
                                        addSub(item, list);
                                        notifyDataSetChanged();
                                        break;
                                    case 500:
                                        FZZDialog.newInstance(context).show();
                                        break;
                                    default:
                                        ToastUtil.showToast(json.getString("errMsg"));
                                        break;
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network-level failures only show a toast; expandedKeys still
                            // contains the post, so its label stays on "—收缩".
                            ToastUtil.showToast("请求失败");
                        }
                    }, false, "comment");
        }
    }

}
