/*
 * Single-method interface that hands a value of type Result to its implementer.
 */
package ru.tinkoff.telegram.mt.base;

public interface ICallback<Result> {
    void onResult(Result result);
}
