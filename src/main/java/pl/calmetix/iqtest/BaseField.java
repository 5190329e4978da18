package pl.calmetix.iqtest;

import java.util.Vector;

/**
 * A form field shown on its own, as a J2ME TextBox: it offers commands (options) and reports the
 * chosen one to its controller.
 */
public abstract class BaseField extends Screen {
    public GameContext controller;
    private final Vector options = new Vector();

    public void addOption(Event option) {
        this.options.addElement(option);
    }

    /**
     * The option at position index, or null.
     */
    public Event getOption(int index) {
        return index < this.options.size() ? (Event) this.options.elementAt(index) : null;
    }

    /**
     * The first option of the given type, or null.
     */
    public Event findOption(int type) {
        for (int i = 0; i < this.options.size(); i++) {
            Event option = (Event) this.options.elementAt(i);
            if (option.type == type) {
                return option;
            }
        }
        return null;
    }

    public void update() {
        this.repaintToken = new Object();
    }
}
