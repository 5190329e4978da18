/*
 * Covers the activity's content view with a full-size black view between the onStart and onFinish
 * progress callbacks. attach builds the overlay only when android.R.id.content is found and
 * returns null otherwise. onStart adds the view and onFinish removes it, so the two must be called
 * in that order.
 */
package pl.calmetix.iqtest;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

final class ContentOverlay implements ProgressCallback {
    private final View overlayView;
    private final ViewGroup parentGroup;

    private ContentOverlay(View overlayView, ViewGroup parentGroup) {
        super();
        this.overlayView = overlayView;
        this.parentGroup = parentGroup;
    }

    public static ContentOverlay attach(Activity activity) {
        ViewGroup parent = activity.findViewById(android.R.id.content);
        // A null result means there is no content view to cover.
        return parent != null ? new ContentOverlay(new View(activity), parent) : null;
    }

    @Override
    public final void onStart() {
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setBackgroundColor(Color.BLACK);
        parentGroup.addView(overlayView);
    }

    @Override
    public final void onFinish() {
        parentGroup.removeView(overlayView);
    }
}
