/*
 * Holds one survey question with its id and posId. Only the question text can be read back,
 * because id and posId have setters alone.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A survey question.
 */
public class QuestionnaireDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long posId;
    private String question;

    public void setId(Long id) {
        this.id = id;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
