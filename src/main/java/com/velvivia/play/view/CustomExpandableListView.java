/*
 * An ExpandableListView subclass that only forwards the layout-inflation constructor and adds no
 * behaviour of its own.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView{
    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
