/*
 * Mutable one-element float array, so a single float can be shared and updated through one object.
 */
package pl.calmetix.iqtest;

public final class FloatHolder {
	public float[] value = new float[1];
}
