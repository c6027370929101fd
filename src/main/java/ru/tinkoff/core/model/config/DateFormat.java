/*
 * Abstract holder whose subclasses supply the long date-format string.
 */
package ru.tinkoff.core.model.config;

public abstract class DateFormat {

    public abstract String getLongFormat();

}
