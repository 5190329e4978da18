/*
 * A marker type for the objects that ControlProvider.createControl returns.
 */
package pl.calmetix.iqtest;

public interface ControlHandle {
}
