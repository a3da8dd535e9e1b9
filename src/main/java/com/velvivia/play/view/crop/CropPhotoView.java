/*
 * fit runs once there are both a bitmap and a size. It centres a frame covering at most 90% of the
 * view, scales the bitmap so it just covers the frame, and centres it. mImage holds the bitmap's
 * on-screen rectangle and mScale holds screen pixels per bitmap pixel. Drags move mImage, and
 * pinches rescale it around the focus point but never below that covering scale. After each step
 * keepFrameCovered pushes the image back over the frame. crop maps the frame back through mImage
 * and mScale into bitmap pixels; it needs a bitmap set first.
 */
package com.velvivia.play.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velvivia.play.util.Constant;

/**
 * Shows a bitmap under a crop frame whose height is Constant.proportion times its width; the
 * photo can be dragged and pinched, and crop() returns the part inside the frame.
 */
public class CropPhotoView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mFrame = new RectF();
    private final RectF mImage = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    /**
     * Screen pixels per bitmap pixel. It is 0 until fit runs, and crop treats that as having no
     * size yet.
     */
    private float mScale;
    private float mLastX;
    private float mLastY;

    public CropPhotoView(Context context) {
        this(context, null);
    }

    public CropPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to minScale so the image never becomes smaller than the frame; factor is
                // the step actually applied after that clamp.
                float scale = Math.max(mScale * detector.getScaleFactor(), minScale());
                float factor = scale / mScale;
                float fx = detector.getFocusX();
                float fy = detector.getFocusY();
                // Each edge's distance from the focus point is scaled, so the point under the
                // fingers stays put. For example, focus x 500, left 100 and factor 1.5 move left
                // to 500 - 400 × 1.5 = -100.
                mImage.set(fx - (fx - mImage.left) * factor, fy - (fy - mImage.top) * factor,
                        fx + (mImage.right - fx) * factor, fy + (mImage.bottom - fy) * factor);
                mScale = scale;
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        fit();
    }

    /**
     * The part of the bitmap inside the frame, or the largest centred part of that ratio before
     * the view has a size.
     */
    public Bitmap crop() {
        Rect src;
        if (mFrame.isEmpty() || mScale <= 0) {
            int w = mBitmap.getWidth();
            // If proportion were 0.75, a 1000x1000 bitmap would give a 1000x750 area starting at
            // top 125. If the height would not fit, the width is derived from the full height
            // instead.
            int h = Math.round(w * Constant.proportion);
            if (h > mBitmap.getHeight()) {
                h = mBitmap.getHeight();
                w = Math.round(h / Constant.proportion);
            }
            int left = (mBitmap.getWidth() - w) / 2;
            int top = (mBitmap.getHeight() - h) / 2;
            src = new Rect(left, top, left + w, top + h);
        } else {
            // Each frame edge's offset from the image's on-screen corner, divided by mScale, gives
            // bitmap pixels. For example, frame left 54, image left -46 and scale 2 give (54 + 46)
            // / 2 = 50.
            src = new Rect(Math.round((mFrame.left - mImage.left) / mScale),
                    Math.round((mFrame.top - mImage.top) / mScale),
                    Math.round((mFrame.right - mImage.left) / mScale),
                    Math.round((mFrame.bottom - mImage.top) / mScale));
            // Clamps the area to the bitmap where rounding has stepped past an edge.
            src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        // The size is at least 1x1, because createBitmap rejects zero width or height.
        return Bitmap.createBitmap(mBitmap, src.left, src.top, Math.max(1, src.width()), Math.max(1, src.height()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fit runs on every size change, so any pan and zoom are reset to the centred fit.
        fit();
    }

    private float minScale() {
        // The larger ratio makes the scaled bitmap cover the frame in both directions; for
        // example, a 900x675 frame over a 1800x1000 bitmap gives max(0.5, 0.675) = 0.675. It needs
        // mBitmap, which fit and onTouchEvent check before it can be reached.
        return Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
    }

    private void fit() {
        int width = getWidth();
        int height = getHeight();
        if (mBitmap == null || width == 0 || height == 0) {
            return;
        }
        // The frame takes 90% of the width, or 90% of the height when the ratio would make it
        // taller than that.
        float frameWidth = width * 0.9f;
        float frameHeight = frameWidth * Constant.proportion;
        if (frameHeight > height * 0.9f) {
            frameHeight = height * 0.9f;
            frameWidth = frameHeight / Constant.proportion;
        }
        mFrame.set((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);
        mScale = minScale();
        float imageWidth = mBitmap.getWidth() * mScale;
        float imageHeight = mBitmap.getHeight() * mScale;
        mImage.set((width - imageWidth) / 2, (height - imageHeight) / 2,
                (width + imageWidth) / 2, (height + imageHeight) / 2);
        invalidate();
    }

    private void keepFrameCovered() {
        float dx = 0;
        float dy = 0;
        // Each axis is corrected on one side only. Since the image is kept at least as large as
        // the frame, both sides cannot be uncovered at once.
        if (mImage.left > mFrame.left) {
            dx = mFrame.left - mImage.left;
        } else if (mImage.right < mFrame.right) {
            dx = mFrame.right - mImage.right;
        }
        if (mImage.top > mFrame.top) {
            dy = mFrame.top - mImage.top;
        } else if (mImage.bottom < mFrame.bottom) {
            dy = mFrame.bottom - mImage.bottom;
        }
        mImage.offset(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before fit has run, no gesture is taken, so the touch can go to other views.
        if (mBitmap == null || mFrame.isEmpty()) {
            return false;
        }
        // The scale detector sees every event, including the ones that are also used for dragging.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging needs a single finger and no pinch in progress. The last point is still
            // updated, so the next drag step does not jump.
            if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                mImage.offset(event.getX() - mLastX, event.getY() - mLastY);
                keepFrameCovered();
            }
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // When a finger lifts, tracking moves to a pointer that is still down, so the next
            // move does not jump.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(remaining);
            mLastY = event.getY(remaining);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImage, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // The top and bottom bands span the full width and the side bands only the frame's height,
        // so the four bands do not overlap and no area is darkened twice.
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mFrame, mPaint);
    }
}
