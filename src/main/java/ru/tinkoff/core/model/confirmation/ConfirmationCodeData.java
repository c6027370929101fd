/*
 * Serializable holder for the length of a confirmation code; an unset length stays 0.
 */
package ru.tinkoff.core.model.confirmation;

import java.io.Serializable;

public class ConfirmationCodeData implements Serializable {

    private int codeLength;

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

}
