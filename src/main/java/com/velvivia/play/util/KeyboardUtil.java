/*
 * Shows or hides the soft keyboard through the InputMethodManager system service of the given
 * context. hide and show act on a given view, hideForce uses the token of the Activity window's
 * root view, and isShow returns the manager's isActive result.
 */
package com.velvivia.play.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘显示与隐藏
 */
public class KeyboardUtil {
    /**
     * 隐藏键盘
     * @param context
     * @param view
     */
    public static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     * @param context
     * @param view
     */
    public static void show(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the keyboard to stay open until it is hidden explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 键盘是否显示
     * @param context
     * @return
     */
    public static boolean isShow(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /**
     * 隐藏键盘
     * @param context
     *            需要转型为Activity
     */
    public static void hideForce(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast throws ClassCastException unless context is an Activity; HIDE_NOT_ALWAYS leaves
        // the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(
                ((Activity) context).getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
