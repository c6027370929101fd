/*
 * Declares an empty marker interface with no methods for types to implement.
 */
package ru.tinkoff.telegram.mt.android;

public interface IOrientationLocker {
}
