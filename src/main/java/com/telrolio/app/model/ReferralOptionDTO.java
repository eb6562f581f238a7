/*
 * Holds the text of one referral option and its posId. Only the option text has a getter, so posId
 * is write-only here.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A referral option offered in the customer survey.
 */
public class ReferralOptionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long posId;
    private String option;

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
