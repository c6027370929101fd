/*
 * A Serializable error report filled field by field through setters. Nothing in it reads the
 * fields back, so they only matter to whatever serializes it.
 */
package ru.tinkoff.core.model.report;

import java.io.Serializable;

/**
 * An error report: where and with what the request failed, the answer, and the device and time.
 */
public class Report implements Serializable {

    private String requestPoint;
    /**
     * Stored as given without a copy, so later changes to the caller's array show up in the
     * report.
     */
    private String[] requestParams;
    private String responseMessage;
    private String osVersion;
    private String appVersion;
    /**
     * The unit is left to the caller.
     */
    private long time;

    public void setRequestPoint(String requestPoint) {
        this.requestPoint = requestPoint;
    }

    public void setRequestParams(String[] requestParams) {
        this.requestParams = requestParams;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
