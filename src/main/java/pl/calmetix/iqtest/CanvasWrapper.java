/*
 * Gives J2ME-style drawing over an Android Canvas by keeping the translation and the clip as plain
 * ints and rebuilding the canvas state from them. The constructor saves the canvas once and
 * remembers that save count. Each change to the translation or the clip restores to that count,
 * then applies the clip and then the translation, so changes never pile up on one another. The
 * clip is stored in untranslated canvas coordinates, so a later translate moves drawing but not
 * the clip. Drawing calls go straight to the canvas and rely on the transform it holds at that
 * moment.
 */
package pl.calmetix.iqtest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * J2ME-style Graphics over an Android Canvas: a translation and a clip that each draw call obeys.
 */
public class CanvasWrapper {
    public final Canvas canvas;
    public final Paint paint = new Paint();
    /**
     * The save count taken in the constructor; apply restores to it, so each rebuilt state starts
     * from the canvas as it was handed in.
     */
    private final int baseCount;
    private int translateX;
    private int translateY;
    /** The clip in canvas coordinates, before translation. */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public CanvasWrapper(Canvas canvas) {
        this.canvas = canvas;
        this.baseCount = canvas.save();
        // The clip starts as the whole canvas at 0,0.
        this.clipWidth = canvas.getWidth();
        this.clipHeight = canvas.getHeight();
        this.paint.setStyle(Paint.Style.FILL);
    }

    private void apply() {
        // Restoring first drops the old clip and translation, since Canvas.clipRect can only
        // narrow; without it a wider setClip would have no effect. The clip goes on before
        // translate so it stays in canvas coordinates.
        this.canvas.restoreToCount(this.baseCount);
        this.canvas.save();
        this.canvas.clipRect(this.clipX, this.clipY, this.clipX + this.clipWidth, this.clipY + this.clipHeight);
        this.canvas.translate(this.translateX, this.translateY);
    }

    public void translate(int dx, int dy) {
        this.translateX += dx;
        this.translateY += dy;
        apply();
    }

    public int getTranslateX() {
        return this.translateX;
    }

    public int getTranslateY() {
        return this.translateY;
    }

    public void setClip(int x, int y, int width, int height) {
        // Callers give translated coordinates, and adding the translation stores them in canvas
        // coordinates: after translate(10, 20), setClip(0, 0, 50, 50) stores clipX 10 and clipY
        // 20.
        this.clipX = x + this.translateX;
        this.clipY = y + this.translateY;
        // A negative size becomes 0, an empty clip; clipRect relies on this when the rectangles
        // don't overlap.
        this.clipWidth = Math.max(0, width);
        this.clipHeight = Math.max(0, height);
        apply();
    }

    /**
     * Narrows the clip to its intersection with the given rectangle.
     */
    public void clipRect(int x, int y, int width, int height) {
        // The intersection is computed in canvas coordinates: a clip of 0,0,100,100 and a
        // rectangle 80,80,50,50 give left 80 and right 100, so the width is 20.
        int left = Math.max(this.clipX, x + this.translateX);
        int top = Math.max(this.clipY, y + this.translateY);
        int right = Math.min(this.clipX + this.clipWidth, x + this.translateX + width);
        int bottom = Math.min(this.clipY + this.clipHeight, y + this.translateY + height);
        // The translation is taken off again because setClip adds it back.
        setClip(left - this.translateX, top - this.translateY, right - left, bottom - top);
    }

    public int getClipX() {
        // The clip is reported in the caller's translated coordinates, the reverse of setClip.
        return this.clipX - this.translateX;
    }

    public int getClipY() {
        return this.clipY - this.translateY;
    }

    public int getClipWidth() {
        return this.clipWidth;
    }

    public int getClipHeight() {
        return this.clipHeight;
    }

    /**
     * An opaque colour from 0xRRGGBB.
     */
    public void setColor(int rgb) {
        // The alpha byte is forced to FF, so 0x336699 becomes 0xFF336699.
        this.paint.setColor(0xFF000000 | rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        this.canvas.drawRect(x, y, x + width, y + height, this.paint);
    }

    /**
     * Only the top-left anchor (20) is used by the game.
     */
    public void drawSprite(Sprite sprite, int x, int y, int anchor) {
        // The anchor is ignored, so x,y is always the top-left corner.
        this.canvas.drawBitmap(sprite.image, x, y, null);
    }

    /**
     * Copies a region of the sprite; transform 2 mirrors it horizontally, as J2ME's TRANS_MIRROR.
     */
    public void drawRegion(Sprite sprite, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        this.canvas.save();
        if (transform == 2) {
            // Scaling by -1 about the destination's centre mirrors the image inside the same
            // rectangle; the save and restore around it keep the flip away from later draws.
            this.canvas.scale(-1f, 1f, x + width / 2f, y + height / 2f);
        }
        this.canvas.drawBitmap(sprite.image, new Rect(srcX, srcY, srcX + width, srcY + height), new Rect(x, y, x + width, y + height), null);
        this.canvas.restore();
    }

    public void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
        // A new bitmap is built from the array on every call; offset is the first pixel and
        // scanLength is the step between rows.
        Bitmap bitmap = Bitmap.createBitmap(rgb, offset, scanLength, width, height, Bitmap.Config.ARGB_8888);
        this.canvas.drawBitmap(bitmap, x, y, null);
    }
}
