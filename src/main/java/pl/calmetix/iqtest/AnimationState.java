package pl.calmetix.iqtest;

import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * One timed effect, advanced by the frame time and drawn over the game.
 * <ul>
 * <li>setType: 10 a band sweeping over the top bar (repeats), 11 and 12 the bottom bar sliding in
 * and out (done when finished); for the wheel, 2 to 4 the spinning wheel, fastest first, and 7 to
 * 9 the prize strip running past under the pointer.</li>
 * <li>setAlphaType, with {sprite, {x, y}}: 1 fades the sprite in, 2 flashes it in and out, 4
 * blinks it once; with {text, font, {x, y, align}}: 6 fades the text out, 7 in (alphaDone when
 * finished).</li>
 * <li>setMoveType 1, with {sprite, {x1, y1, x2, y2}}: the sprite swings between the two points.</li>
 * </ul>
 */
public final class AnimationState {
    private static Sprite wheel;
    private static Sprite strip;

    public byte type;
    public boolean done;
    public boolean alphaDone;
    private byte alphaType;
    private byte moveType;
    private Object[] args;
    private int time;
    private final Matrix matrix = new Matrix();

    private static int duration(byte kind) {
        switch (kind) {
            case 1:
            case 11:
            case 12:
                return 400;
            case 2:
            case 6:
            case 7:
                return 300;
            case 4:
                return 500;
            default:
                return 1000;
        }
    }

    public void setType(byte type, Object[] args) {
        this.type = type;
        this.time = 0;
        this.done = false;
        if (type >= 2 && type <= 4 && wheel == null) {
            wheel = BaseProtocol.loadSprite("wofw");
        } else if (type >= 7 && type <= 9 && strip == null) {
            strip = BaseProtocol.loadSprite("wofrdn");
        }
    }

    public void setAlphaType(byte type, Object[] args) {
        this.alphaType = type;
        this.args = args;
        this.time = 0;
        this.alphaDone = false;
    }

    public void setMoveType(byte type, Object[] args) {
        this.moveType = type;
        this.args = args;
        this.time = 0;
    }

    public void advance(int delta) {
        this.time += delta;
        if (this.alphaType != 0 && this.time >= duration(this.alphaType)) {
            this.alphaDone = true;
        }
        if ((this.type == 11 || this.type == 12) && this.time >= duration(this.type)) {
            this.done = true;
        }
    }

    /**
     * 0 to 1024 over the effect's duration.
     */
    private int progress(byte kind) {
        return Math.min(1024, this.time * 1024 / duration(kind));
    }

    public void draw(CanvasWrapper g) {
        if (this.alphaType != 0) {
            int p = progress(this.alphaType);
            int alpha;
            switch (this.alphaType) {
                case 2:
                case 4:
                    alpha = 255 - Math.abs(512 - p) * 255 / 512;
                    break;
                case 6:
                    alpha = 255 - p * 255 / 1024;
                    break;
                default:
                    alpha = p * 255 / 1024;
            }
            g.canvas.saveLayerAlpha(null, alpha);
            if (this.args[0] instanceof Sprite) {
                int[] at = (int[]) this.args[1];
                g.drawSprite((Sprite) this.args[0], at[0], at[1], 20);
            } else {
                int[] at = (int[]) this.args[2];
                ((BitmapFont) this.args[1]).drawText(g, (String) this.args[0], at[0], at[1], at[2]);
            }
            g.canvas.restore();
        } else if (this.moveType != 0) {
            int[] at = (int[]) this.args[1];
            int p = this.time % 1200;
            p = p < 600 ? p : 1200 - p;
            g.drawSprite((Sprite) this.args[0], at[0] + (at[2] - at[0]) * p / 600, at[1] + (at[3] - at[1]) * p / 600, 20);
        } else {
            drawType(g);
        }
    }

    private void drawType(CanvasWrapper g) {
        switch (this.type) {
            case 10: {
                g.paint.setColor(0x40FFFFFF);
                int x = this.time / 2 % 900 - 180;
                g.fillRect(x, 0, 180, 100);
                break;
            }
            case 11:
            case 12: {
                int p = progress(this.type);
                int y = this.type == 11 ? 1280 - 80 * p / 1024 : 1200 + 80 * p / 1024;
                g.paint.setColor(0xC0000000);
                g.fillRect(0, y, 720, 80);
                break;
            }
            case 2:
            case 3:
            case 4:
                this.matrix.setRotate(this.time * (5 - this.type) * 0.72f % 360f, 257f, 258f);
                this.matrix.postTranslate(72f, 217f);
                g.canvas.drawBitmap(wheel.image, this.matrix, g.paint);
                break;
            case 7:
            case 8:
            case 9: {
                int y = 837 - this.time * (10 - this.type) / 4 % 103;
                g.clipRect(18, 837, 679, 103);
                g.drawSprite(strip, 18, y, 20);
                g.drawSprite(strip, 18, y + 103, 20);
                g.setClip(0, 0, 720, 1280);
                break;
            }
        }
    }

    public void reset() {
        this.type = 0;
        this.alphaType = 0;
        this.moveType = 0;
        this.args = null;
        this.time = 0;
        this.done = false;
        this.alphaDone = false;
    }

    /**
     * A wheel effect as writeState left it: its type and time; false for a type it does not know.
     */
    public boolean readState(ByteArrayInputStream is) {
        byte saved = (byte) is.read();
        if (!(saved >= 2 && saved <= 4 || saved >= 7 && saved <= 9)) {
            return false;
        }
        setType(saved, null);
        this.time = (int) DataReader.readNumber(is, 4);
        return true;
    }

    public void writeState(ByteArrayOutputStream os) {
        os.write(this.type);
        BaseProtocol.writeNumber(os, this.time, 4);
    }
}
