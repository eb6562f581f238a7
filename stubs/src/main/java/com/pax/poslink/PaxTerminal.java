/*
 * Simulates the card terminal in process: PosLink.ProcessTrans hands each request to payment,
 * manage, batch or report, which answer from the request, from the card queued by presentCard and
 * from a static open batch that every PosLink shares. A sale, or a return without OrigRefNum,
 * waits for a queued card until the timeout or CancelTrans. Other payments act on the latest batch
 * entry matching OrigRefNum. Closing the batch reads its totals and empties it, and GETSIGNATURE
 * writes the last signed sale's signature under SigSavePath.
 */
package com.pax.poslink;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the PAX POSLink stand-in (no SDK class): the card terminal itself, in-process. It holds an
 * open batch of the transactions it approved and answers each request from the request and that
 * batch. A sale takes the card that a run presents with {@link #presentCard}; without one it waits
 * up to the CommSetting's timeout.
 */
public final class PaxTerminal {

    /** A card as a run presents it to the terminal. */
    public static final class Card {
        public final String number;
        public final String nameOnCard;
        public String expDate = "1230";
        /** Tip the customer keys in when the request asks for one (TipRequest 1), in cents. */
        public int tipCents;
        /** Signature points "x,y^x,y^...", kept when the request asks for a signature. */
        public String signature = "";
        public boolean declined;

        public Card(String number, String nameOnCard) {
            this.number = number;
            this.nameOnCard = nameOnCard;
        }
    }

    private static final class Txn {
        String refNum;
        String ecrRefNum;
        String type;
        String tender;
        long baseCents;
        long tipCents;
        Card card;
        String authCode;
        String timestamp;
        boolean voided;

        long total() {
            return baseCents + tipCents;
        }
    }

    /** The terminal's serial number, answered to INIT. */
    public static volatile String serialNumber = String.valueOf(1000000000L + new Random().nextInt(900000000));

    private static final LinkedBlockingQueue<Card> cards = new LinkedBlockingQueue<>();
    private static final List<Txn> openBatch = new ArrayList<>();
    private static final Random random = new Random();
    private static int nextRefNum = 1;
    private static Txn lastSigned;

    private PaxTerminal() {
    }

    public static void presentCard(Card card) {
        cards.add(card);
    }

    /** Null when the setting lets PosLink reach the terminal, else why not. */
    static String reach(CommSetting setting) {
        if (setting == null || setting.getType() == null) {
            return "No communication setting";
        }
        switch (setting.getType().toUpperCase(Locale.US)) {
            case "TCP":
            case "SSL":
            case "HTTP":
            case "HTTPS":
                if (setting.getDestIP() == null || setting.getDestIP().trim().isEmpty()) {
                    return "Connect failed: no destination IP";
                }
                return null;
            case "USB":
            case "SERIAL":
            case "AIDL":
                return null;
            default:
                return "Unsupported communication type " + setting.getType();
        }
    }

    static PaymentResponse payment(PaymentRequest request, long timeoutMillis, PosLink posLink) throws TimeoutException {
        String type = name(PaymentRequest.TRANS_TYPES, request.TransType);
        String tender = name(PaymentRequest.TENDER_TYPES, request.TenderType);
        PaymentResponse response = new PaymentResponse();
        Txn txn;
        if (type.equals("SALE") || type.equals("RETURN") && blank(request.OrigRefNum)) {
            Card card = waitForCard(timeoutMillis, posLink);
            if (card == null) {
                response.ResultCode = "100002";
                response.ResultTxt = "ABORTED";
                return response;
            }
            if (card.declined) {
                response.ResultCode = "100001";
                response.ResultTxt = "DECLINE";
                return response;
            }
            txn = new Txn();
            txn.type = type;
            txn.tender = tender;
            txn.card = card;
            txn.baseCents = cents(request.Amount) + cents(request.CashBackAmt);
            txn.tipCents = cents(request.TipAmt);
            if ("1".equals(tag(request.ExtData, "TipRequest"))) {
                txn.tipCents += card.tipCents;
            }
            add(txn, request.ECRRefNum);
            if ("1".equals(tag(request.ExtData, "SignatureCapture")) && !card.signature.isEmpty()) {
                response.SignData = card.signature;
                response.SigFileName = txn.refNum + ".sig";
                lastSigned = txn;
            }
        } else {
            Txn orig = find(request.OrigRefNum, null);
            if (orig == null || orig.voided) {
                response.ResultCode = "100023";
                response.ResultTxt = "TRANS NOT FOUND";
                return response;
            }
            posLink.reportedStatus = 3;
            if (type.equals("RETURN")) {
                txn = new Txn();
                txn.type = type;
                txn.tender = orig.tender;
                txn.card = orig.card;
                txn.baseCents = cents(request.Amount);
                add(txn, request.ECRRefNum);
            } else if (type.equals("ADJUST")) {
                synchronized (PaxTerminal.class) {
                    orig.tipCents = cents(request.Amount);
                }
                txn = orig;
            } else if (type.startsWith("VOID")) {
                synchronized (PaxTerminal.class) {
                    orig.voided = true;
                }
                txn = orig;
            } else {
                throw new IllegalArgumentException("Unsupported transaction type");
            }
        }
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        response.AuthCode = txn.authCode;
        response.ApprovedAmount = String.valueOf(txn.total());
        response.RefNum = txn.refNum;
        response.BogusAccountNum = last4(txn.card.number);
        response.CardType = brand(txn.card.number);
        response.Timestamp = txn.timestamp;
        response.ExtData = "<PLNameOnCard>" + txn.card.nameOnCard + "</PLNameOnCard>"
                + "<TipAmount>" + txn.tipCents + "</TipAmount>"
                + "<CARDBIN>" + txn.card.number.substring(0, Math.min(6, txn.card.number.length())) + "</CARDBIN>"
                + "<ExpDate>" + txn.card.expDate + "</ExpDate>"
                + "<EDCTYPE>" + txn.tender + "</EDCTYPE>"
                // CVM 1 is a PIN (debit), 0 no PIN (credit).
                + "<CVM>" + ("DEBIT".equals(txn.tender) ? "1" : "0") + "</CVM>";
        return response;
    }

    static ManageResponse manage(ManageRequest request) {
        String type = name(ManageRequest.TRANS_TYPES, request.TransType);
        ManageResponse response = new ManageResponse();
        if (type.equals("INIT")) {
            response.SN = serialNumber;
        } else {
            Txn signed = lastSigned;
            if (signed == null) {
                response.ResultCode = "100023";
                response.ResultTxt = "NO SIGNATURE";
                return response;
            }
            File file = new File(request.SigSavePath, signed.refNum + ".sig");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(signed.card.signature);
            } catch (IOException e) {
                response.ResultCode = "100003";
                response.ResultTxt = "SAVE SIGNATURE FAILED";
                return response;
            }
            response.SigFileName = file.getAbsolutePath();
        }
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        return response;
    }

    static synchronized BatchResponse batch(BatchRequest request) {
        name(BatchRequest.TRANS_TYPES, request.TransType);
        long[] totals = totals();
        openBatch.clear();
        BatchResponse response = new BatchResponse();
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        response.CreditCount = String.valueOf(totals[0]);
        response.CreditAmount = String.valueOf(totals[1]);
        response.DebitCount = String.valueOf(totals[2]);
        response.DebitAmount = String.valueOf(totals[3]);
        return response;
    }

    static synchronized ReportResponse report(ReportRequest request) {
        String type = name(ReportRequest.TRANS_TYPES, request.TransType);
        ReportResponse response = new ReportResponse();
        if (type.equals("LOCALTOTALREPORT")) {
            long[] totals = totals();
            response.CreditCount = String.valueOf(totals[0]);
            response.CreditAmount = String.valueOf(totals[1]);
            response.DebitCount = String.valueOf(totals[2]);
            response.DebitAmount = String.valueOf(totals[3]);
        } else {
            Txn txn = find(request.RefNum, request.ECRRefNum);
            if (txn == null) {
                response.ResultCode = "100023";
                response.ResultTxt = "NOT FOUND";
                return response;
            }
            response.ApprovedAmount = String.valueOf(txn.total());
            response.AuthCode = txn.authCode;
            response.CardType = brand(txn.card.number);
            response.RefNum = txn.refNum;
            response.BogusAccountNum = last4(txn.card.number);
            response.EDCType = txn.tender;
            response.Timestamp = txn.timestamp;
        }
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        return response;
    }

    private static Card waitForCard(long timeoutMillis, PosLink posLink) throws TimeoutException {
        long end = System.currentTimeMillis() + timeoutMillis;
        posLink.reportedStatus = 0;
        try {
            while (!posLink.cancelled) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException("TIMEOUT");
                }
                Card card = cards.poll(Math.min(left, 100), TimeUnit.MILLISECONDS);
                if (card != null) {
                    posLink.reportedStatus = 3;
                    return card;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    private static synchronized void add(Txn txn, String ecrRefNum) {
        txn.refNum = String.valueOf(nextRefNum++);
        txn.ecrRefNum = ecrRefNum == null ? "" : ecrRefNum;
        txn.authCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
        txn.timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        openBatch.add(txn);
    }

    /** The latest transaction of the open batch with this reference and ECR reference (blank: any). */
    private static synchronized Txn find(String refNum, String ecrRefNum) {
        if (blank(refNum) && blank(ecrRefNum)) {
            return null;
        }
        for (int i = openBatch.size() - 1; i >= 0; i--) {
            Txn txn = openBatch.get(i);
            if ((blank(refNum) || txn.refNum.equals(refNum.trim()))
                    && (blank(ecrRefNum) || txn.ecrRefNum.equals(ecrRefNum.trim()))) {
                return txn;
            }
        }
        return null;
    }

    /** Credit count and amount, then debit count and amount (cents) of the open batch; voids left out, returns subtracted. Tests read it too. */
    public static synchronized long[] totals() {
        long[] totals = new long[4];
        for (Txn txn : openBatch) {
            if (txn.voided) {
                continue;
            }
            int i = "DEBIT".equals(txn.tender) ? 2 : 0;
            totals[i]++;
            totals[i + 1] += txn.type.equals("RETURN") ? -txn.total() : txn.total();
        }
        return totals;
    }

    private static String name(String[] names, int code) {
        if (code < 0 || code >= names.length) {
            throw new IllegalArgumentException("Unsupported transaction type");
        }
        return names[code];
    }

    private static String tag(String xml, String tag) {
        if (xml == null) {
            return null;
        }
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static long cents(String amount) {
        return blank(amount) ? 0 : Long.parseLong(amount.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String last4(String number) {
        return number.length() <= 4 ? number : number.substring(number.length() - 4);
    }

    /** The card brand from the number's leading digits. */
    private static String brand(String number) {
        if (number.startsWith("4")) {
            return "VISA";
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return "AMEX";
        }
        if (number.startsWith("5") || number.startsWith("2")) {
            return "MASTERCARD";
        }
        if (number.startsWith("6")) {
            return "DISCOVER";
        }
        return "OTHER";
    }
}
