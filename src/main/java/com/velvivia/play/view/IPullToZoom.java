/*
 * Declares the contract a pull-to-zoom view implements: access to its header, zoom and typed root
 * views, queries for its hidden-header, parallax, enabled and zooming state, and a hook for
 * applying styled attributes.
 */
package com.velvivia.play.view;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    View getHeaderView();

    View getZoomView();

    T getRootView();

    /**
     * 头部的HiddenView是否可见
     */
    boolean isHideHeader();

    /**
     * 是否有视差
     */
    boolean isParallax();

    boolean isPullToZoomEnabled();

    boolean isZooming();

    /**
     * 允许系统自定义属性
     */
    void handleStyledAttributes(TypedArray typedArray);
}
