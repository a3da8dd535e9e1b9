/*
 * Hosts the app's bottom-tab home screen with five fragment tabs and restores a saved session at
 * startup. onCreate reads the optional launch key, then either fades out the splash image and
 * checks for updates or hides the splash at once. If a user id is stored, it posts the stored
 * credentials to the server. A successful reply caches the profile in preferences and in
 * MyApplication statics and, through LoginHandler, starts the chat SDK login. The activity also
 * dispatches button clicks by view id, and it turns results from the photo, crop and selection
 * screens into EventBus posts. The EventBus subscription and chat-message receiver registered in
 * onCreate are both released in onDestroy.
 */
package com.velvivia.play.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.zdw.CustomTourismActivity;
import com.velvivia.play.activity.zdw.CustomVISAOrderActivity;
import com.velvivia.play.activity.zdw.CustomizationActivity;
import com.velvivia.play.activity.zdw.HistoryOrderActivity;
import com.velvivia.play.activity.zdw.LookingForHerActivity;
import com.velvivia.play.activity.zdw.MySendBBSInfoActivity;
import com.velvivia.play.activity.zdw.SynopsisActivity;
import com.velvivia.play.dialog.SelectDialog;
import com.velvivia.play.fragment.BBSMSGFragment;
import com.velvivia.play.fragment.HomeFragment;
import com.velvivia.play.fragment.MemberFragment;
import com.velvivia.play.fragment.SRFragment;
import com.velvivia.play.fragment.zdw.BBSCircleOneFragments;
import com.velvivia.play.fragment.zdw.OrderNewsFragment;
import com.velvivia.play.util.FileUtil;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.MD5Util;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.PushUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.FragmentTabHost;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";
    /**
     * Parallel arrays indexed by tab position: initView uses MAIN_FRAGMENTS[i], TAB_TAG[i] and
     * TAB_LAYOUT[i] for tab i and loops to MAIN_FRAGMENTS.length, so the other two arrays need at
     * least as many entries (each has five). Index 0, HomeFragment, is the tab that GO_MAIN
     * selects.
     */
    private final Class<?>[] MAIN_FRAGMENTS = { HomeFragment.class, BBSCircleOneFragments.class, BBSMSGFragment.class, OrderNewsFragment.class, MemberFragment.class };
    private final String[] TAB_TAG = { "gl", "sr", "message", "member", "" };
    private final int[] TAB_LAYOUT = { R.layout.main_tab_gl_layout, R.layout.main_tab_dongtai_layout, R.layout.main_tab_order_layout, R.layout.main_tab_sr_layout, R.layout.main_tab_member_layout };
    /**
     * Full-screen splash image; startFirstLogin either fades it out or hides it at once.
     */
    private ImageView start;

    /**
     * What-codes for LoginHandler; network and chat callbacks send these so the follow-up work
     * runs on the main thread's looper.
     */
    private static final int LOGIN_SUCCESS = 11; //登录账户成功
    private static final int LOGIN_FAIL = 10; //登录账户失败
    private static final int LOGIN_HX_SUCCESS = 21; //登录环信成功
    private static final int LOGIN_HX_FAIL = 20;//登录环信失败
    /**
     * Must be created before initInfo runs, because login() and loginHX() send their results to it
     * from their callbacks; a null handler there would throw.
     */
    private LoginHandler mLoginHandler;

    /**
     * Created once and registered in initHX; onDestroy unregisters the same instance.
     */
    private NewMessageBroadcastReceiver msgReceiver;

    /**
     * Assigned in initView; onEventMainThread switches tabs through it.
     */
    public FragmentTabHost bottomMenu;

    /**
     * Starts without the "key" extra, so key stays empty and the splash fade and update check run.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, which setCurrentTab
     * needs because it changes views. GO_MAIN returns to tab 0; every other event type is ignored
     * here.
     */
    public void onEventMainThread(EventType event) {
        switch (event) {
        case GO_MAIN:
            bottomMenu.setCurrentTab(0);
            break;
        default:
            break;
        }
    }

    /**
     * Empty means a normal launch; any non-empty value from the intent skips the splash and the
     * update check.
     */
    private String key = "";
    public static void startMainActivity(Context context,String key) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    /**
     * Must run before startFirstLogin, which decides on the splash from key; a missing extra
     * leaves key as "".
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("key")) {
            key = intent.getStringExtra("key");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: key must be read before the splash decision, mLoginHandler must exist
        // before initInfo can start a login, and initShareData sets mController, which onClick and
        // onActivityResult dereference.
        getIntentParams();
        startFirstLogin();
        EventBus.getDefault().register(this);
        mLoginHandler = new LoginHandler(this);
        initHX(); //初始化环信
        MyApplication.getInstances().addActivity(this);
        initView();
        initInfo();
        initShareData();
    }

    /**
     * Auto-login happens only when a user id was saved. Both failure branches in LoginHandler, and
     * logout, clear login_id, so the next start does not retry.
     */
    private void initInfo() {
        if(!TextUtils.isEmpty(SharedPreferencesUtil.get("login_id", ""))) {
            login();
        }
    }

    private void startFirstLogin() {
        start = (ImageView) findViewById(R.id.home_iv_starts);
        if(TextUtils.isEmpty(this.key)){	//带 key 启动时不显示启动图
            // Fades from fully opaque (1) to transparent (0) over 700 ms; on end the view is set
            // GONE so it leaves the layout instead of lingering invisibly over the tabs.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(700);  //设置动画持续时间
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    start.setVisibility(View.GONE);  /* 动画结束后将视图隐藏 */
                }
            });

            start.startAnimation(alphaAnimation); // 开始动画 .
            // The update check runs only on the splash path, so launches that carry a key never
            // prompt for updates.
            checkVersion();
        }else{
            start.setVisibility(View.GONE);  /* 直接隐藏启动图 */
        }
    }

    /**
     * Logs into the chat SDK with credentials derived from the stored login, then reports through
     * mLoginHandler. It is started only by the LOGIN_SUCCESS message.
     */
    private void loginHX() {
        // Uses the stored login name with every "@" removed as the chat id: "a@b" becomes "ab",
        // and the default "@" becomes "".
        final String hxid = SharedPreferencesUtil.get("login_name", "@").trim().replace("@", "");
        // Sends the MD5 hash of the stored password, not the plain text.
        String psd = MD5Util.getMD5String(SharedPreferencesUtil.get("login_psd", "").trim());
        EMChatManager.getInstance().login(hxid, psd, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Reports success, then enables the SDK's auto login.
                mLoginHandler.sendEmptyMessage(LOGIN_HX_SUCCESS);
                EMChat.getInstance().setAutoLogin(true);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                // Passes the SDK's error text as the message object; the handler then clears
                // login_id, and this callback also opens the login screen.
                Message msg = mLoginHandler.obtainMessage(LOGIN_HX_FAIL, message);
                mLoginHandler.sendMessage(msg);
                LoginActivity.startLoginActivity(MainActivity.this); //跳转到登录界面
            }
        });
    }

    /**
     * Posts the stored name and password to "user/login". When err is 1, it caches the returned
     * userInfo fields and queues the chat login; any other err value logs the user out locally.
     */
    public void login(){
        final String loginName = SharedPreferencesUtil.get("login_name", "@").trim();
        final String password = SharedPreferencesUtil.get("login_psd", "").trim();
        RequestParams params = new RequestParams();
        params.put("login_name", loginName);
        params.put("login_pass", password);
        HttpUtil.getInstance().post("user/login", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A transport or HTTP failure only closes the progress dialog; the stored
                // credentials and login_id are kept, so the next start tries again.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.close();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getInt throws JSONException when "err" is missing, which the catch below
                    // prints; the session is then neither cached nor cleared.
                    switch (response.getInt("err")) {
                    case 1:
                        // The handler answers LOGIN_SUCCESS by starting the chat login.
                        mLoginHandler.sendEmptyMessage(LOGIN_SUCCESS); //处理登录
                        // Each getString/getInt throws JSONException when its key is absent,
                        // ending the block at that field. Values stored before it remain, and
                        // LOGIN_SUCCESS has already been queued, so the chat login still starts.
                        JSONObject result = response.getJSONObject("result").getJSONObject("userInfo");
                        SharedPreferencesUtil.set("login_name", loginName); //登录姓名
                        SharedPreferencesUtil.set("login_psd", password); //登录密码
                        SharedPreferencesUtil.set("login_id", result.getString("userId")); //用户登录ID
                        SharedPreferencesUtil.set("login_token", result.getString("token")); //token
                        SharedPreferencesUtil.set("login_image", result.getString("img")); //个人头像
                        SharedPreferencesUtil.set("user_name", result.getString("name")); //昵称
                        SharedPreferencesUtil.set("login_sex", result.getString("sex")); //性别
                        SharedPreferencesUtil.set("login_age", result.getString("age")); //年纪
                        SharedPreferencesUtil.set("login_type", result.getString("type"));
                        SharedPreferencesUtil.set("login_phone", result.getString("phone")); //电话
                        SharedPreferencesUtil.set("login_pj", result.getString("pg"));
                        SharedPreferencesUtil.set("login_bg_image", result.getString("bgImg")); //背景图
                        SharedPreferencesUtil.set("login_money", result.getString("money")); //余额
                        SharedPreferencesUtil.set("login_passtype", result.getString("payPasstype"));
                        SharedPreferencesUtil.set("login_status", result.getString("status")); //审核状态
                        SharedPreferencesUtil.set("login_id_card", result.getString("id_card")); //身份证；
                        SharedPreferencesUtil.set("login_auth_img", result.getString("auth_img")); //认证图片;
                        SharedPreferencesUtil.set("login_personStatus", result.getString("personStatus"));
                        SharedPreferencesUtil.set("login_personType", result.getString("personType"));
                        // The MyApplication statics mirror the preferences. payPasstype, status,
                        // personStatus and personType are read as ints here but stored as strings
                        // in preferences.
                        MyApplication.loginId = result.getString("userId");
                        MyApplication.loginName = loginName;
                        MyApplication.img = result.getString("img");
                        MyApplication.name = result.getString("name"); //昵称
                        MyApplication.sex = result.getString("sex");
                        MyApplication.age = result.getString("age");
                        MyApplication.phone = result.getString("phone");
                        MyApplication.pj = result.getString("pg");
                        MyApplication.bgImage = result.getString("bgImg"); //背景图片
                        MyApplication.payPasstype = result.getInt("payPasstype");
                        MyApplication.money = result.getString("money"); //余额
                        MyApplication.type = result.getString("type");
                        MyApplication.status = result.getInt("status"); //审核状态
                        MyApplication.id_card = result.getString("id_card"); //身份证
                        MyApplication.auth_img = result.getString("auth_img"); //认证图片
                        MyApplication.personStatus = result.getInt("personStatus");
                        MyApplication.personType = result.getInt("personType");
                        PushUtil.enable(MainActivity.this);
                        break;
                    default:
                        // Any err value other than 1 is treated as a rejected login and clears the
                        // cached session.
                        logout(MainActivity.this); //登录失败
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The superclass is called after the reply has been handled.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Static nested class holding only a weak reference, so queued messages do not keep a finished
     * activity in memory; it binds to the looper of the thread that creates it, which is the main
     * thread in onCreate.
     */
    static class LoginHandler extends Handler {

        WeakReference<MainActivity> mWeakReference;

        public LoginHandler(MainActivity activity) {
            mWeakReference = new WeakReference<MainActivity>(activity);
        }

        // 覆写这个方法，接收并处理消息。
        @Override
        public void handleMessage(Message msg) {
            // May be null once the activity has been collected; only LOGIN_SUCCESS needs it, and
            // that case checks for null first.
            MainActivity activity = mWeakReference.get();
            switch (msg.what) {
            // 账户登录成功，继续登录环信
            case LOGIN_SUCCESS:
                if (activity != null) {
                    activity.loginHX();
                }
                break;
            // Nothing more to do; auto login was already enabled in the chat callback.
            case LOGIN_HX_SUCCESS:
                break;
            case LOGIN_FAIL:
                // Clearing login_id makes initInfo skip auto-login on the next start.
                SharedPreferencesUtil.set("login_id", "");
                break;
            // 环信登录失败
            case LOGIN_HX_FAIL:
                SharedPreferencesUtil.set("login_id", "");
                break;
            }
        }
    }

    /**
     * Asks the Umeng update agent for a new version over Wi-Fi only, with the library's own popup
     * turned off, so the listener shows this activity's dialog instead.
     */
    private void checkVersion() {
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The dialog is shown only when the status is 0 and a response object came back;
                // every other status is ignored silently.
                if (updateStatus == 0 && updateInfo != null) {
                    showUpdateDialog(updateInfo.path, updateInfo.updateLog);
                }
            }
        });
        UmengUpdateAgent.update(this);
    }

    /**
     * Builds a dialog with the update log as its message. One button opens the download address;
     * the other only closes the dialog.
     */
    private void showUpdateDialog(final String downloadUrl, String updateLog) {
        AlertDialog.Builder updateAlertDialog = new AlertDialog.Builder(this);
        updateAlertDialog.setIcon(R.drawable.logo);
        updateAlertDialog.setTitle(R.string.app_name);
        updateAlertDialog.setMessage(updateLog);
        updateAlertDialog
        .setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(downloadUrl)));
                } catch (Exception e) {
                }
            }
        }).setPositiveButton("下次在更新", null);
        // The update reply arrives asynchronously, so the activity may already be finishing; a
        // dialog shown then would attach to a window that is going away.
        if (!isFinishing()) {
            updateAlertDialog.show();
        }

    }

    /**
     * Registers for the chat SDK's new-message broadcast and then tells the SDK the app is
     * initialised; the receiver is registered before that call.
     */
    private void initHX() {
        // 注册一个接收消息的BroadcastReceiver
        if (msgReceiver == null) {
            msgReceiver = new NewMessageBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 3 places this receiver in the ordered broadcast chain; because onReceive aborts
        // the broadcast, lower-priority receivers do not get the message.
        intentFilter.setPriority(3);

        registerReceiver(msgReceiver, intentFilter);
        EMChat.getInstance().setAppInited();

    }

    @Override
    protected void initView() {
        // Fragments are added into R.id.realtabcontent through the support fragment manager; one
        // tab per MAIN_FRAGMENTS entry, with its tag and indicator layout taken from the same
        // index.
        bottomMenu = (FragmentTabHost) findViewById(android.R.id.tabhost);
        bottomMenu.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        for (int i = 0; i < MAIN_FRAGMENTS.length; i++) {
            TabHost.TabSpec menu = bottomMenu.newTabSpec(TAB_TAG[i]).setIndicator(
                    getTabView(i));
            bottomMenu.addTab(menu, MAIN_FRAGMENTS[i], null);
        }
        // Removes the divider drawn between tab indicators.
        bottomMenu.getTabWidget().setDividerDrawable(null);
    }

    /**
     * Inflates with a null parent, so the layout's own root layout params are not applied; the tab
     * widget supplies them.
     */
    private View getTabView(int index) {
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(TAB_LAYOUT[index], null);
    }

    /**
     * Dispatches clicks by view id to the screen each button opens; unknown ids fall to default
     * and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 首页
        case R.id.rl_iv_zhaota: // 找她
            LookingForHerActivity.startLookingForHerActivity(MainActivity.this);
            break;
        case R.id.gl_rl_lvyou: // 旅游定制
            CustomTourismActivity.startCustomTourismActivity(MainActivity.this);
            break;
        case R.id.gl_rl_aianzheng: // 签证订单
            CustomVISAOrderActivity.startCustomVISAOrderActivity(MainActivity.this);
            break;
            //(会员)
        case R.id.member_tv_choucang: // 收藏
            CollectActivity.startCollectActivity(MainActivity.this);
            break;
        case R.id.member_tv_pinglun: // 我的评价
            PJActivity.startPJActivity(MainActivity.this);
            break;
        case R.id.member_tv_order:
            HistoryOrderActivity.startHistoryOrderActivity(MainActivity.this);
            break;
        case R.id.member_tv_grjj:
            SynopsisActivity.startSynopsisActivity(MainActivity.this);
            break;
        case R.id.member_tv_my_dontai:
            MySendBBSInfoActivity.startMySendBBSInfoActivity(MainActivity.this);
            break;
        case R.id.member_tv_fbgl:
            MyGLActivity.startMyGLActivity(MainActivity.this);
            break;
        case R.id.member_tv_zhye: // 钱包
            ZHYEActivity.startZHYEActivity(MainActivity.this);
            break;
        case R.id.member_tv_shezhi:
            SZActivity.startSZActivity(MainActivity.this);
            break;
        case R.id.member_tv_shares:
            // Removes three platforms from the shared share config before opening the share panel;
            // repeating the removal on later clicks has no extra effect.
            mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT);
            mController.openShare(this, false);
            break;
        case R.id.member_iv_share:
            ShareActivity.startShareActivity(MainActivity.this);
            break;
        case R.id.member_iv_shengqing: // 申请（审核中时只提示）
            // A status of 2 only shows the in-review toast; any other value opens the application
            // screen.
            if (MyApplication.status == 2) {
                ToastUtil.showToast("正在审核中,请耐心等待");
            } else {
                MySQActivity.startMySQActivity(MainActivity.this);
            }
            break;
        case R.id.member_iv_chat: // 聊天（广场）
            BBSMainActivity.startBBSMainActivity(MainActivity.this);
            break;
        case R.id.member_iv_image: // 个人信息
            YKInfoActivity.startYKInfoActivity(MainActivity.this);
            break;
            // 订单
        case R.id.message_tv_fa: // 发送订单
            OrderSendActivity.startOrderActivity(MainActivity.this);
            break;
        case R.id.message_tv_jie: // 接受订单
            OrderAcceptActivity.startOrderActivity(MainActivity.this);
            break;
        case R.id.message_tv_customization_: //（定制）
            CustomizationActivity.startCustomizationActivity(MainActivity.this);
            break;
        default:
            break;
        }
    }

    /**
     * Offers two choices: index 0 takes a photo with the camera, and index 1 opens the album
     * picker, whose result returns under REQUEST_SELECT_PHOTO.
     */
    private void showSelectDialog() {
        final SelectDialog selectDialog = SelectDialog.newInstance(new String[] { "拍照", "从相册选取" });
        selectDialog.show(getSupportFragmentManager(), "SelectDialog");
        selectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                case 0:
                    takePhoto();
                    break;
                case 1:
                    AlbumActivity.startAlbumActivityForResult(MainActivity.this, 1, 6, REQUEST_SELECT_PHOTO);
                    break;
                }
                // The dialog closes after either choice.
                selectDialog.dismiss();
            }
        });
    }

    /**
     * Creates the target file first and tells the camera to write there; the camera returns no
     * path, so onActivityResult relies on mCurrentPhotoPath.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = FileUtil.createImageFile(FileUtil.getProductImageFolder());
        mCurrentPhotoPath = photoFile.getAbsolutePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    /**
     * These codes share one switch with the SRFragment request codes in onActivityResult, and Java
     * requires distinct case constants, so a clash would fail to compile.
     */
    public static final int REQUEST_TAKE_PHOTO = 1000;
    public static final int REQUEST_SELECT_PHOTO = 1001;
    public static final int REQUEST_CROP_PHOTO = 1002;
    private String mCurrentPhotoPath;

    /**
     * Lets the share SDK handle any SSO authorisation result first, then routes the photo flow
     * (capture or select, then crop) and the country, city and language pickers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getSsoHandler returns null for request codes the share SDK did not start, so only its
        // own results are passed on.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        switch (requestCode) {
        case REQUEST_TAKE_PHOTO:
            // On success the captured file goes to cropping; on cancel the empty file created by
            // takePhoto is deleted.
            if (resultCode == RESULT_OK) {
                CropPhotoActivity.startCropPhotoActivityForResult(this, mCurrentPhotoPath, REQUEST_CROP_PHOTO, 6);
            } else {
                PhotoUtil.deleteImageFile(mCurrentPhotoPath);
            }
            break;
        case REQUEST_SELECT_PHOTO:
            if (resultCode == RESULT_OK && data != null) {
                // The album picker returns its chosen file in the "photoPath" extra, which then
                // replaces the remembered path.
                mCurrentPhotoPath = data.getStringExtra("photoPath");
                CropPhotoActivity.startCropPhotoActivityForResult(this, mCurrentPhotoPath, REQUEST_CROP_PHOTO, 6);
            }
            break;
        case REQUEST_CROP_PHOTO:
            if (resultCode == RESULT_OK) {
                // The crop result is announced only through EventBus; subscribers reload the image
                // themselves.
                EventBus.getDefault().post(EventType.HEARD_BG_IMG);
            }
            break;
        // Builds an id/name map for subscribers. If either extra is missing, both values are set
        // to "", so the map always carries both keys.
        case SRFragment.REQUEST_SELECT_COUNTRY: //选择国家
            if (resultCode == RESULT_OK && data != null) {
                Map<String, String> map = new HashMap<String, String>();
                if(data.hasExtra("id") && data.hasExtra("name")) {
                    map.put("id", data.getStringExtra("id"));
                    map.put("name", data.getStringExtra("name"));
                }else{
                    map.put("id", "");
                    map.put("name", "");
                }
                // setObject attaches the map to the enum constant and returns it, so the posted
                // event carries the selection.
                EventBus.getDefault().post(EventType.SR_COUNTRY.setObject(map));
            }
            break;
        case SRFragment.REQUEST_SELECT_CITY: //选择城市
            if (resultCode == RESULT_OK && data != null) {
                Map<String, String> map = new HashMap<String, String>();
                if(data.hasExtra("id") && data.hasExtra("name")) {
                    map.put("id", data.getStringExtra("id"));
                    map.put("name", data.getStringExtra("name"));
                }else{
                    map.put("id", "");
                    map.put("name", "");
                }
                EventBus.getDefault().post(EventType.SR_CITY.setObject(map));
            }
            break;
        case SRFragment.REQUEST_SELECT_LANGUAGE: //选择语言
            if (resultCode == RESULT_OK && data != null) {
                Map<String, String> map = new HashMap<String, String>();
                if(data.hasExtra("id") && data.hasExtra("name")) {
                    map.put("id", data.getStringExtra("id"));
                    map.put("name", data.getStringExtra("name"));
                }else{
                    map.put("id", "");
                    map.put("name", "");
                }
                EventBus.getDefault().post(EventType.SR_LANGUAGE.setObject(map));
            }
            break;
        }
    }

    /**
     * Resets every cached profile field to its signed-out default, in preferences and in
     * MyApplication, then drops the push alias and logs out of the chat SDK. login_name is not
     * cleared, so the last user name stays stored.
     */
    private static void logout(Context ctx) {
        SharedPreferencesUtil.set("login_psd", "");
        SharedPreferencesUtil.set("login_id", "");
        SharedPreferencesUtil.set("login_token", "");
        SharedPreferencesUtil.set("login_image", "");
        SharedPreferencesUtil.set("user_name", "");
        SharedPreferencesUtil.set("login_sex", "1");
        SharedPreferencesUtil.set("login_age", "0");
        SharedPreferencesUtil.set("login_type", "1");
        SharedPreferencesUtil.set("login_phone", "");
        SharedPreferencesUtil.set("login_pj", "0");
        SharedPreferencesUtil.set("login_bg_image", "");
        SharedPreferencesUtil.set("login_money", "0");
        SharedPreferencesUtil.set("login_passtype", "1");
        SharedPreferencesUtil.set("login_status", "1");
        SharedPreferencesUtil.set("login_id_card", ""); //身份证
        SharedPreferencesUtil.set("login_auth_img", ""); //认证图片
        SharedPreferencesUtil.set("login_personStatus", "1");
        SharedPreferencesUtil.set("login_personType", "1");
        // These four keys are not written by login() but are cleared here as part of the
        // signed-out state.
        SharedPreferencesUtil.set("login_language", "");
        SharedPreferencesUtil.set("login_daoyou", "");
        SharedPreferencesUtil.set("login_goupiao", "");
        SharedPreferencesUtil.set("login_qianzheng", "");
        MyApplication.loginId = "";
        MyApplication.loginName = "";
        MyApplication.img = "";
        MyApplication.name = "匿名"; //昵称
        MyApplication.sex = "1";
        MyApplication.age = "0";
        MyApplication.phone = "";
        MyApplication.pj = "0";
        MyApplication.bgImage = ""; //背景图片
        MyApplication.type = "1";
        MyApplication.language = "";
        MyApplication.daoyou = "1";
        MyApplication.qianzheng = "1";
        MyApplication.goupiao = "1";
        MyApplication.status = 1; //审核状态
        MyApplication.id_card = "";  //身份证
        MyApplication.auth_img = ""; //认证图片
        MyApplication.personStatus = 1;
        MyApplication.personType =1 ;

        PushUtil.delAlias(ctx);
        EMChatManager.getInstance().logout();
    }

    @Override
    protected void onDestroy() {
        // 注销广播
        unregisterReceiver(msgReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //初始化分享

    private UMSocialService mController ;
    /**
     * Sets up the share controller used by the share button, with fixed share text and the app
     * logo, and registers three platform handlers. Its SSO callbacks arrive through
     * onActivityResult.
     */
    private void initShareData() {

        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareContent("悠然出行，http://a.app.qq.com/o/simple.jsp?pkgname=com.example.play");

        mController.setShareMedia(new UMImage(mActivity, R.drawable.logo));

        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mActivity, appId, appSecret);
        // Registers the WeChat chat handler; the second handler below uses the same credentials.
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appId, appSecret);
        // setToCircle(true) makes this handler post to WeChat Moments instead of a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // QQ appId appKey
        String qqAppId = "YOUR_QQ_APP_ID";
        String qqAppKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, qqAppId, qqAppKey);
        // The QQ handler signs in through SSO, and the result is delivered to onActivityResult,
        // where getSsoHandler finds it by request code.
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * Non-static inner class, so it can post on behalf of this activity; it is registered in
     * initHX with priority 3 and unregistered in onDestroy.
     */
    public class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting is possible only because the broadcast is ordered; it must run before the
            // broadcast is passed on.
            abortBroadcast(); //中断广播 PS:避免此消息通知多次
            String msgid = intent.getStringExtra("msgid");
            // Looks up the full message object by the "msgid" extra before raising the
            // notification.
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            notifyNewMessage(message);
            //提醒新消息
            EventBus.getDefault().post(EventType.REFRESH_NEW_MESSAGE);
        }
    }

}
