/*
 * Builds and sends the app's report and receipt requests to the REST service and turns each JSON
 * reply into a model object. Each method builds a URL from ConfigUtil.REST_SERVICE_URI, the
 * point-of-sale id and the stored access token. Most methods then parse "MM/dd/yyyy" strings into
 * Dates, fill a ReportSearchDTO, serialize it with a Gson set to one timestamp pattern, send it
 * through ConfigUtil.makeRequestWithJSONData and parse the reply into the matching report type.
 * The only shared state is tokenInfo, which must be set before any request method runs. The two
 * Type fields are reused by the methods that parse lists.
 */
package com.telrolio.app.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportModel {
    /**
     * Holds the credentials whose access token goes into every request URL. It starts as null, so
     * calling any request method before setTokenInfo throws a NullPointerException while the URL
     * is being built.
     */
    private AuthTokenInfo tokenInfo;
    /**
     * Gson cannot learn a List's element type from List.class because of erasure, so this
     * TypeToken keeps the full List<String> type for getClientIdList.
     */
    private Type typeListString = new TypeToken<List<String>>(){}.getType();
    /**
     * Keeps the full List<CustomerSurveyDTO> type so getSurveyReport gets typed survey objects
     * rather than Gson's default maps.
     */
    private Type typeListCustomerSurveyDTO = new TypeToken<List<CustomerSurveyDTO>>(){}.getType();

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Replaces the token that every later request uses. Calls already building a URL are
     * unaffected, since each reads the token once while building its URL.
     */
    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Sends the same date range twice: as raw strings in the query and as parsed Dates in the JSON
     * body. Both arguments must match "MM/dd/yyyy" for the body dates to parse through DateUtil.
     */
    public RevenueReport getRevenueReports(Long posId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/revenue/fromto/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        // This pattern sets how Date fields in the body are written and how they are read from the
        // reply: date, 'T', time with milliseconds, then a numeric zone offset such as +0000. It
        // must agree with the server on both sides.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        // Reads the start and end strings as month/day/year. Only the end date is passed through
        // DateUtil.getEndDate below, so the two bounds are not treated the same way.
        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        // The upper bound sent to the server is whatever DateUtil.getEndDate derives from the
        // parsed end date, not that raw parsed value.
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);
        // Every report POST in this class passes the same fourth argument, 1200000, to the request
        // helper. The reply string is handed straight to Gson, with no empty check here.
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, RevenueReport.class);
    }
    /**
     * Fetches one technician's bill report. The start string appears twice in the query, as both
     * "date" and "fromDate". The techId goes into both the path and the body.
     */
    public TechBillReport getTechBillReport(Long posId, Long techId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/techbill/" + posId+ "/" + techId + "?date=" + startDate + "&fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setTechId(techId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, TechBillReport.class);
    }
    /**
     * Same request shape as getTechBillReport but without a technician id, and the reply is parsed
     * as a JSON array, one TechBillReport per element.
     */
    public List<TechBillReport> getTechBillReportAllTech(Long posId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/techbill/" + posId + "?date=" + startDate + "&fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        // The list type is built here on each call instead of being kept in a field like the other
        // two list types. The result is the same, apart from the cost of creating it each time.
        Type typeListTechBillReport = new TypeToken<List<TechBillReport>>(){}.getType();
        return gson.fromJson(result, typeListTechBillReport);
    }
    /**
     * Fetches one customer survey by id with a GET and an empty body, using the three-argument
     * request overload. No date parsing or search DTO is involved.
     */
    public CustomerSurveyDTO getSurveyDetailReport(Long posId, Long customerSurveyId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/survey/detail/" + posId+ "/" + customerSurveyId +  "?access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        String result = ConfigUtil.makeRequestWithJSONData(url,"", HTTPMethod.GET);
        return gson.fromJson(result, CustomerSurveyDTO.class);
    }
    /**
     * Fetches a payout breakdown for a single technician. Its path adds "/detail/" and the techId
     * to the payout endpoint that getTechPayoutReport uses, and the body also carries techId.
     */
    public TechPayoutReport getTechPayoutDetailReportForTech(Long posId, Long techId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/techPayout/detail/" + posId + "/" + techId + "?fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setTechId(techId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, TechPayoutReport.class);
    }

    /**
     * Fetches an earnings summary for the point of sale over the range. It follows the same
     * build-parse-send-decode steps as getRevenueReports, against a different endpoint and reply
     * type.
     */
    public SalonEarningReport getSalonEarningReport(Long posId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/salonEarning/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, SalonEarningReport.class);
    }

    /**
     * The week string is sent only in the query string, while byDate is sent only in the body. A
     * caller that changes one of them therefore reaches the server through a different channel
     * than the other.
     */
    public TechPayoutReport getTechPayoutReport(Long posId, String startDate, String endDate, String week, boolean byDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/techPayout/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&week=" + week +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        // A primitive boolean, so the body always carries a byDate value, even when the caller
        // means false.
        reportSearchDTO.setByDate(byDate);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, TechPayoutReport.class);
    }
    /**
     * Day-end report over a date range. It builds the same body as getRevenueReports and decodes
     * into DayEndReport.
     */
    public DayEndReport getDayEndReport(Long posId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/dayend/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, DayEndReport.class);
    }
    /**
     * Cycle-end report over a date range, with the same request flow as getDayEndReport but a
     * different path and reply type.
     */
    public CycleEndReport getCycleEndReport(Long posId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/cycleend/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, CycleEndReport.class);
    }
    public GiftcardReport getGiftcardReport(Long posId, String startDate, String endDate, String filterBy, String keyword, String sortBy, boolean linkSalon) {
        // filterBy, keyword and sortBy are appended to the query string (keyword URL-encoded) and
        // are also set on the body DTO, so both places carry the same values.
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/giftcard/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&filterBy=" + filterBy + "&keyword=" + Uri.encode(keyword) + "&sortBy=" + sortBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);
        reportSearchDTO.setKeyword(keyword);
        reportSearchDTO.setLinkSalon(linkSalon);

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url, requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, GiftcardReport.class);
    }

    /**
     * Fetches gift-card totals with no date range: the body holds only posId and linkSalon. When
     * the reply is null or zero-length, TextUtils.isEmpty is true and the method returns a new,
     * default GiftcardReport instead of null.
     */
    public GiftcardReport getGiftcardSumReport(Long posId, boolean linkSalon) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/giftcardsum/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setLinkSalon(linkSalon);

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url, requestData, HTTPMethod.POST, 1200000);
        if (!TextUtils.isEmpty(result)) {
            return gson.fromJson(result, GiftcardReport.class);
        }
        return new GiftcardReport();
    }
    /**
     * Fetches the detail for one membership. The membership id is carried in the DTO's keyword
     * field and not in the path or query. The reply is decoded into the same GiftcardReport type
     * that the gift-card methods use.
     */
    public GiftcardReport getMembershipReportDetail(Long posId, String memberShipId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/membership/detail/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setKeyword(memberShipId);

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url, requestData, HTTPMethod.POST, 1200000);
        // An empty reply gives a default GiftcardReport, so callers get a non-null object here
        // even when nothing came back.
        if (!TextUtils.isEmpty(result)) {
            return gson.fromJson(result, GiftcardReport.class);
        }
        return new GiftcardReport();
    }

    /**
     * Membership listing with the same query and body as getGiftcardReport: filter, URL-encoded
     * keyword and sort appear in both. Unlike the sum and detail methods, it passes an empty reply
     * straight to Gson with no fallback object.
     */
    public GiftcardReport getMembershipReport(Long posId, String startDate, String endDate, String filterBy, String keyword, String sortBy, boolean linkSalon) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/membership/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&filterBy=" + filterBy + "&keyword=" + Uri.encode(keyword) + "&sortBy=" + sortBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);
        reportSearchDTO.setKeyword(keyword);
        reportSearchDTO.setLinkSalon(linkSalon);

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url, requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, GiftcardReport.class);
    }

    /**
     * Membership totals request, built and handled exactly like getGiftcardSumReport, including
     * the default-object fallback on an empty reply.
     */
    public GiftcardReport getMembershipSumReport(Long posId, boolean linkSalon) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/membershipsum/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setLinkSalon(linkSalon);

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url, requestData, HTTPMethod.POST, 1200000);
        if (!TextUtils.isEmpty(result)) {
            return gson.fromJson(result, GiftcardReport.class);
        }
        return new GiftcardReport();
    }

    /**
     * Gets the list of client id strings linked to this point of sale with a GET and an empty
     * body. It starts with an empty ArrayList and replaces it only when the reply has text. A null
     * or zero-length reply therefore gives an empty list, not null.
     */
    public List<String> getClientIdList(Long posId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/linksalon/" + posId +  "?access_token=" + tokenInfo.getAccess_token();
        String result = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        List<String> clientIds = new ArrayList<>();
        if (!TextUtils.isEmpty(result)) {
            clientIds = gson.fromJson(result, typeListString);
        }
        return clientIds;
    }

    /**
     * Promotion report. Filter, URL-encoded keyword and sort go into the query and the body alike,
     * but unlike the gift-card variant there is no linkSalon flag.
     */
    public PromotionReport getPromotionReport(Long posId, String startDate, String endDate, String filterBy, String keyword, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/promotion/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&filterBy=" + filterBy + "&keyword=" + Uri.encode(keyword) + "&sortBy=" + sortBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);
        reportSearchDTO.setKeyword(keyword);

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url, requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, PromotionReport.class);
    }
    /**
     * SMS report, with the same request shape as getPromotionReport but decoded into SMSReportDTO.
     */
    public SMSReportDTO getSmsReport(Long posId, String startDate, String endDate, String filterBy, String keyword, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/sms/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&filterBy=" + filterBy + "&keyword=" + Uri.encode(keyword) + "&sortBy=" + sortBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);
        reportSearchDTO.setKeyword(keyword);

        String requestData = gson.toJson(reportSearchDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url, requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, SMSReportDTO.class);
    }
    /**
     * Appointment report. The query puts sortBy before filterBy, and there is no keyword; filter
     * and sort are also set on the body.
     */
    public AppointmentReport getAppointmentReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/appointment/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, AppointmentReport.class);
    }
    /**
     * Sends to the turntracker endpoint but decodes into the same AppointmentReport type as
     * getAppointmentReport, so both rely on a compatible reply shape.
     */
    public AppointmentReport getCheckInReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/turntracker/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, AppointmentReport.class);
    }
    /**
     * Extra-charge report, with the same filter-and-sort request as getAppointmentReport.
     */
    public ExtraChargeReportDTO getExtraChargeReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/extracharge/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, ExtraChargeReportDTO.class);
    }
    /**
     * The keyword is placed only in the body. Unlike the gift-card, membership, promotion and SMS
     * requests, it is not added to the query string.
     */
    public CustomerReport getCustomerReport(Long posId, String startDate, String endDate, String filterBy, String sortBy, String keyword) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/customer/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);
        reportSearchDTO.setKeyword(keyword);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, CustomerReport.class);
    }
    /**
     * Fetches bills for one customer. The customerId is sent both as a path segment and in the
     * body's customerId field.
     */
    public CustomerBillReport getCustomerBillReport(Long posId, Long customerId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/customerbill/" + posId+ "/" + customerId + "?fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setCustomerId(customerId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, CustomerBillReport.class);
    }
    /**
     * The appointment id goes into the path and also into the body's customerId slot, because that
     * is the setter this method calls.
     */
    public AppointmentReport getAppointmentDetailReport(Long posId, Long appointmentId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/appointment/detail/" + posId+ "/" + appointmentId + "?fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setCustomerId(appointmentId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, AppointmentReport.class);
    }
    /**
     * Payment breakdown report over a range, with filter and sort in both query and body.
     */
    public PaymentBreakdownReport getPaymentBreakDownReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/paymentbreakdown/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, PaymentBreakdownReport.class);
    }
    /**
     * Survey list whose date range is optional. When startDate is null or zero-length, neither
     * date is parsed and both body dates stay null. The endDate string is only read when startDate
     * has text.
     */
    public List<CustomerSurveyDTO> getSurveyReport(Long posId, String startDate, String endDate, String filterBy, String sortBy, String keyword) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/survey/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy + "&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = null, toDate = null;
        // Gson's default settings leave null fields out of the JSON, so without a start date the
        // body has no date keys at all rather than explicit nulls.
        if (!TextUtils.isEmpty(startDate)) {
            fromDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
            toDate = DateUtil.getEndDate(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"));
        }

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(toDate);
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);
        reportSearchDTO.setKeyword(keyword);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        // A null or zero-length reply returns null, not an empty list. Callers must check for null
        // before iterating.
        if (!TextUtils.isEmpty(result)) {
            return gson.fromJson(result, typeListCustomerSurveyDTO);
        }
        return null;
    }
    /**
     * Sends a day-end processing request for a single day. The parsed start date is both the lower
     * bound and, through DateUtil.getEndDate, the source of the upper bound.
     */
    public boolean processDayEnd(Long posId, String startDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/dayendprocess/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(fromDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        // Returns true when the reply has at least one character. The reply must not be null here,
        // because calling isEmpty on null would throw.
        return !result.isEmpty();
    }
    /**
     * Week-end processing over the given range. Dates go only in the body, since the URL holds
     * just posId and the token. It reports success the same way processDayEnd does.
     */
    public boolean processWeekEnd(Long posId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/weekendprocess/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return !result.isEmpty();
    }
    /**
     * Daily breakdown of one technician's bills. It uses the "/techbill/daily/" path and sends
     * only fromDate and toDate in the query, without the extra "date" parameter that
     * getTechBillReport adds.
     */
    public TechBillReport getTechBillReportDaily(Long posId, Long techId, String startDate, String endDate) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/techbill/daily/" + posId+ "/" + techId + "?fromDate=" + startDate + "&toDate=" + endDate +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setTechId(techId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, TechBillReport.class);
    }

    /**
     * Posts the payment as JSON for an emailed receipt. The reply is not read, so the method
     * always returns the same object it was given, whatever the server answered.
     */
    public PaymentRequestDTO sendEmailCustomerReceipt(PaymentRequestDTO requestDTO) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/emailCustomerReceipt?access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(requestDTO);
        ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return requestDTO;
    }

    public PaymentRequestDTO smsCustomerReceipt(PaymentRequestDTO requestDTO) {
        // Dashes are removed from the phone before it becomes a path segment, so "12-34" becomes
        // "1234". getPhone must return non-null or the replace call throws.
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/smsCustomerReceipt/"+ requestDTO.getPhone().replace("-","") +"?access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(requestDTO);
        ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return requestDTO;
    }

    /**
     * Overload chosen when the argument's static type is BillRequestDTO. Unlike the payment
     * overload, it checks the reply: a null or zero-length reply gives null, otherwise the input
     * object is returned.
     */
    public BillRequestDTO sendEmailCustomerReceipt(BillRequestDTO requestDTO) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/emailReceipt?access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(requestDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        if (TextUtils.isEmpty(result))
            return null;
        else
            return requestDTO;
    }

    /**
     * Bill SMS receipt using the same dash-stripped phone path as the payment variant. It returns
     * null on an empty reply and the input otherwise.
     */
    public BillRequestDTO smsCustomerReceipt(BillRequestDTO requestDTO) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/smsReceipt/"+ requestDTO.getPhone().replace("-","") +"?access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(requestDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        if (TextUtils.isEmpty(result))
            return null;
        else
            return requestDTO;
    }

    /**
     * Gift-card email receipt. Like the payment variant, it ignores the reply and returns its
     * argument.
     */
    public PaymentGiftcardRequestDTO sendEmailCustomerReceipt(PaymentGiftcardRequestDTO requestDTO) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/emailGiftcardReceipt?access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(requestDTO);
        ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return requestDTO;
    }

    /**
     * Gift-card SMS receipt. The phone is dash-stripped into the path, and the argument is
     * returned whatever the reply.
     */
    public PaymentGiftcardRequestDTO smsCustomerReceipt(PaymentGiftcardRequestDTO requestDTO) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/smsGiftcardReceipt/"+ requestDTO.getPhone().replace("-","") +"?access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(requestDTO);
        ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return requestDTO;
    }

    /**
     * The email address is URL-encoded into the query and the bill report is sent as the body. The
     * raw reply string is returned unchanged and may be empty.
     */
    public String sendEmailTechBills(String email, TechBillReport techTicketSummaryDTO) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/emailTechBills?email=" + Uri.encode(email) + "&access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(techTicketSummaryDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return result;
    }
    /**
     * replaceAll treats "-" as a regex, which here matches only a literal dash, so it strips
     * dashes just as replace does. The mobile string must be non-null.
     */
    public String smsTechBillReport(Long posId, String mobile, String techNick, TechBillReport techTicketSummaryDTO) {
        // techNick is added to the query without encoding, unlike the email in sendEmailTechBills
        // and the keywords elsewhere.
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/smsTechBillReport/" + posId + "?mobile=" + mobile.replaceAll("-","") + "&techNick=" + techNick +  "&access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(techTicketSummaryDTO);
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return result;
    }
    /**
     * Posts the payout request DTO as-is, with no date parsing, and returns the raw reply text.
     */
    public String sendEmailTechPayout(TechPayoutRequestDTO dto) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/emailTechPayouts?access_token=" + tokenInfo.getAccess_token();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();
        String requestData = gson.toJson(dto);
        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return result;
    }

    /**
     * Bank card report, with the same date, filter and sort handling as the other range reports.
     */
    public BankcardReport getBankcardReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/bankcard/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, BankcardReport.class);
    }

    public OfflineReport getTicketReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        // A zero-length end date falls back to the start date, giving a one-day range in both
        // query and body. A null endDate throws here, because isEmpty is called on it directly.
        if (endDate.isEmpty()) {
            endDate = startDate;
        }
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/ticket/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, OfflineReport.class);
    }

    /**
     * Offline report with the same request shape as getTicketReport but no end-date fallback. It
     * decodes into the same OfflineReport type.
     */
    public OfflineReport getOfflineReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/offline/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, OfflineReport.class);
    }

    /**
     * Uses the "/api/datacap/report/" prefix instead of "/api/report/". Otherwise it sends the
     * same range, filter and sort as the other reports.
     */
    public SettlementReport getSettlementReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/report/settlements/" + posId + "?fromDate=" + startDate + "&toDate=" + endDate + "&sortBy=" + sortBy + "&filterBy=" + filterBy +"&access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, SettlementReport.class);
    }

    /**
     * The URL holds only posId and the token. Dates, filter and sort reach the server only through
     * the JSON body.
     */
    public TimeLogReportDTO getTimeLogReport(Long posId, String startDate, String endDate, String filterBy, String sortBy) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/report/timelog/" + posId +"?access_token=" + tokenInfo.getAccess_token();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builder.create();

        Date fromDate = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
        Date toDate = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");

        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(fromDate);
        reportSearchDTO.setToDate(DateUtil.getEndDate(toDate));
        reportSearchDTO.setFilterBy(filterBy);
        reportSearchDTO.setSortBy(sortBy);

        String requestData = gson.toJson(reportSearchDTO);

        String result = ConfigUtil.makeRequestWithJSONData(url,requestData, HTTPMethod.POST, 1200000);
        return gson.fromJson(result, TimeLogReportDTO.class);
    }

}
