/*
 * A ViewPager whose height fits its tallest attached child instead of filling the space its parent
 * offers.
 */
package com.sd.messageui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapContentHeightViewPager extends ViewPager {
    public WrapContentHeightViewPager(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasureSpecWrapContent = 0;

        // Use the tallest child as the pager's exact height
        for(int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            // Each child is measured with an UNSPECIFIED height so it reports its natural height.
            // Only pages currently attached as children are counted; with no children the height
            // stays 0.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int h = child.getMeasuredHeight();
            if (h > heightMeasureSpecWrapContent) {
                heightMeasureSpecWrapContent = h;
            }
        }

        // For example, attached pages of 120 px and 200 px give an EXACTLY spec of 200 px, which
        // the base ViewPager then uses to lay out every page.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightMeasureSpecWrapContent, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public WrapContentHeightViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
