package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Kind 1: while a button is held, it clicks again every 100 ms after the first 500 ms. The touch
 * is not consumed, so the first click comes from the button itself.
 */
public final class TouchHandler implements View.OnTouchListener, Runnable {
    public final int kind;
    public View view;

    public TouchHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view = v;
                v.postDelayed(this, 500L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(this);
                view = null;
                break;
        }
        return false;
    }

    @Override
    public final void run() {
        View v = view;
        if (v != null && v.isPressed()) {
            v.performClick();
            v.postDelayed(this, 100L);
        }
    }
}
