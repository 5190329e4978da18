/*
 * Returns a control found by name. WavPlayer returns null for names it does not know.
 */
package pl.calmetix.iqtest;

public interface ControlProvider {
    public ControlHandle createControl(String controlName);
}
