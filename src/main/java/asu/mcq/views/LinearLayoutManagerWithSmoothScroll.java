/*
 * Lays items out vertically from top to bottom, and replaces smooth scrolling to a position with a
 * scroller that brings the target item to the top edge at a fixed speed.
 */
package asu.mcq.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroll extends LinearLayoutManager {
    /**
     * Time per inch used by calculateSpeedPerPixel, which divides it by the screen density. At 480
     * dpi that is 0.025 ms per pixel, so a 1000-pixel scroll takes about 25 ms.
     */
    private static float MILLISECONDS_PER_INCH = 12f;

    public LinearLayoutManagerWithSmoothScroll(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller simpleSmoothScroller = new SnapToStartSmoothScroller(recyclerView.getContext());
        simpleSmoothScroller.setTargetPosition(position);
        startSmoothScroll(simpleSmoothScroller);
    }

 private class SnapToStartSmoothScroller extends LinearSmoothScroller {

       public SnapToStartSmoothScroller(Context context) {
           super(context);
       }

       @Override
       public PointF computeScrollVectorForPosition(int targetPosition) {
           // Delegates to the outer layout manager so the scroller learns which direction the
           // target lies in.
           return LinearLayoutManagerWithSmoothScroll.this.computeScrollVectorForPosition(targetPosition);
       }

       @Override
       protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
           return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
       }

    @Override
    protected int getVerticalSnapPreference() {
        // Aligns the target's top with the list's top, instead of moving it just far enough to
        // come into view.
        return SNAP_TO_START;
    }
}
}
