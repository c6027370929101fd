/*
 * Two subscription kinds, NORMAL and UNIQUE, carrying no extra data.
 */
package ru.tinkoff.core.model.subscription;

public enum SubscriptionType
{
    NORMAL(), UNIQUE();
}
