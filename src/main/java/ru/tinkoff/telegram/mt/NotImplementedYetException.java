/*
 * An unchecked exception that carries only a message, with no cause.
 */
package ru.tinkoff.telegram.mt;

public class NotImplementedYetException extends RuntimeException {

    public NotImplementedYetException(String message) {
        super(message);
    }
}
