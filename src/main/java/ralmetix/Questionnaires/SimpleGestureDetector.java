package ralmetix.Questionnaires;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity passes in into horizontal swipes and double taps for a
 * SimpleSwipeInterface: a swipe to the left reports SWIPE_LEFT (3, next), to the right SWIPE_RIGHT
 * (4, previous).
 */
public class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    private final GestureDetector detector;
    private final SimpleSwipeInterface listener;
    private final float minDistance;
    private final float minVelocity;

    public SimpleGestureDetector(Activity context, SimpleSwipeInterface listener) {
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        this.minDistance = 100 * density;
        this.minVelocity = 100 * density;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();
        // Only a mostly horizontal, long and fast enough move counts as a swipe.
        if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > minDistance
                && Math.abs(velocityX) > minVelocity) {
            listener.onSwipe(distanceX < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }
}
