/*
 * Animates a row's toolbar in or out by interpolating its LinearLayout bottom margin on each frame
 * and asking both the toolbar and its row to lay out again, so the row's height follows the
 * margin.
 */
package br.com.quadalin.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Opens a closed row toolbar, or closes an open one, by moving its bottom margin between minus
 * its height and 0. A closed toolbar is GONE (ListMainAdapter.organizeLayout closes them first).
 */
public class ExpandAnimation extends Animation {

    private final View mToolbar;
    private final View mRow;
    private final LinearLayout.LayoutParams mParams;
    private final int mMarginStart;
    private final int mMarginEnd;
    private final boolean mClosing;
    private boolean mEnded = false;

    public ExpandAnimation(View toolbar, int duration, View row) {
        setDuration(duration);
        mToolbar = toolbar;
        mRow = row;
        mParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        mClosing = toolbar.getVisibility() == View.VISIBLE;
        mMarginStart = mParams.bottomMargin;
        // For a 48 px toolbar, closing moves the margin from 0 to -48. Opening moves it from the
        // stored start, such as -48, to 0, passing -24 halfway.
        mMarginEnd = mClosing ? -toolbar.getHeight() : 0;
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Once the last frame has run, later calls leave the margin and the visibility alone.
        if (mEnded) {
            return;
        }
        mParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
        if (interpolatedTime >= 1f) {
            mEnded = true;
            if (mClosing) {
                mToolbar.setVisibility(View.GONE);
            }
        }
        mToolbar.requestLayout();
        mRow.requestLayout();
    }
}
