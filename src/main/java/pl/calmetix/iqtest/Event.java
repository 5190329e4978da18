package pl.calmetix.iqtest;

/**
 * A command offered by a form field, as J2ME's Command: a caption and a type (3 is cancel, 4 OK).
 */
public final class Event {
    public final String caption;
    public final int type;

    public Event(String caption, int type) {
        this.caption = caption;
        this.type = type;
    }
}
