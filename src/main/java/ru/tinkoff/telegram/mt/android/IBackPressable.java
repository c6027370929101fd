/*
 * Declares one callback, onBackPress, for types that react to a back press.
 */
package ru.tinkoff.telegram.mt.android;

public interface IBackPressable {

    void onBackPress();

}
