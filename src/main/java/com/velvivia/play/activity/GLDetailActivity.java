/*
 * Shows one strategy entry chosen by the "id" extra: its author's profile, its HTML content, and
 * its read and like counts. It also lets the user like it, add it to or remove it from favorites,
 * order from the author, chat, open the author's profile, or rate the author. onCreate reads the
 * extra, binds the views and then runs a GET request. The reply goes to initInfo, which fills the
 * views and stores the author fields and the favorite status that onClick later reads. The like,
 * collect and cancel-collect requests each show a progress dialog before posting. Each request
 * closes the dialog on every path, and on success updates the count or the favorite icon and
 * status.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.zdw.OthersEvaluateActivity;
import com.velvivia.play.activity.zdw.SeparateCustomActivity;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SRelativeLayout;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GLDetailActivity extends BaseActivity {
    private static final String TAG = "GLDetailActivity";
    /**
     * Sent as "strategyId" in each of the four requests; it stays "" if the intent has no "id"
     * extra.
     */
    private String id = "";
    /**
     * userLoginName, userName, userImg and glUserId are filled only by initInfo. Until the detail
     * reply arrives, the chat, order, profile and evaluate clicks receive empty strings.
     */
    private String userLoginName = "";
    private String userName = "";
    private String userImg = "";
    private String glUserId = "";
    /**
     * A tap on the favorite icon calls collect() when this is 1 and cancelCollect() for any other
     * value. The value comes from list.status and is then flipped to 2 or 1 by the two success
     * handlers.
     */
    private int status = 1;
    private WebView webView;
    private ImageView ivCollect, ivSex;
    private LinearLayout llGlLayout;
    private RatingBar ratingBar;
    private SelectableRoundedImageView ivHeard;
    private TextView tvName, tvAge, tvGood, tvRead, tvAuth;
    private SRelativeLayout sr;
    private ScrollView scView;


    public static void startGLDetailActivity(Context context, String id) {
        Intent intent = new Intent(context, GLDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_detail);
        readIntentExtras();
        initView();
        // Must run after initView, because the reply handler writes into the views that initView
        // binds.
        getData();
    }

    @Override
    protected void onResume() {
        // The scroll is posted to the main thread's queue, so it runs after messages already
        // waiting, such as layout passes. This puts the page back at the top on every resume.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                scView.scrollTo(0, 0);
            }
        });
        super.onResume();
    }

    /**
     * Sends the logged-in user id, the strategy id and type "1". With "err" 1 the result's "list"
     * (the content) and "userinfo" (the author) go to initInfo. Any other code shows the server's
     * errMsg.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("strategyId", id);
        params.put("type", "1");
        HttpUtil.getInstance().requestGetJson("index/home_info", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                try {
                    switch (result.getInt("err")) {
                        case 1:
                            JSONObject list = result.getJSONObject("result").getJSONObject("list");
                            JSONObject userInfo = result.getJSONObject("result").getJSONObject("userinfo");
                            initInfo(list, userInfo);
                            break;

                        default:
                            ToastUtil.showToast(result.getString("errMsg"));
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false, TAG);
    }

    /**
     * Expects initView to have bound the views, and throws JSONException on the first missing key.
     * It fills the profile views first, then the content, then the author fields and status that
     * the click handlers use.
     */
    protected void initInfo(JSONObject list, JSONObject userInfo) throws JSONException {
        tvName.setText(userInfo.getString("name"));
        tvAge.setText(userInfo.getString("age") + "岁");
        // A sex value of 1 shows the male icon; any other value shows the female icon.
        if (userInfo.getInt("sex") == 1) {
            ivSex.setBackgroundResource(R.drawable.common_iv_male);
        } else {
            ivSex.setBackgroundResource(R.drawable.common_iv_female);
        }
        ImageUtil.displayImage(userInfo.getString("img"), ivHeard, R.drawable.common_heard_default);
        userLoginName = userInfo.getString("login_name");
        // "pg" is read as an int, so a rating such as 4 shows four stars. With
        // setIsIndicator(true) the user can only see the rating, not change it.
        ratingBar.setRating(userInfo.getInt("pg"));
        ratingBar.setIsIndicator(true);
        Log.i("aaavv", "pg-->" + userInfo.getInt("pg") + ",name-->" + userInfo.getString("login_name") + "sex--->" + userInfo.getString("age") + "--->" + userInfo.getString("img"));
        // Only personType 2 changes the verified label and its icon; otherwise the layout's
        // default text is left as it is.
        if (userInfo.getInt("personType") == 2) {
            tvAuth.setText("已认证");
            tvAuth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_iv_sel, 0, 0, 0);
        }
        // Prefixes the fixed image host to every <img src=" occurrence, so src="a.jpg" becomes
        // src=" followed by the host and then a.jpg. A src that already holds a full URL would get
        // the prefix too.
        String str = list.getString("content").replace("<img src=\"", "<img src=\"" + "http://images.example/lv/");
        // The null base URL means the WebView resolves nothing relative, which is why the image
        // paths are made absolute in the step above.
        webView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
        tvRead.setText("阅读 " + list.getString("num"));
        tvGood.setText(list.getString("good"));
        glUserId = userInfo.getString("userId");
        userImg = userInfo.getString("img");
        userName = userInfo.getString("name");
        // Only status 2 changes the favorite icon. For status 1 the layout's default icon stays,
        // which matches collect() being the next action.
        status = list.getInt("status");
        if (status == 2)
            //已收藏
            ivCollect.setImageDrawable(getResources().getDrawable(R.drawable.gl_collect_sel));

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("id")) {
            id = intent.getStringExtra("id");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("攻略详情");
        sr = (SRelativeLayout) findViewById(R.id.gl_detail_sr);
        sr.setSquareWeight(720, 420);
        ivCollect = (ImageView) findViewById(R.id.gl_iv_collect);
        ivSex = (ImageView) findViewById(R.id.gl_iv_sex);
        ivHeard = (SelectableRoundedImageView) findViewById(R.id.gl_iv_image);
        ratingBar = (RatingBar) findViewById(R.id.gl_ratingBar);
        tvName = (TextView) findViewById(R.id.gl_tv_name);
        tvAge = (TextView) findViewById(R.id.gl_tv_age);
        tvAuth = (TextView) findViewById(R.id.gl_tv_auth);
        tvGood = (TextView) findViewById(R.id.gl_tv_good);
        tvRead = (TextView) findViewById(R.id.gl_tv_read);
        webView = (WebView) findViewById(R.id.gl_wv);
        scView = (ScrollView) findViewById(R.id.sv_view);
        //获取焦点,屏蔽webview 不由自主的走到底部的情况
        ivSex.requestFocus();
    }

    /**
     * Collect, order, like and chat open the login screen when loginId is empty. Opening the
     * profile and rating the author do not check the login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_iv_goBack:
                finish();
                break;
            case R.id.gl_iv_collect:
                if (TextUtils.isEmpty(MyApplication.loginId)) {
                    LoginIndexActivity.startLoginIndexActivity(GLDetailActivity.this);
                } else {
                    // status is not changed here; it only changes in the success handlers, after
                    // the server confirms.
                    if (status == 1) {
                        collect();
                    } else cancelCollect();
                }
                break;
            case R.id.gl_tv_order:
                if (TextUtils.isEmpty(MyApplication.loginId)) {
                    LoginIndexActivity.startLoginIndexActivity(GLDetailActivity.this);
                } else {
                    // Stops the user from ordering from themselves by comparing the logged-in id
                    // with the author id that initInfo stored.
                    if (MyApplication.loginId.equals(glUserId)) {
                        ToastUtil.showToast("不能对自己下单");
                    } else {
                        //转到下单页面
                        SeparateCustomActivity.startSeparateCustomActivity(this, glUserId);
                    }
                }
                break;
            case R.id.gl_tv_share:
                ToastUtil.showToast("gl_tv_share");
                break;
            case R.id.gl_tv_good:
                if (TextUtils.isEmpty(MyApplication.loginId)) {
                    LoginIndexActivity.startLoginIndexActivity(GLDetailActivity.this);
                } else {
                    good();
                }
                break;
            case R.id.gl_iv_image:
                //点击头像至个人信息页面
                IntroActivity.startIntroActivity(GLDetailActivity.this, glUserId, "2");
                break;
            case R.id.gl_iv_chat:
                if (TextUtils.isEmpty(MyApplication.loginId)) {
                    LoginIndexActivity.startLoginIndexActivity(GLDetailActivity.this);
                } else {
                    //开始会话
                    ChatActivity.startChatActivity(GLDetailActivity.this, userLoginName, userName, userImg);
                }
                break;
            case R.id.gl_ratingBars:
                //评价
                OthersEvaluateActivity.startOthersEvaluateActivity(GLDetailActivity.this, glUserId);
                break;
            default:
                break;
        }
    }

    /**
     * Posts type "1" to strategy/user_operate_strategy. With "err" 1 it shows the server message
     * and replaces the like count with the reply's result.list.good.
     */
    private void good() {
        ProgressDialogUtil.show(GLDetailActivity.this, false);
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("strategyId", id);
        params.put("type", "1");
        HttpUtil.getInstance().post("strategy/user_operate_strategy", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.close();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressDialogUtil.close();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                try {
                    // Every branch, including the JSONException catch, closes the progress dialog
                    // opened at the start of good().
                    switch (result.getInt("err")) {
                        case 1:
                            ToastUtil.showToast(result.getString("errMsg"));
                            tvGood.setText(result.getJSONObject("result").getJSONObject("list").getString("good"));
                            ProgressDialogUtil.close();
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

    /**
     * 收藏
     */
    private void collect() {
        // Posts to user/collection_add. The icon and status change only when the reply has "err"
        // 1; any other code just shows errMsg.
        ProgressDialogUtil.show(GLDetailActivity.this, false);
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("strategyId", id);
        HttpUtil.getInstance().post("user/collection_add", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.close();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressDialogUtil.close();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                try {
                    switch (result.getInt("err")) {
                        case 1:
                            ToastUtil.showToast(result.getString("errMsg"));
                            ivCollect.setImageDrawable(getResources().getDrawable(R.drawable.gl_collect_sel));
                            // Setting status to 2 sends the next tap on the favorite icon to
                            // cancelCollect().
                            status = 2;
                            ProgressDialogUtil.close();
                            break;
                        default:
                            ToastUtil.showToast(result.getString("errMsg"));
                            ProgressDialogUtil.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed success reply still closes the dialog but leaves the icon and
                    // status unchanged.
                    ProgressDialogUtil.close();
                }
                super.onSuccess(statusCode, headers, result);
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Posts to user/collection_delete. On "err" 1 it restores the normal icon and sets status
        // back to 1, reversing collect().
        ProgressDialogUtil.show(GLDetailActivity.this, false);
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("strategyId", id);
        HttpUtil.getInstance().post("user/collection_delete", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.close();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressDialogUtil.close();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                try {
                    switch (result.getInt("err")) {
                        case 1:
                            ToastUtil.showToast(result.getString("errMsg"));
                            ivCollect.setImageDrawable(getResources().getDrawable(R.drawable.gl_collect_nor));
                            // Setting status to 1 sends the next tap on the favorite icon to
                            // collect() again.
                            status = 1;
                            ProgressDialogUtil.close();
                            break;
                        default:
                            ToastUtil.showToast(result.getString("errMsg"));
                            ProgressDialogUtil.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Closing the dialog here keeps it from staying open when the reply lacks
                    // "err" or "errMsg".
                    ProgressDialogUtil.close();
                }
                super.onSuccess(statusCode, headers, result);
            }
        });
    }
}
