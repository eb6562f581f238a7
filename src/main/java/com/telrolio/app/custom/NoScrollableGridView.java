package com.telrolio.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that measures itself at the full height of all its rows, for use inside a ScrollView
 * where a GridView would otherwise get the height of one row and scroll on its own.
 */
public class NoScrollableGridView extends GridView {

    public NoScrollableGridView(Context context) {
        super(context);
    }

    public NoScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, with AT_MOST, makes the grid lay out every row.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
