package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's PosLink (not served by any registry): takes one request
 * (payment, manage, batch or report), hands it to the card terminal that the CommSetting names and
 * leaves the answer in the matching response field. The terminal is the in-process PaxTerminal.
 */
public class PosLink {
    public String appDataFolder;
    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public ManageRequest ManageRequest;
    public ManageResponse ManageResponse;
    public BatchRequest BatchRequest;
    public BatchResponse BatchResponse;
    public ReportRequest ReportRequest;
    public ReportResponse ReportResponse;

    private CommSetting commSetting;
    volatile boolean cancelled;
    volatile int reportedStatus = -1;

    public void SetCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    /**
     * Blocks until the terminal answers. OK means the terminal answered (approved or not, see the
     * response's ResultTxt); TimeOut means it waited for a card past the setting's timeout.
     */
    public ProcessTransResult ProcessTrans() {
        String fault = PaxTerminal.reach(commSetting);
        if (fault != null) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, fault);
        }
        long timeout;
        try {
            timeout = Long.parseLong(commSetting.getTimeOut().trim());
        } catch (RuntimeException e) {
            timeout = 60000;
        }
        cancelled = false;
        PaymentRequest payment = PaymentRequest;
        ManageRequest manage = ManageRequest;
        BatchRequest batch = BatchRequest;
        ReportRequest report = ReportRequest;
        // A request is answered once; the field is cleared so that a reused PosLink does not
        // send it again.
        PaymentRequest = null;
        ManageRequest = null;
        BatchRequest = null;
        ReportRequest = null;
        try {
            if (payment != null) {
                PaymentResponse = PaxTerminal.payment(payment, timeout, this);
            } else if (manage != null) {
                ManageResponse = PaxTerminal.manage(manage);
            } else if (batch != null) {
                BatchResponse = PaxTerminal.batch(batch);
            } else if (report != null) {
                ReportResponse = PaxTerminal.report(report);
            } else {
                return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "No request to process");
            }
        } catch (java.util.concurrent.TimeoutException e) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.TimeOut, e.getMessage());
        } catch (IllegalArgumentException e) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, e.getMessage());
        } finally {
            reportedStatus = -1;
        }
        return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.OK, "OK");
    }

    /** Stops a transaction that waits for a card; it then ends with ResultTxt ABORTED. */
    public void CancelTrans() {
        cancelled = true;
    }

    /** 0 while the terminal waits for a card, 3 while it processes online, -1 otherwise. */
    public int GetReportedStatus() {
        return reportedStatus;
    }

    static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
