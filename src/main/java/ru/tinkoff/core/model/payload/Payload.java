package ru.tinkoff.core.model.payload;

/**
 * An API answer: result code, error text and the payload itself.
 */
public class Payload<T> {

    private ResultCode resultCode;
    private String errorMessage;
    private T payload;

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getPayload() {
        return payload;
    }
}
