package pl.calmetix.iqtest;

/**
 * The display: which screen is shown now.
 */
public final class ScreenManager {
    public static ScreenManager instance;
    public volatile Screen current;
}
