/*
 * Stand-in for the IndicatorSeekBar library, which no reachable registry serves: the listener
 * that IndicatorSeekBar reports to.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
