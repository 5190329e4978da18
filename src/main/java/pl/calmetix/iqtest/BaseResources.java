package pl.calmetix.iqtest;

/**
 * A screen drawn by the game, as J2ME's Canvas: it takes the device keys and knows when it is
 * shown and hidden.
 */
public abstract class BaseResources extends Screen {
    public void onKeyPressed(int code) {
    }

    public void onKeyReleased(int code) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Asks the view that shows the canvas to draw it again.
     */
    public void update(int reason) {
        BaseView view = QuizActivity.instance.imageContainer;
        if (view != null) {
            view.postInvalidate();
        }
    }
}
