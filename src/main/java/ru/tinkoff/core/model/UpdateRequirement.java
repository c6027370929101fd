/*
 * Four update-requirement levels, declared from NOT_REQUIRED through REQUIRED.
 */
package ru.tinkoff.core.model;

public enum UpdateRequirement {

    NOT_REQUIRED,

    ADVISABLE,

    STRONGLY_ADVISABLE,

    REQUIRED;

}
