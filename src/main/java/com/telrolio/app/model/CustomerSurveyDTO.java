/*
 * Carries one customer's survey for a ticket as read-only data. Every field has a getter and none
 * has a setter, so the values come only from deserialization. It covers the ticket and customer
 * details, the average rating or yes/no answer, the referral option and text, the points earned,
 * and each question with its answer.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A customer's survey for a ticket: the ratings or yes/no answers, the referral and the points earned.
 */
public class CustomerSurveyDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String billNo;
    private Date createdDate;
    private String firstName;
    private String mobilePhone;
    private String serviceTech;
    private Double payment;
    private Double averageRate;
    /**
     * The only field with a default: it reads false on a new object, while every other field
     * starts as null.
     */
    private Boolean answerYesNo = false;
    private Integer surveyPointEarned;
    private Long referralOptionId;
    private String referralOption;
    private String referralAdditional;
    private String remark;
    /**
     * The getter hands out the stored list itself, so changes to that list change this object.
     */
    private List<QuestionAnswerDTO> questions;

    public Long getId() {
        return id;
    }

    public String getBillNo() {
        return billNo;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getServiceTech() {
        return serviceTech;
    }

    public Double getPayment() {
        return payment;
    }

    public Double getAverageRate() {
        return averageRate;
    }

    public Boolean getAnswerYesNo() {
        return answerYesNo;
    }

    public Integer getSurveyPointEarned() {
        return surveyPointEarned;
    }

    public Long getReferralOptionId() {
        return referralOptionId;
    }

    public String getReferralOption() {
        return referralOption;
    }

    public String getReferralAdditional() {
        return referralAdditional;
    }

    public String getRemark() {
        return remark;
    }

    public List<QuestionAnswerDTO> getQuestions() {
        return questions;
    }
}
