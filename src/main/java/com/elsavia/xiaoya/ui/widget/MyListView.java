/*
 * Scrolling is left to the surrounding page. autoHight measures every row with no size limit and
 * sets the view's own height to hold them all.
 */
package com.elsavia.xiaoya.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 放在详情页里的列表，autoHight() 让它和全部行一样高，不用自己滚动
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置好 adapter 后调用：高度设为各行高度与分隔线之和
     */
    public void autoHight() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Builds a fresh row for every position with no recycling, so the cost grows with the
            // item count.
            View item = adapter.getView(i, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Dividers sit only between rows, hence count minus one. For example, three 100px rows
        // with a 2px divider give 304px, and an empty adapter gives 0.
        params.height = totalHeight + getDividerHeight() * (count > 0 ? count - 1 : 0);
        // getLayoutParams must already return params, which is the case once the view has been
        // inflated into a layout.
        setLayoutParams(params);
    }
}
