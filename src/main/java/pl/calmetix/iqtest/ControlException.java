/*
 * A checked exception that adds no fields or message of its own.
 */
package pl.calmetix.iqtest;

public final class ControlException extends Exception {
}
