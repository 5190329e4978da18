/*
 * Thrown by PrefsIndex.close when the index was already closed, which a null prefix signals.
 */
package pl.calmetix.iqtest;

public final class NotOpenException extends IqTestException {

}
