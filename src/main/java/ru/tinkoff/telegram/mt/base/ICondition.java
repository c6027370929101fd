/*
 * Single yes-or-no check; the banner conditions implement it by reading preferences.
 */
package ru.tinkoff.telegram.mt.base;

public interface ICondition {
    boolean condition();
}
