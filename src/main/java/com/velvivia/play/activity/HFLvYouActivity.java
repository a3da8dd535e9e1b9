/*
 * Screen that, depending on the integer type in its launch Intent, either lets the user write an
 * HTML reply with a deposit price and submit or edit it, or shows a fetched detail page in a
 * WebView with actions to pay the deposit, confirm the order finished, or open a chat. onCreate
 * reads the extras, binds the views, then picks one of seven layouts and starts the matching
 * loader. The GET loaders fill the shared fields content, money, phone, userChat and relOrderId,
 * which the button handlers later send in POST requests. Image sources in the HTML are made
 * absolute before display and made relative again before an edit is uploaded. UPDATE_PRICE events
 * arrive through EventBus, so the activity registers in onCreate and unregisters in onDestroy.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.PJStarsDialog;
import com.velvivia.play.dialog.UpdatePriceDialog;
import com.velvivia.play.util.ActivityUtil;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.DialogWidget;
import com.velvivia.play.view.PayPasswordView;
import com.velvivia.play.view.RichEditorView;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HFLvYouActivity extends BaseActivity {

    private static final String TAG = "HFLvYouActivity";
    private RichEditorView etInput;
    /**
     * Shared state written by the loaders and read by the POST handlers. money starts as "0.00",
     * so commit sends that value unless a load or an UPDATE_PRICE event has replaced it.
     * relOrderId is set only by getData4Message and sent only by confirm. img and name stay null
     * unless the Intent carried both extras.
     */
    private String orderId = "", money = "0.00", content = "", userChat = "",
            phone = "", img, name, relOrderId = "";
    private WebView webView;
    private TextView tvPrice, btn;
    /**
     * Defaults to 1 when the Intent lacks orderId or type, which selects the writable reply layout
     * in onCreate.
     */
    private int type = 1;
    /**
     * Holds the payment dialog only while it is on screen; both pay callbacks dismiss it and reset
     * it to null.
     */
    private DialogWidget mDialogWidget;

    /**
     * Launcher that also passes img and name, which the chat button forwards to ChatActivity.
     */
    public static void startHFLvYouActivity(Context context, String orderId, int type, String img, String name) {
        Intent intent = new Intent(context, HFLvYouActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        intent.putExtra("img", img);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * Launcher without img and name; with it, those fields stay null and the chat screen is opened
     * with null name and image.
     */
    public static void startHFLvYouActivity(Context context, String orderId, int type) {
        Intent intent = new Intent(context, HFLvYouActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the registration lets onEventMainThread receive
        // UPDATE_PRICE events for the price label.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_hfly);
        // Must run before initView and the type switch, because the price click listener and every
        // branch below read type and orderId.
        getIntentParams();
        initView();
        // Type 1: a new reply, prefilled with the reply_mode.html asset as starting editor
        // content.
        if (type == 1) {
            String htmlStr = html2Str("reply_mode.html");
            etInput.setHtml(htmlStr);
        } else if (type == 2) {
            findViewById(R.id.huifu_chat).setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            findViewById(R.id.huifu_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.huifu_edit).setVisibility(View.GONE);
            getData();
        } else if (type == 3 || type == 4) {
            setTitle("旅游详情");
            webView.setVisibility(View.VISIBLE);
            findViewById(R.id.huifu_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.huifu_edit).setVisibility(View.GONE);
            getData();
        } else if (type == 5) {
            findViewById(R.id.huifu_chat).setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            btn.setText("确认支付");
            findViewById(R.id.huifu_edit).setVisibility(View.GONE);
            getData4Message();
        } else if (type == 6) {
            findViewById(R.id.huifu_chat).setVisibility(View.VISIBLE);
            findViewById(R.id.huifu_tv_phone).setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            btn.setText("确认完成");
            findViewById(R.id.huifu_edit).setVisibility(View.GONE);
            getData();
        } else if (type == 7) {
            btn.setText("修改报价");
            getData4HF();//获取回复后的页面
        }
    }

    /**
     * Loads the detail for payment mode, sending orderId as replyId, and fills content, money,
     * phone, relOrderId and userChat.
     */
    private void getData4Message() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("replyId", orderId);
        String url = "news/ticket_reply_detail";
        HttpUtil.getInstance().requestGetJson(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // err 1 means success; any other code only shows errMsg. On a JSONException,
                    // fields assigned before the missing key keep their new values: if "phone" is
                    // absent, content and money are already set while phone, relOrderId and
                    // userChat keep their old values.
                    switch (response.getInt("err")) {
                        case 1:
                            JSONObject json = response.getJSONObject("result").getJSONObject("list");
                            content = json.getString("content");
                            initWV(content);
                            tvPrice.setText("定金：" + PriceUtil.formatPrice(json.getString("money")));
                            money = json.getString("money");
                            phone = json.getString("phone");
                            relOrderId = json.getString("orderId");
                            userChat = json.getString("login_name");
                            relOrderId = json.getString("orderId");
                            break;
                        default:
                            ToastUtil.showToast(response.getString("errMsg"));
                            break;
                    }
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
     * orderId and type are read only as a pair, and img and name only as a pair; with a lone extra
     * the field defaults stay ("" and 1, or null).
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("orderId") && intent.hasExtra("type")) {
            orderId = intent.getStringExtra("orderId");
            type = intent.getIntExtra("type", 1);
        }
        if (intent != null && intent.hasExtra("img") && intent.hasExtra("name")) {
            img = intent.getStringExtra("img");
            name = intent.getStringExtra("name");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("回复");
        // The right action bar button is hidden in every mode.
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        etInput = (RichEditorView) findViewById(R.id.huifu_edit);
        tvPrice = (TextView) findViewById(R.id.huifu_tv_price);
        btn = (TextView) findViewById(R.id.huifu_btn);
        webView = (WebView) findViewById(R.id.huifu_webview);
        // The price label opens UpdatePriceDialog only in types 1 and 7, the two modes whose money
        // is uploaded by commit or update.
        tvPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1 || type == 7) {
                    Log.i("aavvv", "initview----tvpice");
                    new UpdatePriceDialog(HFLvYouActivity.this).show();
                }
            }
        });
    }

    private View getDecorViewDialog() {
        // Builds the password entry view from the deposit to pay (money) and MyApplication.money.
        // The callbacks run only after onClick has assigned mDialogWidget, so dismiss finds it
        // set; resetting it to null lets the next click build a fresh dialog.
        return PayPasswordView.getInstance(money, MyApplication.money, this,
                new PayPasswordView.OnPayListener() {

                    @Override
                    public void onSurePay(String password) {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        confirm(password);
                    }

                    @Override
                    public void onCancelPay() {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
                    }
                }).getView();
    }

    /**
     * Pays the deposit: rpId is the id this screen was opened with, orderId is relOrderId from
     * getData4Message (still "" if that load did not succeed), and money is the loaded deposit.
     */
    private void confirm(String password) {
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("rpId", orderId);
        params.put("orderId", relOrderId);
        params.put("status", "1");
        params.put("payPass", password);
        params.put("money", money);
        HttpUtil.getInstance().post("pay/pay_balance_order", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        ProgressDialogUtil.close();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ProgressDialogUtil.close();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                        try {
                            // On err 1 the order list is told to refresh, OrderSendActivity opens
                            // with 2 and this screen closes; 500 shows FZZDialog; other codes
                            // toast errMsg.
                            switch (result.getInt("err")) {
                                case 1:
                                    ToastUtil.showToast(result.getString("errMsg"));
                                    EventBus.getDefault().post(EventType.REFRESH_ORDER);
                                    ProgressDialogUtil.close();
                                    OrderSendActivity.startOrderActivity(HFLvYouActivity.this, 2);
                                    finish();
                                    break;
                                case 500:
                                    FZZDialog.newInstance(HFLvYouActivity.this).show();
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
                        // The superclass callback runs after handling in every branch, including
                        // after a JSONException.
                        super.onSuccess(statusCode, headers, result);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.huifu_tv_phone:
                ActivityUtil.phone(this, phone);
                break;
            case R.id.huifu_btn:
                // Button action depends on mode: type 5 opens the payment dialog, type 6 finishes
                // the order, and every other mode uploads the editor content.
                if (type == 5) {//去支付
                    mDialogWidget = new DialogWidget(HFLvYouActivity.this, getDecorViewDialog());
                    mDialogWidget.show();
                } else if (type == 6) {//确认完成
                    orderFinish();
                } else {
                    // content is refreshed from the editor before uploading; for type 7, update
                    // re-reads the editor and also strips the media base path.
                    content = etInput.getHtml().toString().trim();
                    if (type == 7) {
                        update();
                    } else {
                        commit();
                    }
                }
                break;
            case R.id.huifu_chat:
                // The chat needs a logged-in user; without a loginId the login screen opens
                // instead.
                if (TextUtils.isEmpty(MyApplication.loginId)) {
                    // 跳转到登录界面
                    LoginIndexActivity.startLoginIndexActivity(this);
                } else {
                    //跳转到聊天界面
                    ChatActivity.startChatActivity(this, userChat, name, img);
                }
                break;
        }
    }

    /**
     * Marks the order finished with the current user and orderId, then asks for a rating.
     */
    private void orderFinish() {
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);
        String url = "pay/pay_order_finish";
        HttpUtil.getInstance().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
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
                            Log.i("aaavv", "orderFinish");
                            ToastUtil.showToast(result.getString("errMsg"));
                            EventBus.getDefault().post(EventType.REFRESH_ORDER);
                            // The rating dialog takes orderId and the userId inside the response's
                            // "result" object. finish is deferred to the dialog's dismiss so the
                            // activity stays alive as the dialog's host while it shows.
                            PJStarsDialog stars = new PJStarsDialog(HFLvYouActivity.this, orderId, result.getJSONObject("result").getString("userId"));
                            // 评价框关闭后再关闭页面
                            stars.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            stars.show();
                            ProgressDialogUtil.close();
                            break;
                        case 500:
                            FZZDialog.newInstance(HFLvYouActivity.this).show();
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
     * Submits a new reply with the editor HTML and money; the type parameter is sent as the
     * integer 1. On success it posts HF_ORDER and closes the screen.
     */
    private void commit() {
        ProgressDialogUtil.show(this, false);
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);
        params.put("content", content);
        params.put("money", money);
        params.put("type", 1);
        HttpUtil.getInstance().post("replay/replay_add_order", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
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
                                    Log.i("aaavv", "commit");
                                    ToastUtil.showToast(result.getString("errMsg"));
                                    EventBus.getDefault().post(EventType.HF_ORDER);
                                    ProgressDialogUtil.close();
                                    finish();
                                    break;
                                case 500:
                                    FZZDialog.newInstance(HFLvYouActivity.this).show();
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

    @Override
    protected void onDestroy() {
        // Unregistering here keeps EventBus from holding and calling a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus 的回调函数主线
     *
     * @param eventType
     */
    public void onEventMainThread(EventType eventType) {
        // Only UPDATE_PRICE is handled; every other event type is ignored.
        switch (eventType) {
            case UPDATE_PRICE:
                tvPrice.setText("定金：" + PriceUtil.formatPrice(eventType.getObject().toString()));
                // money is read back from the label text starting at index 4, so the value
                // uploaded later matches what the label shows.
                money = tvPrice.getText().toString().substring(4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to the editor view.
        etInput.onActivityResult(requestCode, resultCode, data);// 接收到返回的值
    }

    /**
     * Loads the detail for types 2, 3, 4 and 6 and fills content, money, phone and userChat, which
     * the phone and chat buttons use.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);
        // Example: type 6 or 4 sends "1"; type 2 or 3 sends "2".
        if (type == 4 || type == 6) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }
        String url = "news/pay_tour_detail";
        HttpUtil.getInstance().requestGetJson(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    switch (response.getInt("err")) {
                        case 1:
                            Log.i("aaavv", "getData");
                            JSONObject json = response.getJSONObject("result").getJSONObject("list");
                            content = json.getString("content");
                            initWV(content);
                            tvPrice.setText("定金：" + PriceUtil.formatPrice(json.getString("money")));
                            money = json.getString("money");
                            phone = json.getString("phone");
                            userChat = json.getString("login_name");
                            break;
                        case 500:
                            FZZDialog.newInstance(HFLvYouActivity.this).show();
                            break;
                        default:
                            ToastUtil.showToast(response.getString("errMsg"));
                            break;
                    }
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
     * Loads the existing reply for editing; only content and money are taken, and initWV in type 7
     * puts the content into the editor rather than the WebView.
     */
    private void getData4HF() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);
        String url = "news/new_tour_detail_yes";
        HttpUtil.getInstance().requestGetJson(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    switch (response.getInt("err")) {
                        case 1:
                            JSONObject list = response.getJSONObject("result").getJSONObject("list");
                            content = list.getString("content");
                            initWV(content);
                            tvPrice.setText("定金：" + PriceUtil.formatPrice(list.getString("money")));
                            money = list.getString("money");
                            break;
                        case 500:
                            FZZDialog.newInstance(HFLvYouActivity.this).show();
                            break;
                        default:
                            ToastUtil.showToast(response.getString("errMsg"));
                            break;
                    }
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
     * Shows reply HTML either in the editor (type 7) or in the WebView wrapped in the show.html
     * template. Both paths make relative image paths absolute.
     */
    protected void initWV(String webData) {
        if (type == 7) { //图片地址统一补全为完整路径后再交给编辑器显示
             // Stripping the base path first keeps the prefix from doubling: a relative image
             // source gets the prefix once, and a source that already had it loses it and then
             // gets it back, so it also ends up with exactly one prefix.
             String s = webData.replace("http://media.server.example/lv/", "")
                    .replace("<img src=\"", "<img src=\"http://media.server.example/lv/");
            etInput.setHtml(s);
        } else {
            // The template's content placeholder is replaced with the HTML, then every image
            // source in the result is prefixed with the media base path.
            String htmlStr = html2Str("show.html")
                    .replace("<!--content-->", webData)
                    .replace("<img src=\"", "<img src=\"http://media.server.example/lv/");
            // The page is loaded with a null base URL, so only absolute resource paths resolve.
            webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
        }
    }

    private void update() {
        // The base path is removed so the server stores relative image sources, which initWV
        // prefixes again the next time the reply is loaded.
        content = etInput.getHtml().toString().trim().replace("http://media.server.example/lv/", "");
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);
        params.put("content", content);
        params.put("money", money);
        params.put("type", "1");
        HttpUtil.getInstance().post("replay/replay_edit_order", params, new JsonHttpResponseHandler() {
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
                            Log.i("aaavv", "update");
                            ToastUtil.showToast(result.getString("errMsg"));
                            ProgressDialogUtil.close();
                            finish();
                            break;
                        case 500:
                            FZZDialog.newInstance(HFLvYouActivity.this).show();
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
     * Html转换String
     */
    private String html2Str(String path) {
        // Reads a whole asset as UTF-8 and trims it. An IOException is rethrown unchecked, so a
        // missing asset ends the calling onCreate or initWV with a crash instead of showing an
        // empty page.
        String result = "";
        try {
            InputStream inputStream = this.getAssets().open(path);
            // 获取文件的字节数
            int len = inputStream.available();
            // 创建byte数组
            byte[] buffer = new byte[len];
            // 将文件中的数据读入数组
            inputStream.read(buffer);
            inputStream.close();
            result += new String(buffer, "UTF-8").trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
