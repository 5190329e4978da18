/*
 * Draws the current screen's frame bitmap stretched over the whole view, but only when
 * ScreenManager's current screen is a ScreenResources. Touches on the view are scaled from view
 * pixels to bitmap pixels and handed to that screen's onPointer, so it works in game coordinates
 * whatever the view's size.
 */
package pl.calmetix.iqtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the frames the game draws, scaled to the view, and hands touches on in game coordinates.
 */
public final class BaseView extends View {
    public int width;
    public int height;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
    }

    /**
     * Null when there is no manager or the current screen is not a ScreenResources; onDraw then
     * draws nothing and onTouchEvent returns false.
     */
    private static ScreenResources shown() {
        Screen current = ScreenManager.instance == null ? null : ScreenManager.instance.current;
        return current instanceof ScreenResources ? (ScreenResources) current : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ScreenResources shown = shown();
        if (shown != null) {
            synchronized (shown.lock) {
                canvas.drawBitmap(shown.bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
        }
    }

    /**
     * Down, move and up become pointer types 0, 1 and 2.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ScreenResources shown = shown();
        // A zero width or height would divide by zero in the scaling below.
        if (shown == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int type;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: type = 0; break;
            case MotionEvent.ACTION_MOVE: type = 1; break;
            case MotionEvent.ACTION_UP: type = 2; break;
            // Other actions, such as cancel or a second finger, are consumed but not passed on.
            default: return true;
        }
        // For example, a 1440-pixel-wide view over a 720-pixel bitmap turns a touch at x 1000 into
        // x 500.
        shown.onPointer(type, (int) (event.getX() * shown.bitmap.getWidth() / getWidth()), (int) (event.getY() * shown.bitmap.getHeight() / getHeight()));
        return true;
    }
}
