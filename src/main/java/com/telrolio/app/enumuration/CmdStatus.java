/*
 * Outcomes of a payment or card command, each carrying a display text. Most texts equal the
 * constant name, but DeclinedOfline gives "Declined Offline", CardExpired gives "Expired" and
 * Timeout gives "Time-out", so code that compares against getDescription must use those strings
 * rather than name().
 */
package com.telrolio.app.enumuration;

public enum CmdStatus {
    Success("Success"),
    Approved("Approved"),
    Declined("Declined"),
    DeclinedOfline("Declined Offline"),
    Error("Error"),
    CardExpired("Expired"),
    Aborted("Aborted"),
    None("None"),
    Restart("Restart"),
    Failed("Failed"),
    HostError("HostError"),
    Timeout("Time-out"),
    FailedVerification("FailedVerification"),
    CardError("CardError"),
    UnknownCard("UnknownCard"),
    UnsupportedCard("UnsupportedCard"),
    DeviceError("DeviceError"),
    Cancelled("Cancelled"),
    ChipError("ChipError"),
    PinPadError("PinPadError"),
    PinPadTimeout("PinPadTimeout"),
    InvalidLane("InvalidLane"),
    SwipedCardIsChipCapable("SwipedCardIsChipCapable"),
    ApprovedByMerchant("ApprovedByMerchant"),
    ChipReaderError("ChipReaderError"),
    UseChipReader("UseChipReader"),
    UseMagneticStripe("UseMagneticStripe"),
    CardRemoved("CardRemoved"),
    CardBlocked("CardBlocked"),
    CardNotSupported("CardNotSupported"),
    BadCard("BadCard"),
    CandidateListEmpty("CandidateListEmpty"),
    IssuerAuthenticationFailed("IssuerAuthenticationFailed"),
    CardDataEncryptionNotEnabled("CardDataEncryptionNotEnabled"),
    ApprovedExceptCashback("ApprovedExceptCashback"),
    ApplicationBlocked("ApplicationBlocked"),
    DupTransaction("DupTransaction"),
    /**
     * The trailing comma before the semicolon is legal Java, so new constants can be appended
     * directly above this line.
     */
    ;

    /**
     * Set once by the constructor and never changed afterwards, since there is no setter.
     */
    private String description;

    CmdStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

}
