package com.dranorex.android.aplib.widget;

/**
 * Started and finished are paired around each scroll of the wheel.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
