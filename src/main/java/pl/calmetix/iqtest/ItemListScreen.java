/*
 * A five-entry menu screen drawn from sprites. Its rows share one layout: the first row starts at
 * y 549, and each later row is 30 pixels plus the side sprite's height lower. render, hitChoice
 * and hitSide all compute rows the same way, so drawing and touch areas stay aligned. enter acts
 * on the base class's selection. The last entry finishes the activity, and any other switches the
 * worker to 100. clearBuffers nulls the sprites, and the drawing and hit methods check for null
 * before using them.
 */
package pl.calmetix.iqtest;

public final class ItemListScreen extends Screen {
    private IqTestWorker worker;
    private Sprite[] choiceSprites;
    private Sprite[] sideSprites;
    private Sprite selectSprite;
    private volatile Sprite backgroundSprite;
    private SoundPlayer sounds;

    public ItemListScreen(GameContext gc, IqTestWorker worker) {
        // The five indices passed here match the five choice sprites, in order.
        super(gc, new int[]{0, 1, 2, 3, 4});
        this.worker = worker;
        // Row i draws choiceSprites[i], so this array's order is the order on screen.
        this.choiceSprites = new Sprite[]{IqTestWorker.loadSprite("mo0"), IqTestWorker.loadSprite("mo1"), IqTestWorker.loadSprite("mo3"), IqTestWorker.loadSprite("mo2"), IqTestWorker.loadSprite("mo4")};
        // sides[0] is drawn behind the selected row and sides[1] behind the others. Its size sets
        // the row height and the hit width.
        this.sideSprites = new Sprite[]{IqTestWorker.loadSprite("moa"), IqTestWorker.loadSprite("moi")};
        this.selectSprite = IqTestWorker.loadSprite("mos");
        this.backgroundSprite = IqTestWorker.loadSprite("mob");
        this.sounds = new SoundPlayer(new String[]{"src"});
    }

    @Override
    public final void clearBuffers() {
        this.backgroundSprite = null;
        this.choiceSprites = null;
        this.sideSprites = null;
        this.selectSprite = null;
        this.sounds.release();
        this.sounds = null;
        super.clearBuffers();
    }

    @Override
    public final void onFocus(boolean focused) {
        super.onFocus(focused);
    }

    @Override
    public final boolean onKey(int type, int keyCode) {
        // Any key replaces repaintToken before the base class handles it, as a hit does in
        // hitChoice.
        this.repaintToken = new Object();
        return super.onKey(type, keyCode);
    }

    @Override
    public final boolean onPointer(int type, int px, int py) {
        boolean result = super.onPointer(type, px, py);
        // The click sound plays only for pointer type 0 after the base class has settled on a
        // selection.
        if (type == 0 && this.selectedIndex != -1) {
            this.sounds.playSound(0);
        }
        return result;
    }

    @Override
    public final void enter() {
        // The last entry leaves the app; the quiz screen acts on the others.
        if (this.screen.selection == 4) {
            QuizActivity.instance.finish();
            return;
        }
        // The cursor is reset before the switch, and leave sets it back to 0.
        this.screen.cursor = -1;
        this.worker.switchTo(100);
    }

    @Override
    protected final int hitChoice(int px, int py) {
        int spacing = 30;
        Sprite[] choices = this.choiceSprites;
        Sprite[] sides = this.sideSprites;
        // Returns -1 without testing while the sprites are cleared.
        if (!(choices == null || sides == null)) {
            int top = 549;
            spacing = 30 + sides[0].image.getHeight();
            int width = sides[0].image.getWidth();
            for (int i = 0; i < choices.length; i++) {
                int hs = width + 100;
                int vs = sides[0].image.getHeight() + top;
                // Row i covers x 100 to 100 plus width, and y top to top plus height. For example,
                // with a side height of 70, row 0 spans y 549 to 619 and row 1 spans 649 to 719.
                // The 30-pixel gaps between rows hit nothing.
                if (px >= 100 && px <= hs && py >= top && py <= vs) {
                    this.repaintToken = new Object();
                    return i;
                }
                top += spacing;
            }
        }
        return -1;
    }

    @Override
    public final boolean render() {
        Sprite[] choices = this.choiceSprites;
        Sprite[] sides = this.sideSprites;
        Sprite select = this.selectSprite;
        Sprite background = this.backgroundSprite;
        // Once clearBuffers has nulled the background, nothing is drawn and false is returned.
        if (background == null) {
            return false;
        }
        super.render();
        // Drawing happens only when dirty is set after super.render, and that same flag is
        // returned.
        if (this.dirty) {
            this.graphics.drawSprite(background, 0, 0, 20);
            int top = 549;
            int spacing = 30 + sides[0].image.getHeight();
            for (int i = 0; i < choices.length; i++) {
                // The selected row gets the highlighted side and two select marks, at x 81 and x
                // 621. The choice image is placed 92 pixels right of the side and 8 pixels down.
                if (i == this.selectedIndex) {
                    this.graphics.drawSprite(sides[0], 100, top, 20);
                    this.graphics.drawSprite(select, 81, top, 20);
                    this.graphics.drawSprite(select, 621, top, 20);
                } else {
                    this.graphics.drawSprite(sides[1], 100, top, 20);
                }
                this.graphics.drawSprite(choices[i], 192, top + 8, 20);
                top += spacing;
            }
        }
        return this.dirty;
    }

    @Override
    protected final boolean hitSide(int px, int py, int side) {
        boolean result = false;
        Sprite[] sides = this.sideSprites;
        if (sides != null) {
            Sprite btn = sides[0];
            // Gives the same row top as render. For example, side 2 with height 70 gives 549 + 60
            // + 140 = 749.
            int top = ((side * 30) + 549) + (btn.image.getHeight() * side);
            int bottom = top + btn.image.getHeight();
            int right = 100 + btn.image.getWidth();
            // accept touches within a 30 pixel margin around the row
            if (py >= top - 30 && py <= bottom + 30 && px >= 70 && px <= right + 30) {
                result = true;
            } else {
                // A miss replaces repaintToken.
                this.repaintToken = new Object();
            }
        }
        return result;
    }

    @Override
    public final void leave() {
        this.screen.cursor = 0;
        super.leave();
    }
}
