package pl.calmetix.iqtest;

/**
 * Adds no members; groups types under ControlProvider.
 */
public interface ControlSet extends ControlProvider {
}
