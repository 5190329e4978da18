package pl.calmetix.iqtest;

/**
 * A screen the display can show. With choice ids it is a menu: keys and touches pick an entry,
 * which enter() then acts on; leave() runs when the engine switches away from it.
 */
public abstract class Screen extends Component {
    protected final int[] choiceIds;
    public volatile int selectedIndex = -1;

    /**
     * A screen that only the display shows: a canvas or a form field.
     */
    protected Screen() {
        super(null, 0, 0);
        this.choiceIds = null;
    }

    public Screen(GameContext screen, int[] choiceIds) {
        super(screen, screen.screenWidth, screen.screenHeight);
        this.choiceIds = choiceIds;
    }

    @Override
    public boolean render() {
        return false;
    }

    /**
     * On a press, -1 and -2 move the selection up and down, wrapping, and -5 picks it.
     */
    @Override
    public boolean onKey(int type, int code) {
        if (type == 0 && this.choiceIds != null) {
            switch (code) {
                case -1:
                    this.selectedIndex = this.selectedIndex <= 0 ? this.choiceIds.length - 1 : this.selectedIndex - 1;
                    break;
                case -2:
                    this.selectedIndex = (this.selectedIndex + 1) % this.choiceIds.length;
                    break;
                case -5:
                    if (this.selectedIndex != -1) {
                        pick();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * A press selects the entry under it, moving off the entry drops it, and a release on it picks
     * it.
     */
    @Override
    public boolean onPointer(int type, int x, int y) {
        switch (type) {
            case 0:
                this.selectedIndex = hitChoice(x, y);
                this.repaintToken = new Object();
                break;
            case 1:
                if (this.selectedIndex != -1 && !hitSide(x, y, this.selectedIndex)) {
                    this.selectedIndex = -1;
                }
                break;
            case 2:
                if (this.selectedIndex != -1 && hitSide(x, y, this.selectedIndex)) {
                    pick();
                }
                break;
        }
        return true;
    }

    /**
     * The engine keeps the id of the picked entry in selection.
     */
    private void pick() {
        this.screen.selection = this.choiceIds[this.selectedIndex];
        enter();
    }

    /**
     * Acts on the picked entry.
     */
    public void enter() {
    }

    public void leave() {
    }

    /**
     * The index of the entry at the point, or -1.
     */
    protected int hitChoice(int x, int y) {
        return -1;
    }

    /**
     * Whether the point is still on entry index.
     */
    protected boolean hitSide(int x, int y, int index) {
        return false;
    }
}
