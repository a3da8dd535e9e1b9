/*
 * setSquareWeight stores a width-to-height ratio and requests a new layout. onMeasure then
 * replaces the height spec with an exact height derived from the width, but only when a width
 * weight is set and the width is not UNSPECIFIED.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height follows its width in the ratio set by setSquareWeight.
 */
public class SRelativeLayout extends RelativeLayout {

    private int mWidthWeight;
    private int mHeightWeight;

    public SRelativeLayout(Context context) {
        super(context);
    }

    public SRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquareWeight(int widthWeight, int heightWeight) {
        mWidthWeight = widthWeight;
        mHeightWeight = heightWeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidthWeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Uses integer arithmetic: for example, width 1080 with weights 4:3 gives 810, and a
            // height weight of 0 gives a height of 0.
            int height = MeasureSpec.getSize(widthMeasureSpec) * mHeightWeight / mWidthWeight;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
