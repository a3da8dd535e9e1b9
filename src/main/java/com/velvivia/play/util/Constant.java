/*
 * Holds shared static values: selection-mode codes, folder paths under external storage, message
 * attribute keys and the key names used for SharedPreferences entries. The paths are built once
 * when the class loads, each nested under HOMEFOLDER, and FileUtil creates the folders on demand.
 */
package com.velvivia.play.util;

import android.os.Environment;

public class Constant {
	
	
	
	/**
	 * 模式：单选
	 */
	public static final int MODE_SINGLE_SELECT = 1;
	/**
	 * 模式：多选
	 */
	public static final int MODE_MULTIPLE_SELECT = 2;
	
	
	/** 版本名称 */
	public static String VERSION_NAME = "";
	
	/**
	 * Mutable and non-final, starting at 1.0f, unlike the constants around it.
	 */
	public static float proportion = 1.0f;
	/**
	 * Evaluated once at class load: with an external storage path of /sdcard this becomes
	 * /sdcard/com.velvivia.play, and every path below extends it.
	 */
	public final static String HOMEFOLDER = Environment
			.getExternalStorageDirectory().getPath() + "/com.velvivia.play";
	public final static String PRODUCT_IMAGE = HOMEFOLDER + "/productImage";
	public final static String DATA = HOMEFOLDER + "/data";
	/**
	 * Nested under DATA, so DATA_PRODUCT_IMAGE is HOMEFOLDER + /data/productImage, a different
	 * folder from PRODUCT_IMAGE directly under HOMEFOLDER.
	 */
	public final static String DATA_PRODUCT_IMAGE = DATA + "/productImage";
	public final static String DATA_DATA_IMAGE = DATA + "/dataImage";

	public final static String CALLER = "1";
	/**
	 * 用于该消息是否是一个音视频电话的标识
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    /** SharedPreference */
    public static final String SP_KEY_LOGIN_STATUS = "login_status";
    /**
     * Key names for preference entries; HttpUtil reads SP_KEY_LOGIN_TOKEN to attach the token to
     * every request it sends.
     */
    public static final String SP_KEY_LOGIN_PERSON_STATUS = "login_personStatus";
    public static final String SP_KEY_LOGIN_ID = "login_id";
    public static final String SP_KEY_LOGIN_TOKEN = "login_token";
    public static final String SP_KEY_LOGIN_NAME= "login_name";
    public static final String SP_KEY_LOGIN_AGE = "login_age";
    public static final String SP_KEY_LOGIN_SEX = "login_sex";
    public static final String SP_KEY_LOGIN_IMAGE = "login_image";
    public static final String SP_KEY_LOGIN_QIANZHENG = "login_qianzheng";
    public static final String SP_KEY_LOGIN_CITY = "login_city";
    public static final String SP_KEY_LOGIN_MONEY = "login_money";
    public static final String SP_KEY_LOGIN_PHONE = "login_phone";
    public static final String SP_KEY_LOGIN_PJ = "login_pj";
    public static final String SP_KEY_LOGIN_BG_IMAGE = "login_bg_image";
    public static final String SP_KEY_LOGIN_AUTH_IMG = "login_auth_img";
    public static final String SP_KEY_LOGIN_DAOYOU = "login_daoyou";
    public static final String SP_KEY_LOGIN_PERSON_TYPE = "login_personType";
    public static final String SP_KEY_LOGIN_PSD = "login_psd";
    public static final String SP_KEY_LOGIN_GOUPIAO = "login_goupiao";
    public static final String SP_KEY_LOGIN_LANGUAGE = "login_language";
    public static final String SP_KEY_LOGIN_PASSTYPE = "login_passtype";
    public static final String SP_KEY_LOGIN_ID_CARD = "login_id_card";
    public static final String SP_KEY_LOGIN_TYPE = "login_type";
	public static final String SP_KEY_USER_NAME = "user_name";
    public static final String SP_KEY_LATITUDE = "latitude";
    public static final String SP_KEY_LONGITUDE = "longitude";
    public static final String SP_KEY_KEYBOARD_HEIGHT = "keyboard_height";
	public static final String SP_KEY_IS_ADDED_ALIAS = "is_added_alias";
    
}
