/*
 * Shows a list of Home items with image, title and good text, and in mType 1 lets the user delete
 * an entry. A delete tap opens DeleteGlDilog. On confirm the adapter posts the deletion to the
 * server, removes the item from the local list at once and refreshes, without waiting for the
 * reply. The server reply only decides which toast appears. The ViewHolder is held in a field
 * shared across getView calls rather than in a local.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.zdw.DeleteGlDilog;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SRelativeLayout;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.Home;
import com.velvivia.play.vo.zdw.ServerResultBean;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

    private List<Home> list;
    private Context context;
    /**
     * Stays 0 with the two-argument constructor; only 1 makes the delete icon visible.
     */
    private int mType;
    /**
     * Overwritten on each getView call and read only within that call.
     */
    private ViewHolder holder;

    public HomeAdapter(Context context, List<Home> list) {
        this.list = list;
        this.context = context;
    }

    public HomeAdapter(Context context, List<Home> list, int mType) {
        this.list = list;
        this.context = context;
        this.mType = mType;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's XML layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.home_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.home_item_name);
            holder.good = (TextView) convertView.findViewById(R.id.home_item_good);
            holder.sr = (SRelativeLayout) convertView.findViewById(R.id.home_list_sr);
            holder.iv_gl_delete = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_gl_delete);
            // Visibility is set only when a row is first inflated; reused rows keep it, which
            // holds because mType is fixed for the adapter's lifetime.
            if (mType == 1) {
                holder.iv_gl_delete.setVisibility(View.VISIBLE);
            }
            // Gives the container the 720 by 420 weight pair that SRelativeLayout uses for its
            // proportions.
            holder.sr.setSquareWeight(720, 420);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Home home = list.get(position);
        ImageUtil.displayImage(home.getImg(), holder.image, 0);
        holder.name.setText(home.getTitle());
        holder.good.setText(home.getGood());
        // The listener is attached whenever the icon exists in the layout, whatever mType is; only
        // the icon's visibility decides whether it can be tapped.
        if (holder.iv_gl_delete != null) {
            holder.iv_gl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteGlDilog dialog = new DeleteGlDilog(context);
                    dialog.setOnDeleteGlListener(new DeleteGlDilog.DeleteGlListener() {
                        @Override
                        public void deleteGl() {
                            // deleteGls reads the strategyId at position, so it must run before
                            // list.remove shifts every later item down one place.
                            deleteGls(position);
                            list.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }

            });
        }
        return convertView;
    }

    /**
     * Posts userId, the stored login token and the item's strategyId. The request is asynchronous,
     * so the row has already been removed locally when the result arrives.
     */
    protected void deleteGls(int position) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", MyApplication.loginId);
        // A missing token is sent as an empty string.
        params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
        params.addBodyParameter("strategyId", list.get(position).getStrategyId());
        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/strategy/delete_strategy", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println(error);
                System.out.println(msg);
                ToastUtil.showToast("删除失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Gson gson = new Gson();
                ServerResultBean serverInfo = gson.fromJson(result,
                        ServerResultBean.class);
                // err is a numeric string; 1 shows the success toast, and any other value shows
                // the same failure toast as a network error.
                switch (Integer.parseInt(serverInfo.err)) {
                    case 1:
                        ToastUtil.showToast("删除成功");
                        break;
                    default:
                        ToastUtil.showToast("删除失败");
                        break;
                }
            }
        });

    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView good;
        SRelativeLayout sr;
        SelectableRoundedImageView iv_gl_delete;
    }

}
