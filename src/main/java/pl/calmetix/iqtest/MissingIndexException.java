/*
 * Thrown by PrefsIndex.open when no numbered entries exist and creation was not allowed.
 */
package pl.calmetix.iqtest;

public final class MissingIndexException extends IqTestException {

}
