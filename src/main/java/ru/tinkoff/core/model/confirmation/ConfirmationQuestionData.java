/*
 * Serializable data for a question-style confirmation: the question text and a code length, which
 * stays 0 when unset.
 */
package ru.tinkoff.core.model.confirmation;

import java.io.Serializable;

public class ConfirmationQuestionData implements Serializable {

    private int codeLength;

    private String question;

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

}
