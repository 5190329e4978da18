package pl.calmetix.iqtest;

/**
 * A BaseItem that adds a public text label and no behavior.
 */
public final class LabelledItem extends BaseItem {
    public String label;
}
