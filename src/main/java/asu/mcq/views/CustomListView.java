package asu.mcq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose scrolling can be switched off while taps on items still work.
 */
public class CustomListView extends ListView {

    private boolean scrollingEnabled = true;
    private int pressedPosition;

    /*
     * We have to override the constructors so the inflater doesn't complain about the existence
     * of this custom view in our xml layout.
     */
    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    /*
     * While scrolling is disabled, move events are swallowed and an up event is only
     * delivered when it lands on the same item the touch started on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!isScrollingEnabled()) {
            switch (motionEvent.getActionMasked() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Remember which item the touch began on, so that move and up events can be
                    // compared with it.
                    pressedPosition = pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                    return super.dispatchTouchEvent(motionEvent);

                // Moves are consumed so the list cannot scroll.
                case MotionEvent.ACTION_MOVE: {
                    int position = pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                    if (position != pressedPosition) {
                        setPressed(false);
                        // -2 is never returned by pointToPosition, so once the finger leaves the
                        // item the later up event cannot match, even if it comes back.
                        pressedPosition = -2;
                    }
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    int position = pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                    // An up event away from the starting item is consumed, so no item click fires.
                    if (position != pressedPosition)
                        return true;
                    return super.dispatchTouchEvent(motionEvent);
                }
            }
        }
        // With scrolling enabled, and for any other action, events go through unchanged.
        return super.dispatchTouchEvent(motionEvent);
    }

    /*
     * This setter method lets us enable/disable scrolling.
     */
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
}
