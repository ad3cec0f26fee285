/*
 * Adds no behaviour to LayoutSingleServerList2; the constructor only passes on the context and
 * attributes.
 */
package com.zalvidor.shentu.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

public class LayoutSingleServerList extends LayoutSingleServerList2 {
    public LayoutSingleServerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
