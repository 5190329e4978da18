package pl.calmetix.iqtest;

/**
 * The game's canvas on a 720x1280 frame buffer: it hands keys and touches to the open dialog or
 * to the engine's current component, hosts the dialogs, and shows the text entry form.
 */
public final class GameContext extends ScreenResources {
    /** The dialog that stands for "no dialog". */
    public static final ChoiceMenu NONE = ChoiceMenu.create(null, 0, 0, 0, null, null, 0);

    public final BaseProtocol app;
    public final int screenWidth = 720;
    public final int screenHeight = 1280;
    public final Sprite frameBuffer;
    /** What lies under the open dialog, with its frame drawn. */
    public Sprite background;
    public volatile ChoiceMenu menu = NONE;
    public int screenIndex;
    public int cursor;
    public int selection;
    public ContactField textField;
    public Event textEvent;
    /** What the last key press went to. */
    private Component keyTarget;

    public GameContext(BaseProtocol app) {
        this.app = app;
        this.frameBuffer = Sprite.create(this.screenWidth, this.screenHeight);
        this.bitmap = this.frameBuffer.image;
        this.frame = this.frameBuffer.getGraphics();
    }

    public void setMenu(ChoiceMenu menu) {
        this.menu = menu;
    }

    public boolean hasMenu() {
        return this.menu != NONE;
    }

    @Override
    public void onKeyPressed(int code) {
        onKey(0, code);
    }

    @Override
    public void onKeyReleased(int code) {
        onKey(1, code);
    }

    /**
     * A release goes only where its press went: not to the screen that the press opened or
     * uncovered.
     */
    @Override
    public boolean onKey(int type, int code) {
        ChoiceMenu open = this.menu;
        Component target = open != NONE ? open : this.app.current;
        if (type == 0) {
            this.keyTarget = target;
        } else if (target != this.keyTarget) {
            return false;
        }
        return target != null && target.onKey(type, code);
    }

    @Override
    public boolean onPointer(int type, int x, int y) {
        ChoiceMenu open = this.menu;
        Component current = this.app.current;
        if (open != NONE) {
            return open.onPointer(type, x - open.posX, y - open.posY);
        }
        return current != null && current.onPointer(type, x, y);
    }

    /**
     * The component's clock stands still while the activity is away.
     */
    @Override
    public void onHide() {
        Component current = this.app.current;
        if (current != null && !current.isPaused()) {
            current.pause();
        }
    }

    @Override
    public void onShow() {
        Component current = this.app.current;
        if (current != null && current.isPaused()) {
            current.resume();
        }
    }

    /**
     * Shows a one-line form over the game; its OK command is textEvent, and what was typed comes
     * back to the current component's onCommand in textField.text.
     */
    public void showTextEntry(String title, String text, int maxLength, int inputType, boolean cancelable, String okLabel, String cancelLabel) {
        ContactField field = new ContactField(title, text, maxLength, inputType);
        field.controller = this;
        field.addOption(this.textEvent = new Event(okLabel, 4));
        if (cancelable) {
            field.addOption(new Event(cancelLabel, 3));
        }
        this.textField = field;
        ScreenManager.instance.current = field;
        QuizActivity.instance.runOnUiThread(new TextEntryDialog(field, QuizActivity.instance));
    }

    public void hideTextEntry() {
        ScreenManager.instance.current = this;
    }

    /**
     * A form field's chosen command goes to the current component.
     */
    public void handleResult(Event event, BaseField field) {
        Component current = this.app.current;
        if (current != null) {
            current.onCommand(event);
        }
    }
}
