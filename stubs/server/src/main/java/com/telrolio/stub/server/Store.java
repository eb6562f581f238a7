/*
 * Stand-in for the salon's back-office server (not part of the app): an in-memory store of JSON
 * objects, one collection per resource, seeded from seed.json.
 */
package com.telrolio.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class Store {
    private final Map<String, LinkedHashMap<Long, JsonObject>> collections = new ConcurrentHashMap<>();
    private long nextId = 1000;

    /** Loads the seed's collections; records keep their ids, new records get ids above them. */
    synchronized void seed(JsonObject collectionsSeed) {
        for (String name : collectionsSeed.keySet()) {
            for (JsonElement e : collectionsSeed.getAsJsonArray(name)) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                Long id = Json.lng(o, "id");
                if (id == null) {
                    id = nextId++;
                    o.addProperty("id", id);
                }
                nextId = Math.max(nextId, id + 1);
                coll(name).put(id, o);
            }
        }
    }

    private LinkedHashMap<Long, JsonObject> coll(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    synchronized long newId() {
        return nextId++;
    }

    /**
     * Stores the object: one whose id is already in the collection replaces that record, any other
     * gets a new id. Returns a copy of what was stored.
     */
    synchronized JsonObject save(String name, JsonObject in) {
        JsonObject o = in.deepCopy();
        Json.normalizeDates(o);
        Long id = Json.lng(o, "id");
        LinkedHashMap<Long, JsonObject> c = coll(name);
        if (id == null || id <= 0 || !c.containsKey(id)) {
            id = nextId++;
        }
        o.addProperty("id", id);
        c.put(id, o);
        return o.deepCopy();
    }

    /** Stores the object under the id it carries (ids made by newId, kept by a record elsewhere). */
    synchronized JsonObject put(String name, JsonObject in) {
        JsonObject o = in.deepCopy();
        coll(name).put(Json.lng(o, "id"), o);
        return o.deepCopy();
    }

    synchronized JsonObject get(String name, Long id) {
        if (id == null) {
            return null;
        }
        JsonObject o = coll(name).get(id);
        return o == null ? null : o.deepCopy();
    }

    synchronized boolean delete(String name, Long id) {
        return id != null && coll(name).remove(id) != null;
    }

    synchronized int deleteWhere(String name, Predicate<JsonObject> p) {
        List<Long> ids = new ArrayList<>();
        coll(name).forEach((k, v) -> {
            if (p.test(v)) {
                ids.add(k);
            }
        });
        ids.forEach(coll(name)::remove);
        return ids.size();
    }

    synchronized List<JsonObject> all(String name) {
        return where(name, o -> true);
    }

    synchronized List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(name).values()) {
            if (p.test(o)) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    synchronized JsonObject first(String name, Predicate<JsonObject> p) {
        for (JsonObject o : coll(name).values()) {
            if (p.test(o)) {
                return o.deepCopy();
            }
        }
        return null;
    }

    /** The salon a record belongs to, under whichever name its class gives that field. */
    static Long posOf(JsonObject o) {
        Long pos = Json.lng(o, "posId", "posMachineId", "salonId");
        return pos == null || pos == 0 ? null : pos;
    }

    static Predicate<JsonObject> atPos(Long posId) {
        return o -> Objects.equals(posOf(o), posId);
    }
}
