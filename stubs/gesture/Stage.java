// Stand-in for the outside framework's gesture stage: touches go through android.view.GestureDetector to a listener.
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import math.Vector2;

public class Stage extends GestureDetector.SimpleOnGestureListener
{
    public interface StageListener
    {
        boolean onTouchDown(float x, float y, int pointer, int button);

        boolean onScroll(float x, float y, float dx, float dy);

        void onCancel();

        boolean onSingleTap(float x, float y);

        boolean onLongPress(float x, float y, int pointer);

        boolean onShowPress(float x, float y);

        boolean onUp(float x, float y, int pointer, int button);

        boolean onDoubleTap(float x, float y, int pointer, int button);

        boolean onFling(Vector2 pointer1, Vector2 pointer2, Vector2 velocity, Vector2 angle);
    }

    private final StageListener listener;
    private final GestureDetector detector;

    public Stage(StageListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(null, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onUp(event.getX(), event.getY(), event.getPointerId(0), 0);
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            listener.onCancel();
        }
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return listener.onTouchDown(e.getX(), e.getY(), e.getPointerId(0), 0);
    }

    /**
     * The detector gives the distance from the new point back to the last; the listener wants the move.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return listener.onScroll(e2.getX(), e2.getY(), -distanceX, -distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return listener.onSingleTap(e.getX(), e.getY());
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return listener.onDoubleTap(e.getX(), e.getY(), e.getPointerId(0), 0);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongPress(e.getX(), e.getY(), e.getPointerId(0));
    }

    @Override
    public void onShowPress(MotionEvent e) {
        listener.onShowPress(e.getX(), e.getY());
    }

    /**
     * pointer1 and pointer2 are where the fling began and ended, angle its direction as a unit vector.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float speed = (float) Math.hypot(velocityX, velocityY);
        return listener.onFling(new Vector2().set(e1.getX(), e1.getY()), new Vector2().set(e2.getX(), e2.getY()),
                new Vector2().set(velocityX, velocityY), new Vector2().set(velocityX / speed, velocityY / speed));
    }
}
