package pl.calmetix.iqtest;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An image the engine draws, as a J2ME Image over an Android Bitmap.
 */
public final class Sprite {
    public final Bitmap image;

    public Sprite(Bitmap image) {
        this.image = image;
    }

    /**
     * A blank, drawable image.
     */
    public static Sprite create(int width, int height) {
        return new Sprite(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public CanvasWrapper getGraphics() {
        return new CanvasWrapper(new Canvas(this.image));
    }

    public void getPixels(int[] pixels, int scanLength, int width, int height) {
        this.image.getPixels(pixels, 0, scanLength, 0, 0, width, height);
    }
}
