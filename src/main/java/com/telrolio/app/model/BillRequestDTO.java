/*
 * Plain holder that groups a Bill, a GeneralSetting and five strings: emails, debit card, credit
 * card and check display names, and a phone. It has no logic; every field starts null, and each
 * setter stores its argument as given. Unlike the other models here, it is not Serializable.
 */
package com.telrolio.app.model;

public class BillRequestDTO {
    /**
     * Kept as a single String; the class imposes no format or separator on it.
     */
    private String emails;
    private Bill summaryReceiptInfo;
    private GeneralSetting generalSetting;
    private String textDebitCardName;
    private String textCreditCardName;
    private String textCheckName;
    private String phone;

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public Bill getSummaryReceiptInfo() {
        return summaryReceiptInfo;
    }

    public void setSummaryReceiptInfo(Bill summaryReceiptInfo) {
        this.summaryReceiptInfo = summaryReceiptInfo;
    }

    public GeneralSetting getGeneralSetting() {
        return generalSetting;
    }

    public void setGeneralSetting(GeneralSetting generalSetting) {
        this.generalSetting = generalSetting;
    }

    public String getTextDebitCardName() {
        return textDebitCardName;
    }

    public void setTextDebitCardName(String textDebitCardName) {
        this.textDebitCardName = textDebitCardName;
    }

    public String getTextCreditCardName() {
        return textCreditCardName;
    }

    public void setTextCreditCardName(String textCreditCardName) {
        this.textCreditCardName = textCreditCardName;
    }

    public String getTextCheckName() {
        return textCheckName;
    }

    public void setTextCheckName(String textCheckName) {
        this.textCheckName = textCheckName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
