package pl.calmetix.iqtest;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The game's text face: the machine's sans-serif bold at a fixed pixel size and colour.
 */
public final class BitmapFont {
    public final int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float ascent;

    public BitmapFont(int size, int color) {
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.paint.setTextSize(size);
        this.paint.setColor(color);
        Paint.FontMetrics metrics = this.paint.getFontMetrics();
        this.ascent = metrics.ascent;
        this.height = (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    public int charWidth(char ch) {
        return (int) Math.ceil(this.paint.measureText(String.valueOf(ch)));
    }

    public int stringWidth(String text) {
        return (int) Math.ceil(this.paint.measureText(text));
    }

    /**
     * y is the top of the line; align 0 puts x at the left end, 1 at the right end, 2 at the middle.
     */
    public void drawText(CanvasWrapper g, String text, int x, int y, int align) {
        if (align == 1) {
            x -= stringWidth(text);
        } else if (align == 2) {
            x -= stringWidth(text) >> 1;
        }
        g.canvas.drawText(text, x, y - this.ascent, this.paint);
    }
}
