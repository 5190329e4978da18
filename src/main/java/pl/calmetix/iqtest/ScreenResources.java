/*
 * Shared drawing state for a screen. The metrics are read at construction, so
 * QuizActivity.instance must already be set.
 */
package pl.calmetix.iqtest;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class ScreenResources extends BaseResources {
    public Bitmap bitmap;
    public CanvasWrapper frame;
    public Object lock = new Object();
    public Bitmap overlayBitmap;
    public final DisplayMetrics metrics = QuizActivity.instance.getResources().getDisplayMetrics();
}
