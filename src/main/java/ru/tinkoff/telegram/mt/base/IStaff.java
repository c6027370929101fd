/*
 * Declares one method that takes a string and returns an IStaff.
 */
package ru.tinkoff.telegram.mt.base;

public interface IStaff {
    IStaff mutilate(String content);
}
