package pl.calmetix.iqtest;

/**
 * Adds no members; groups types under Controllable.
 */
public interface ControlSet extends Controllable {
}
