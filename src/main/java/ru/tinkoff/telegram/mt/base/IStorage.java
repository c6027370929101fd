/*
 * Store, restore and clear operations for one value of type T.
 */
package ru.tinkoff.telegram.mt.base;

public interface IStorage<T> {
    public void store(T data);
    public T restore();
    public void clear();
}
