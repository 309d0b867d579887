package com.sb.qrcode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The history list, a ListView inflated from the history layout.
 */
public class ExpandableListView extends ListView {

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
