/*
 * Single-method interface that turns one value of type S into a D.
 */
package ru.tinkoff.telegram.mt.base;

public interface IConverter<S, D> {
    D convert(S s);
}
