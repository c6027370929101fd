package ru.tinkoff.core.model.payload;

/**
 * An API answer: result code and error text.
 */
public class Payload<T> {

    private ResultCode resultCode;
    private String errorMessage;

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
