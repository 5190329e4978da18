/*
 * Marker interface over ControlHandle; CameraCapture implements it and returns itself for it.
 */
package pl.calmetix.iqtest;

public interface VideoControl extends ControlHandle {
}
