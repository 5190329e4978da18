/*
 * IqTestException subtype with no message and no members of its own.
 */
package pl.calmetix.iqtest;

public final class ConfigException extends IqTestException {
}
