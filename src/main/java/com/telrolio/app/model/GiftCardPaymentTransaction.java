/*
 * Bundles one gift card sale: the buyer, the bill, the recipient cards, the payments and the POS
 * id, plus an optional DataCap transaction. It only holds state for callers to fill in and read
 * back.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GiftCardPaymentTransaction implements Serializable {


    /**
     * Set when the object is built, so it records construction time until setCreatedDate replaces
     * it.
     */
    private Date createdDate = new Date();
    private Customer buyer;
    private GiftcardBillDTO giftcardBillDTO;
    private List<GiftCard> listRecipients;
    private List<Payment> listPayments;
    private Long posId;
    /**
     * A new transaction counts as a plain gift card until setType says otherwise.
     */
    private GiftCard.Type type = GiftCard.Type.GIFTCARD;

    public DataCapTransactionDTO getDataCapTransaction() {
        return dataCapTransaction;
    }

    public void setDataCapTransaction(DataCapTransactionDTO dataCapTransaction) {
        this.dataCapTransaction = dataCapTransaction;
    }

    /**
     * Declared below its accessors and starts as null; it holds only when set.
     */
    private DataCapTransactionDTO dataCapTransaction = null;


    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Customer getBuyer() {
        return buyer;
    }

    public void setBuyer(Customer buyer) {
        this.buyer = buyer;
    }

    public GiftcardBillDTO getGiftcardBillDTO() {
        return giftcardBillDTO;
    }

    public void setGiftcardBillDTO(GiftcardBillDTO giftcardBillDTO) {
        this.giftcardBillDTO = giftcardBillDTO;
    }

    public List<GiftCard> getListRecipients() {
        return listRecipients;
    }

    public void setListRecipients(List<GiftCard> listRecipients) {
        this.listRecipients = listRecipients;
    }

    public List<Payment> getListPayments() {
        return listPayments;
    }

    public void setListPayments(List<Payment> listPayments) {
        this.listPayments = listPayments;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    @Override
    public String toString() {
        // Prints the raw fields. The DataCap transaction and the type are not included, so they
        // won't show in any log built from this string.
        return "GiftCardPaymentTransaction{" +
            "createdDate=" + createdDate +
            ", buyer=" + buyer +
            ", giftcardBillDTO=" + giftcardBillDTO +
            ", listRecipients=" + listRecipients +
            ", listPayments=" + listPayments +
            ", posId=" + posId +
            '}';
    }

    public GiftCard.Type getType() {
        return type;
    }

    public void setType(GiftCard.Type type) {
        this.type = type;
    }
}
