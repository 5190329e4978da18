/*
 * An empty class; QuizActivity's constructor creates one and discards it.
 */
package pl.calmetix.iqtest;

final class UnusedHolderFour {
}
