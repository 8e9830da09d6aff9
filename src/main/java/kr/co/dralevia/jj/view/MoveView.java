/*
 * Lets the user drag an ImageView by changing its translation. The drag listener is attached only
 * when setMoveViewOnTouchListener is called. The flip listener hears true on every move event and
 * false when the gesture ends or is cancelled.
 */
package kr.co.dralevia.jj.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An image the user can drag around. The listener hears true while a drag is under way and false
 * once it ends.
 */
public class MoveView extends ImageView {
    public interface OnFlippingListener {
        void onFlipping(boolean isFlip);
    }

    private OnFlippingListener flippingListener;
    private float lastX, lastY;

    private final OnTouchListener moveListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used, so moving the view does not shift the
                    // reference point.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Each move adds the finger's step to the translation; a finger going from x
                    // 100 to x 130 shifts the view 30 pixels right.
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (flippingListener != null) flippingListener.onFlipping(true);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (flippingListener != null) flippingListener.onFlipping(false);
                    return true;
            }
            // Actions not handled above, such as a second pointer going down, return false and are
            // left to other handlers.
            return false;
        }
    };

    public MoveView(Context context) {
        super(context);
    }

    public void setOnFlippingListener(OnFlippingListener listener) {
        flippingListener = listener;
    }

    public void setMoveViewOnTouchListener() {
        setOnTouchListener(moveListener);
    }
}
