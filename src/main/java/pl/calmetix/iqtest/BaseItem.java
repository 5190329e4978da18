package pl.calmetix.iqtest;

/**
 * Base of the items a form holds.
 */
public abstract class BaseItem {
}
