/*
 * setOval sets a flag and redraws. When the flag is on, onDraw rebuilds an oval clip path from the
 * current size before each draw and wraps the normal drawing in a save and restore.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, once setOval(true), draws its image clipped to the oval of its bounds.
 */
public class SelectableRoundedImageView extends ImageView {

    private final Path mClip = new Path();
    private boolean mOval;

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mOval) {
            super.onDraw(canvas);
            return;
        }
        mClip.reset();
        mClip.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
        // Restoring to the saved count removes the clip, so later drawing on this canvas is not
        // clipped.
        int saved = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
