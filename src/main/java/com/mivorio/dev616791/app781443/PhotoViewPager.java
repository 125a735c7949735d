package com.mivorio.dev616791.app781443;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
    /**
     * The view of the page being worked with; the screens clear it when another page is selected.
     */
    View activeView;

    /**
     * This two-argument constructor lets the pager be inflated from a layout.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
