package asu.mcq.taps;

import android.util.Log;

/**
 * Counts taps that each follow the previous one within the window. Example with 3 taps and 500 ms:
 * taps at 0, 300 and 700 ms return true on the third, because each gap is under 500 ms.
 */
public class MultiTapDetector {

    /**
     * Not final; changing it affects only detectors built afterwards.
     */
    static long defaultWindowMillis = 500;
    private int requiredTaps; // taps needed...
    private long windowMillis;// within this much time between taps
    /**
     * Zero means no tap is pending.
     */
    private long lastTapTime = 0L;
    private int tapCount = 0;

    /**if the number of taps happen within the default time window
     * registerTap will return true
     */
    public MultiTapDetector(int requiredTaps) {
        this(requiredTaps, defaultWindowMillis);
    }

    /**if the number of taps happen within the custom  time window
     * registerTap will return true
     */
    public MultiTapDetector(int requiredTaps, long windowMillis) {
        this.requiredTaps = requiredTaps;
        this.windowMillis = windowMillis;
    }


    /*
     * Call this method every time a tap happens.
     * Returns true if it has been tapped the required number
     * of times within the required time window.
     */
    public boolean registerTap() {
        Log.d("Count", "" + tapCount);
        long now = System.currentTimeMillis();
        // The first tap of a sequence only starts the clock and never returns true, even when one
        // tap is required.
        if (lastTapTime == 0L) {
            lastTapTime = now;
            tapCount++;
            return false;
        } else {
            /* last tap was more than window ago, so
                    start over with this tap as the first. */
            if ((now - lastTapTime) > windowMillis) {
                lastTapTime = now;
                tapCount = 1;
                return false;
            } else {
                tapCount++;
                // Restarting the clock here makes the window apply to each gap, not to the whole
                // sequence.
                lastTapTime = System.currentTimeMillis();
                if (tapCount >= requiredTaps) {
                    // made it!
                    lastTapTime = 0L;
                    tapCount = 0;
                    return true;
                }
            }
        }
        return false;
    }
}
