/*
 * Stand-in for the IndicatorSeekBar library, which no reachable registry serves: the values
 * handed to OnSeekChangeListener.onSeeking.
 */
package com.warkiz.widget;

public class SeekParams {
    /**
     * The real class also has fields such as fromUser and progressFloat.
     */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
