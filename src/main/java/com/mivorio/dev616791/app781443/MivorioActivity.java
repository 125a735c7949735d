package com.mivorio.dev616791.app781443;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Base of the gallery and photo screens. Each screen supplies its layout, where it sits under the
 * home screen and whether it is a detail screen; this class applies the detail style and sets up
 * the action bar.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Called from onCreate after super.onCreate and before the action bar is set up.
     */
    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * The unpinned style; detail screens override this to swap in the pinned one.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when the ads of the screen are to be loaded again.
     */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        // Null when the theme gives no action bar; the title is then dropped.
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so the inflated views already use the
        // detail style.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                // Up shows only when the screen can reach its parent.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Tells whether a screen is one of the entries of the home screen, and so can go up to it.
     */
    public static class ParentReachabilityChecker {
        public boolean isReachable(MivorioActivity activity, String style) {
            // True when the screen's own class name is among the names it reports.
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }
}
