/*
 * Checked exception without message or cause, declared by AppBase's onStart and onDestroy.
 */
package pl.calmetix.iqtest;

public final class AppException extends Exception {
	public AppException() {
		super();
	}
}
