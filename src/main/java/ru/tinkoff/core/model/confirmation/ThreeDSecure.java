/*
 * Serializable 3-D Secure parameters, all stored as strings. getRequestSecretValue returns the
 * field named requestSecretCode, so the getter name differs from the stored field.
 */
package ru.tinkoff.core.model.confirmation;

import java.io.Serializable;

public class ThreeDSecure implements Serializable {

    private String url;

    private String paymentId;

    private String requestSecretCode;

    private String merchantData;

    public String getUrl() {
        return url;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getRequestSecretValue() {
        return requestSecretCode;
    }

    public String getMerchantData() {
        return merchantData;
    }
}
