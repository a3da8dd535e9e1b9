/*
 * Shows the user's service application form and either loads an approved application read-only or
 * lets the user fill in and submit a new one. On create, initView binds the widgets and installs
 * checkbox listeners that keep the sex and type fields in step with the UI. initDatas then fetches
 * the stored application only when MyApplication.status is 3, and setApplyUserInfo fills and locks
 * every field. Otherwise the user picks country, language and pictures through child screens,
 * whose results land in onActivityResult, and the submit button runs initInput before posting all
 * fields. A successful post sets MyApplication.status to 2 and closes the screen.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.velvivia.play.activity.zdw.SelectCityOrLanguageActivity2;
import com.velvivia.play.activity.zdw.UpdataPicActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.zdw.ServerResultBean;
import com.velvivia.play.vo.zdw.UpdataPhonePic;
import com.velvivia.play.vo.zdw.UserInfoBean;

/**
 * 我的申请-详情
 *
 */
public class MySQActivity extends BaseActivity {
    private EditText etName, etAge, etYear, etWork, etZJ, etPhone;
    private TextView tvCountryCity, tvLanguage;
    private CheckBox cbFemale, cbMale, cbType1, cbType2, cbType3;
    private LinearLayout llEtName;
    /**
     * Request code for the language picker, matched in onActivityResult.
     */
    public static final int REQUEST_SQ_LANGUAGE = 3999;
    // 头像 手持身份证 个人形象照
    private String headPicResult, idCardPicResult, certificationResult;

    /**
     * Form values. initInput copies text fields here, the sex listeners keep sex as "1" for male
     * and "2" for female, and country and city come from the country picker result.
     */
    private String name = "", age = "", sex = "1", country = "", city = "", year = "", occupation = "";
    /**
     * Each type flag is 1 when its checkbox is unchecked and 2 when it is checked, so a sum of 3
     * means no type was chosen.
     */
    private int type_one = 1, type_two = 1, type_three = 1;
    /**
     * Parsed response of the person_info request, read by setApplyUserInfo.
     */
    private UserInfoBean userInfos;
    private String ancestral_home = "", language = "", phone = "";
    /**
     * Picture values returned by the picture screen. initInput checks these three, while the
     * submit request posts the matching *Result fields.
     */
    private String img = "", auth_img = "", id_card = "";
    /**
     * Possible values for the userType argument of getUserInfoFromServer.
     */
    private static final int TOURISTS = 1;
    private static final int NON_TOURISTS = 2;


    /**
     * Starts the screen without expecting a result.
     */
    public static void startMySQActivity(Context mContext) {
        Intent intent = new Intent(mContext, MySQActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshenqing);
        initView();
        // initView must run first because the server response writes into the views it binds.
        initDatas();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Only an approved application (status 3) is loaded; any other status leaves the form
        // blank and editable.
        if (MyApplication.status == 3) {//认证通过
            getUserInfoFromServer(NON_TOURISTS);
        } else {
            int personStatus = MyApplication.personStatus;
        }
    }

    /**
     * 个人认证信息
     */
    private void setCertificationUserInfo() {
        // Fills name, age, phone and sex from MyApplication and then disables those four inputs.
        etName.setText(MyApplication.name);
        etAge.setText(MyApplication.age);
        etPhone.setText(MyApplication.phone);
        if (MyApplication.sex.equals("1")) {
            cbMale.setChecked(true);
            cbFemale.setChecked(false);
        } else {
            cbMale.setChecked(false);
            cbFemale.setChecked(true);
        }
        etName.setEnabled(false);
        etAge.setEnabled(false);
        etPhone.setEnabled(false);
        cbMale.setEnabled(false);
        cbFemale.setEnabled(false);
    }

    /**
     * 查询用户信息
     */
    private void getUserInfoFromServer(int userType) {
        HttpUtils http = new HttpUtils();
        StringBuffer sb = new StringBuffer();
        // The query carries the login id, the token saved under "login_token" (empty if absent)
        // and MyApplication.type.
        sb.append("userId=").append(MyApplication.loginId).append("&token=").append(SharedPreferencesUtil.get("login_token", "")).append("&type=").append(MyApplication.type);
        http.send(HttpRequest.HttpMethod.GET, "http://api.example/lv/user/person_info?" + sb.toString(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request is only printed, so the form stays blank and editable.
                        System.out.println(error);
                        System.out.println(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonResult = responseInfo.result;
                        Gson gson = new Gson();
                        userInfos = gson.fromJson(jsonResult, UserInfoBean.class);
                        // err 1 fills the form from the result, 500 shows FZZDialog, and any other
                        // code does nothing.
                        switch (Integer.parseInt(userInfos.err)) {
                            case 1:
                                setApplyUserInfo();
                                break;
                            case 500:
                                FZZDialog.newInstance(MySQActivity.this).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    /**
     * 填充数据
     */
    protected void setApplyUserInfo() {
        UserInfoBean.UserInfo result = userInfos.result.userinfo;
        etName.setText(result.name);
        etAge.setText(result.age);
        // Any sex other than "1" checks female. setChecked fires the listeners, which also set the
        // sex field.
        if (result.sex.equals("1")) {
            cbMale.setChecked(true);
            cbFemale.setChecked(false);
        } else {
            cbMale.setChecked(false);
            cbFemale.setChecked(true);
        }
        // Uses the same "country-city" format that onActivityResult splits when the country picker
        // returns.
        tvCountryCity.setText(result.country + "-" + result.city);
        etYear.setText(result.year);
        // "2" means selected, matching the listener values. setChecked also updates type_one to
        // type_three through the listeners.
        cbType1.setChecked(result.type_one.equals("2"));
        cbType2.setChecked(result.type_two.equals("2"));
        cbType3.setChecked(result.type_three.equals("2"));
        etWork.setText(result.occupation);
        etZJ.setText(result.ancestral_home);
        tvLanguage.setText(result.language);
        etPhone.setText(result.phone);

        // Disables every input so an approved application cannot be edited.
        etName.setEnabled(false);
        etAge.setEnabled(false);
        cbMale.setEnabled(false);
        cbFemale.setEnabled(false);
        tvCountryCity.setEnabled(false);
        etYear.setEnabled(false);
        cbType1.setEnabled(false);
        cbType2.setEnabled(false);
        cbType3.setEnabled(false);
        etWork.setEnabled(false);
        etZJ.setEnabled(false);
        tvLanguage.setEnabled(false);
        etPhone.setEnabled(false);

        // INVISIBLE hides the submit button but keeps its space in the layout, and the picture row
        // is disabled so it cannot be tapped.
        findViewById(R.id.sq_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.sq_ll_image).setEnabled(false);

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("我的申请");
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        etName = (EditText) findViewById(R.id.sq_et_name);
        etAge = (EditText) findViewById(R.id.sq_et_age);
        etYear = (EditText) findViewById(R.id.sq_et_year);
        etWork = (EditText) findViewById(R.id.sq_et_occupation);
        etZJ = (EditText) findViewById(R.id.sq_et_ancestral_home);
        etPhone = (EditText) findViewById(R.id.sq_et_phone);
        tvLanguage = (TextView) findViewById(R.id.sq_tv_language);
        tvCountryCity = (TextView) findViewById(R.id.sq_tv_country);
        cbFemale = (CheckBox) findViewById(R.id.sq_cb_female);
        // Makes the two sex boxes exclusive. Checking female unchecks male, and that listener then
        // re-checks female (no change) and sets sex to "2". Unchecking female re-checks male,
        // which sets sex to "1".
        cbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbMale.setChecked(false);
                    sex = "2";
                } else {
                    cbMale.setChecked(true);
                    sex = "1";
                }
            }
        });
        // Mirrors the female listener. Checking male clears female and sets "1"; unchecking
        // re-checks female and sets "2".
        cbMale = (CheckBox) findViewById(R.id.sq_cb_male);
        cbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbFemale.setChecked(false);
                    sex = "1";
                } else {
                    cbFemale.setChecked(true);
                    sex = "2";
                }
            }
        });
        cbType1 = (CheckBox) findViewById(R.id.sq_cb_type_one);
        // Each type checkbox sets its flag to 2 when checked and 1 when unchecked, and initInput
        // and the submit request read these flags.
        cbType1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type_one = 2;
                } else {
                    type_one = 1;
                }
            }
        });
        cbType2 = (CheckBox) findViewById(R.id.sq_cb_type_two);
        cbType2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type_two = 2;
                } else {
                    type_two = 1;
                }
            }
        });
        cbType3 = (CheckBox) findViewById(R.id.sq_cb_type_three);
        cbType3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type_three = 2;
                } else {
                    type_three = 1;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            // Request code 1592 is matched by the literal case in onActivityResult.
            case R.id.sq_tv_country://国家城市
                CountryCityActivity.startCountryCityActivityForResult(this, 1592);
                break;
            case R.id.sq_tv_language://语言
                SelectCityOrLanguageActivity2.startSelectAddressActivityForResult(this, "", REQUEST_SQ_LANGUAGE);
                break;
            case R.id.sq_ll_image://照片认证
                // Packs the current picture state into a serializable UpdataPhonePic under
                // "uptada_img_pic". The picture screen gets this so it can start from the current
                // state, and it returns an updated object under the same key with request code
                // 2000.
                it = new Intent();
                UpdataPhonePic updataPhonePic = new UpdataPhonePic();
                updataPhonePic.setId_card(id_card);
                updataPhonePic.setAuth_img(auth_img);
                updataPhonePic.setHeadPicResult(headPicResult);
                updataPhonePic.setCertificationResult(certificationResult);
                updataPhonePic.setIdCardPicResult(idCardPicResult);
                updataPhonePic.setImg(img);
                Bundle bundle = new Bundle();
                bundle.putSerializable("uptada_img_pic", updataPhonePic);
                it.putExtras(bundle);
                UpdataPicActivity.startUpdataPicActivityForResult(this, 2000, it);
                break;
            case R.id.sq_btn://提交
                // initInput copies the text fields into the string fields and returns false at the
                // first missing item, so nothing is posted until every check passes.
                if (initInput()) {
                    HttpUtils httpUtils = new HttpUtils();
                    RequestParams rp = new RequestParams();
                    Log.i("aavvv", "sq_btn  language" + language);
                    rp.addBodyParameter("userId", MyApplication.loginId);
                    rp.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
                    rp.addBodyParameter("name", name);
                    rp.addBodyParameter("phone", phone);
                    rp.addBodyParameter("age", age);
                    rp.addBodyParameter("sex", sex);
                    rp.addBodyParameter("country", country);
                    rp.addBodyParameter("city", city);
                    rp.addBodyParameter("year", year);
                    rp.addBodyParameter("occupation", occupation);
                    rp.addBodyParameter("ancestral_home", ancestral_home);
                    rp.addBodyParameter("language", language);
                    // The posted picture fields are headPicResult, certificationResult and
                    // idCardPicResult. These are filled together with img, auth_img and id_card by
                    // the same picture result.
                    rp.addBodyParameter("img", headPicResult);
                    rp.addBodyParameter("auth_img", certificationResult);
                    rp.addBodyParameter("id_card", idCardPicResult);
                    // Type flags are sent as "1" (not chosen) or "2" (chosen).
                    rp.addBodyParameter("type_one", String.valueOf(type_one));
                    rp.addBodyParameter("type_two", String.valueOf(type_two));
                    rp.addBodyParameter("type_three", String.valueOf(type_three));
                    httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/user/application", rp, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("error" + error);
                            System.out.println("msg" + msg);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String jsonResult = responseInfo.result;
                            Gson gson = new Gson();
                            ServerResultBean resultBean = gson.fromJson(
                                    jsonResult, ServerResultBean.class);
                            // err 1 shows the server message, marks the application pending
                            // (status 2), closes the screen and clears the picture state. err 2
                            // only shows the server message, and 500 shows FZZDialog.
                            switch (Integer.parseInt(resultBean.err)) {
                                case 1:
                                    ToastUtil.showToast(resultBean.errMsg);
                                    MyApplication.status = 2;
                                    finish();
                                    certificationResult = "";
                                    headPicResult = "";
                                    auth_img = "";
                                    id_card = "";
                                    img = "";
                                    idCardPicResult = "";
                                    break;
                                case 2:
                                    ToastUtil.showToast(resultBean.errMsg);
                                    break;
                                case 500:
                                    FZZDialog.newInstance(MySQActivity.this).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: name, age, year, country/city, type, occupation,
     * ancestral home, language, phone and pictures. It stops at the first gap, either focusing
     * that field with an error or showing a toast, and returns true only when all checks pass.
     */
    private boolean initInput() {
        boolean result = false;
        name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etName.requestFocus();
            etName.setError("信息为空");
        } else {
            age = etAge.getText().toString().trim();
            if (TextUtils.isEmpty(age)) {
                etAge.requestFocus();
                etAge.setError("信息为空");
            } else {
                year = etYear.getText().toString().trim();
                if (TextUtils.isEmpty(year)) {
                    etYear.requestFocus();
                    etYear.setError("信息为空");
                } else {
                    // Fails only when both country and city are empty. They are set together by
                    // the country picker.
                    if (TextUtils.isEmpty(country) && TextUtils.isEmpty(city)) {
                        ToastUtil.showToast("请选择国家城市");
                    } else if (type_one + type_two + type_three == 3) {
                        ToastUtil.showToast("请选择申请的职能");
                    } else {
                        occupation = etWork.getText().toString().trim();
                        if (TextUtils.isEmpty(occupation)) {
                            etWork.requestFocus();
                            etWork.setError("信息为空");
                        } else {
                            ancestral_home = etZJ.getText().toString().trim();
                            if (TextUtils.isEmpty(ancestral_home)) {
                                etZJ.requestFocus();
                                etZJ.setError("信息为空");
                            } else {
                                if (TextUtils.isEmpty(language)) {
                                    ToastUtil.showToast("请选择语言");
                                } else {
                                    phone = etPhone.getText().toString().trim();
                                    if (TextUtils.isEmpty(phone)) {
                                        etPhone.requestFocus();
                                        etPhone.setError("信息为空");
                                    } else {
                                        // Passes when at least one of the three picture values is
                                        // non-empty.
                                        if (TextUtils.isEmpty(img) && TextUtils.isEmpty(id_card)
                                                && TextUtils.isEmpty(auth_img)) {
                                            ToastUtil.showToast("请上传图片");
                                        } else {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The returned name is shown as-is and split on "-". For example, "France-Paris" gives
            // country "France" and city "Paris".
            case 1592:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("name")) {
                    String s = data.getStringExtra("name");
                    tvCountryCity.setText(s);
                    country = s.split("-")[0];
                    city = s.split("-")[1];
                }
                break;
            case REQUEST_SQ_LANGUAGE:
                // The result must carry both "id" and "name", but only the display name is kept
                // and later posted as language.
                if (resultCode == RESULT_OK && data != null
                        && data.hasExtra("id") && data.hasExtra("name")) {
                    tvLanguage.setText(data.getStringExtra("name"));
                    language = data.getStringExtra("name");
                }
                break;
            case 2000:// 头像选择返回结果

                // All six picture fields are replaced together from the returned object.
                if (resultCode == RESULT_OK && data != null) {
                    UpdataPhonePic updataPhonePic = (UpdataPhonePic) data
                            .getSerializableExtra("uptada_img_pic");
                    if (updataPhonePic != null) {
                        certificationResult = updataPhonePic.getCertificationResult();
                        headPicResult = updataPhonePic.getHeadPicResult();
                        auth_img = updataPhonePic.getAuth_img();
                        id_card = updataPhonePic.getId_card();
                        img = updataPhonePic.getImg();
                        idCardPicResult = updataPhonePic.getIdCardPicResult();
                    }
                }
                break;
            default:
                break;
        }
    }

}
