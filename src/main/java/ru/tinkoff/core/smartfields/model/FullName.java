package ru.tinkoff.core.smartfields.model;

import java.io.Serializable;

/**
 * A person's name in three parts; any part may be null.
 */
public class FullName implements Serializable {

    public String firstName;
    public String middleName;
    public String lastName;

    public FullName() {
    }

    public FullName(String firstName, String middleName, String lastName) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    public boolean fieldsAreNull() {
        return firstName == null && middleName == null && lastName == null;
    }

    /**
     * "last first middle" with single spaces and null parts left out, the order
     * FullNameSmartField.stringToValueInstance reads back.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{lastName, firstName, middleName}) {
            if (part != null) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }
}
