package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A customer's answer to one survey question: a mark, or yes/no.
 */
public class QuestionAnswerDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String question;
    private Integer mark;
    private Boolean answer;

    public String getQuestion() {
        return question;
    }

    public Integer getMark() {
        return mark;
    }

    public Boolean getAnswer() {
        return answer;
    }
}
