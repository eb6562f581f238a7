/*
 * Stand-in for the salon's back-office server (not part of the app): the seeded clients (station
 * client id and secret) and users, the OAuth password grant, and the tokens it issued.
 */
package com.telrolio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Auth {
    /** Who a token was issued to. */
    record Session(String username, String clientId, long posId) {
    }

    private final List<JsonObject> clients = new CopyOnWriteArrayList<>();
    private final List<JsonObject> users = new CopyOnWriteArrayList<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> resetCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    final long tokenSeconds;

    Auth(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            clients.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject().deepCopy());
        }
        tokenSeconds = seed.has("tokenSeconds") ? seed.get("tokenSeconds").getAsLong() : 43199;
    }

    JsonObject client(String clientId, String secret) {
        for (JsonObject c : clients) {
            if (Objects.equals(Json.str(c, "clientId"), clientId) && Objects.equals(Json.str(c, "secret"), secret)) {
                return c;
            }
        }
        return null;
    }

    JsonObject user(String username) {
        for (JsonObject u : users) {
            if (u.get("username").getAsString().equalsIgnoreCase(username == null ? "" : username)) {
                return u;
            }
        }
        return null;
    }

    /** The password grant: a token only for a seeded client and one of that salon's users. */
    JsonObject grant(String clientId, String secret, String username, String password) {
        JsonObject c = client(clientId, secret);
        JsonObject u = user(username);
        if (c == null || u == null || !Objects.equals(Json.str(u, "password"), password)
                || !Objects.equals(Json.lng(u, "posId"), Json.lng(c, "posId"))) {
            return null;
        }
        return issue(new Session(Json.str(u, "username"), clientId, Json.lng(u, "posId")));
    }

    JsonObject refresh(String refreshToken) {
        Session s = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        return s == null ? null : issue(s);
    }

    private JsonObject issue(Session s) {
        String access = token();
        String refresh = token();
        tokens.put(access, s);
        refreshTokens.put(refresh, s);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", refresh);
        o.addProperty("expires_in", tokenSeconds);
        o.addProperty("scope", "read write trust");
        return o;
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    Session session(String token) {
        return token == null ? null : tokens.get(token);
    }

    boolean valid(String token) {
        return session(token) != null;
    }

    JsonArray roles(Session s) {
        JsonObject u = user(s.username());
        return u == null ? new JsonArray() : Json.arr(u, "roles").deepCopy();
    }

    /** Starts a password reset; the verify code goes to the user's phone (Api keeps that SMS in the outbox). */
    String requestReset(String username, String clientId) {
        JsonObject u = user(username);
        JsonObject c = clients.stream().filter(x -> Objects.equals(Json.str(x, "clientId"), clientId)).findFirst().orElse(null);
        if (u == null || c == null || !Objects.equals(Json.lng(u, "posId"), Json.lng(c, "posId"))) {
            return null;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        resetCodes.put(u.get("username").getAsString().toLowerCase(), code);
        return code;
    }

    boolean submitReset(String username, String clientId, String code, String newPass) {
        JsonObject u = user(username);
        if (u == null || newPass == null || newPass.isEmpty() || clientId == null) {
            return false;
        }
        String key = u.get("username").getAsString().toLowerCase();
        if (code == null || !code.equals(resetCodes.get(key))) {
            return false;
        }
        resetCodes.remove(key);
        u.addProperty("password", newPass);
        return true;
    }

    boolean changePassword(String username, String oldPass, String newPass) {
        JsonObject u = user(username);
        if (u == null || !Objects.equals(Json.str(u, "password"), oldPass) || newPass == null || newPass.isEmpty()) {
            return false;
        }
        u.addProperty("password", newPass);
        return true;
    }
}
