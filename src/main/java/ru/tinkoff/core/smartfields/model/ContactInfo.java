package ru.tinkoff.core.smartfields.model;

import java.io.Serializable;

/**
 * A phone contact: a picked address-book entry (id >= 0) or a typed number (id -1).
 */
public class ContactInfo implements Serializable {

    private final long id;
    private final String name;
    private String phoneNumber;
    /**
     * Display cache filled by the suggest adapter; not kept across serialization.
     */
    private transient String formattedNormalizedNumber;

    public ContactInfo(long id, String name, String phoneNumber) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFormattedNormalizedNumber() {
        return formattedNormalizedNumber;
    }

    public void setFormattedNormalizedNumber(String formattedNormalizedNumber) {
        this.formattedNormalizedNumber = formattedNormalizedNumber;
    }
}
