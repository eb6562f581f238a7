/*
 * Stand-in for the salon's back-office server (not part of the app): the REST routes the app
 * calls. Each answer comes from the store: saves store and return the object with its id, reads
 * select by the ids and dates in the path, query or body, and anything without a route of its own
 * falls to the generic collection routes at the end (/api/{resource}[/{id}|/pos/{posId}]).
 */
package com.telrolio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

final class Api {
    record Res(int status, String body, String type) {
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String[] segs, Handler h) {
    }

    static final class Req {
        final String method;
        final String[] segs;
        final Map<String, String> q;
        final byte[] raw;
        final String contentType;
        final String[] basic;
        final Map<String, String> vars = new HashMap<>();
        Auth.Session session;
        private JsonElement json;
        private boolean parsed;

        Req(String method, String rawPath, Map<String, String> q, byte[] raw, String contentType, String[] basic) {
            this.method = method.toUpperCase(Locale.ROOT);
            List<String> s = new ArrayList<>();
            for (String p : rawPath.split("/")) {
                if (!p.isEmpty()) {
                    s.add(URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            this.segs = s.toArray(new String[0]);
            this.q = q;
            this.raw = raw;
            this.contentType = contentType;
            this.basic = basic;
        }

        String path() {
            return "/" + String.join("/", segs);
        }

        String body() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            if (!parsed) {
                json = Json.parse(body());
                parsed = true;
            }
            return json;
        }

        JsonObject obj() {
            JsonElement e = json();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        JsonArray list() {
            JsonElement e = json();
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        Map<String, String> form() {
            Map<String, String> f = new LinkedHashMap<>(q);
            if (contentType == null || !contentType.contains("json")) {
                f.putAll(Server.form(body()));
            }
            return f;
        }

        String v(String name) {
            return vars.get(name);
        }

        Long id(String name) {
            try {
                return Long.valueOf(vars.get(name));
            } catch (RuntimeException e) {
                return null;
            }
        }

        long pos() {
            return session.posId();
        }
    }

    private static final Set<String> PUBLIC = Set.of("/api/serer/check", "/oauth/token",
            "/api/user/request/forgetpassword", "/api/user/submit/forgetpassword");

    final Store store;
    final Auth auth;
    final Stomp stomp;
    final Reports reports;
    /** This server's own address (http://127.0.0.1:port), set once it listens; seed media paths are served under it. */
    String base;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Api(Store store, Auth auth, Stomp stomp) {
        this.store = store;
        this.auth = auth;
        this.stomp = stomp;
        this.reports = new Reports(this);
        publicRoutes();
        stationRoutes();
        settingRoutes();
        orderRoutes();
        techRoutes();
        catalogueRoutes();
        customerRoutes();
        billRoutes();
        giftcardAndPromotionRoutes();
        datacapRoutes();
        reports.routes();
        genericRoutes();
    }

    void on(String method, String template, Handler h) {
        List<String> s = new ArrayList<>();
        for (String p : template.split("/")) {
            if (!p.isEmpty()) {
                s.add(p);
            }
        }
        routes.add(new Route(method, s.toArray(new String[0]), h));
    }

    Res handle(Req r) throws Exception {
        if (!PUBLIC.contains(r.path()) && !r.path().startsWith("/media/")) {
            r.session = auth.session(r.q.get("access_token"));
            if (r.session == null) {
                return new Res(401, "{\"error\":\"invalid_token\",\"error_description\":\"Invalid access token\"}", "application/json");
            }
        }
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equals(r.method)) {
                continue;
            }
            if (route.segs.length != r.segs.length) {
                continue;
            }
            r.vars.clear();
            boolean ok = true;
            for (int i = 0; i < route.segs.length && ok; i++) {
                String t = route.segs[i];
                if (t.startsWith("{")) {
                    r.vars.put(t.substring(1, t.length() - 1), r.segs[i]);
                } else {
                    ok = t.equals(r.segs[i]);
                }
            }
            if (ok) {
                return toRes(route.h.handle(r));
            }
        }
        return new Res(404, "", "text/plain");
    }

    private static Res toRes(Object o) {
        if (o instanceof Res res) {
            return res;
        }
        if (o == null) {
            return new Res(404, "", "text/plain");
        }
        if (o instanceof JsonElement e) {
            return new Res(200, Json.GSON.toJson(e), "application/json");
        }
        return new Res(200, String.valueOf(o), "text/plain");
    }

    // ------------------------------------------------------------------ shared helpers

    /** Lists a salon's records; records that name no salon belong to every salon. */
    static Predicate<JsonObject> ofPos(Long posId) {
        return o -> Store.posOf(o) == null || Objects.equals(Store.posOf(o), posId);
    }

    /** Inclusive date range from the body (from/to, fromDate/toDate, ...) or the query (MM/dd/yyyy). */
    static Date[] range(Req r) {
        JsonObject b = r.obj();
        Date from = Json.dateOf(b, "from", "fromDate", "startDate", "startedDate", "startTime");
        Date to = Json.dateOf(b, "to", "toDate", "endDate", "endedDate", "endTime");
        try {
            if (from == null && r.q.get("fromDate") != null && !r.q.get("fromDate").isEmpty()) {
                from = Json.startOfDay(Json.dayFromQuery(r.q.get("fromDate")));
            }
            if (to == null && r.q.get("toDate") != null && !r.q.get("toDate").isEmpty()) {
                to = Json.endOfDay(Json.dayFromQuery(r.q.get("toDate")));
            }
            if (from == null && to == null && r.q.get("date") != null && !r.q.get("date").isEmpty()) {
                Date d = Json.dayFromQuery(r.q.get("date"));
                from = Json.startOfDay(d);
                to = Json.endOfDay(d);
            }
        } catch (java.text.ParseException ignored) {
            // no range from the query
        }
        return new Date[]{from, to};
    }

    static boolean within(Date d, Date[] range) {
        if (range[0] == null && range[1] == null) {
            return true;
        }
        return d != null && (range[0] == null || !d.before(range[0])) && (range[1] == null || !d.after(range[1]));
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static JsonObject of(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], Json.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    JsonArray saveAll(String coll, JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (e.isJsonObject()) {
                out.add(store.save(coll, e.getAsJsonObject()));
            }
        }
        return out;
    }

    JsonObject stamp(JsonObject o, Req r) {
        String now = Json.fmt(new Date());
        if (!o.has("createdDate")) {
            o.addProperty("createdDate", now);
            o.addProperty("createdBy", r.session.username());
        }
        o.addProperty("lastModifiedDate", now);
        o.addProperty("lastModifiedBy", r.session.username());
        return o;
    }

    Long posFor(JsonObject o, Req r) {
        Long pos = Store.posOf(o);
        return pos != null ? pos : r.pos();
    }

    // ------------------------------------------------------------------ sign-in, station, salon

    private void publicRoutes() {
        on("*", "/api/serer/check", r -> new Res(200, "", "text/plain"));
        on("POST", "/oauth/token", r -> {
            Map<String, String> f = r.form();
            String clientId = r.basic != null ? r.basic[0] : f.get("client_id");
            String secret = r.basic != null ? r.basic[1] : f.get("client_secret");
            JsonObject token = null;
            if ("password".equals(f.get("grant_type"))) {
                token = auth.grant(clientId, secret, f.get("username"), f.get("password"));
            } else if ("refresh_token".equals(f.get("grant_type")) && auth.client(clientId, secret) != null) {
                token = auth.refresh(f.get("refresh_token"));
            }
            return token != null ? token
                    : new Res(401, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}", "application/json");
        });
        on("POST", "/api/user/request/forgetpassword", r -> {
            String code = auth.requestReset(r.form().get("userName"), r.form().get("clientId"));
            if (code == null) {
                return null;
            }
            // the verify code goes to the user's phone: kept with the outgoing SMS (no session here to stamp it)
            JsonObject u = auth.user(r.form().get("userName"));
            store.save("outbox", of("channel", "SMS", "to", Objects.requireNonNullElse(Json.str(u, "mobile"), ""),
                    "text", "Verify code: " + code, "posId", Json.lng(u, "posId"), "createdDate", Json.fmt(new Date()),
                    "createdBy", Json.str(u, "username")));
            return "true";
        });
        on("POST", "/api/user/submit/forgetpassword", r -> {
            Map<String, String> f = r.form();
            return auth.submitReset(f.get("userName"), f.get("clientId"), f.get("verifyCode"), f.get("newPass"));
        });
        on("POST", "/api/user/changepassword", r -> {
            Map<String, String> f = r.form();
            return auth.changePassword(r.session.username(), f.get("oldPass"), f.get("newPass"));
        });
        on("GET", "/api/authorize/app", r -> {
            JsonArray roles = auth.roles(r.session);
            // The salon's package is the standard one unless the back office was paid for the premium one.
            if (!paid(r.pos(), "PREMIUM")) {
                roles.add("STANDARD");
            }
            return roles;
        });
    }

    /**
     * Whether the back office's billing was paid for the item: a "purchases" record of the salon
     * that says so. Billing takes no payment here, so none is, unless a test stores that record.
     */
    boolean paid(Long pos, String item) {
        return store.first("purchases", Store.atPos(pos).and(p -> item.equals(Json.str(p, "item")) && Json.bool(p, "paid"))) != null;
    }

    /** The station a client id and secret name, if it belongs to the caller's salon. */
    JsonObject station(Req r) {
        JsonObject c = auth.client(r.q.get("clientId"), r.q.get("secretKey"));
        if (c == null || !Objects.equals(Json.lng(c, "posId"), r.pos())) {
            return null;
        }
        return store.get("stations", Json.lng(c, "stationId"));
    }

    private void stationRoutes() {
        on("GET", "/api/pos-machines/station/meta", r -> {
            JsonObject st = station(r);
            if (st == null) {
                return null;
            }
            Long pos = Store.posOf(st);
            JsonObject salon = store.get("salons", pos);
            JsonObject meta = new JsonObject();
            meta.add("station", st);
            meta.add("stations", Json.array(store.where("stations", Store.atPos(pos))));
            meta.addProperty("tollFree", Json.str(salon, "tollFree"));
            JsonObject sms = store.first("sms-balances", Store.atPos(pos));
            if (sms != null) {
                meta.add("smsBalance", sms);
            }
            return meta;
        });
        on("GET", "/api/pos-machines/station/info", this::station);
        on("POST", "/api/pos-machines/station/save", r -> {
            JsonObject st = r.obj();
            JsonObject old = store.get("stations", Json.lng(st, "id"));
            if (old == null || !Objects.equals(Store.posOf(old), r.pos())) {
                return null;
            }
            return store.save("stations", st);
        });
        on("GET", "/api/pos-machines/station/terminal", r -> {
            JsonObject st = station(r);
            return st == null ? new JsonArray() : Json.array(store.where("stations", Store.atPos(Store.posOf(st))));
        });
        on("GET", "/api/pos-machines/station/list", r -> {
            JsonObject st = station(r);
            String type = r.q.getOrDefault("type", "");
            return st == null ? new JsonArray() : Json.array(store.where("stations", Store.atPos(Store.posOf(st))
                    .and(o -> type.isEmpty() || type.equals(Json.str(o, "type")))));
        });
        // SalonModel.switchModeTerminal: a terminal of the salon, named by its serial number, takes the
        // display mode asked for; the salon's stations (the terminal among them) hear of it.
        on("GET", "/api/pos-machines/station/switch/{posId}/{serialNumber}", r -> {
            JsonObject st = store.first("stations", Store.atPos(r.id("posId"))
                    .and(o -> Objects.equals(r.v("serialNumber"), Json.str(o, "serialNumber"))));
            if (st == null || !Objects.equals(r.id("posId"), r.pos()) || !r.q.containsKey("mode")) {
                return null;
            }
            st.addProperty("mode", r.q.get("mode"));
            JsonObject saved = store.save("stations", st);
            downsync(r.id("posId"), "STATION", saved);
            return saved;
        });
        on("GET", "/api/pos-machines/userlogin", r -> {
            JsonArray out = new JsonArray();
            JsonObject salon = store.get("salons", r.pos());
            if (salon != null) {
                out.add(salon);
            }
            return out;
        });
        on("GET", "/api/pos-machines/meta/{posId}", r -> {
            Long pos = r.id("posId");
            JsonObject meta = new JsonObject();
            meta.add("serviceCategorys", Json.array(store.where("service-categories", ofPos(pos))));
            meta.add("membershipPackages", Json.array(store.where("membership-packages", ofPos(pos))));
            meta.add("drinkCategorys", Json.array(store.where("drink-categories", ofPos(pos))));
            meta.add("services", Json.array(store.where("services", ofPos(pos))));
            meta.add("drinks", Json.array(store.where("drinks", ofPos(pos))));
            meta.add("paymentRequests", Json.array(store.where("payment-requests", ofPos(pos))));
            meta.add("comboServices", Json.array(store.where("combo-services", ofPos(pos))));
            return meta;
        });
        on("POST", "/api/pos-machines/profile/save", r -> {
            JsonObject in = r.obj();
            Long pos = Json.lng(in, "id");
            JsonObject salon = store.get("salons", pos);
            if (salon == null || !Objects.equals(pos, r.pos())) {
                return false;
            }
            for (String k : in.keySet()) {
                salon.add(k, in.get(k));
            }
            store.save("salons", salon);
            String[][] toStation = {{"name", "name"}, {"firstName", "salonOwnerName"}, {"lastName", "lastName"},
                    {"mobilePhone", "mobile"}, {"email", "email"}, {"salonTel", "phone"}, {"fax", "fax"},
                    {"website", "website"}, {"socialNetwork", "socialNetwork"}, {"fullScreen", "fullScreen"},
                    {"fullGuestList", "fullGuestList"}, {"techSize", "techSize"}};
            for (JsonObject st : store.where("stations", Store.atPos(pos))) {
                for (String[] m : toStation) {
                    if (in.has(m[0])) {
                        st.add(m[1], in.get(m[0]));
                    }
                }
                store.save("stations", st);
            }
            return true;
        });
        on("GET", "/api/pos-machines/linksalon/{posId}", r -> {
            JsonObject salon = store.get("salons", r.id("posId"));
            List<Long> posIds = new ArrayList<>();
            posIds.add(r.id("posId"));
            for (JsonElement e : Json.arr(salon, "linkedPosIds")) {
                posIds.add(e.getAsLong());
            }
            JsonArray out = new JsonArray();
            for (JsonObject st : store.where("stations", o -> posIds.contains(Store.posOf(o)))) {
                out.add(Json.str(st, "clientId"));
            }
            return out;
        });
        on("GET", "/api/sms/balances/{salonId}", r -> store.first("sms-balances", Store.atPos(r.id("salonId"))));
        on("GET", "/api/sms/balances/refill/{salonId}", r -> {
            JsonObject b = store.first("sms-balances", Store.atPos(r.id("salonId")));
            if (b != null) {
                b.add("smsPackages", Json.array(store.all("sms-packages")));
            }
            return b;
        });
        on("POST", "/api/sms/balances/refill/{salonId}/{packageId}", r -> {
            JsonObject b = store.first("sms-balances", Store.atPos(r.id("salonId")));
            JsonObject pkg = store.get("sms-packages", r.id("packageId"));
            if (b == null || pkg == null) {
                return null;
            }
            if (!paid(r.id("salonId"), "SMS")) {
                return new Res(402, "{\"error\":\"payment_required\"}", "application/json");
            }
            long add = Json.lng(pkg, "totalMessage") == null ? 0 : Json.lng(pkg, "totalMessage");
            b.addProperty("balanceNumber", Json.lng(b, "balanceNumber") == null ? add : Json.lng(b, "balanceNumber") + add);
            JsonObject pay = r.obj();
            pay.addProperty("salonId", r.id("salonId"));
            pay.addProperty("smsPackageId", r.id("packageId"));
            store.save("payment-deposits", stamp(pay, r));
            return store.save("sms-balances", b);
        });
        on("GET", "/api/payments/profiles/{salonId}", r -> Json.array(store.where("payment-profiles", Store.atPos(r.id("salonId")))));
        on("POST", "/api/payments/deposit/{salonId}", r -> {
            JsonObject pay = r.obj();
            pay.addProperty("salonId", r.id("salonId"));
            store.save("payment-deposits", stamp(pay, r));
            return true;
        });
        on("POST", "/api/upload/receipt/signature", r -> {
            JsonObject sig = new JsonObject();
            Map<String, byte[]> parts = multipart(r);
            sig.addProperty("tranId", parts.containsKey("tranId") ? new String(parts.get("tranId"), StandardCharsets.UTF_8).trim() : "");
            byte[] image = parts.getOrDefault("image", new byte[0]);
            sig.addProperty("size", image.length);
            sig.addProperty("data", Base64.getEncoder().encodeToString(image));
            sig.addProperty("posId", r.pos());
            JsonObject saved = store.save("signatures", stamp(sig, r));
            return "/api/upload/receipt/signature/" + Json.lng(saved, "id");
        });
        on("GET", "/api/upload/receipt/signature/{id}", r -> {
            JsonObject sig = store.get("signatures", r.id("id"));
            return sig == null ? null : new Res(200, Json.str(sig, "data"), "text/plain");
        });
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + ct.substring(b + 9).replace("\"", "").trim();
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            parts.put(m.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ------------------------------------------------------------------ settings

    /** Setting kinds kept one per salon: collection, and the field that names the salon. */
    static final Map<String, String[]> SETTINGS = new LinkedHashMap<>();

    static {
        SETTINGS.put("generalSetting", new String[]{"setting-general", "posMachineId"});
        SETTINGS.put("giftcardSetting", new String[]{"setting-giftcard", "posId"});
        SETTINGS.put("dayEndProcessSetting", new String[]{"setting-dayend", "posMachineId"});
        SETTINGS.put("appointmentSetting", new String[]{"setting-appointment", "posId"});
        SETTINGS.put("promotionSetting", new String[]{"setting-promotion", "posMachineId"});
        SETTINGS.put("commissionSetting", new String[]{"setting-commission", "posId"});
        SETTINGS.put("weekEndProcessSetting", new String[]{"setting-weekend", "posMachineId"});
        SETTINGS.put("custDisplaySetting", new String[]{"setting-customerdisplay", "posMachineId"});
        SETTINGS.put("memberSetting", new String[]{"setting-membership", "posMachineId"});
        SETTINGS.put("announcementSetting", new String[]{"setting-announcement", "posId"});
        SETTINGS.put("smsStatusSetting", new String[]{"setting-smsstatus", "posId"});
        SETTINGS.put("registerSettingDto", new String[]{"setting-register", "posId"});
        SETTINGS.put("surveySetting", new String[]{"setting-survey", "posId"});
    }

    JsonObject setting(String kind, Long pos) {
        return store.first(SETTINGS.get(kind)[0], Store.atPos(pos));
    }

    /** Stores a salon's setting of a kind over the one it had (keeping that record's id). */
    JsonObject saveSetting(String kind, JsonObject in, Req r) {
        String[] k = SETTINGS.get(kind);
        Long pos = posFor(in, r);
        JsonObject old = setting(kind, pos);
        in.addProperty("id", old != null ? Json.lng(old, "id") : 0L);
        in.addProperty(k[1], pos);
        return store.save(k[0], in);
    }

    private void settingRoutes() {
        on("POST", "/api/generalsetting/meta/{posId}", r -> {
            Long pos = r.id("posId");
            JsonObject meta = new JsonObject();
            for (String kind : SETTINGS.keySet()) {
                JsonObject s = setting(kind, pos);
                if (s != null) {
                    meta.add(kind, s);
                }
            }
            meta.add("techSettings", Json.array(store.where("tech-settings", Store.atPos(pos).and(o -> !Json.bool(o, "isDeleted")))));
            meta.add("permissionMetas", Json.array(store.where("permission-metas", ofPos(pos))));
            meta.add("questionnaires", Json.array(store.where("questionnaires", ofPos(pos))));
            meta.add("referralOptions", Json.array(store.where("referral-options", ofPos(pos))));
            JsonObject guide = userGuide(r.form().get("version"));
            if (guide != null) {
                meta.add("userGuideSetting", guide);
            }
            return meta;
        });
        on("POST", "/api/generalsetting/userguide", r -> userGuide(r.form().get("version")));
        String[][] paths = {{"smsstatussetting", "smsStatusSetting"}, {"giftcard", "giftcardSetting"},
                {"dayendproc", "dayEndProcessSetting"}, {"weekendproc", "weekEndProcessSetting"},
                {"appointment", "appointmentSetting"}, {"promotion", "promotionSetting"},
                {"commission", "commissionSetting"}, {"customerdisplay", "custDisplaySetting"},
                {"membership", "memberSetting"}, {"announcement", "announcementSetting"},
                {"registersetting", "registerSettingDto"}, {"surveysetting", "surveySetting"},
                {"setting", "generalSetting"}, {"guestlist", "generalSetting"},
                {"clockinturntracker", "generalSetting"}, {"receipts", "generalSetting"}};
        for (String[] p : paths) {
            on("GET", "/api/generalsetting/" + p[0] + "/{posId}", r -> setting(p[1], r.id("posId")));
            on("POST", "/api/generalsetting/" + p[0], r -> saveSetting(p[1], r.obj(), r));
        }
        on("GET", "/api/generalsetting/{posId}", r -> setting("generalSetting", r.id("posId")));
        on("GET", "/api/generalsetting/techsetting/{posId}", r ->
                Json.array(store.where("tech-settings", Store.atPos(r.id("posId")).and(o -> !Json.bool(o, "isDeleted")))));
        on("GET", "/api/generalsetting/techsetting/{techId}/{posId}", r -> Json.array(store.where("tech-settings",
                Store.atPos(r.id("posId")).and(o -> !Json.bool(o, "isDeleted"))
                        .and(o -> Json.bool(o, "applyAllTech") || Objects.equals(Json.lng(o, "techId"), r.id("techId"))))));
        on("POST", "/api/generalsetting/techsetting/create", r -> {
            for (JsonElement e : r.list()) {
                JsonObject t = e.getAsJsonObject();
                if (Store.posOf(t) == null) {
                    t.addProperty("salonId", r.pos());
                }
                store.save("tech-settings", t);
            }
            return Json.array(store.where("tech-settings", Store.atPos(r.pos()).and(o -> !Json.bool(o, "isDeleted"))));
        });
        on("POST", "/api/generalsetting/permission", r -> {
            store.deleteWhere("permission-metas", Store.atPos(r.pos()));
            for (JsonElement e : r.list()) {
                JsonObject p = e.getAsJsonObject();
                p.addProperty("posId", r.pos());
                store.save("permission-metas", p);
            }
            return Json.array(store.where("permission-metas", Store.atPos(r.pos())));
        });
        on("GET", "/api/generalsetting/sendpasscode/{merchantId}", r -> {
            JsonObject salon = store.get("salons", r.id("merchantId"));
            JsonObject st = store.first("stations", Store.atPos(r.id("merchantId")));
            if (salon == null || st == null) {
                return false;
            }
            sms(r, Json.str(salon, "mobilePhone"), "Master passcode: " + Json.str(st, "masterPasscode"));
            return true;
        });
    }

    JsonObject userGuide(String version) {
        JsonObject found = null;
        for (JsonObject g : store.all("user-guides")) {
            if (version == null || version.equals(Json.str(g, "version")) || found == null) {
                found = g;
            }
        }
        return found;
    }

    /** Outgoing SMS and e-mail are kept in the store (the "outbox" collection). */
    JsonObject sms(Req r, String to, String text) {
        return store.save("outbox", stamp(of("channel", "SMS", "to", to == null ? "" : to, "text", text, "posId", r.pos()), r));
    }

    JsonObject mail(Req r, String to, String subject, JsonElement content) {
        JsonObject m = of("channel", "EMAIL", "to", to == null ? "" : to, "text", subject, "posId", r.pos());
        m.add("content", content);
        return store.save("outbox", stamp(m, r));
    }

    // ------------------------------------------------------------------ orders (check-in, appointments)

    static Date orderDate(JsonObject o) {
        return Json.dateOf(o, "orderDate", "date", "createdDate");
    }

    /** The order's group (the id of the group's first order), or null when it has none. */
    static Long group(JsonObject o) {
        Long g = Json.lng(o, "groupId");
        return g == null || g == 0 ? null : g;
    }

    static boolean isAppt(JsonObject o) {
        return "APPT".equals(Json.str(o, "status"));
    }

    /** Saves an order and tells the salon's stations on /topic/orders/{posId}. */
    JsonObject saveOrder(JsonObject in, Req r) {
        Long pos = posFor(in, r);
        in.addProperty("posId", pos);
        knownCustomer(in, pos, r); // a new guest
        JsonObject saved = store.save("orders", in);
        stomp.publish("/topic/orders/" + pos, Json.GSON.toJson(saved));
        return saved;
    }

    /**
     * A customer without an id in the record (a new guest or member) becomes the salon's customer of that
     * phone, or a new customer of the salon.
     */
    private void knownCustomer(JsonObject record, Long pos, Req r) {
        JsonObject c = Json.obj(record, "customer");
        if (c != null && (Json.lng(c, "id") == null || Json.lng(c, "id") == 0)) {
            JsonObject known = customerByPhone(store, pos, Json.str(c, "phone"));
            if (known == null) {
                c.addProperty("posId", pos);
                known = store.save("customers", stamp(c, r));
            }
            record.add("customer", known);
        }
    }

    /** The salon's customer of this phone (its digits), or null. */
    static JsonObject customerByPhone(Store store, Long pos, String phone) {
        String d = digits(phone);
        return d.isEmpty() ? null : store.first("customers", ofPos(pos).and(o -> d.equals(digits(Json.str(o, "phone")))));
    }

    List<JsonObject> orders(Long pos, Predicate<JsonObject> p) {
        List<JsonObject> list = store.where("orders", ofPos(pos).and(p));
        list.sort(Comparator.comparing(o -> Objects.requireNonNullElse(orderDate(o), new Date(0))));
        return list;
    }

    private void orderRoutes() {
        on("POST", "/api/orders", r -> saveOrder(r.obj(), r));
        on("PUT", "/api/orders", r -> saveOrder(r.obj(), r));
        on("GET", "/api/orders/appointments/{customerId}/{posId}", r -> Json.array(orders(r.id("posId"),
                o -> isAppt(o) && Objects.equals(Json.idOf(o, "customer"), r.id("customerId")))));
        on("GET", "/api/orders/checkwarning/{posId}/{phone}", r -> {
            JsonObject appt = setting("appointmentSetting", r.id("posId"));
            int days = (int) Json.num(appt, "cancelDay");
            Date to = new Date();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -days);
            Date from = Json.startOfDay(c.getTime());
            String phone = digits(r.v("phone"));
            long cancelled = orders(r.id("posId"), o -> "CANCELLED".equals(Json.str(o, "status"))
                    && "APPT".equals(Json.str(o, "type"))
                    && phone.equals(digits(Json.str(Json.obj(o, "customer"), "phone")))
                    && within(orderDate(o), new Date[]{from, to})).size();
            JsonObject w = new JsonObject();
            w.addProperty("totalCancelled", cancelled);
            w.addProperty("cancelledHighest", (int) Json.num(appt, "cancelNumber"));
            w.addProperty("durationDays", days);
            w.addProperty("warning", Json.bool(appt, "enableCancelAware") && cancelled >= Json.num(appt, "cancelNumber"));
            w.addProperty("fromDate", Json.fmt(from));
            w.addProperty("toDate", Json.fmt(to));
            return w;
        });
        on("POST", "/api/orders/checkin/{customerId}/{posId}", r -> {
            Date[] range = range(r);
            return Json.array(orders(r.id("posId"), o -> !isAppt(o)
                    && Objects.equals(Json.idOf(o, "customer"), r.id("customerId")) && within(orderDate(o), range)));
        });
        on("GET", "/api/orders/appointment/tech/{techId}", r -> {
            Date today = Json.startOfDay(new Date());
            return Json.array(orders(r.pos(), o -> isAppt(o) && Objects.equals(Json.idOf(o, "tech"), r.id("techId"))
                    && !Objects.requireNonNullElse(orderDate(o), today).before(today)));
        });
        on("GET", "/api/orders/appointment/pos/{posId}", r -> {
            Date today = Json.startOfDay(new Date());
            return Json.array(orders(r.id("posId"), o -> isAppt(o) && group(o) == null
                    && !Objects.requireNonNullElse(orderDate(o), today).before(today)));
        });
        on("GET", "/api/orders/appointment/group/pos/{posId}", r -> {
            Date today = Json.startOfDay(new Date());
            return Json.array(orders(r.id("posId"), o -> isAppt(o)
                    && !Objects.requireNonNullElse(orderDate(o), today).before(today)));
        });
        on("POST", "/api/orders/date/pos/{posId}", r -> {
            Date[] range = range(r);
            JsonObject s = r.obj();
            String status = Json.str(s, "status");
            boolean includeGroup = !s.has("includeGroup") || Json.bool(s, "includeGroup");
            return Json.array(orders(r.id("posId"), o -> within(orderDate(o), range)
                    && (status == null || status.equals(Json.str(o, "status")))
                    && (includeGroup || group(o) == null)));
        });
        on("POST", "/api/orders/meta/pos/{posId}", r -> {
            Date[] range = range(r);
            return Json.array(orders(r.id("posId"), o -> within(orderDate(o), range)));
        });
        on("POST", "/api/orders/appt/pos/{posId}", r -> {
            Date[] range = range(r);
            return Json.array(orders(r.id("posId"), o -> isAppt(o) && within(orderDate(o), range)));
        });
        on("POST", "/api/orders/date/tech/{techId}", r -> {
            Date[] range = range(r);
            Long pos = posFor(r.obj(), r);
            Long tech = r.id("techId");
            return Json.array(orders(pos, o -> within(orderDate(o), range) && (Objects.equals(Json.idOf(o, "tech"), tech)
                    || Json.arr(o, "selectingTechs").asList().stream()
                    .anyMatch(t -> t.isJsonObject() && Objects.equals(Json.lng(t.getAsJsonObject(), "id"), tech)))));
        });
        on("GET", "/api/orders/full/{orderId}", r -> store.get("orders", r.id("orderId")));
        on("GET", "/api/orders/getbyphone/{posId}/{phone}", r -> {
            // the phone's latest order of any day: the app keeps the customer of an earlier visit
            String phone = digits(r.v("phone"));
            List<JsonObject> list = orders(r.id("posId"), o -> phone.equals(digits(Json.str(Json.obj(o, "customer"), "phone"))));
            return list.isEmpty() ? null : list.get(list.size() - 1);
        });
        on("GET", "/api/orders/{customerId}/{orderId}", r -> {
            JsonObject o = store.get("orders", r.id("orderId"));
            return o != null && Objects.equals(Json.idOf(o, "customer"), r.id("customerId")) ? o : null;
        });
        on("POST", "/api/orders/group", r -> {
            JsonObject dto = r.obj();
            JsonArray in = Json.arr(dto, "orders");
            if (in.isEmpty()) {
                return false;
            }
            JsonObject parent = in.get(0).getAsJsonObject();
            Long groupId = group(parent);
            if (groupId == null) {
                groupId = Json.lng(saveOrder(parent, r), "id");
            }
            store.put("order-groups", of("id", groupId, "posId", r.pos(), "remarks",
                    Objects.requireNonNullElse(Json.str(dto, "remarks"), ""), "multiTech", Json.bool(dto, "multiTech")));
            for (int i = 0; i < in.size(); i++) {
                JsonObject o = in.get(i).getAsJsonObject();
                if (i == 0) {
                    o.addProperty("id", groupId);
                }
                o.addProperty("groupId", groupId);
                saveOrder(o, r);
            }
            return true;
        });
        // One row per group: its parent, the group's first order (the reports open a group by that id).
        on("GET", "/api/orders/group/appointment/pos/{posId}", r -> Json.array(orders(r.id("posId"),
                o -> isAppt(o) && group(o) != null && group(o).equals(Json.lng(o, "id")) && !multiTech(group(o)))));
        on("GET", "/api/orders/multitech/appointment/pos/{posId}", r -> Json.array(orders(r.id("posId"),
                o -> isAppt(o) && group(o) != null && group(o).equals(Json.lng(o, "id")) && multiTech(group(o)))));
        // Every guest of the group; with parent=true the parent comes first on its own (the calendar takes it off).
        on("GET", "/api/orders/appointment/group/{groupId}", r -> {
            Long g = r.id("groupId");
            JsonArray out = new JsonArray();
            if (!"false".equals(r.q.get("parent")) && store.get("orders", g) != null) {
                out.add(store.get("orders", g));
            }
            orders(r.pos(), o -> Objects.equals(Json.lng(o, "groupId"), g)).forEach(out::add);
            return out;
        });
        on("PUT", "/api/orders/appointment/group", r -> {
            JsonObject head = r.obj();
            Long g = group(head) != null ? group(head) : Json.lng(head, "id");
            saveOrder(head, r);
            JsonArray out = new JsonArray();
            for (JsonObject o : orders(r.pos(), x -> Objects.equals(Json.lng(x, "groupId"), g))) {
                if (!Objects.equals(Json.lng(o, "id"), Json.lng(head, "id"))) {
                    for (String k : new String[]{"status", "wiTime"}) {
                        if (head.has(k)) {
                            o.add(k, head.get(k));
                        }
                    }
                    o = saveOrder(o, r);
                } else {
                    o = store.get("orders", Json.lng(o, "id"));
                }
                out.add(o);
            }
            return out;
        });
        on("PUT", "/api/orders/appointment/repeat", r -> {
            JsonObject saved = saveOrder(r.obj(), r);
            String uuid = Json.str(saved, "uuid");
            JsonArray out = new JsonArray();
            if (uuid == null || uuid.isEmpty()) {
                out.add(saved);
                return out;
            }
            orders(r.pos(), o -> uuid.equals(Json.str(o, "uuid"))).forEach(out::add);
            return out;
        });
        on("GET", "/api/order/reminder/{orderId}", r -> remind(r, "Appointment reminder"));
        on("GET", "/api/order/reminder/checkin/{orderId}", r -> remind(r, "Check-in reminder"));
        on("GET", "/api/customer-colors/order/{orderId}", r -> Json.array(store.where("customer-colors", byOrder(r.id("orderId")))));
        on("DELETE", "/api/customer-colors/order/{orderId}", r -> store.deleteWhere("customer-colors", byOrder(r.id("orderId"))) >= 0);
        on("GET", "/api/customer-drinks/order/{orderId}", r -> Json.array(store.where("customer-drinks", byOrder(r.id("orderId")))));
        on("DELETE", "/api/customer-drinks/order/{orderId}", r -> store.deleteWhere("customer-drinks", byOrder(r.id("orderId"))) >= 0);
        on("GET", "/api/order-details/order/{orderId}", r -> Json.array(store.where("order-details", byOrder(r.id("orderId")))));
        on("DELETE", "/api/order-details/order/{orderId}", r -> store.deleteWhere("order-details", byOrder(r.id("orderId"))) >= 0);
    }

    private boolean multiTech(Long groupId) {
        return Json.bool(store.get("order-groups", groupId), "multiTech");
    }

    static Predicate<JsonObject> byOrder(Long orderId) {
        return o -> Objects.equals(Json.lng(o, "orderId"), orderId) || Objects.equals(Json.idOf(o, "order"), orderId);
    }

    private Object remind(Req r, String what) {
        JsonObject o = store.get("orders", r.id("orderId"));
        if (o == null) {
            return false;
        }
        JsonObject c = Json.obj(o, "customer");
        sms(r, Json.str(c, "phone"), what + " " + Objects.requireNonNullElse(Json.str(o, "orderDate"), ""));
        return true;
    }

    // ------------------------------------------------------------------ techs, tech dailies, time logs

    /** Saves a tech's day: the record for that tech and day is replaced; stations hear of it. */
    JsonObject saveTechDaily(JsonObject in, Req r) {
        Long pos = posFor(in, r);
        in.addProperty("posId", pos);
        Long techId = Json.lng(in, "techId");
        if (store.get("tech-dailys", Json.lng(in, "id")) == null) {
            Date d = Json.dateOf(in, "date");
            JsonObject same = d == null ? null : store.first("tech-dailys", o -> Objects.equals(Json.lng(o, "techId"), techId)
                    && within(Json.dateOf(o, "date"), new Date[]{Json.startOfDay(d), Json.endOfDay(d)}));
            in.addProperty("id", same == null ? 0L : Json.lng(same, "id"));
        }
        JsonObject saved = store.save("tech-dailys", in);
        stomp.publish("/topic/tech-daily/" + pos, Json.GSON.toJson(saved));
        return saved;
    }

    /** A history record belongs to the salon it names, or to its tech's salon. */
    Predicate<JsonObject> techOfPos(Long pos) {
        return o -> {
            Long p = Store.posOf(o);
            if (p == null) {
                p = Store.posOf(store.get("teches", Json.lng(o, "techId")));
            }
            return p == null || Objects.equals(p, pos);
        };
    }

    /**
     * True when the dates overlap no record of the tech other than the one being changed; an
     * update that does not name its record may overlap that one record.
     */
    boolean free(String coll, Long techId, Long selfId, boolean update, Date start, Date end) {
        int overlaps = 0;
        for (JsonObject o : store.where(coll, x -> Objects.equals(Json.lng(x, "techId"), techId))) {
            if (selfId != null && Objects.equals(Json.lng(o, "id"), selfId)) {
                continue;
            }
            Date s = Json.dateOf(o, "startedDate", "startDate", "effectiveDate", "fromDate");
            Date e = Json.dateOf(o, "endedDate", "endDate", "toDate");
            if ((s != null || e != null) && (end == null || s == null || !s.after(end)) && (start == null || e == null || !e.before(start))) {
                overlaps++;
            }
        }
        return overlaps == 0 || (update && selfId == null && overlaps == 1);
    }

    private void techRoutes() {
        on("GET", "/api/teches/pos/{posId}", r -> Json.array(store.where("teches", ofPos(r.id("posId")))));
        on("POST", "/api/teches", r -> {
            JsonObject t = r.obj();
            t.addProperty("posId", posFor(t, r));
            return dataInput("teches", store.save("teches", stamp(t, r)), r);
        });
        on("PUT", "/api/teches", r -> {
            JsonObject t = r.obj();
            t.addProperty("posId", posFor(t, r));
            return dataInput("teches", store.save("teches", stamp(t, r)), r);
        });
        on("GET", "/api/teches/techplatform/{techId}", r -> {
            JsonObject t = store.get("teches", r.id("techId"));
            if (t == null) {
                return false;
            }
            JsonObject salon = store.get("salons", Store.posOf(t));
            sms(r, Json.str(t, "mobilePhone"), "Tech app: " + Objects.requireNonNullElse(Json.str(salon, "techAppLink"), ""));
            return true;
        });
        String[][] hist = {{"commrateshist", "tech-commrates"}, {"tiphist", "tech-tips"}, {"covaragehist", "tech-coverages"},
                {"hrchist", "tech-hrcs"}, {"staffpayrateshist", "tech-payrates"}, {"vacation", "tech-vacations"}};
        for (String[] h : hist) {
            String coll = h[1];
            on("POST", "/api/teches/" + h[0] + "/add/{techId}", r -> {
                JsonObject o = r.obj();
                o.addProperty("techId", r.id("techId"));
                o.addProperty("id", 0L);
                return store.save(coll, stamp(o, r));
            });
            on("POST", "/api/teches/" + h[0] + "/update/{techId}", r -> {
                JsonObject o = r.obj();
                o.addProperty("techId", r.id("techId"));
                return store.save(coll, stamp(o, r));
            });
            on("DELETE", "/api/teches/" + h[0] + "/delete/{id}", r -> store.delete(coll, r.id("id")));
            on("POST", "/api/teches/" + h[0] + "/delete/{techId}", r -> store.delete(coll, Json.lng(r.obj(), "id")));
            on("POST", "/api/teches/" + h[0] + "/validate/{techId}", r -> {
                JsonObject dto = r.obj();
                return free(coll, r.id("techId"), Json.lng(dto, "id"), Json.bool(dto, "isUpdate") || Json.bool(dto, "update"),
                        Json.dateOf(dto, "startedDate", "startDate", "effectiveDate"), Json.dateOf(dto, "endedDate", "endDate"));
            });
            on("GET", "/api/teches/" + h[0] + "/pos/{posId}", r -> Json.array(store.where(coll, techOfPos(r.id("posId")))));
            // the app reads one tech's history here (TechModel passes the tech's id)
            on("GET", "/api/teches/" + h[0] + "/{techId}", r -> Json.array(store.where(coll,
                    o -> Objects.equals(Json.lng(o, "techId"), r.id("techId")))));
        }
        on("GET", "/api/teches/commrateshist/validate/{techId}", r -> {
            Date start = Json.date(r.q.get("startDate"));
            return store.first("tech-commrates", o -> Objects.equals(Json.lng(o, "techId"), r.id("techId"))
                    && start != null && Objects.equals(Json.dateOf(o, "startedDate", "startDate", "effectiveDate"), start)) == null;
        });

        on("POST", "/api/tech-dailys", r -> saveTechDaily(r.obj(), r));
        on("PUT", "/api/tech-dailys", r -> saveTechDaily(r.obj(), r));
        on("PUT", "/api/tech-dailys/turn", r -> saveTechDaily(r.obj(), r));
        on("POST", "/api/tech-dailys/date/{techId}", r -> {
            Date[] range = range(r);
            if (r.q.get("date") != null) {
                Date d = Json.dayFromQuery(r.q.get("date"));
                range = new Date[]{Json.startOfDay(d), Json.endOfDay(d)};
            }
            Date[] day = range;
            return store.first("tech-dailys", o -> Objects.equals(Json.lng(o, "techId"), r.id("techId"))
                    && within(Json.dateOf(o, "date"), day));
        });
        on("POST", "/api/tech-dailys/pos/{posId}", r -> {
            Date[] range = range(r);
            return Json.array(store.where("tech-dailys", ofPos(r.id("posId")).and(o -> within(Json.dateOf(o, "date"), range))));
        });

        on("POST", "/api/timelogs", r -> store.save("timelogs", r.obj()));
        on("PUT", "/api/timelogs", r -> store.save("timelogs", r.obj()));
        on("POST", "/api/timelogs/tech/detail/{userId}/{posId}", r -> timelogs(r, r.id("userId")));
        on("POST", "/api/timelogs/tech/{userId}/{posId}", r -> timelogs(r, r.id("userId")));
        on("POST", "/api/timelogs/salon/detail/{posId}", r -> timelogs(r, null));
        on("GET", "/api/timelogs/autologinall/{salonId}", r -> {
            Long pos = r.id("salonId");
            Date[] today = {Json.startOfDay(new Date()), Json.endOfDay(new Date())};
            for (JsonObject t : store.where("teches", Store.atPos(pos))) {
                if (!"ACTIVATED".equals(Json.str(t, "userStatus")) || "RANDOM".equalsIgnoreCase(Json.str(t, "nickName"))) {
                    continue;
                }
                Long techId = Json.lng(t, "id");
                boolean open = store.first("timelogs", o -> Objects.equals(Json.lng(o, "userId"), techId)
                        && within(Json.dateOf(o, "startTime"), today) && !o.has("endTime")) != null;
                if (!open) {
                    store.save("timelogs", of("userId", techId, "posId", pos, "techNick", Json.str(t, "nickName"),
                            "empId", Objects.requireNonNullElse(Json.str(t, "empId"), ""), "msrId",
                            Objects.requireNonNullElse(Json.str(t, "msrId"), ""), "startTime", Json.fmt(new Date()),
                            "workingHours", 0, "sync", true));
                }
            }
            return true;
        });
    }

    private JsonArray timelogs(Req r, Long userId) {
        Date[] range = range(r);
        Long pos = r.id("posId");
        List<JsonObject> list = store.where("timelogs", ofPos(pos).and(o -> userId == null || Objects.equals(Json.lng(o, "userId"), userId))
                .and(o -> within(Json.dateOf(o, "startTime"), range)));
        list.sort(Comparator.comparing((JsonObject o) -> Json.dateOf(o, "startTime")).reversed());
        return Json.array(list);
    }

    // ------------------------------------------------------------------ catalogue

    private void catalogueRoutes() {
        on("GET", "/api/services/category/{categoryId}", r -> Json.array(store.where("services",
                o -> Objects.equals(Json.lng(o, "categoryId"), r.id("categoryId")))));
        on("PUT", "/api/services/bulk", r -> {
            JsonArray saved = saveAll("services", r.list());
            saved.forEach(o -> dataInput("services", o.getAsJsonObject(), r));
            return saved;
        });
        on("GET", "/api/drinks/category/{categoryId}", r -> Json.array(store.where("drinks",
                o -> Objects.equals(Json.lng(o, "categoryId"), r.id("categoryId")))));
        on("POST", "/api/combo-services", r -> saveCombo(r.obj(), r));
        on("PUT", "/api/combo-services", r -> saveCombo(r.obj(), r));
        on("POST", "/api/combo-service-details", r -> saveComboDetail(r.obj()));
        on("PUT", "/api/combo-service-details", r -> saveComboDetail(r.obj()));
        on("GET", "/api/advertisements/level/{level}", r -> {
            List<JsonObject> ads = store.where("advertisements", o -> r.v("level").equals(Json.str(o, "level")));
            // a seeded ad names a file of this server by its path; the app fetches the whole URL
            ads.stream().filter(o -> Json.str(o, "url") != null && Json.str(o, "url").startsWith("/"))
                    .forEach(o -> o.addProperty("url", base + Json.str(o, "url")));
            return Json.array(ads);
        });
        // the advertisements' files (PNG bytes carried one char per byte, see Server.exchange)
        on("GET", "/media/{file}", r -> {
            try (java.io.InputStream in = Api.class.getResourceAsStream("/media/" + r.v("file"))) {
                return in == null ? null : new Res(200, new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), "image/png");
            }
        });
    }

    /** A combo keeps the details saved through its own route; the app sends those one by one after the combo. */
    private JsonObject saveCombo(JsonObject in, Req r) {
        JsonObject old = store.get("combo-services", Json.lng(in, "id"));
        in.add("comboServieDetails", old != null ? Json.arr(old, "comboServieDetails") : new JsonArray());
        return dataInput("combo-services", store.save("combo-services", in), r);
    }

    /** A combo's details live in the combo (comboServieDetails); a saved detail goes into its combo. */
    private JsonObject saveComboDetail(JsonObject in) {
        JsonObject combo = store.get("combo-services", Json.idOf(in, "comboServiceDTO"));
        if (Json.lng(in, "id") == null || Json.lng(in, "id") == 0) {
            in.addProperty("id", store.newId());
        }
        if (combo != null) {
            JsonArray details = Json.arr(combo, "comboServieDetails");
            JsonArray kept = new JsonArray();
            for (JsonElement e : details) {
                if (!Objects.equals(Json.lng(e.getAsJsonObject(), "id"), Json.lng(in, "id"))) {
                    kept.add(e);
                }
            }
            JsonObject copy = in.deepCopy();
            copy.add("comboServiceDTO", of("id", Json.lng(combo, "id")));
            kept.add(copy);
            combo.add("comboServieDetails", kept);
            store.save("combo-services", combo);
        }
        return in;
    }

    // ------------------------------------------------------------------ customers

    private void customerRoutes() {
        on("GET", "/api/customers/getbyphone/{posId}/{phone}", r -> {
            return customerByPhone(store, r.id("posId"), r.v("phone"));
        });
        on("GET", "/api/customers/getbymsr/{posId}/{msr}", r -> {
            String msr = r.v("msr");
            JsonObject card = store.first("giftcards", o -> msr.equals(Json.str(o, "msrId")));
            Long customerId = card == null ? null : Objects.requireNonNullElse(Json.lng(card, "recipientId"), Json.lng(card, "buyerId"));
            JsonObject c = store.get("customers", customerId);
            return c != null ? c : store.first("customers", ofPos(r.id("posId")).and(o -> msr.equals(Json.str(o, "msrId"))));
        });
        on("POST", "/api/customers/getbyemail", r -> {
            String email = r.form().get("email");
            return email == null ? null : store.first("customers", ofPos(r.pos()).and(o -> email.equalsIgnoreCase(Json.str(o, "email"))));
        });
        on("GET", "/api/customers/forpos/{posId}", r -> Json.array(store.where("customers", ofPos(r.id("posId")))));
        on("POST", "/api/customers/search/{posId}", r -> {
            String kw = Objects.requireNonNullElse(Json.str(r.obj(), "keyword"), "").toLowerCase(Locale.ROOT).trim();
            String kwDigits = digits(kw);
            return Json.array(store.where("customers", ofPos(r.id("posId")).and(o -> kw.isEmpty()
                    || (Json.str(o, "firstName") + " " + Json.str(o, "lastName")).toLowerCase(Locale.ROOT).contains(kw)
                    || (!kwDigits.isEmpty() && digits(Json.str(o, "phone")).contains(kwDigits))
                    || Objects.requireNonNullElse(Json.str(o, "email"), "").toLowerCase(Locale.ROOT).contains(kw))));
        });
        on("POST", "/api/customers", r -> {
            JsonObject c = r.obj();
            c.addProperty("posId", posFor(c, r));
            return store.save("customers", stamp(c, r));
        });
        on("PUT", "/api/customers", r -> {
            JsonObject c = r.obj();
            c.addProperty("posId", posFor(c, r));
            return store.save("customers", stamp(c, r));
        });
    }

    // ------------------------------------------------------------------ bills, tickets

    /** Numbers like the app's own: yy + "9" + posId + suffix + 6-digit sequence ("GC" + yy... for gift cards). */
    synchronized String nextNumber(Long pos, String suffix, boolean giftcard) {
        String key = pos + "/" + suffix;
        JsonObject seq = store.first("bill-sequences", o -> key.equals(Json.str(o, "key")));
        if (seq == null) {
            seq = of("key", key, "posId", pos, "billSequence", 0, "gcBillSequence", 0);
        }
        String field = giftcard ? "gcBillSequence" : "billSequence";
        long next = Json.lng(seq, field) + 1;
        seq.addProperty(field, next);
        seq.addProperty(giftcard ? "lastGcBillNo" : "lastBillNo", number(pos, suffix, giftcard, next));
        store.save("bill-sequences", seq);
        return number(pos, suffix, giftcard, next);
    }

    private static String number(Long pos, String suffix, boolean giftcard, long seq) {
        String yy = new SimpleDateFormat("yy", Locale.US).format(new Date());
        return (giftcard ? "GC" + yy : yy + "9") + pos + Objects.requireNonNullElse(suffix, "") + String.format("%06d", seq);
    }

    static String plainNo(String s) {
        return s == null ? "" : s.replace("-", "");
    }

    JsonObject billByNo(Long pos, String billNo) {
        String no = plainNo(billNo);
        if (no.isEmpty()) {
            return null;
        }
        return store.first("bills", ofPos(pos).and(o -> no.equals(plainNo(Json.str(o, "billNo")))));
    }

    /**
     * A bill arrives with its ticket lines: techBills, customerBills, billDetails, payments, gift
     * cards, promotions and turn trackers. The bill keeps them all; tech and customer bills, tech
     * days and turn-tracker orders are also kept in their own collections for the reads that
     * select them.
     */
    JsonObject saveBill(JsonObject bill, Req r) {
        Long pos = posFor(bill, r);
        bill.addProperty("posId", pos);
        stamp(bill, r);
        if (!bill.has("date")) {
            bill.addProperty("date", Json.fmt(new Date()));
        }
        if (!bill.has("bankStatus")) {
            bill.addProperty("bankStatus", ""); // no card void or refund against it yet
        }
        if (!bill.has("fixBillNo")) {
            bill.addProperty("fixBillNo", ""); // not fixed yet, as the ticket report answers
        }
        customerLines(bill);
        detailIds(bill);
        JsonObject saved = store.save("bills", bill);
        Long billId = Json.lng(saved, "id");
        JsonObject billRef = of("id", billId, "billNo", Json.str(saved, "billNo"), "posId", pos, "date", Json.str(saved, "date"));
        JsonArray techBills = new JsonArray();
        for (JsonElement e : Json.arr(saved, "techBills")) {
            JsonObject tb = e.getAsJsonObject();
            JsonObject daily = Json.obj(tb, "techDaily");
            if (daily != null && Json.lng(daily, "techId") != null) {
                tb.add("techDaily", saveTechDaily(daily, r));
            }
            techBills.add(saveLine("tech-bills", tb, billRef));
        }
        JsonArray customerBills = new JsonArray();
        for (JsonElement e : Json.arr(saved, "customerBills")) {
            customerBills.add(saveLine("customer-bills", e.getAsJsonObject(), billRef));
        }
        List<Long> kept = new ArrayList<>();
        techBills.forEach(e -> kept.add(Json.lng(e.getAsJsonObject(), "id")));
        customerBills.forEach(e -> kept.add(Json.lng(e.getAsJsonObject(), "id")));
        store.deleteWhere("tech-bills", o -> Objects.equals(Json.idOf(o, "bill"), billId) && !kept.contains(Json.lng(o, "id")));
        store.deleteWhere("customer-bills", o -> Objects.equals(Json.idOf(o, "bill"), billId) && !kept.contains(Json.lng(o, "id")));
        if (saved.has("techBills") || saved.has("customerBills")) {
            saved.add("techBills", techBills);
            saved.add("customerBills", customerBills);
            saved = store.save("bills", saved);
        }
        for (JsonElement e : Json.arr(saved, "turnTrackers")) {
            saveOrder(e.getAsJsonObject(), r);
        }
        for (JsonElement e : Json.arr(saved, "giftcards")) {
            JsonObject gc = e.getAsJsonObject();
            if (Json.lng(gc, "id") != null && store.get("giftcards", Json.lng(gc, "id")) != null) {
                store.save("giftcards", gc);
            }
        }
        for (JsonElement e : Json.arr(saved, "promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.lng(p, "id") != null && store.get("promotions", Json.lng(p, "id")) != null) {
                store.save("promotions", p);
            }
        }
        JsonObject gcPayment = Json.obj(saved, "giftCardPayment");
        if (gcPayment != null && Json.obj(gcPayment, "giftcardBillDTO") != null) {
            saveGiftcardBill(Json.obj(gcPayment, "giftcardBillDTO"), Json.arr(gcPayment, "listRecipients"), r);
        }
        return saved;
    }

    /**
     * The app sends each service line in billDetails and in its tech bill only; the back office
     * keeps the customer bill's lines: a customer bill that comes without lines gets the lines of
     * billDetails for its customer.
     */
    private static void customerLines(JsonObject bill) {
        for (JsonElement p : Json.arr(bill, "customerBills")) {
            JsonObject cb = p.getAsJsonObject();
            if (Json.arr(cb, "details").isEmpty()) {
                JsonArray lines = new JsonArray();
                for (JsonElement l : Json.arr(bill, "billDetails")) {
                    if (Objects.equals(Json.lng(l.getAsJsonObject(), "customerId"), Json.idOf(cb, "customer"))) {
                        lines.add(l.deepCopy());
                    }
                }
                cb.add("details", lines);
            }
        }
    }

    /**
     * Gives each service line of the bill an id, as the back office keeps it: one line is in
     * billDetails and in the tech and customer bills it belongs to, so a line there without an id
     * takes the id of the matching line (same customer, tech and service) of billDetails.
     */
    private void detailIds(JsonObject bill) {
        JsonArray lines = Json.arr(bill, "billDetails");
        for (JsonElement e : lines) {
            Long id = Json.lng(e.getAsJsonObject(), "id");
            if (id == null || id <= 0) {
                e.getAsJsonObject().addProperty("id", store.newId());
            }
        }
        for (String part : new String[]{"techBills", "customerBills"}) {
            for (JsonElement p : Json.arr(bill, part)) {
                List<Long> taken = new ArrayList<>();
                for (JsonElement e : Json.arr(p.getAsJsonObject(), "details")) {
                    JsonObject d = e.getAsJsonObject();
                    Long id = Json.lng(d, "id");
                    if (id == null || id <= 0) {
                        for (JsonElement l : lines) {
                            JsonObject line = l.getAsJsonObject();
                            if (!taken.contains(Json.lng(line, "id")) && Objects.equals(Json.lng(line, "customerId"), Json.lng(d, "customerId"))
                                    && Objects.equals(Json.lng(line, "techId"), Json.lng(d, "techId"))
                                    && Objects.equals(Json.lng(line, "serviceId"), Json.lng(d, "serviceId"))) {
                                id = Json.lng(line, "id");
                                break;
                            }
                        }
                        d.addProperty("id", id != null ? id : store.newId());
                    }
                    taken.add(Json.lng(d, "id"));
                }
            }
        }
    }

    /**
     * Keeps a tech or customer bill line of a bill (under its id when it already has one there).
     * The line keeps a short reference to its bill (id, number, date): the ticket screens show it.
     */
    private JsonObject saveLine(String coll, JsonObject line, JsonObject billRef) {
        JsonObject old = store.get(coll, Json.lng(line, "id"));
        if (old == null || !Objects.equals(Json.idOf(old, "bill"), Json.lng(billRef, "id"))) {
            line.addProperty("id", 0L);
        }
        line.add("bill", billRef);
        JsonObject saved = store.save(coll, line);
        return saved;
    }

    private void billRoutes() {
        on("GET", "/api/bills/generate/{posId}/{suffix}", r -> nextNumber(r.id("posId"), r.v("suffix"), false));
        on("GET", "/api/giftcardbill/generate/{posId}/{suffix}", r -> nextNumber(r.id("posId"), r.v("suffix"), true));
        on("GET", "/api/bills/generatemeta/{posId}/{suffix}", r -> {
            String key = r.id("posId") + "/" + r.v("suffix");
            JsonObject seq = store.first("bill-sequences", o -> key.equals(Json.str(o, "key")));
            JsonObject out = new JsonObject();
            out.addProperty("billSequence", seq != null && seq.has("lastBillNo") ? Json.str(seq, "lastBillNo") : "0");
            out.addProperty("gcBillSequence", seq != null && seq.has("lastGcBillNo") ? Json.str(seq, "lastGcBillNo") : "0");
            return out;
        });
        on("POST", "/api/bills/create", r -> {
            JsonObject bill = r.obj();
            JsonObject old = billByNo(posFor(bill, r), Json.str(bill, "billNo"));
            bill.addProperty("id", old == null ? 0L : Json.lng(old, "id"));
            Long id = Json.lng(saveBill(bill, r), "id");
            // the queued tickets that the bill pays (bilNumberOnTablets) are closed and the stations told
            for (JsonElement no : Json.arr(bill, "bilNumberOnTablets")) {
                JsonObject pr = store.first("payment-requests", Store.atPos(posFor(bill, r)).and(o -> no.getAsString().equals(Json.str(o, "bilNumberOnTablet"))));
                if (pr != null) {
                    pr.addProperty("status", "COMPLETED");
                    downsync(posFor(bill, r), "PAYMENTREQUEST", store.save("payment-requests", pr));
                }
            }
            return id;
        });
        on("POST", "/api/bills/adjusttip", r -> {
            JsonObject in = r.obj();
            JsonObject bill = store.get("bills", Json.lng(in, "id"));
            if (bill == null) {
                bill = billByNo(posFor(in, r), Json.str(in, "billNo"));
            }
            if (bill == null) {
                return null;
            }
            for (String k : new String[]{"tip", "totalPayment", "creditCard", "debitCard", "cardPaymentFee", "payments",
                    "techBills", "customerBills", "dataCapTransaction", "isSyncTip"}) {
                if (in.has(k)) {
                    bill.add(k, in.get(k));
                }
            }
            return saveBill(bill, r);
        });
        on("GET", "/api/bills/swaptech/{posId}/{billNo}", r -> withCards(billByNo(r.id("posId"), r.v("billNo"))));
        on("GET", "/api/bills/search/{posId}/{billNo}", r -> withCards(billByNo(r.id("posId"), r.v("billNo"))));
        on("GET", "/api/bills/{posId}/{billNo}", r -> {
            JsonObject bill = billByNo(r.id("posId"), r.v("billNo"));
            if (bill == null) {
                return null;
            }
            String status = Json.str(bill, "status");
            if (("true".equals(r.q.get("isVoid")) || "true".equals(r.q.get("isCancel")))
                    && ("VOIDED".equals(status) || "CANCELLED".equals(status) || "DELETED".equals(status))) {
                return null;
            }
            return withCards(bill);
        });
        on("POST", "/api/bills/fixticket", r -> {
            JsonObject t = r.obj();
            JsonObject bill = store.get("bills", Json.lng(t, "billId"));
            if (bill == null) {
                bill = billByNo(posFor(t, r), Json.str(t, "billNo"));
            }
            t.addProperty("validate", bill != null && billCounts(bill));
            if (bill != null) {
                t.addProperty("billId", Json.lng(bill, "id"));
                t.addProperty("billNo", Json.str(bill, "billNo"));
                t.addProperty("fixedBillNo", Json.str(bill, "billNo"));
                if (t.has("billDetails")) {
                    double now = lines(Json.arr(t, "billDetails"));
                    double was = lines(Json.arr(bill, "billDetails"));
                    t.addProperty("refundAmount", Math.round((now - was) * 100) / 100.0);
                }
            }
            return t;
        });
        // The app sends the whole ticket as it now stands (original and fixes merged), so it
        // replaces the stored one.
        on("POST", "/api/bills/fixticket/full", r -> {
            JsonObject bill = r.obj();
            JsonObject old = store.get("bills", Json.lng(bill, "id"));
            if (old == null) {
                old = billByNo(posFor(bill, r), Json.str(bill, "billNo"));
            }
            bill.addProperty("id", old == null ? 0L : Json.lng(old, "id"));
            bill.addProperty("fixedTicket", true);
            bill.remove("fixBill");
            return saveBill(bill, r);
        });
        on("POST", "/api/bills/fixcustomers/full", r -> saveBill(r.obj(), r));
        on("POST", "/api/bills/swapTech", r -> {
            JsonObject in = r.obj();
            return store.get("bills", Json.lng(in, "id")) != null && saveBill(in, r) != null;
        });
        on("POST", "/api/bills/voidorcancel", r -> {
            JsonObject in = r.obj();
            JsonObject bill = store.get("bills", Json.lng(in, "id"));
            if (bill == null) {
                bill = billByNo(posFor(in, r), Json.str(in, "billNo"));
            }
            if (bill == null) {
                return null;
            }
            bill.addProperty("status", "true".equals(r.q.get("isVoid")) ? "VOIDED" : "CANCELLED");
            if (in.has("remarks")) {
                bill.add("remarks", in.get("remarks"));
            }
            if (in.has("dataCapTransaction")) {
                bill.add("dataCapTransaction", in.get("dataCapTransaction"));
            }
            return store.save("bills", stamp(bill, r));
        });
        on("POST", "/api/bills/deletebill", r -> {
            JsonObject in = r.obj();
            JsonObject bill = store.get("bills", Json.lng(in, "id"));
            if (bill == null) {
                bill = billByNo(posFor(in, r), Json.str(in, "billNo"));
            }
            if (bill == null) {
                return null;
            }
            bill.addProperty("status", "DELETED");
            return store.save("bills", stamp(bill, r));
        });
        on("GET", "/api/tech-bills/{id}", r -> store.get("tech-bills", r.id("id")));
        on("POST", "/api/tech-bills/{posId}/{techId}", r -> {
            Date[] range = range(r);
            return Json.array(store.where("tech-bills", o -> Objects.equals(Json.idOf(o, "tech"), r.id("techId"))
                    && Objects.equals(Store.posOf(Json.obj(o, "bill")), r.id("posId"))
                    && within(Json.dateOf(Json.obj(o, "bill"), "date"), range) && billCounts(Json.obj(o, "bill"))));
        });
        on("PUT", "/api/tech-bills/detail", r -> {
            JsonObject d = r.obj();
            JsonObject tb = store.get("tech-bills", Json.lng(d, "techBillId"));
            if (tb == null) {
                return null;
            }
            for (String[] m : new String[][]{{"noOfTurn", "noOfTurn"}, {"tip", "tip"}, {"subTotal", "subTotal"}, {"remarks", "remarks"}}) {
                if (d.has(m[0])) {
                    tb.add(m[1], d.get(m[0]));
                }
            }
            store.save("tech-bills", tb);
            return d;
        });
        on("GET", "/api/customer-bills/{id}", r -> {
            // the line comes with its whole bill (payments, status), as the customer's ticket shows it
            JsonObject cb = store.get("customer-bills", r.id("id"));
            JsonObject bill = cb == null ? null : store.get("bills", Json.idOf(cb, "bill"));
            if (bill != null) {
                bill.remove("techBills");
                bill.remove("customerBills");
                cb.add("bill", bill);
            }
            return cb;
        });
        on("POST", "/api/customer-bills", r -> store.save("customer-bills", r.obj()));
        on("PUT", "/api/customer-bills", r -> store.save("customer-bills", r.obj()));
        on("POST", "/api/payments/request/{posId}", r -> {
            JsonObject pr = r.obj();
            String no = Json.str(pr, "bilNumberOnTablet");
            JsonObject old = store.first("payment-requests", Store.atPos(r.id("posId")).and(o -> Objects.equals(no, Json.str(o, "bilNumberOnTablet"))));
            pr.addProperty("id", old == null ? 0L : Json.lng(old, "id"));
            pr.addProperty("posId", r.id("posId"));
            JsonObject saved = store.save("payment-requests", pr);
            downsync(r.id("posId"), "PAYMENTREQUEST", saved);
            return saved;
        });
        on("GET", "/api/payments/request/{posId}/{billNumber}", r -> store.first("payment-requests",
                Store.atPos(r.id("posId")).and(o -> r.v("billNumber").equals(Json.str(o, "bilNumberOnTablet")))));
        on("GET", "/api/payments/request/{posId}", r -> Json.array(store.where("payment-requests", Store.atPos(r.id("posId")))));
    }

    /**
     * A bill that keeps no card transaction of its own is answered with the approved card Sales
     * that its salon's stations saved for it (a transaction names its bill by billNo): one as
     * dataCapTransaction, several as multiTransactions.
     */
    JsonObject withCards(JsonObject bill) {
        if (bill == null || Json.obj(bill, "dataCapTransaction") != null || !Json.arr(bill, "multiTransactions").isEmpty()) {
            return bill;
        }
        String no = plainNo(Json.str(bill, "billNo"));
        JsonArray sales = Json.array(store.where("datacap-transactions", Store.atPos(Store.posOf(bill))
                .and(t -> no.equalsIgnoreCase(plainNo(Json.str(t, "billNo"))) && "Sale".equals(Json.str(t, "tranCode"))
                        && "Approved".equals(Json.str(t, "cmdStatus")))));
        if (sales.size() == 1) {
            bill.add("dataCapTransaction", sales.get(0));
        } else if (sales.size() > 1) {
            bill.add("multiTransactions", sales);
        }
        return bill;
    }

    /** What the ticket lines that are not deleted come to. */
    static double lines(JsonArray details) {
        double total = 0;
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            if (!Json.bool(d, "deleted")) {
                total += Json.num(d, "servicePrice");
            }
        }
        return total;
    }

    /** Voided, cancelled and deleted bills leave the sums. */
    static boolean billCounts(JsonObject bill) {
        String s = Json.str(bill, "status");
        return !"VOIDED".equals(s) && !"CANCELLED".equals(s) && !"DELETED".equals(s);
    }

    // ------------------------------------------------------------------ gift cards, promotions

    JsonObject saveGiftcardBill(JsonObject dto, JsonArray recipients, Req r) {
        dto.addProperty("posId", posFor(dto, r));
        stamp(dto, r);
        JsonObject old = store.first("giftcard-bills", Store.atPos(Store.posOf(dto))
                .and(o -> Objects.equals(Json.str(o, "giftcardBillNo"), Json.str(dto, "giftcardBillNo"))));
        if (old != null) {
            dto.addProperty("id", Json.lng(old, "id"));
        }
        JsonObject saved = store.save("giftcard-bills", dto);
        JsonArray cards = new JsonArray();
        JsonArray in = Json.arr(dto, "giftcards").isEmpty() ? recipients : Json.arr(dto, "giftcards");
        for (JsonElement e : in) {
            JsonObject gc = e.getAsJsonObject();
            if (old == null) {
                // A new gift card bill is paid: the card holds what it had plus the refill and bonus sold.
                gc.addProperty("remainingAmount", Json.num(gc, "remainingAmount") + Json.num(gc, "refill") + Json.num(gc, "bonus"));
            }
            if (Json.str(gc, "status") == null && store.get("giftcards", Json.lng(gc, "id")) == null) {
                gc.addProperty("status", "ACTIVE"); // a card sold new
            }
            gc.addProperty("giftcardBillId", Json.lng(saved, "id"));
            if (Store.posOf(gc) == null) {
                gc.addProperty("salonId", Store.posOf(saved));
            }
            knownCustomer(gc, Store.posOf(saved), r); // a member new to the card (her customer id reads her history)
            cards.add(store.save("giftcards", stamp(gc, r)));
        }
        if (!cards.isEmpty()) {
            saved.add("giftcards", cards);
            saved = store.save("giftcard-bills", saved);
        }
        return saved;
    }

    Predicate<JsonObject> cardOfSalon(Long salonId, boolean linkSalon) {
        List<Long> posIds = new ArrayList<>();
        posIds.add(salonId);
        if (linkSalon) {
            for (JsonElement e : Json.arr(store.get("salons", salonId), "linkedPosIds")) {
                posIds.add(e.getAsLong());
            }
        }
        return o -> Store.posOf(o) == null || posIds.contains(Store.posOf(o));
    }

    private void giftcardAndPromotionRoutes() {
        on("POST", "/api/giftcard", r -> {
            JsonObject gc = r.obj();
            if (Store.posOf(gc) == null) {
                gc.addProperty("salonId", r.pos());
            }
            return store.save("giftcards", stamp(gc, r));
        });
        on("POST", "/api/giftcard/multi", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.list()) {
                JsonObject gc = e.getAsJsonObject();
                if (Store.posOf(gc) == null) {
                    gc.addProperty("salonId", r.pos());
                }
                out.add(store.save("giftcards", stamp(gc, r)));
            }
            return out;
        });
        on("PUT", "/api/giftcard/recipient", r -> store.save("giftcards", stamp(r.obj(), r)));
        on("GET", "/api/giftcard/code/{code}/{salonId}", r -> store.first("giftcards",
                cardOfSalon(r.id("salonId"), "true".equals(r.q.get("linkSalon"))).and(o -> r.v("code").equalsIgnoreCase(Json.str(o, "code")))));
        on("GET", "/api/giftcard/msr/{msr}/{salonId}", r -> store.first("giftcards",
                cardOfSalon(r.id("salonId"), "true".equals(r.q.get("linkSalon"))).and(o -> r.v("msr").equals(Json.str(o, "msrId")))));
        on("GET", "/api/giftcard/mobile/{phone}/{salonId}", r -> cardByPhone(r, null));
        on("GET", "/api/giftcard/mobile/{phone}/{salonId}/{type}", r -> cardByPhone(r, r.v("type")));
        on("GET", "/api/giftcard/recipient/{recipientId}/{salonId}", r -> Json.array(store.where("giftcards",
                cardOfSalon(r.id("salonId"), false).and(o -> Objects.equals(Json.lng(o, "recipientId"), r.id("recipientId"))))));
        on("GET", "/api/giftcard/balance/{salonId}", r -> {
            // filterBy says what the keyword is: BYPHONE, BYMSR or BYCODE.
            String kw = r.q.getOrDefault("keyword", "").replace("-", "");
            String by = r.q.getOrDefault("filterBy", "");
            List<JsonObject> cards = store.where("giftcards", cardOfSalon(r.id("salonId"), "true".equals(r.q.get("linkSalon")))
                    .and(o -> !kw.isEmpty() && ("BYPHONE".equals(by) ? kw.equals(digits(Json.str(o, "recipientPhone")))
                            : "BYMSR".equals(by) ? kw.equals(digits(Json.str(o, "msrId")))
                            : kw.equalsIgnoreCase(String.valueOf(Json.str(o, "code")).replace("-", "")))));
            if (cards.isEmpty()) {
                return null;
            }
            JsonObject b = new JsonObject();
            double balance = 0;
            double used = 0;
            for (JsonObject c : cards) {
                balance += Json.num(c, "remainingAmount");
                used += Json.num(c, "usedAmount");
            }
            JsonObject c0 = cards.get(0);
            b.addProperty("id", Json.lng(c0, "id"));
            b.addProperty("salonId", r.id("salonId"));
            b.addProperty("balance", balance);
            b.addProperty("usedAmount", used);
            // What is left on the cards may be refunded.
            b.addProperty("refundAmount", balance);
            b.addProperty("code", Json.str(c0, "code"));
            b.addProperty("msrId", Json.str(c0, "msrId"));
            b.add("expirationDate", c0.get("expirationDate"));
            b.add("recipientId", c0.get("recipientId"));
            b.addProperty("mobilePhone", Json.str(c0, "recipientPhone"));
            b.addProperty("firstName", Json.str(c0, "recipientName"));
            b.add("status", c0.get("status"));
            b.add("giftcards", Json.array(cards));
            return b;
        });
        on("POST", "/api/giftcard/balance/refund/{salonId}", r -> {
            JsonObject in = r.obj();
            // What the refund bill pays out (its cash and card) leaves the cards, not all they hold.
            in.addProperty("refundAmount", Json.num(Json.obj(in, "giftcardBill"), "payment"));
            double refund = Json.num(in, "refundAmount");
            JsonArray refunded = new JsonArray();
            for (JsonElement e : Json.arr(in, "giftcards")) {
                JsonObject c = store.get("giftcards", Json.lng(e.getAsJsonObject(), "id"));
                if (c == null || refund <= 0) {
                    continue;
                }
                double take = Math.min(refund, Json.num(c, "remainingAmount"));
                c.addProperty("remainingAmount", Json.num(c, "remainingAmount") - take);
                c.addProperty("usedAmount", Json.num(c, "usedAmount") + take);
                if (Json.num(c, "remainingAmount") <= 0) {
                    c.addProperty("status", "REFUND");
                }
                refund -= take;
                refunded.add(store.save("giftcards", stamp(c, r)));
            }
            in.addProperty("balance", Math.max(0, Json.num(in, "balance") - Json.num(in, "refundAmount")));
            // The refund bill (RF...) is kept with the gift card bills, holding the cards as the refund left them.
            JsonObject bill = Json.obj(in, "giftcardBill");
            if (bill != null) {
                bill.addProperty("posId", r.id("salonId"));
                bill.add("giftcards", refunded);
                in.add("giftcardBill", store.save("giftcard-bills", stamp(bill, r)));
            }
            store.save("giftcard-refunds", stamp(in.deepCopy(), r));
            return in;
        });
        on("POST", "/api/giftcardbill", r -> saveGiftcardBill(r.obj(), new JsonArray(), r));
        on("GET", "/api/giftcardbill/{posId}/{no}", r -> store.first("giftcard-bills",
                Store.atPos(r.id("posId")).and(o -> plainNo(r.v("no")).equals(plainNo(Json.str(o, "giftcardBillNo"))))));
        on("POST", "/api/giftcard/payment/transaction", r -> {
            JsonObject t = r.obj();
            JsonObject billDto = Json.obj(t, "giftcardBillDTO");
            if (billDto != null) {
                t.add("giftcardBillDTO", saveGiftcardBill(billDto, Json.arr(t, "listRecipients"), r));
            }
            t.addProperty("posId", posFor(t, r));
            return store.save("giftcard-transactions", stamp(t, r));
        });

        on("GET", "/api/promotion/code/{code}/{salonId}", r -> store.first("promotions",
                ofPos(r.id("salonId")).and(o -> r.v("code").equalsIgnoreCase(Json.str(o, "code")))));
        on("POST", "/api/promotion/individual/save", r -> savePromotion(r.obj(), r));
        on("POST", "/api/promotion/campaign/save", r -> savePromotion(r.obj(), r));
        on("PUT", "/api/promotion/customer", r -> savePromotion(r.obj(), r));
        on("GET", "/api/promotion/campaign/generatecode", r -> {
            String code;
            do {
                code = String.format("%08d", random.nextInt(100_000_000));
                String c = code;
                if (store.first("promotions", o -> c.equals(Json.str(o, "code"))) == null) {
                    break;
                }
            } while (true);
            return code;
        });
        on("GET", "/api/promotion/customer/{customerId}/{salonId}", r -> Json.array(store.where("promotions",
                ofPos(r.id("salonId")).and(o -> Objects.equals(Json.lng(o, "customerId"), r.id("customerId"))))));
        on("POST", "/api/promotion/customers/{salonId}", r -> {
            List<Long> ids = new ArrayList<>();
            r.list().forEach(e -> ids.add(e.getAsLong()));
            return Json.array(store.where("promotions", ofPos(r.id("salonId")).and(o -> ids.contains(Json.lng(o, "customerId")))));
        });
        on("POST", "/api/promotion/group/find", r -> reports.groupInfo(r.obj(), r));
        on("POST", "/api/promotion/group/save", r -> {
            JsonObject g = r.obj();
            g.addProperty("posId", posFor(g, r));
            return store.save("promotion-groups", stamp(g, r));
        });
        on("GET", "/api/promotion/special/{salonId}", r -> store.first("promotion-specials", Store.atPos(r.id("salonId"))));
        on("POST", "/api/promotion/special", r -> {
            JsonObject p = r.obj();
            Long pos = posFor(p, r);
            JsonObject old = store.first("promotion-specials", Store.atPos(pos));
            p.addProperty("id", old == null ? 0L : Json.lng(old, "id"));
            p.addProperty("posId", pos);
            return store.save("promotion-specials", p);
        });
        on("POST", "/api/promotion/testingsms", r -> {
            JsonObject s = r.obj();
            for (JsonElement m : Json.arr(s, "mobilePhones")) {
                sms(r, m.getAsString(), Objects.requireNonNullElse(Json.str(s, "msgTemplate"), ""));
            }
            return true;
        });
        on("POST", "/api/promotion/sendsms/allcust", r -> {
            JsonObject s = r.obj();
            String cls = Json.str(s, "classification");
            int n = 0;
            for (JsonObject c : store.where("customers", ofPos(posFor(s, r)))) {
                if ((cls == null || cls.equals(Json.str(c, "classification"))) && !"false".equals(Json.str(c, "enableSmsPromo"))) {
                    sms(r, Json.str(c, "phone"), Objects.requireNonNullElse(Json.str(s, "msgTemplate"), ""));
                    n++;
                }
            }
            return n >= 0;
        });
        on("GET", "/api/promotion/auto/discount/{salonId}", r -> Json.array(store.where("auto-discounts", Store.atPos(r.id("salonId")))));
        on("POST", "/api/promotion/auto/discount/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.list()) {
                JsonObject d = e.getAsJsonObject();
                d.addProperty("posId", posFor(d, r));
                out.add(store.save("auto-discounts", d));
            }
            return out;
        });
        on("POST", "/api/promotion/auto/discount", r -> {
            JsonObject d = r.obj();
            d.addProperty("posId", posFor(d, r));
            return store.save("auto-discounts", d);
        });
    }

    private JsonObject cardByPhone(Req r, String type) {
        String phone = digits(r.v("phone"));
        List<JsonObject> cards = store.where("giftcards", cardOfSalon(r.id("salonId"), "true".equals(r.q.get("linkSalon")))
                .and(o -> phone.equals(digits(Json.str(o, "recipientPhone"))))
                .and(o -> type == null || type.equals(Json.str(o, "type"))));
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    private JsonObject savePromotion(JsonObject p, Req r) {
        p.addProperty("posId", posFor(p, r));
        if (!p.has("code") || Json.str(p, "code").isEmpty()) {
            p.addProperty("code", String.format("%08d", random.nextInt(100_000_000)));
        }
        return store.save("promotions", stamp(p, r));
    }

    // ------------------------------------------------------------------ card payments (Datacap)

    private void datacapRoutes() {
        on("POST", "/api/datacap/saverequest/{posId}", r -> {
            JsonObject t = r.obj();
            t.addProperty("salonId", r.id("posId"));
            String uuid = Json.str(t, "uuid");
            if (uuid != null && !uuid.isEmpty()) {
                JsonObject old = store.first("datacap-transactions", o -> uuid.equals(Json.str(o, "uuid")));
                if (old != null) {
                    t.addProperty("id", Json.lng(old, "id"));
                }
            }
            return store.save("datacap-transactions", t);
        });
        // The card processor is outside this stand-in: the request is recorded and handed to the
        // salon's stations (DownSyncPayload on /topic/downsync-master/{posId}), which hold the terminal.
        on("POST", "/api/datacap/sendrequest/{posId}", r -> {
            JsonObject t = store.save("datacap-transactions", withSalon(r.obj(), r.id("posId")));
            downsync(r.id("posId"), "PAYMENTREQUEST", t);
            return t;
        });
        on("POST", "/api/datacap/remote/voidcancel/{posId}", r -> {
            JsonObject t = store.save("datacap-transactions", withSalon(r.obj(), r.id("posId")));
            downsync(r.id("posId"), "REMOTEVOID", t);
            return true;
        });
        on("POST", "/api/datacap/remote/adjust/{posId}", r -> {
            JsonObject bill = r.obj();
            downsync(r.id("posId"), "REMOTEADJUST", bill);
            JsonObject t = Json.obj(bill, "dataCapTransaction");
            return t == null ? new JsonObject() : store.save("datacap-transactions", withSalon(t, r.id("posId")));
        });
        for (String kind : new String[]{"notifyBatchSummary", "notifyBatchSettlement", "notifyInvidualSettlement"}) {
            on("POST", "/api/datacap/" + kind + "/{posId}", r -> {
                JsonObject s = withSalon(r.obj(), r.id("posId"));
                s.addProperty("kind", kind);
                if (!s.has("createdDate")) {
                    s.addProperty("createdDate", Json.fmt(new Date()));
                }
                // The stations' settlement screens follow each terminal's answer (under the batch's time as its id).
                if (!kind.equals("notifyInvidualSettlement")) {
                    downsync(r.id("posId"), kind.equals("notifyBatchSummary") ? "BATCHSUMMARYRESPONSE" : "BATCHSETTLEMENTRESPONSE", s);
                }
                return store.save("datacap-settlements", s);
            });
        }
        on("GET", "/api/datacap/batchsummary/{posId}/{batchId}", r -> {
            // Asks the salon's stations that hold a terminal for its totals; the payload is the batch's time.
            downsync(r.id("posId"), "BATCHSUMMARYREQUEST", r.v("batchId"));
            return lastSettlement(r.id("posId"), r.v("batchId"), null);
        });
        on("POST", "/api/datacap/report/settlement/{posId}", r -> lastSettlement(r.id("posId"), null, range(r)));
        on("POST", "/api/datacap/settlement/{posId}/{batchId}", r -> {
            JsonObject s = lastSettlement(r.id("posId"), r.v("batchId"), null);
            if (s == null) {
                s = of("salonId", r.id("posId"), "batchNo", r.v("batchId"));
            }
            s.addProperty("id", 0L);
            s.addProperty("kind", "settlement");
            s.addProperty("createdDate", Json.fmt(new Date()));
            JsonObject saved = store.save("datacap-settlements", s);
            // The stations close their terminal's batch for this time (not an automatic settlement).
            JsonObject request = saved.deepCopy();
            request.addProperty("time", Long.parseLong(r.v("batchId")));
            request.addProperty("auto", false);
            downsync(r.id("posId"), "BATCHSETTLEMENTREQUEST", request);
            return saved;
        });
        on("GET", "/api/datacap/bankcard/paymentqueue/{posId}", r -> Json.array(store.where("payment-bills",
                Store.atPos(r.id("posId")).and(o -> !"DONE".equals(Json.str(o, "status"))))));
        // Payments taken on another device for this salon wait here until a station's ticket takes them.
        on("POST", "/api/datacap/bankcard/paymentqueue/{posId}", r -> {
            JsonObject queued = r.obj();
            queued.addProperty("posId", r.id("posId"));
            return store.save("payment-bills", queued);
        });
    }

    private static JsonObject withSalon(JsonObject o, Long pos) {
        o.addProperty("salonId", pos);
        return o;
    }

    private JsonObject lastSettlement(Long pos, String batch, Date[] range) {
        List<JsonObject> list = store.where("datacap-settlements", Store.atPos(pos)
                .and(o -> batch == null || batch.equals(Json.str(o, "batchNo")))
                .and(o -> range == null || within(Json.dateOf(o, "createdDate"), range)));
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Collections whose saved records the stations' lists follow, with their DownSyncType. */
    private static final Map<String, String> DATA_INPUT = Map.of("services", "SERVICES", "service-categories",
            "SERVICESCATEGORIES", "drinks", "DRINKS", "drink-categories", "DRINKCATEGORIES", "colors", "COLORS",
            "color-categories", "COLORCATEGORIES", "combo-services", "COMBOSERVICES", "teches", "TECH");

    /** Hands a saved catalogue record or tech to the salon's stations on their data-input topic. */
    JsonObject dataInput(String coll, JsonObject saved, Req r) {
        if (saved != null && DATA_INPUT.containsKey(coll)) {
            JsonObject p = new JsonObject();
            p.addProperty("type", DATA_INPUT.get(coll));
            p.addProperty("payload", Json.GSON.toJson(saved));
            stomp.publish("/topic/downsync-datainput/" + posFor(saved, r), Json.GSON.toJson(p));
        }
        return saved;
    }

    /** Hands a DownSyncPayload {type, payload} to the salon's stations. */
    void downsync(Long pos, String type, JsonObject payload) {
        downsync(pos, type, Json.GSON.toJson(payload));
    }

    void downsync(Long pos, String type, String payload) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("payload", payload);
        stomp.publish("/topic/downsync-master/" + pos, Json.GSON.toJson(p));
    }

    // ------------------------------------------------------------------ generic collections

    private void genericRoutes() {
        on("GET", "/api/{res}", r -> {
            List<JsonObject> list = store.where(r.v("res"), ofPos(r.pos()));
            int size = r.q.containsKey("size") ? Integer.parseInt(r.q.get("size")) : Integer.MAX_VALUE;
            int page = r.q.containsKey("page") ? Integer.parseInt(r.q.get("page")) : 0;
            long skip = Math.min((long) page * size, list.size());
            return Json.array(list.subList((int) skip, (int) Math.min(skip + size, list.size())));
        });
        on("GET", "/api/{res}/pos/{posId}", r -> Json.array(store.where(r.v("res"), ofPos(r.id("posId")))));
        on("GET", "/api/{res}/{id}", r -> store.get(r.v("res"), r.id("id")));
        on("DELETE", "/api/{res}/{id}", r -> store.delete(r.v("res"), r.id("id")));
        Handler save = r -> {
            JsonElement body = r.json();
            if (body != null && body.isJsonArray()) {
                JsonArray saved = saveAll(r.v("res"), body.getAsJsonArray());
                saved.forEach(o -> dataInput(r.v("res"), o.getAsJsonObject(), r));
                return saved;
            }
            return body != null && body.isJsonObject() ? dataInput(r.v("res"), store.save(r.v("res"), body.getAsJsonObject()), r) : null;
        };
        on("POST", "/api/{res}", save);
        on("PUT", "/api/{res}", save);
    }
}
