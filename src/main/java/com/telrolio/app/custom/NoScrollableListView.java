package com.telrolio.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that measures itself at the full height of all its rows, for use inside a ScrollView.
 */
public class NoScrollableListView extends ListView {

    public NoScrollableListView(Context context) {
        super(context);
    }

    public NoScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, with AT_MOST, makes the list lay out every row.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
