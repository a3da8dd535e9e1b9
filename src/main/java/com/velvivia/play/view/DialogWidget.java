/*
 * Wraps a view built by the caller in a dialog with no title bar that sits at the bottom of the
 * screen. It spans the full width, is as tall as the view needs and has a white background.
 */
package com.velvivia.play.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows the given panel across the bottom of the screen.
 */
public class DialogWidget extends Dialog {

    public DialogWidget(Context context, View view) {
        super(context);
        // This must run before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
