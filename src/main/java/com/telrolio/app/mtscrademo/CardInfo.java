/*
 * Holds the fields of one card read as plain strings, each with a getter and a setter. Nothing is
 * validated, parsed or derived, so a field stays null until it is set, and each getter returns
 * whatever was last stored.
 */
package com.telrolio.app.mtscrademo;

public class CardInfo {
    private String cardName;
    private String cardPAN;
    private String cardExpDate;
    private String cardIIN;
    private String cardStatus;
    private String cardServiceCode;
    private String dataCRC;
    /**
     * cardLast4 is stored separately from cardPAN, and setting one does not update the other, so
     * callers must keep them consistent.
     */
    private String cardLast4;

    /**
     * dataCRC is kept alongside the card fields, but nothing here computes it or checks it against
     * them.
     */
    public String getDataCRC(){
        return dataCRC;
    }

    public void setDataCRC(String dataCRC){
        this.dataCRC = dataCRC;
    }


    public String getCardExpDate() {
        return cardExpDate;
    }

    public void setCardExpDate(String cardExpDate) {
        this.cardExpDate = cardExpDate;
    }

    public String getCardIIN() {
        return cardIIN;
    }

    public void setCardIIN(String cardIIN) {
        this.cardIIN = cardIIN;
    }

    public String getCardLast4() {
        return cardLast4;
    }

    public void setCardLast4(String cardLast4) {
        this.cardLast4 = cardLast4;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardPAN() {
        return cardPAN;
    }

    public void setCardPAN(String cardPAN) {
        this.cardPAN = cardPAN;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardServiceCode() {
        return cardServiceCode;
    }

    public void setCardServiceCode(String cardServiceCode) {
        this.cardServiceCode = cardServiceCode;
    }
}
