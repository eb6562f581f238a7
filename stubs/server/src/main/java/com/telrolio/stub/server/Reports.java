/*
 * Stand-in for the salon's back-office server (not part of the app): the reports. Each one selects
 * the stored records of the salon in the requested range (bills, tech bills, customer bills,
 * orders, gift cards, promotions, time logs, card transactions, sent messages) and sums them into
 * the report's fields.
 */
package com.telrolio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import static com.telrolio.stub.server.Api.Req;

final class Reports {
    private final Api api;
    private final Store store;

    Reports(Api api) {
        this.api = api;
        this.store = api.store;
    }

    // ------------------------------------------------------------------ selections

    List<JsonObject> bills(Long pos, Date[] range) {
        List<JsonObject> list = store.where("bills", Store.atPos(pos).and(b -> Api.within(Json.dateOf(b, "date", "createdDate"), range)));
        list.sort(Comparator.comparing(b -> Objects.requireNonNullElse(Json.dateOf(b, "date", "createdDate"), new Date(0))));
        return list;
    }

    List<JsonObject> techBills(Long pos, Date[] range, Long techId) {
        List<JsonObject> list = store.where("tech-bills", tb -> {
            JsonObject bill = Json.obj(tb, "bill");
            return Objects.equals(Store.posOf(bill), pos) && Api.within(Json.dateOf(bill, "date"), range)
                    && (techId == null || Objects.equals(Json.idOf(tb, "tech"), techId))
                    && Api.billCounts(store.get("bills", Json.lng(bill, "id")));
        });
        list.sort(Comparator.comparing(tb -> Objects.requireNonNullElse(Json.dateOf(Json.obj(tb, "bill"), "date"), new Date(0))));
        return list;
    }

    static double sum(List<JsonObject> list, String... fields) {
        double s = 0;
        for (JsonObject o : list) {
            for (String f : fields) {
                s += Json.num(o, f);
            }
        }
        return s;
    }

    static int count(List<JsonObject> list, String field) {
        int n = 0;
        for (JsonObject o : list) {
            if (Json.num(o, field) != 0) {
                n++;
            }
        }
        return n;
    }

    private static List<JsonObject> counted(List<JsonObject> bills) {
        return bills.stream().filter(Api::billCounts).toList();
    }

    private static List<JsonObject> withStatus(List<JsonObject> bills, String status) {
        return bills.stream().filter(b -> status.equals(Json.str(b, "status"))).toList();
    }

    private static void put(JsonObject o, String key, double v) {
        o.addProperty(key, Math.round(v * 100) / 100.0);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    // ------------------------------------------------------------------ figures shared by several reports

    /** Money figures of the counted bills, under the names the revenue, day-end and cycle-end reports use. */
    private static void billSums(JsonObject r, List<JsonObject> all) {
        List<JsonObject> bills = counted(all);
        put(r, "paymentSummary", sum(bills, "totalPayment"));
        put(r, "cashRebate", sum(bills, "cashRebate"));
        put(r, "cash", sum(bills, "cash") - sum(bills, "change"));
        put(r, "credit", sum(bills, "creditCard"));
        put(r, "debit", sum(bills, "debitCard"));
        put(r, "check", sum(bills, "checkAmount"));
        put(r, "others", sum(bills, "otherPayment", "otherPayment1", "otherPayment2", "otherPayment3", "otherPayment4", "otherPayment5"));
        put(r, "redeemedAmt", sum(bills, "redeemedAmt"));
        put(r, "giftcard", sum(bills, "giftCard"));
        put(r, "extraCharge", sum(bills, "extraCharge"));
        put(r, "totalRefund", sum(bills, "refundAmount"));
        put(r, "taxAndFee", sum(bills, "serviceFee", "extraChargeTax", "cardPaymentFee"));
        put(r, "cd", sum(bills, "cd"));
        put(r, "cashBack", sum(bills, "cashBack"));
        put(r, "convenientFee", sum(bills, "convenientFee"));
        put(r, "cdWaive", bills.stream().filter(b -> Json.bool(b, "waive")).mapToDouble(b -> Json.num(b, "cd")).sum());
        put(r, "totalVoid", sum(withStatus(all, "VOIDED"), "totalPayment"));
        put(r, "totalCancel", sum(withStatus(all, "CANCELLED"), "totalPayment"));
    }

    /** One line per tech: what its tech bills in the range add up to. */
    private JsonArray revenueDetails(List<JsonObject> techBills) {
        Map<Long, List<JsonObject>> byTech = new LinkedHashMap<>();
        for (JsonObject tb : techBills) {
            byTech.computeIfAbsent(Json.idOf(tb, "tech"), k -> new ArrayList<>()).add(tb);
        }
        JsonArray out = new JsonArray();
        int index = 1;
        for (Map.Entry<Long, List<JsonObject>> e : byTech.entrySet()) {
            List<JsonObject> tbs = e.getValue();
            JsonObject tech = Objects.requireNonNullElse(store.get("teches", e.getKey()), Json.obj(tbs.get(0), "tech"));
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.addProperty("techId", e.getKey());
            d.addProperty("techNick", text(Json.str(tech, "nickName")));
            d.addProperty("techFirst", text(Json.str(tech, "firstName")));
            d.addProperty("techMobile", text(Json.str(tech, "mobilePhone")));
            d.addProperty("ckCaRatio", Json.num(tech, "ckCaRatio"));
            double comm = sum(tbs, "earning");
            double tipAfter = sum(tbs, "tip") - sum(tbs, "tipReduction");
            put(d, "totalTrans", tbs.size());
            put(d, "subTotal", sum(tbs, "subTotal"));
            put(d, "promoDisc", sum(tbs, "promotion", "discount", "discountCust"));
            put(d, "promoDiscExpense", sum(tbs, "promoExpense", "discountExpense"));
            put(d, "rewardsExpense", sum(tbs, "rewardsExpense"));
            put(d, "rewardsExpenseTech", sum(tbs, "rewardsExpenseTech"));
            put(d, "payment", sum(tbs, "payment"));
            put(d, "deduct", sum(tbs, "deduction"));
            put(d, "comm", comm);
            put(d, "totalCash", sum(tbs, "cashAmount"));
            put(d, "tip", sum(tbs, "tip"));
            put(d, "tipAfterReduction", tipAfter);
            put(d, "totalTechEarnings", comm + tipAfter);
            put(d, "salonEarnings", sum(tbs, "subTotal") - sum(tbs, "deduction") - comm - sum(tbs, "promoExpense", "discountExpense"));
            out.add(d);
        }
        return out;
    }

    private static void detailSums(JsonObject r, JsonArray details) {
        List<JsonObject> d = new ArrayList<>();
        details.forEach(e -> d.add(e.getAsJsonObject()));
        put(r, "totalTransSum", sum(d, "totalTrans"));
        put(r, "promoDiscSum", sum(d, "promoDisc"));
        put(r, "promoDiscExpenseSum", sum(d, "promoDiscExpense"));
        put(r, "rewardsExpenseSum", sum(d, "rewardsExpense"));
        put(r, "rewardsExpenseTechSum", sum(d, "rewardsExpenseTech"));
        put(r, "paymentSum", sum(d, "payment"));
        put(r, "deductSum", sum(d, "deduct"));
        put(r, "commSum", sum(d, "comm"));
        put(r, "tipSum", sum(d, "tip"));
        put(r, "tipAfterReductionSum", sum(d, "tipAfterReduction"));
        put(r, "totalTechEarningsSum", sum(d, "totalTechEarnings"));
        put(r, "salonEarningsSum", sum(d, "salonEarnings"));
    }

    /** Tech bill lines of one tech as TechBillDetail rows, with the TechBillReport sums. */
    private JsonObject techBillReport(Long techId, List<JsonObject> tbs) {
        JsonObject r = new JsonObject();
        r.addProperty("techId", techId);
        JsonArray details = new JsonArray();
        int index = 1;
        for (JsonObject tb : tbs) {
            JsonObject bill = store.get("bills", Json.idOf(tb, "bill"));
            JsonObject tech = Json.obj(tb, "tech");
            JsonObject customer = Json.obj(bill, "customer");
            if (customer == null) { // the POS put the customer on the ticket's customer bill
                customer = Json.obj(store.first("customer-bills", cb -> Objects.equals(Json.idOf(cb, "bill"), Json.lng(bill, "id"))), "customer");
            }
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.addProperty("billNo", Json.str(bill, "billNo"));
            d.addProperty("billId", Json.lng(bill, "id"));
            d.addProperty("techBillId", Json.lng(tb, "id"));
            d.add("transDate", bill == null ? null : bill.get("date"));
            d.addProperty("firtName", text(Json.str(customer, "firstName")));
            d.addProperty("mobile", text(Json.str(customer, "phone")));
            d.addProperty("nickName", text(Json.str(tech, "nickName")));
            for (String[] m : new String[][]{{"subTotal", "subTotal"}, {"deduction", "deduction"}, {"promoExpense", "promoExpense"},
                    {"discountExpense", "discountExpense"}, {"rewardsExpense", "rewardsExpense"}, {"rewardsExpenseTech", "rewardsExpenseTech"},
                    {"earning", "comm"}, {"earning", "commEarning"}, {"earning", "earning"}, {"tip", "tip"}, {"tipReduction", "tipReduction"},
                    {"total", "total"}, {"payment", "payment"}, {"promotion", "promotion"}, {"discount", "discount"},
                    {"discountCust", "discountCust"}, {"noOfTurn", "noOfTurn"}, {"cashAmount", "tipCashPayout"}}) {
                put(d, m[1], Json.num(tb, m[0]));
            }
            d.addProperty("mainTech", Json.bool(tb, "mainTech"));
            d.addProperty("totalTrans", 1);
            d.addProperty("bankStatus", text(Json.str(bill, "bankStatus")));
            d.addProperty("remarks", text(Json.str(tb, "remarks")));
            details.add(d);
        }
        List<JsonObject> d = new ArrayList<>();
        details.forEach(e -> d.add(e.getAsJsonObject()));
        r.addProperty("totalTransSum", d.size());
        for (String f : new String[]{"subTotal", "deduction", "promoExpense", "discountExpense", "rewardsExpense", "rewardsExpenseTech",
                "comm", "commEarning", "earning", "tip", "tipReduction", "total", "payment", "promotion", "discount", "discountCust",
                "tipCashPayout"}) {
            put(r, f + "Sum", sum(d, f));
        }
        put(r, "totalCash", sum(tbs, "cashAmount"));
        r.add("techBillDetails", details);
        return r;
    }

    private JsonArray payoutDetails(List<JsonObject> techBills, Date[] range) {
        JsonArray out = new JsonArray();
        for (JsonElement e : revenueDetails(techBills)) {
            JsonObject rd = e.getAsJsonObject();
            JsonObject tech = store.get("teches", Json.lng(rd, "techId"));
            JsonObject d = new JsonObject();
            for (String k : new String[]{"index", "techId", "techNick", "techFirst", "techMobile", "comm", "totalCash", "tip", "tipAfterReduction"}) {
                d.add(k, rd.get(k));
            }
            d.addProperty("techStatus", text(Json.str(tech, "userStatus")));
            double total = Json.num(rd, "totalTechEarnings");
            double cash = Json.num(rd, "totalCash");
            put(d, "commEarning", Json.num(rd, "comm"));
            put(d, "totalPayouts", total);
            put(d, "cashPayouts", cash);
            put(d, "checkPayouts", total - cash);
            // the commission is paid by check; the tip in cash as far as the tech bills paid it in cash (PO columns)
            put(d, "commCheckPayout", Json.num(rd, "comm"));
            put(d, "commCashPayout", 0);
            put(d, "tipCashPayout", cash);
            put(d, "tipCheckPayout", Json.num(rd, "tipAfterReduction") - cash);
            put(d, "tipCheckPayoutRatio", Json.num(tech, "tipCheckPayoutRatio"));
            if (range[0] != null) {
                d.addProperty("fromDate", Json.fmt(range[0]));
            }
            if (range[1] != null) {
                d.addProperty("toDate", Json.fmt(range[1]));
            }
            out.add(d);
        }
        return out;
    }

    private static void payoutSums(JsonObject r, JsonArray details) {
        List<JsonObject> d = new ArrayList<>();
        details.forEach(e -> d.add(e.getAsJsonObject()));
        put(r, "commSum", sum(d, "comm"));
        put(r, "tipAfterReductionSum", sum(d, "tipAfterReduction"));
        put(r, "commEarningSum", sum(d, "commEarning"));
        put(r, "totalPayoutsSum", sum(d, "totalPayouts"));
        put(r, "cashPayoutsSum", sum(d, "cashPayouts"));
        put(r, "checkPayoutsSum", sum(d, "checkPayouts"));
        for (String f : new String[]{"commCheckPayout", "commCashPayout", "tipCheckPayout", "tipCashPayout"}) {
            put(r, f + "Sum", sum(d, f));
        }
        put(r, "totalTechEarning", sum(d, "totalPayouts"));
        put(r, "totalPayouts", sum(d, "totalPayouts"));
        put(r, "cashPayouts", sum(d, "cashPayouts"));
        put(r, "checkPayouts", sum(d, "checkPayouts"));
    }

    private JsonObject customerOf(JsonObject o) {
        JsonObject c = Json.obj(o, "customer");
        JsonObject stored = store.get("customers", Json.lng(c, "id"));
        return stored != null ? stored : c;
    }

    // ------------------------------------------------------------------ routes

    void routes() {
        api.on("POST", "/api/report/revenue/fromto/{posId}", r -> {
            Long pos = r.id("posId");
            Date[] range = Api.range(r);
            List<JsonObject> bills = bills(pos, range);
            JsonObject rep = new JsonObject();
            billSums(rep, bills);
            List<JsonObject> counted = counted(bills);
            put(rep, "totalServices", sum(counted, "subTotal"));
            put(rep, "totalSales", sum(counted, "grandTotal"));
            JsonArray details = revenueDetails(techBills(pos, range, null));
            detailSums(rep, details);
            rep.addProperty("taxAndFeeName", text(Json.str(api.setting("generalSetting", pos), "taxAndFeeName")));
            rep.add("revenueDetails", details);
            return rep;
        });
        api.on("POST", "/api/report/techbill/{posId}", r -> {
            Long pos = r.id("posId");
            Map<Long, List<JsonObject>> byTech = new LinkedHashMap<>();
            for (JsonObject tb : techBills(pos, Api.range(r), null)) {
                byTech.computeIfAbsent(Json.idOf(tb, "tech"), k -> new ArrayList<>()).add(tb);
            }
            JsonArray out = new JsonArray();
            byTech.forEach((techId, tbs) -> out.add(techBillReport(techId, tbs)));
            return out;
        });
        api.on("POST", "/api/report/techbill/{posId}/{techId}", r ->
                techBillReport(r.id("techId"), techBills(r.id("posId"), Api.range(r), r.id("techId"))));
        api.on("POST", "/api/report/techbill/daily/{posId}/{techId}", r ->
                techBillReport(r.id("techId"), techBills(r.id("posId"), Api.range(r), r.id("techId"))));
        api.on("POST", "/api/report/techPayout/{posId}", r -> {
            Date[] range = Api.range(r);
            JsonObject rep = new JsonObject();
            JsonArray details = payoutDetails(techBills(r.id("posId"), range, null), range);
            payoutSums(rep, details);
            rep.add("techPayoutDetails", details);
            return rep;
        });
        api.on("POST", "/api/report/techPayout/detail/{posId}/{techId}", r -> {
            Date[] range = Api.range(r);
            JsonObject rep = new JsonObject();
            JsonArray details = payoutDetails(techBills(r.id("posId"), range, r.id("techId")), range);
            payoutSums(rep, details);
            rep.add("techPayoutDetails", details);
            return rep;
        });
        api.on("POST", "/api/report/salonEarning/{posId}", r -> {
            Long pos = r.id("posId");
            Date[] range = Api.range(r);
            List<JsonObject> bills = counted(bills(pos, range));
            JsonArray details = revenueDetails(techBills(pos, range, null));
            JsonObject rep = new JsonObject();
            detailSums(rep, details);
            double payments = sum(bills, "totalPayment");
            double techPayouts = 0;
            for (JsonElement e : details) {
                techPayouts += Json.num(e.getAsJsonObject(), "totalTechEarnings");
            }
            put(rep, "paymentSummary", payments);
            put(rep, "techPayouts", techPayouts);
            put(rep, "techPayoutsSum", techPayouts);
            put(rep, "totalGiftcardUsed", sum(bills, "giftCard"));
            put(rep, "giftcardSalesSum", sum(bills, "gcSales"));
            put(rep, "taxAndFeeSum", sum(bills, "serviceFee", "extraChargeTax", "cardPaymentFee"));
            put(rep, "extraChargeSum", sum(bills, "extraCharge"));
            put(rep, "salonEarnings", payments - techPayouts);
            put(rep, "salonEarningsSum", payments - techPayouts);
            rep.add("salonEarningDetails", earningDays(bills, techBills(pos, range, null)));
            return rep;
        });
        api.on("POST", "/api/report/dayend/{posId}", r -> endReport(r, false));
        api.on("POST", "/api/report/cycleend/{posId}", r -> endReport(r, true));
        api.on("POST", "/api/report/giftcard/{posId}", r -> cardReport(r, "GIFTCARD", true));
        api.on("POST", "/api/report/giftcardsum/{posId}", r -> cardReport(r, "GIFTCARD", false));
        api.on("POST", "/api/report/membership/{posId}", r -> cardReport(r, "MEMBERSHIP", true));
        api.on("POST", "/api/report/membershipsum/{posId}", r -> cardReport(r, "MEMBERSHIP", false));
        api.on("POST", "/api/report/membership/detail/{posId}", r -> cardReport(r, "MEMBERSHIP", false));
        api.on("POST", "/api/report/promotion/{posId}", this::promotionReport);
        api.on("POST", "/api/report/sms/{posId}", this::smsReport);
        api.on("POST", "/api/report/appointment/{posId}", r -> visitReport(r, true, null));
        api.on("POST", "/api/report/turntracker/{posId}", r -> visitReport(r, false, null));
        api.on("POST", "/api/report/appointment/detail/{posId}/{appointmentId}", r -> visitReport(r, true, r.id("appointmentId")));
        api.on("POST", "/api/report/extracharge/{posId}", r -> {
            List<JsonObject> bills = counted(bills(r.id("posId"), Api.range(r))).stream().filter(b -> Json.num(b, "extraCharge") != 0).toList();
            JsonObject rep = new JsonObject();
            put(rep, "extraChargeSum", sum(bills, "extraCharge"));
            rep.add("details", Json.array(bills));
            return rep;
        });
        api.on("POST", "/api/report/customer/{posId}", this::customerReport);
        api.on("POST", "/api/report/customerbill/{posId}/{customerId}", r -> {
            Date[] range = Api.range(r);
            Long pos = r.id("posId");
            List<JsonObject> cbs = store.where("customer-bills", cb -> Objects.equals(Json.idOf(cb, "customer"), r.id("customerId"))
                    && Objects.equals(Store.posOf(Json.obj(cb, "bill")), pos) && Api.within(Json.dateOf(Json.obj(cb, "bill"), "date"), range));
            JsonObject rep = new JsonObject();
            JsonArray details = new JsonArray();
            int index = 1;
            java.util.Set<Long> paidRows = new java.util.HashSet<>();
            for (JsonObject cb : cbs) {
                JsonObject bill = store.get("bills", Json.idOf(cb, "bill"));
                JsonObject d = new JsonObject();
                d.addProperty("index", index++);
                d.addProperty("billId", Json.lng(bill, "id"));
                d.addProperty("customerBillId", Json.lng(cb, "id"));
                d.add("transDate", bill == null ? null : bill.get("date"));
                d.addProperty("billNo", Json.str(bill, "billNo"));
                d.addProperty("firtName", text(Json.str(Json.obj(cb, "customer"), "firstName")));
                d.addProperty("mobile", text(Json.str(Json.obj(cb, "customer"), "phone")));
                d.addProperty("nickName", text(Json.str(cb, "techNickName")));
                for (String f : new String[]{"subTotal", "total", "discount", "promotion", "tip", "redeemedAmt", "moneyEarned"}) {
                    put(d, f, Json.num(cb, f));
                }
                put(d, "payment", Json.num(cb, "total") + Json.num(cb, "tip"));
                d.addProperty("pointEarned", (int) Json.num(cb, "pointEarned"));
                d.addProperty("colorCode", text(Json.str(cb, "colorCodeEntry")));
                d.addProperty("remarks", text(Json.str(cb, "remarks")));
                d.addProperty("bankStatus", text(Json.str(bill, "bankStatus")));
                // how the bill was paid, on its first row of the customer (the sums below count each bill once)
                boolean first = bill != null && Api.billCounts(bill) && paidRows.add(Json.lng(bill, "id"));
                put(d, "cash", first ? Json.num(bill, "cash") - Json.num(bill, "change") : 0);
                put(d, "credit", first ? Json.num(bill, "creditCard") : 0);
                put(d, "debit", first ? Json.num(bill, "debitCard") : 0);
                put(d, "check", first ? Json.num(bill, "checkAmount") : 0);
                put(d, "giftcard", first ? Json.num(bill, "giftCard") : 0);
                put(d, "others", first ? Json.num(bill, "otherPayment") : 0);
                details.add(d);
            }
            List<JsonObject> d = new ArrayList<>();
            details.forEach(e -> d.add(e.getAsJsonObject()));
            for (String f : new String[]{"subTotal", "total", "discount", "promotion", "tip", "payment"}) {
                put(rep, f + "Sum", sum(d, f));
            }
            // how the customer's bills were paid, from the stored bills (each bill once)
            List<JsonObject> paid = counted(cbs.stream().map(cb -> Json.idOf(cb, "bill")).distinct()
                    .map(id -> store.get("bills", id)).filter(Objects::nonNull).toList());
            put(rep, "cashSum", sum(paid, "cash") - sum(paid, "change"));
            put(rep, "creditSum", sum(paid, "creditCard"));
            put(rep, "debitSum", sum(paid, "debitCard"));
            put(rep, "checkSum", sum(paid, "checkAmount"));
            put(rep, "giftcardSum", sum(paid, "giftCard"));
            put(rep, "othersSum", sum(paid, "otherPayment"));
            put(rep, "redeemAmtSum", sum(d, "redeemedAmt"));
            rep.add("customer", store.get("customers", r.id("customerId")));
            rep.add("customerBillDetails", details);
            return rep;
        });
        api.on("POST", "/api/report/paymentbreakdown/{posId}", this::paymentBreakdown);
        api.on("POST", "/api/report/survey/{posId}", r -> {
            Date[] range = Api.range(r);
            return Json.array(store.where("customer-surveys", Api.ofPos(r.id("posId"))
                    .and(s -> Api.within(Json.dateOf(s, "createdDate", "date"), range))));
        });
        api.on("GET", "/api/report/survey/detail/{posId}/{id}", r -> store.get("customer-surveys", r.id("id")));
        api.on("POST", "/api/report/dayendprocess/{posId}", r -> process(r, "DAYEND"));
        api.on("POST", "/api/report/weekendprocess/{posId}", r -> process(r, "WEEKEND"));
        api.on("POST", "/api/report/bankcard/{posId}", this::bankcardReport);
        api.on("POST", "/api/report/ticket/{posId}", r -> ticketReport(bills(r.id("posId"), Api.range(r)), giftcardBills(r.id("posId"), Api.range(r))));
        api.on("POST", "/api/report/offline/{posId}", r -> ticketReport(bills(r.id("posId"), Api.range(r)).stream()
                .filter(b -> Json.bool(b, "fromOffline") || Json.str(b, "billNo") == null || Json.bool(b, "offline")).toList(), List.of()));
        api.on("POST", "/api/datacap/report/settlements/{posId}", r -> {
            Date[] range = Api.range(r);
            List<JsonObject> list = store.where("datacap-settlements", Store.atPos(r.id("posId"))
                    .and(s -> Api.within(Json.dateOf(s, "createdDate"), range)));
            JsonObject rep = new JsonObject();
            put(rep, "paymentSummarySum", sum(list, "paymentSummary"));
            put(rep, "cardSum", sum(list, "credit", "debit"));
            put(rep, "cardPurchaseSum", sum(list, "datacapCreditPurchase", "datacapDebitPurchase"));
            rep.addProperty("cardPurchaseTransSum", (int) sum(list, "creditPurchaseCount", "debitPurchaseCount"));
            put(rep, "tipPurchaseTransSum", sum(list, "tipSum"));
            put(rep, "voidPurchaseSum", sum(list, "datacapVoidPurchase"));
            put(rep, "refundPurchaseSum", sum(list, "totalRefund"));
            put(rep, "cardReturnSum", sum(list, "datacapCreditReturn", "datacapDebitReturn"));
            rep.addProperty("cardReturnTransSum", (int) sum(list, "creditReturnCount", "debitReturnCount"));
            rep.add("details", Json.array(list));
            return rep;
        });
        api.on("POST", "/api/report/timelog/{posId}", r -> {
            Date[] range = Api.range(r);
            Long techId = Json.lng(r.obj(), "techId");
            List<JsonObject> logs = store.where("timelogs", Api.ofPos(r.id("posId"))
                    .and(t -> Api.within(Json.dateOf(t, "startTime"), range))
                    .and(t -> techId == null || Objects.equals(Json.lng(t, "userId"), techId)));
            JsonArray details = new JsonArray();
            int index = 1;
            double hours = 0;
            for (JsonObject t : logs) {
                JsonObject tech = store.get("teches", Json.lng(t, "userId"));
                JsonObject d = new JsonObject();
                d.addProperty("index", index++);
                d.addProperty("techId", Json.lng(t, "userId"));
                d.addProperty("msrId", text(Json.str(t, "msrId")));
                d.addProperty("firstName", text(Json.str(tech, "firstName")));
                d.addProperty("nickName", text(Objects.requireNonNullElse(Json.str(t, "techNick"), Json.str(tech, "nickName"))));
                d.addProperty("mobile", text(Json.str(tech, "mobilePhone")));
                d.addProperty("empType", text(Json.str(tech, "techType")));
                d.addProperty("status", t.has("endTime") ? "OUT" : "IN");
                d.add("startTime", t.get("startTime"));
                d.add("endTime", t.get("endTime"));
                double h = worked(t);
                put(d, "workingHours", h);
                d.addProperty("remarks", text(Json.str(t, "remark")));
                hours += h;
                details.add(d);
            }
            JsonObject rep = new JsonObject();
            put(rep, "workingHoursSum", hours);
            rep.add("timeLogDetails", details);
            return rep;
        });
        for (String path : new String[]{"emailCustomerReceipt", "emailReceipt", "emailGiftcardReceipt", "emailTechPayouts"}) {
            api.on("POST", "/api/report/" + path, r -> {
                String to = Objects.requireNonNullElse(Json.str(r.obj(), "email"), "");
                api.mail(r, to, path, r.json());
                return to.isEmpty() ? "sent" : to;
            });
        }
        api.on("POST", "/api/report/emailTechBills", r -> {
            String to = r.q.getOrDefault("email", "");
            api.mail(r, to, "emailTechBills", r.json());
            return to;
        });
        for (String path : new String[]{"smsCustomerReceipt", "smsReceipt", "smsGiftcardReceipt"}) {
            api.on("POST", "/api/report/" + path + "/{phone}", r -> {
                api.sms(r, r.v("phone"), path + ": " + r.body());
                return r.v("phone");
            });
        }
        api.on("POST", "/api/report/smsTechBillReport/{posId}", r -> {
            api.sms(r, r.q.get("mobile"), "Tech bills " + r.q.getOrDefault("techNick", "") + ": " + r.body());
            return r.q.getOrDefault("mobile", "");
        });
    }

    /** One row a day of the salon earnings report: what the day's bills and tech bills add up to. */
    private static JsonArray earningDays(List<JsonObject> bills, List<JsonObject> techBills) {
        SimpleDateFormat dayOf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, List<JsonObject>> byDay = new LinkedHashMap<>();
        for (JsonObject b : bills) {
            byDay.computeIfAbsent(dayOf.format(Objects.requireNonNullElse(Json.dateOf(b, "date", "createdDate"), new Date(0))),
                    k -> new ArrayList<>()).add(b);
        }
        JsonArray out = new JsonArray();
        int index = 1;
        for (Map.Entry<String, List<JsonObject>> e : byDay.entrySet()) {
            List<JsonObject> db = e.getValue();
            List<JsonObject> dtb = techBills.stream().filter(tb -> e.getKey().equals(dayOf.format(
                    Objects.requireNonNullElse(Json.dateOf(Json.obj(tb, "bill"), "date"), new Date(0))))).toList();
            double comm = sum(dtb, "earning");
            double tipAfter = sum(dtb, "tip") - sum(dtb, "tipReduction");
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.add("trandate", db.get(0).has("date") ? db.get(0).get("date") : db.get(0).get("createdDate"));
            d.addProperty("totalTrans", db.size());
            put(d, "payment", sum(db, "totalPayment"));
            put(d, "deduct", sum(dtb, "deduction"));
            put(d, "comm", comm);
            put(d, "commEarning", comm);
            put(d, "tipAfterReduction", tipAfter);
            put(d, "tipReduct", sum(dtb, "tipReduction"));
            put(d, "techPayouts", comm + tipAfter);
            put(d, "giftcardSales", sum(db, "gcSales"));
            put(d, "extraCharge", sum(db, "extraCharge"));
            put(d, "taxAndFee", sum(db, "serviceFee", "extraChargeTax", "cardPaymentFee"));
            put(d, "promoDisc", sum(dtb, "promotion", "discount", "discountCust"));
            put(d, "promoDiscExpense", sum(dtb, "promoExpense", "discountExpense"));
            put(d, "salonEarnings", sum(db, "totalPayment") - comm - tipAfter);
            out.add(d);
        }
        return out;
    }

    private static double worked(JsonObject t) {
        if (Json.num(t, "workingHours") > 0) {
            return Json.num(t, "workingHours");
        }
        Date s = Json.dateOf(t, "startTime");
        Date e = Json.dateOf(t, "endTime");
        return s == null || e == null ? 0 : (e.getTime() - s.getTime()) / 3_600_000.0;
    }

    private JsonObject endReport(Req r, boolean cycle) {
        Long pos = r.id("posId");
        Date[] range = Api.range(r);
        List<JsonObject> all = bills(pos, range);
        List<JsonObject> bills = counted(all);
        List<JsonObject> tbs = techBills(pos, range, null);
        JsonObject rep = new JsonObject();
        billSums(rep, all);
        put(rep, "servicePayment", sum(bills, "subTotal"));
        put(rep, "services", sum(bills, "subTotal"));
        put(rep, "giftcardSales", sum(bills, "gcSales"));
        rep.addProperty("totalTransaction", bills.size());
        rep.addProperty("cashCount", count(bills, "cash"));
        rep.addProperty("creditCount", count(bills, "creditCard"));
        rep.addProperty("checkCount", count(bills, "checkAmount"));
        rep.addProperty("othersCount", count(bills, "otherPayment"));
        rep.addProperty("redeemedCount", count(bills, "redeemedAmt"));
        rep.addProperty("giftcardCount", count(bills, "giftCard"));
        rep.addProperty("combinedCount", (int) bills.stream().filter(b -> Json.num(b, "cash") != 0 && Json.num(b, "creditCard") + Json.num(b, "debitCard") != 0).count());
        JsonArray details = revenueDetails(tbs);
        List<JsonObject> d = new ArrayList<>();
        details.forEach(e -> d.add(e.getAsJsonObject()));
        put(rep, "totalTrans", sum(d, "totalTrans"));
        put(rep, "promoDisc", sum(d, "promoDisc"));
        put(rep, "promoDiscExpense", sum(d, "promoDiscExpense"));
        put(rep, "deduct", sum(d, "deduct"));
        put(rep, "comm", sum(d, "comm"));
        put(rep, "tip", sum(d, "tip"));
        put(rep, "tipAfterReduction", sum(d, "tipAfterReduction"));
        put(rep, "tipReducttion", sum(d, "tip") - sum(d, "tipAfterReduction"));
        put(rep, "rewardsExpenseSum", sum(d, "rewardsExpense"));
        put(rep, "rewardsExpenseTechSum", sum(d, "rewardsExpenseTech"));
        put(rep, "techPayouts", sum(d, "totalTechEarnings"));
        put(rep, "salonEarnings", sum(d, "salonEarnings"));
        rep.addProperty("taxAndFeeName", text(Json.str(api.setting("generalSetting", pos), "taxAndFeeName")));
        if (!cycle) {
            rep.add("revenueDetails", details);
            return rep;
        }
        put(rep, "techEarnings", sum(d, "totalTechEarnings"));
        put(rep, "finalSalonEarnings", sum(d, "salonEarnings"));
        JsonArray payouts = payoutDetails(tbs, range);
        List<JsonObject> p = new ArrayList<>();
        payouts.forEach(e -> p.add(e.getAsJsonObject()));
        put(rep, "cashPayouts", sum(p, "cashPayouts"));
        put(rep, "checkPayouts", sum(p, "checkPayouts"));
        rep.add("techPayoutDetails", payouts);
        List<JsonObject> visits = store.where("orders", Api.ofPos(pos).and(o -> Api.within(Api.orderDate(o), range)));
        classCounts(rep, visits.stream().map(this::customerOf).toList(), pos, range, "totalItems", "totalVipItems", "totalRoyalItems", "totalNewItems", "totalFirstTimeItems");
        rep.addProperty("totalAppt", (int) visits.stream().filter(o -> "APPT".equals(Json.str(o, "type"))).count());
        rep.addProperty("totalWI", (int) visits.stream().filter(o -> "WI".equals(Json.str(o, "type"))).count());
        return rep;
    }

    private void classCounts(JsonObject rep, List<JsonObject> customers, Long pos, Date[] range, String total, String vip, String royal, String fresh, String firstTime) {
        rep.addProperty(total, customers.size());
        rep.addProperty(vip, (int) customers.stream().filter(c -> "VIP".equals(Json.str(c, "classification"))).count());
        rep.addProperty(royal, (int) customers.stream().filter(c -> "LOYAL".equals(Json.str(c, "classification"))).count());
        rep.addProperty(fresh, (int) customers.stream().filter(c -> c == null || "NEW".equals(Json.str(c, "classification"))).count());
        rep.addProperty(firstTime, (int) customers.stream().filter(c -> c != null && firstVisit(pos, Json.lng(c, "id")).filter(d -> Api.within(d, range)).isPresent()).count());
        rep.addProperty("totalSTD", (int) customers.stream().filter(c -> c != null && "STU".equals(Json.str(c, "classification"))).count());
        rep.addProperty("totalNA", (int) customers.stream().filter(c -> c != null && "NA".equals(Json.str(c, "firstName"))).count());
    }

    /** When the customer first came to the salon: her first check-in or appointment not cancelled, or her first ticket. */
    private Optional<Date> firstVisit(Long pos, Long customer) {
        if (customer == null) {
            return Optional.empty();
        }
        return Stream.concat(api.orders(pos, o -> customer.equals(Json.idOf(o, "customer"))
                        && !"CANCELLED".equals(Json.str(o, "status"))).stream().map(Api::orderDate),
                store.where("customer-bills", cb -> customer.equals(Json.idOf(cb, "customer"))
                        && Objects.equals(Store.posOf(Json.obj(cb, "bill")), pos) && Api.billCounts(store.get("bills", Json.idOf(cb, "bill"))))
                        .stream().map(cb -> Json.dateOf(Json.obj(cb, "bill"), "date")))
                .filter(Objects::nonNull).min(Date::compareTo);
    }

    private JsonObject cardReport(Req r, String type, boolean ranged) {
        Long pos = r.id("posId");
        Date[] range = ranged ? Api.range(r) : new Date[]{null, null};
        JsonObject body = r.obj();
        String keyword = Objects.requireNonNullElse(Json.str(body, "keyword"), r.q.getOrDefault("keyword", "")).trim();
        boolean link = Json.bool(body, "linkSalon") || "true".equals(r.q.get("linkSalon"));
        List<JsonObject> cards = store.where("giftcards", api.cardOfSalon(pos, link)
                .and(c -> type.equals(Objects.requireNonNullElse(Json.str(c, "type"), "GIFTCARD")))
                .and(c -> Api.within(Json.dateOf(c, "createdDate"), range))
                .and(c -> keyword.isEmpty() || "null".equals(keyword) || keyword.equalsIgnoreCase(Json.str(c, "code"))
                        || keyword.equals(Json.str(c, "msrId")) || Api.digits(keyword).equals(Api.digits(Json.str(c, "recipientPhone")))
                        || keyword.equals(String.valueOf(Json.lng(c, "id")))));
        JsonObject rep = new JsonObject();
        JsonArray details = new JsonArray();
        int index = 1;
        for (JsonObject c : cards) {
            JsonObject bill = store.get("giftcard-bills", Json.lng(c, "giftcardBillId"));
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.add("trandate", c.get("createdDate"));
            d.add("trantime", c.get("createdDate"));
            d.addProperty("firstCust", text(Json.str(c, "recipientName")));
            d.addProperty("mobileCust", text(Json.str(c, "recipientPhone")));
            d.addProperty("code", text(Json.str(c, "code")));
            d.addProperty("msrId", text(Json.str(c, "msrId")));
            put(d, "lastAmtPurchase", Json.num(c, "refill"));
            put(d, "refill", Json.num(c, "refill"));
            put(d, "bonus", Json.num(c, "bonus"));
            put(d, "discount", Json.num(c, "discount"));
            put(d, "currentBalance", Json.num(c, "remainingAmount"));
            put(d, "lastUsage", Json.num(c, "usedAmount"));
            put(d, "previousBalance", Json.num(c, "remainingAmount") + Json.num(c, "usedAmount"));
            d.addProperty("tktNumber", text(Json.str(bill, "giftcardBillNo")));
            d.addProperty("status", text(Json.str(c, "status")));
            d.addProperty("remarks", text(Json.str(c, "remark")));
            details.add(d);
        }
        List<JsonObject> d = new ArrayList<>();
        details.forEach(e -> d.add(e.getAsJsonObject()));
        for (String f : new String[]{"lastAmtPurchase", "refill", "bonus", "discount", "currentBalance", "lastUsage", "previousBalance"}) {
            put(rep, f + "Sum", sum(d, f));
        }
        put(rep, ranged ? "totalGCSalesDateRange" : "totalGCSales", sum(d, "refill"));
        put(rep, ranged ? "totalGCUsagesDateRange" : "totalGCUsages", sum(d, "lastUsage"));
        put(rep, ranged ? "totalGCBonusDateRange" : "totalGCBonus", sum(d, "bonus"));
        put(rep, ranged ? "totalDiscountDateRange" : "totalDiscount", sum(d, "discount"));
        put(rep, "totalCurrentBal", sum(d, "currentBalance"));
        if (ranged) { // the app shows the all-time totals of the salon's cards from the ranged report too
            JsonObject all = cardReport(r, type, false);
            for (String f : new String[]{"totalGCSales", "totalGCUsages", "totalGCBonus", "totalDiscount", "totalCurrentBal"}) {
                rep.add(f, all.get(f));
            }
        }
        JsonObject st = store.first("stations", Store.atPos(pos));
        rep.addProperty("clientId", text(Json.str(st, "clientId")));
        rep.add("giftcardDetails", details);
        if (!cards.isEmpty() && cards.stream().map(c -> Json.lng(c, "recipientId")).distinct().count() == 1) {
            JsonObject customer = store.get("customers", Json.lng(cards.get(0), "recipientId"));
            String phone = Api.digits(Json.str(cards.get(0), "recipientPhone"));
            if (customer == null && !phone.isEmpty() && cards.stream().allMatch(c -> phone.equals(Api.digits(Json.str(c, "recipientPhone"))))) {
                // a member sold at the counter with no customer record: the salon's customer of her phone, or her card's name
                customer = Api.customerByPhone(store, pos, phone);
                if (customer == null) {
                    customer = new JsonObject();
                    customer.addProperty("firstName", Json.str(cards.get(0), "recipientName"));
                    customer.addProperty("phone", phone);
                }
            }
            if (customer != null) {
                rep.add("customer", customer);
            }
        }
        return rep;
    }

    private JsonObject promotionReport(Req r) {
        Date[] range = Api.range(r);
        List<JsonObject> promos = store.where("promotions", Api.ofPos(r.id("posId"))
                .and(p -> Api.within(Json.dateOf(p, "createdDate", "effectiveDate"), range)));
        JsonObject rep = new JsonObject();
        JsonArray details = new JsonArray();
        int index = 1;
        double used = 0;
        for (JsonObject p : promos) {
            JsonObject customer = store.get("customers", Json.lng(p, "customerId"));
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.add("dateIssue", p.get("createdDate"));
            d.add("expDate", p.get("expirationDate"));
            d.addProperty("firstCust", text(Json.str(p, "customerName") != null ? Json.str(p, "customerName") : Json.str(customer, "firstName")));
            d.addProperty("mobileCust", text(Json.str(customer, "phone")));
            d.addProperty("code", text(Json.str(p, "code")));
            put(d, "discountPercent", Json.num(p, "percentage"));
            put(d, "promoAmount", Json.num(p, "promoAmount"));
            d.addProperty("classCust", text(Json.str(customer, "classification")));
            d.addProperty("status", text(Json.str(p, "status")));
            d.addProperty("ticketNumber", text(Json.str(p, "billNumber")));
            d.addProperty("promoDetails", text(Json.str(p, "type")));
            boolean isUsed = "USED".equals(Json.str(p, "status"));
            put(d, "usageAmt", isUsed ? Json.num(p, "promoAmount") : 0);
            used += isUsed ? Json.num(p, "promoAmount") : 0;
            details.add(d);
        }
        put(rep, "totalUsageAmt", used);
        rep.addProperty("totalItem", promos.size());
        rep.addProperty("totalItemActive", (int) promos.stream().filter(p -> "ACTIVATED".equals(Json.str(p, "status"))).count());
        rep.addProperty("totalItemexpired", (int) promos.stream().filter(p -> "EXPIRED".equals(Json.str(p, "status"))).count());
        rep.addProperty("totalItemUsed", (int) promos.stream().filter(p -> "USED".equals(Json.str(p, "status"))).count());
        put(rep, "discountPercentSum", sum(promos, "percentage"));
        rep.add("promotionDetails", details);
        return rep;
    }

    private JsonObject smsReport(Req r) {
        Long pos = r.id("posId");
        Date[] range = Api.range(r);
        List<JsonObject> sent = store.where("outbox", Store.atPos(pos).and(m -> "SMS".equals(Json.str(m, "channel")))
                .and(m -> Api.within(Json.dateOf(m, "createdDate"), range)));
        JsonArray details = new JsonArray();
        int index = 1;
        for (JsonObject m : sent) {
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.addProperty("id", Json.lng(m, "id"));
            d.add("createdDate", m.get("createdDate"));
            d.addProperty("recipientPhone", text(Json.str(m, "to")));
            d.addProperty("message", text(Json.str(m, "text")));
            d.addProperty("posId", pos);
            d.addProperty("quantity", 1);
            d.addProperty("status", "SUCCESS");
            details.add(d);
        }
        JsonObject balance = store.first("sms-balances", Store.atPos(pos));
        JsonObject rep = new JsonObject();
        rep.addProperty("totalUsage", sent.size());
        rep.addProperty("quantitySum", sent.size());
        rep.addProperty("totalSms", Json.lng(balance, "balanceNumber") == null ? 0 : Json.lng(balance, "balanceNumber"));
        rep.addProperty("currentSms", Math.max(0, (Json.lng(balance, "balanceNumber") == null ? 0 : Json.lng(balance, "balanceNumber"))
                - (Json.lng(balance, "usageNumber") == null ? 0 : Json.lng(balance, "usageNumber")) - sent.size()));
        put(rep, "purchaseAmount", sum(store.where("payment-deposits", Store.atPos(pos)
                .and(p -> Api.within(Json.dateOf(p, "createdDate"), range))), "amount"));
        rep.add("details", details);
        return rep;
    }

    /** Appointments (appt) or walk-in check-ins in the range, or the one appointment asked for. */
    private JsonObject visitReport(Req r, boolean appt, Long orderId) {
        Date[] range = orderId != null ? new Date[]{null, null} : Api.range(r);
        List<JsonObject> orders = api.orders(r.id("posId"), o -> (orderId == null || Objects.equals(Json.lng(o, "id"), orderId))
                && (appt == "APPT".equals(Json.str(o, "type"))) && Api.within(Api.orderDate(o), range));
        JsonObject rep = new JsonObject();
        JsonArray details = new JsonArray();
        int index = 1;
        SimpleDateFormat hm = new SimpleDateFormat("hh:mm a", Locale.US);
        List<JsonObject> customers = new ArrayList<>();
        for (JsonObject o : orders) {
            JsonObject c = customerOf(o);
            customers.add(c);
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.addProperty("customerId", Json.lng(c, "id") == null ? 0 : Json.lng(c, "id"));
            d.addProperty("firstCust", text(Json.str(c, "firstName")));
            d.addProperty("mobileCust", text(Json.str(c, "phone")));
            d.addProperty("classCust", text(Json.str(c, "classification")));
            d.addProperty("techNick", text(Json.str(Json.obj(o, "tech"), "nickName")));
            d.addProperty("status", text(Json.str(o, "status")));
            d.addProperty("tktNumber", text(Json.str(o, "billNo")));
            d.addProperty("remarks", text(Json.str(o, "remarks")));
            d.add("apptDate", o.get("orderDate"));
            Date od = Api.orderDate(o);
            d.addProperty("apptTime", text(Objects.requireNonNullElse(Json.str(o, "time"), od == null ? "" : hm.format(od))));
            d.add("wiTime", o.get("wiTime"));
            d.add("calledDate", o.get("lastModifiedDate"));
            Date called = appt ? Json.dateOf(o, "wiTime") : Json.dateOf(o, "wiTime", "orderDate", "createdDate");
            if (called != null) { // when the guest checked in: the check-in report's date and time
                d.addProperty("calledTime", Json.fmt(called));
            }
            d.addProperty("checkinPointEarned", (int) Json.num(o, "checkinPointEarned"));
            d.addProperty("temp", text(Json.str(o, "temp")));
            details.add(d);
        }
        classCounts(rep, customers, r.id("posId"), range, "totalItems", "vipItems", "royalItems", "newItems", "firstTimeItems");
        rep.addProperty("activeItems", (int) orders.stream().filter(o -> "APPT".equals(Json.str(o, "status")) || "WI".equals(Json.str(o, "status"))).count());
        rep.addProperty("completedItems", (int) orders.stream().filter(o -> "COMPLETED".equals(Json.str(o, "status"))).count());
        rep.addProperty("cancelledItems", (int) orders.stream().filter(o -> "CANCELLED".equals(Json.str(o, "status"))).count());
        rep.add("appointmentDetails", details);
        return rep;
    }

    private JsonObject customerReport(Req r) {
        Long pos = r.id("posId");
        Date[] range = Api.range(r);
        String keyword = Objects.requireNonNullElse(Json.str(r.obj(), "keyword"), "").toLowerCase(Locale.ROOT).trim();
        List<JsonObject> visits = api.orders(pos, o -> Api.within(Api.orderDate(o), range) && !"CANCELLED".equals(Json.str(o, "status")));
        Map<Long, List<JsonObject>> byCustomer = new LinkedHashMap<>();
        for (JsonObject o : visits) {
            Long id = Json.idOf(o, "customer");
            if (id != null) {
                byCustomer.computeIfAbsent(id, k -> new ArrayList<>()).add(o);
            }
        }
        // a customer put on a bill (a customer bill) is a customer of the range too, with or without a visit
        List<JsonObject> sold = store.where("customer-bills", cb -> Objects.equals(Store.posOf(Json.obj(cb, "bill")), pos)
                && Api.within(Json.dateOf(Json.obj(cb, "bill"), "date"), range) && Api.billCounts(store.get("bills", Json.idOf(cb, "bill"))));
        for (JsonObject cb : sold) {
            if (Json.idOf(cb, "customer") != null) {
                byCustomer.computeIfAbsent(Json.idOf(cb, "customer"), k -> new ArrayList<>());
            }
        }
        JsonArray details = new JsonArray();
        List<JsonObject> customers = new ArrayList<>();
        int index = 1;
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        for (Map.Entry<Long, List<JsonObject>> e : byCustomer.entrySet()) {
            List<JsonObject> bought = sold.stream().filter(cb -> Objects.equals(Json.idOf(cb, "customer"), e.getKey())).toList();
            JsonObject c = store.get("customers", e.getKey());
            if (c == null) {
                c = Json.obj(e.getValue().isEmpty() ? bought.get(0) : e.getValue().get(0), "customer");
            }
            String name = (text(Json.str(c, "firstName")) + " " + text(Json.str(c, "lastName"))).toLowerCase(Locale.ROOT);
            if (!keyword.isEmpty() && !name.contains(keyword) && !Api.digits(Json.str(c, "phone")).contains(Api.digits(keyword).isEmpty() ? "\0" : Api.digits(keyword))) {
                continue;
            }
            customers.add(c);
            JsonObject last = e.getValue().isEmpty() ? null : e.getValue().get(e.getValue().size() - 1);
            List<JsonObject> cbs = store.where("customer-bills", cb -> Objects.equals(Json.idOf(cb, "customer"), e.getKey())
                    && Objects.equals(Store.posOf(Json.obj(cb, "bill")), pos));
            Date lastDate = last != null ? Api.orderDate(last) : Json.dateOf(Json.obj(bought.get(bought.size() - 1), "bill"), "date");
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.addProperty("customerId", e.getKey());
            d.addProperty("dob", c.has("birthday") && Json.date(c.get("birthday")) != null ? day.format(Json.date(c.get("birthday"))) : "");
            d.addProperty("firstCust", text(Json.str(c, "firstName")));
            d.addProperty("mobileCust", text(Json.str(c, "phone")));
            d.addProperty("classCust", text(Json.str(c, "classification")));
            d.addProperty("lastDateService", lastDate == null ? "" : day.format(lastDate));
            d.addProperty("totalNumberOfVisit", last != null ? e.getValue().size() : bought.size());
            put(d, "lastServAmt", cbs.isEmpty() ? 0 : Json.num(cbs.get(cbs.size() - 1), "total"));
            put(d, "uptodateSpendings", sum(cbs, "total"));
            d.addProperty("noOfDateUnReturn", lastDate == null ? 0 : (int) ((System.currentTimeMillis() - lastDate.getTime()) / 86_400_000L));
            d.addProperty("mainTechLastServ", text(last != null ? Json.str(Json.obj(last, "tech"), "nickName")
                    : Json.str(bought.get(bought.size() - 1), "techNickName")));
            d.addProperty("status", text(Json.str(c, "status")));
            d.addProperty("preference", text(Json.str(c, "preference")));
            d.addProperty("remarks", text(Json.str(c, "sideNotes")));
            details.add(d);
        }
        JsonObject rep = new JsonObject();
        classCounts(rep, customers, pos, range, "totalItems", "vipItems", "royalItems", "newItems", "firstTimeItems");
        rep.addProperty("totalAppt", (int) visits.stream().filter(o -> "APPT".equals(Json.str(o, "type"))).count());
        rep.addProperty("totalWI", (int) visits.stream().filter(o -> "WI".equals(Json.str(o, "type"))).count());
        rep.add("customerDetails", details);
        return rep;
    }

    private JsonObject paymentBreakdown(Req r) {
        Long pos = r.id("posId");
        Date[] range = Api.range(r);
        Map<Date, List<JsonObject>> byDay = new LinkedHashMap<>();
        for (JsonObject b : counted(bills(pos, range))) {
            byDay.computeIfAbsent(Json.startOfDay(Json.dateOf(b, "date", "createdDate")), k -> new ArrayList<>()).add(b);
        }
        String[][] cols = {{"totalServices", "subTotal", "sumTotalServices"}, {"totalPromotion", "promotion", "sumTotalPromotion"},
                {"totalDiscount", "discount", "sumTotalDiscount"}, {"totalTips", "tip", "sumTotalTips"},
                {"totalGifts", "gcSales", "sumTotalGifts"}, {"totalOthers", "extraCharge", "sumTotalOthers"},
                {"totalRefund", "refundAmount", "sumTotalRefund"}, {"grandTotal", "totalPayment", "sumGrandTotal"},
                {"cashRebate", "cashRebate", "sumCashRebate"}, {"cash", "cash", "sumCash"}, {"check", "checkAmount", "sumCheck"},
                {"debit", "debitCard", "sumDebit"}, {"redeemedAmt", "redeemedAmt", "sumRedeemAmt"}, {"credit", "creditCard", "sumCredit"},
                {"giftcard", "giftCard", "sumGiftcard"}, {"otherPayments", "otherPayment", "sumOtherPayments"},
                {"otherPayment1", "otherPayment1", "sumOtherPayments1"}, {"otherPayment2", "otherPayment2", "sumOtherPayments2"},
                {"otherPayment3", "otherPayment3", "sumOtherPayments3"}, {"otherPayment4", "otherPayment4", "sumOtherPayments4"},
                {"otherPayment5", "otherPayment5", "sumOtherPayments5"}};
        JsonArray details = new JsonArray();
        int index = 1;
        for (Map.Entry<Date, List<JsonObject>> e : byDay.entrySet()) {
            List<JsonObject> bills = e.getValue();
            JsonObject d = new JsonObject();
            d.addProperty("index", index++);
            d.addProperty("trandate", Json.fmt(e.getKey()));
            d.addProperty("totalTrans", bills.size());
            for (String[] c : cols) {
                put(d, c[0], sum(bills, c[1]));
            }
            put(d, "totalTaxAndFee", sum(bills, "serviceFee", "extraChargeTax", "cardPaymentFee"));
            Date[] day = {e.getKey(), Json.endOfDay(e.getKey())};
            double earnings = 0;
            for (JsonElement x : revenueDetails(techBills(pos, day, null))) {
                earnings += Json.num(x.getAsJsonObject(), "totalTechEarnings");
            }
            put(d, "totalTechEarnings", earnings);
            put(d, "salonEarnings", sum(bills, "totalPayment") - earnings);
            details.add(d);
        }
        List<JsonObject> d = new ArrayList<>();
        details.forEach(x -> d.add(x.getAsJsonObject()));
        JsonObject rep = new JsonObject();
        rep.addProperty("sumTotalTrans", (int) sum(d, "totalTrans"));
        for (String[] c : cols) {
            put(rep, c[2], sum(d, c[0]));
        }
        put(rep, "sumTotalTaxAndFee", sum(d, "totalTaxAndFee"));
        put(rep, "sumTotalTechEarnings", sum(d, "totalTechEarnings"));
        put(rep, "sumSalonEarnings", sum(d, "salonEarnings"));
        rep.add("paymentBreakdownDetails", details);
        return rep;
    }

    private JsonObject bankcardReport(Req r) {
        Long pos = r.id("posId");
        Date[] range = Api.range(r);
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        List<JsonObject> trans = store.where("datacap-transactions", Store.atPos(pos).and(t -> {
            Date d = Json.date(t.get("date"));
            if (d == null) {
                try {
                    d = df.parse(text(Json.str(t, "date")));
                } catch (java.text.ParseException ex) {
                    d = Json.dateOf(t, "createdDate");
                }
            }
            return Api.within(d, range) || (d != null && range[0] != null && Api.within(Json.endOfDay(d), range));
        }));
        JsonObject rep = new JsonObject();
        rep.addProperty("totalItems", trans.size());
        int sale = 0;
        int voids = 0;
        int adjusted = 0;
        int cancelled = 0;
        int approved = 0;
        int errors = 0;
        double amt = 0;
        double saleAmt = 0;
        double voidAmt = 0;
        double voidTip = 0;
        double errAmt = 0;
        double errTip = 0;
        double fees = 0;
        double feeTips = 0;
        double[] credit = new double[2];
        double[] debit = new double[2];
        // the terminal's batch: its approved sales by reference number; a void (same refNo) takes one out, an adjust sets its tip
        Map<String, JsonObject> batch = new LinkedHashMap<>();
        for (JsonObject t : trans) {
            double purchase = Json.num(t, "purchase") + Json.num(t, "gratuity");
            String code = text(Json.str(t, "tranCode")).toUpperCase(Locale.ROOT);
            String status = text(Json.str(t, "cmdStatus")).toUpperCase(Locale.ROOT);
            String ref = text(Json.str(t, "refNo"));
            amt += purchase;
            fees += Json.num(t, "feePurchase");
            feeTips += Json.num(t, "feeTip");
            if (status.contains("ERROR") || status.contains("DECLINE")) {
                errors++;
                errAmt += Json.num(t, "purchase");
                errTip += Json.num(t, "gratuity");
            } else {
                approved++;
            }
            if (status.equals("APPROVED")) {
                if (code.equals("SALE")) {
                    batch.put(ref.isEmpty() ? "#" + Json.lng(t, "id") : ref, t.deepCopy());
                } else if (code.equals("VOID")) {
                    batch.remove(ref);
                } else if (code.equals("ADJUST") && batch.containsKey(ref)) {
                    batch.get(ref).addProperty("gratuity", Json.num(t, "gratuity"));
                }
            }
            // counted by transaction code, as ReportBankcard counts its offline list
            if (code.equals("SALE")) {
                sale++;
                saleAmt += purchase;
            } else if (code.equals("VOID")) {
                voids++;
                voidAmt += Json.num(t, "purchase");
                voidTip += Json.num(t, "gratuity");
            } else if (code.equals("RETURN")) {
                cancelled++;
            } else if (code.equals("ADJUST")) {
                adjusted++;
            }
        }
        for (JsonObject t : batch.values()) {
            // the batch's card sales by account type, the tip apart (ReportBankcard's credit and debit rows)
            double[] kind = Json.bool(t, "pinDebit") || text(Json.str(t, "acctType")).toUpperCase(Locale.ROOT).contains("DEBIT") ? debit : credit;
            kind[0] += Json.num(t, "purchase");
            kind[1] += Json.num(t, "gratuity");
        }
        rep.addProperty("totalSale", sale);
        rep.addProperty("totalVoid", voids);
        rep.addProperty("totalAdjusted", adjusted);
        rep.addProperty("totalCancelled", cancelled);
        rep.addProperty("totalApproved", approved);
        rep.addProperty("totalError", errors);
        put(rep, "totalAmt", amt);
        put(rep, "totalSaleAmt", saleAmt);
        put(rep, "totalSaleCreditAmt", credit[0]);
        put(rep, "totalSaleCreditTipAmt", credit[1]);
        put(rep, "totalSaleDebitAmt", debit[0]);
        put(rep, "totalSaleDebitTipAmt", debit[1]);
        put(rep, "totalVoidAmt", voidAmt);
        put(rep, "totalVoidTipAmt", voidTip);
        put(rep, "totalErrorAmt", errAmt);
        put(rep, "totalErrorTipAmt", errTip);
        put(rep, "totalApprovedAmt", amt - errAmt - errTip);
        put(rep, "totalFeePurchase", fees);
        put(rep, "totalFeeTip", feeTips);
        put(rep, "totalCd", sum(trans, "cd"));
        put(rep, "totalCdWaive", batch.values().stream().filter(t -> Json.bool(t, "waive")).mapToDouble(t -> Json.num(t, "cd")).sum());
        put(rep, "totalConvenientFee", sum(trans, "convenientFee"));
        if (range[0] != null) {
            rep.addProperty("fromDate", Json.fmt(range[0]));
        }
        if (range[1] != null) {
            rep.addProperty("toDate", Json.fmt(range[1]));
        }
        JsonArray rows = new JsonArray(); // numbered as the list shows them (the station's own index is 0)
        for (JsonObject t : trans) {
            JsonObject row = t.deepCopy();
            row.addProperty("index", rows.size() + 1);
            rows.add(row);
        }
        rep.add("bankcardDetails", rows);
        return rep;
    }

    /**
     * The gift card bills (sales GC..., refunds RF...) as rows of the ticket list: the row's bill
     * number is the gift card bill's, which the app opens as a gift card ticket.
     */
    private List<JsonObject> giftcardBills(Long pos, Date[] range) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject gb : store.where("giftcard-bills", Store.atPos(pos).and(b -> Api.within(Json.dateOf(b, "createdDate"), range)))) {
            JsonObject row = new JsonObject();
            for (String f : new String[]{"id", "posId", "createdDate", "cash", "creditCard", "debitCard", "checkAmount",
                    "otherPayment", "change", "cd", "convenientFee", "cardPaymentFee", "bankStatus"}) {
                if (gb.has(f)) {
                    row.add(f, gb.get(f));
                }
            }
            row.addProperty("billNo", Json.str(gb, "giftcardBillNo"));
            row.add("date", gb.get("createdDate"));
            put(row, "grandTotal", Json.num(gb, "totalDue"));
            put(row, "totalPayment", Json.num(gb, "payment"));
            rows.add(row);
        }
        return rows;
    }

    private JsonObject ticketReport(List<JsonObject> all, List<JsonObject> giftcardBills) {
        List<JsonObject> bills = counted(all);
        JsonObject rep = new JsonObject();
        String[][] cols = {{"subTotalSum", "subTotal"}, {"grandTotalSum", "grandTotal"}, {"discountSum", "discount"},
                {"discountCustSum", "discountCust"}, {"discountByServiceSum", "discountByServices"}, {"promotionSum", "promotion"},
                {"cashRebateSum", "cashRebate"}, {"cashSum", "cash"}, {"creditCardSum", "creditCard"}, {"giftCardSum", "giftCard"},
                {"debitCardSum", "debitCard"}, {"checkAmountSum", "checkAmount"}, {"otherPaymentSum", "otherPayment"},
                {"extraChargeSum", "extraCharge"}, {"redeemAmtSum", "redeemedAmt"}, {"tipSum", "tip"}};
        for (String[] c : cols) {
            put(rep, c[0], sum(bills, c[1]));
        }
        put(rep, "taxAndFeeSum", sum(bills, "serviceFee", "extraChargeTax", "cardPaymentFee"));
        List<JsonObject> credit = bills.stream().filter(b -> Json.num(b, "creditCard") != 0).toList();
        List<JsonObject> debit = bills.stream().filter(b -> Json.num(b, "debitCard") != 0).toList();
        put(rep, "tipForCreditSum", sum(credit, "tip"));
        rep.addProperty("creditCount", credit.size());
        put(rep, "tipForDebitSum", sum(debit, "tip"));
        rep.addProperty("debitCount", debit.size());
        List<JsonObject> details = new ArrayList<>(all.stream().map(api::withCards).toList());
        details.addAll(giftcardBills);
        details.sort(Comparator.comparing(b -> Objects.requireNonNullElse(Json.dateOf(b, "date", "createdDate"), new Date(0))));
        for (JsonObject b : details) {
            if (!b.has("fixBillNo")) {
                b.addProperty("fixBillNo", "");
            }
            b.addProperty("paymentMethods", paymentMethods(b));
        }
        rep.add("details", Json.array(details));
        return rep;
    }

    /**
     * "Paid By" of a ticket row, as the app words it (Bill.getPaymentMethods1): "Cash, Credit(1111)",
     * a card or check with the number its payment keeps.
     */
    private static String paymentMethods(JsonObject b) {
        boolean gc = text(Json.str(b, "billNo")).contains("GC");
        List<String> parts = new ArrayList<>();
        if (Math.round((Json.num(b, "cash") - Json.num(b, "change")) * 100.0) != 0) {
            parts.add("Cash");
        }
        if (Json.num(b, "creditCard") != 0) {
            parts.add("Credit(" + number(b, Json.num(b, "creditCard") < 0 ? "REFUND_CREDIT" : gc ? "CREDIT_GIFTCARD" : "CREDIT") + ")");
        }
        if (Json.num(b, "debitCard") != 0) {
            parts.add("Debit(" + number(b, gc ? "DEBIT_GIFTCARD" : "DEBIT") + ")");
        }
        if (Json.num(b, "checkAmount") != 0) {
            parts.add("Check(" + number(b, gc ? "CHECK_GIFTCARD" : "CHECK") + ")");
        }
        if (Json.num(b, "redeemedAmt") != 0) {
            parts.add("Rewards");
        }
        if (Json.num(b, "giftCard") != 0) {
            parts.add("Giftcard");
        }
        if (Json.num(b, "otherPayment") != 0) {
            parts.add("Other");
        }
        return String.join(", ", parts);
    }

    /** The number (card's last digits, check number) kept on the bill's first payment of the type. */
    private static String number(JsonObject b, String type) {
        for (JsonElement e : Json.arr(b, "payments")) {
            if (e.isJsonObject() && type.equals(Json.str(e.getAsJsonObject(), "type"))) {
                return text(Json.str(e.getAsJsonObject(), "checkingNumber"));
            }
        }
        return "";
    }

    private Object process(Req r, String kind) {
        Long pos = r.id("posId");
        Date[] range = Api.range(r);
        JsonObject run = new JsonObject();
        run.addProperty("kind", kind);
        run.addProperty("posId", pos);
        if (range[0] != null) {
            run.addProperty("fromDate", Json.fmt(range[0]));
        }
        if (range[1] != null) {
            run.addProperty("toDate", Json.fmt(range[1]));
        }
        JsonObject summary = endReport(r, "WEEKEND".equals(kind));
        run.add("summary", summary);
        JsonObject saved = store.save("process-runs", api.stamp(run, r));
        JsonObject setting = api.setting("DAYEND".equals(kind) ? "dayEndProcessSetting" : "weekEndProcessSetting", pos);
        String phones = Json.str(setting, "receivePhones");
        if (phones != null && Json.bool(setting, "smsSummary")) {
            for (String phone : phones.split("[,; ]+")) {
                if (!phone.isBlank()) {
                    api.sms(r, phone, kind + " total " + Json.num(summary, "paymentSummary"));
                }
            }
        }
        return Json.lng(saved, "id");
    }

    /** Customers of a promotion group (ConditionSearchPromotion.typeGroup) and what they spent. */
    JsonObject groupInfo(JsonObject cond, Req r) {
        Long pos = api.posFor(cond, r);
        Integer group = Json.lng(cond, "typeGroup") == null ? null : Json.lng(cond, "typeGroup").intValue();
        List<JsonObject> customers = store.where("customers", Api.ofPos(pos));
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject c : customers) {
            Long id = Json.lng(c, "id");
            List<JsonObject> visits = store.where("orders", Api.ofPos(pos).and(o -> Objects.equals(Json.idOf(o, "customer"), id)));
            boolean in;
            if (cond.has("numberOfVisited") && Json.lng(cond, "numberOfVisited") != null) {
                in = visits.size() >= Json.lng(cond, "numberOfVisited");
            } else if (Json.lng(cond, "techId") != null) {
                in = visits.stream().anyMatch(o -> Objects.equals(Json.idOf(o, "tech"), Json.lng(cond, "techId")));
            } else if (Json.lng(cond, "valueUnReturned") != null) {
                Calendar cal = Calendar.getInstance();
                int n = Json.lng(cond, "valueUnReturned").intValue();
                String unit = text(Json.str(cond, "unit"));
                cal.add(unit.startsWith("WEEK") ? Calendar.WEEK_OF_YEAR : unit.startsWith("DAY") ? Calendar.DATE : Calendar.MONTH, -n);
                Date since = cal.getTime();
                in = visits.stream().noneMatch(o -> Objects.requireNonNullElse(Api.orderDate(o), new Date(0)).after(since));
            } else {
                in = group == null || group == 0;
            }
            if (in) {
                members.add(c);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalItem", members.size());
        double total = 0;
        double last = 0;
        double last5 = 0;
        for (JsonObject c : members) {
            List<JsonObject> cbs = store.where("customer-bills", cb -> Objects.equals(Json.idOf(cb, "customer"), Json.lng(c, "id")));
            total += sum(cbs, "total");
            if (!cbs.isEmpty()) {
                last += Json.num(cbs.get(cbs.size() - 1), "total");
                last5 += sum(cbs.subList(Math.max(0, cbs.size() - 5), cbs.size()), "total");
            }
        }
        int n = Math.max(1, members.size());
        put(info, "totalUsaged", total);
        put(info, "usagedAvg", total / n);
        put(info, "totalLastUsaged", last);
        put(info, "lastUsagedAvg", last / n);
        put(info, "totalLast5Usaged", last5);
        put(info, "last5UsagedAvg", last5 / n);
        return info;
    }
}
