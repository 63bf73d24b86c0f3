/*
 * Loads its fixed setup once from a parsed JSON object (time zone, slot length and days, video
 * key, ICE servers, service phone pool, request types, titles, organisation groups, operators and
 * seed accounts) and then answers the HTTP and operator handlers from in-memory state. login
 * stores a random token for the matched account, and auth maps a "Token " header back to it,
 * giving the Account the client methods take. Each request keeps its state in its own JSON object,
 * from which status, operator and planned time are read back. Slot checks combine operators' hours
 * in the configured zone with other open requests planned within one slot. Errors leave as Fail,
 * holding an HTTP code and a JSON body, and the push field must be set before addFile or operator
 * actions run.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the app's backend state: accounts, tokens, requests, ratings, files and chat rooms
 * in memory, and what the operators' side owns (operators, organisations, service phones, request
 * types) from data.json. Every public step runs under this object's lock, as HTTP and socket.io
 * threads share it. Status codes: "21" waiting (queued or booked), "22" taken by an operator,
 * "23" finished by the operator, "24" cancelled by the client; 21 and 22 are the upcoming ones.
 */
class Backend {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Fail extends RuntimeException {
        final int code;
        final JsonElement body;

        Fail(int code, JsonElement body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    static final class Account {
        int id, gender, kind;
        Integer org;
        String email, password, name, phone, chatHash, servicePhone, servicePhoneCreated;
    }

    static final class Op {
        final JsonObject d;
        final int id, minutes;
        boolean online;

        Op(JsonObject d) {
            this.d = d;
            id = d.get("id").getAsInt();
            minutes = d.get("minutes").getAsInt();
            online = d.get("online").getAsBoolean();
        }

        boolean serves(int kind) {
            return d.getAsJsonArray("kinds").contains(new JsonPrimitive(kind));
        }
    }

    static final class Req {
        final int id;
        final Account owner;
        final JsonObject json = new JsonObject();
        boolean hidden;
        long takenAt;
        JsonObject tokbox;
        String twilioHash, twilioAddress;

        Req(int id, Account owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    record StoredFile(int request, int user, String hash, String name, String type, byte[] bytes) {
    }

    private final ZoneId zone;
    private final int slotMinutes, slotDays, apiKey;
    private final String iceServers;
    private final Deque<String> phones = new ArrayDeque<>();
    private final JsonArray types;
    private final JsonObject titles, groups;
    private final Map<Integer, JsonObject> orgs = new HashMap<>();
    final List<Op> ops = new ArrayList<>();
    final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<Integer, Req> requests = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> rooms = new HashMap<>();
    private int lastRequest, lastMessage;
    Push push;

    Backend(JsonObject data) {
        zone = ZoneId.of(data.get("timezone").getAsString());
        slotMinutes = data.get("slot_minutes").getAsInt();
        slotDays = data.get("slot_days").getAsInt();
        apiKey = data.get("tokbox_api_key").getAsInt();
        iceServers = data.get("ice_servers").toString();
        data.getAsJsonArray("service_phones").forEach(p -> phones.add(p.getAsString()));
        types = data.getAsJsonArray("request_types");
        titles = data.getAsJsonObject("titles");
        groups = data.getAsJsonObject("groups");
        groups.entrySet().forEach(g -> g.getValue().getAsJsonArray().forEach(o -> orgs.put(o.getAsJsonObject().get("id").getAsInt(), o.getAsJsonObject())));
        data.getAsJsonArray("operators").forEach(o -> ops.add(new Op(o.getAsJsonObject())));
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account account = newAccount(str(a, "name"), str(a, "email"), str(a, "password"), a.get("gender").getAsInt());
            account.phone = str(a, "phone");
            account.org = num(a, "organization");
            account.kind = a.get("request_kind").getAsInt();
            if (str(a, "service_phone") != null) {
                account.servicePhone = str(a, "service_phone");
                account.servicePhoneCreated = DATE.format(Instant.now());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static Fail fail(int code, String field, String message) {
        JsonObject body = new JsonObject();
        if (field.equals("detail")) body.addProperty(field, message); else body.add(field, list(message));
        return new Fail(code, body);
    }

    static JsonArray list(String message) {
        JsonArray array = new JsonArray();
        array.add(message);
        return array;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static Integer num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : null;
        } catch (RuntimeException e) {
            throw fail(400, key, "Zadejte platné celé číslo.");
        }
    }

    static String hash(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long parse(String date) {
        try {
            return LocalDateTime.parse(date, DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            throw fail(400, "planned_from", "Datum má špatný formát, použijte yyyy-MM-dd'T'HH:mm:ss.");
        }
    }

    private static boolean open(Req r) {
        String status = status(r);
        return status.equals("21") || status.equals("22");
    }

    private static String status(Req r) {
        return r.json.getAsJsonObject("actual_status").get("value").getAsString();
    }

    private static Integer operatorOf(Req r) {
        return num(r.json, "operator");
    }

    private static Long planned(Req r) {
        String p = str(r.json, "planned_from");
        return p == null ? null : parse(p);
    }

    private Account newAccount(String name, String email, String password, int gender) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.name = name;
        a.email = email;
        a.password = password;
        a.gender = gender;
        a.chatHash = hash(16);
        accounts.add(a);
        return a;
    }

    private Op op(int id) {
        return ops.stream().filter(o -> o.id == id).findFirst().orElseThrow(() -> fail(400, "operator", "Neznámý operátor."));
    }

    private JsonObject type(int id) {
        for (JsonElement t : types) if (t.getAsJsonObject().get("id").getAsInt() == id) return t.getAsJsonObject();
        throw fail(404, "detail", "Neznámý typ požadavku.");
    }

    private Req own(Account a, int id) {
        Req r = requests.get(id);
        if (r == null || r.owner != a) throw fail(404, "detail", "Požadavek nenalezen.");
        return r;
    }

    /** Whether the operator's working hours hold the span of the given length starting at t. */
    private boolean inHours(Op op, long t, int minutes) {
        ZonedDateTime local = Instant.ofEpochMilli(t).atZone(zone);
        int from = local.getHour() * 60 + local.getMinute();
        JsonArray hours = op.d.getAsJsonArray("hours");
        return from >= hours.get(0).getAsInt() * 60 && from + minutes <= hours.get(1).getAsInt() * 60;
    }

    private boolean onDutyNow(Op op) {
        return op.online && inHours(op, now(), 0);
    }

    /** Whether another open request books the operator within one slot of t. */
    private boolean busy(Op op, long t, Req except) {
        return requests.values().stream().anyMatch(r -> r != except && open(r) && Objects.equals(operatorOf(r), op.id)
                && planned(r) != null && Math.abs(planned(r) - t) < slotMinutes * 60000L);
    }

    /** Requests waiting (status 21, due now) in the operator's queue; id null is the queue of unassigned ones. */
    private Stream<Req> waiting(Integer op) {
        return requests.values().stream().filter(r -> status(r).equals("21") && Objects.equals(operatorOf(r), op)
                && (planned(r) == null || planned(r) <= now()));
    }

    /** Seconds until the operator gets to a new request: those waiting and those being served first. */
    private int waitSeconds(Op op, Req except) {
        return (int) (waiting(op.id).filter(r -> r != except).count() + serving(op.id)) * op.minutes * 60;
    }

    private long serving(int op) {
        return requests.values().stream().filter(r -> status(r).equals("22") && Objects.equals(operatorOf(r), op)).count();
    }

    private JsonObject opJson(Op op, String base, Integer estimation, Boolean current) {
        JsonObject o = new JsonObject();
        o.addProperty("id", op.id);
        o.addProperty("name", op.d.get("name").getAsString());
        if (op.d.has("club")) o.add("club", op.d.get("club"));
        if (op.d.has("rating")) o.add("rating", op.d.get("rating"));
        o.addProperty("photo", base + "media/operator/" + op.id + ".png");
        if (estimation != null) o.addProperty("time_estimation", estimation);
        if (current != null) o.addProperty("current", current);
        return o;
    }

    /** Slot starts of the given number of days from the given first day, in the operators' zone. */
    private List<Long> slotStarts(LocalDate first, int days) {
        List<Long> starts = new ArrayList<>();
        for (int d = 0; d < days; d++) {
            ZonedDateTime day = first.plusDays(d).atStartOfDay(zone);
            for (int m = 0; m < 24 * 60; m += slotMinutes) starts.add(day.plusMinutes(m).toInstant().toEpochMilli());
        }
        return starts;
    }

    private void setStatus(Req r, String value) {
        JsonObject status = new JsonObject();
        status.addProperty("type", 2);
        status.addProperty("value", value);
        status.addProperty("created", DATE.format(Instant.now()));
        r.json.add("actual_status", status);
        touch(r);
    }

    private void touch(Req r) {
        r.json.addProperty("updated", DATE.format(Instant.now()));
    }

    // ---------------------------------------------------------------- accounts

    synchronized String login(String username, String password) {
        for (Account a : accounts) {
            if ((a.email.equalsIgnoreCase(username) || username.equals(a.phone)) && a.password.equals(password)) {
                String token = hash(20);
                tokens.put(token, a);
                return token;
            }
        }
        throw fail(400, "non_field_errors", "Zadané přihlašovací údaje nejsou platné.");
    }

    synchronized Account auth(String header) {
        Account a = header != null && header.startsWith("Token ") ? tokens.get(header.substring(6).trim()) : null;
        if (a == null) throw fail(401, "detail", "Neplatný nebo chybějící token.");
        return a;
    }

    synchronized JsonObject register(JsonObject profile) {
        JsonObject user = profile.has("user") && profile.get("user").isJsonObject() ? profile.getAsJsonObject("user") : new JsonObject();
        String name = str(user, "name"), email = str(user, "email"), password = str(user, "password");
        JsonObject userErrors = new JsonObject();
        if (email == null || email.isBlank()) userErrors.add("email", list("Toto pole nesmí být prázdné."));
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) userErrors.add("email", list("Zadejte platnou e-mailovou adresu."));
        else if (accounts.stream().anyMatch(a -> a.email.equalsIgnoreCase(email))) userErrors.add("email", list("Uživatel s tímto e-mailem již existuje."));
        if (name == null || name.isBlank()) userErrors.add("name", list("Toto pole nesmí být prázdné."));
        if (password == null || password.isEmpty()) userErrors.add("password", list("Toto pole nesmí být prázdné."));
        if (userErrors.size() > 0) {
            JsonObject errors = new JsonObject();
            JsonArray users = new JsonArray();
            users.add(userErrors);
            errors.add("user", users);
            throw new Fail(400, errors);
        }
        Integer gender = num(profile, "gender");
        Account a = newAccount(name, email, password, gender != null ? gender : 0);
        JsonObject answer = new JsonObject();
        answer.add("user", userJson(a));
        answer.addProperty("gender", a.gender);
        return answer;
    }

    private static JsonObject userJson(Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("id", a.id);
        user.addProperty("name", a.name);
        user.addProperty("email", a.email);
        return user;
    }

    synchronized JsonObject profile(Account a) {
        JsonObject p = new JsonObject();
        p.add("user", userJson(a));
        if (a.org != null) p.add("organization", orgs.get(a.org));
        p.addProperty("phone", a.phone);
        if (a.servicePhone != null) p.add("service_phone", servicePhoneJson(a));
        p.addProperty("gender", a.gender);
        p.addProperty("temporary", false);
        p.addProperty("gcm_subscription", false);
        p.addProperty("chat_hash", a.chatHash);
        p.addProperty("request_kind", a.kind);
        return p;
    }

    private static JsonObject servicePhoneJson(Account a) {
        JsonObject phone = new JsonObject();
        phone.addProperty("number", a.servicePhone);
        phone.addProperty("created", a.servicePhoneCreated);
        return phone;
    }

    /** The client's service number; the first call gives it one from the pool. */
    synchronized JsonObject servicePhone(Account a) {
        if (a.servicePhone == null) {
            if (phones.isEmpty()) throw fail(404, "detail", "Žádné volné servisní číslo.");
            a.servicePhone = phones.poll();
            a.servicePhoneCreated = DATE.format(Instant.now());
        }
        return servicePhoneJson(a);
    }

    // ---------------------------------------------------------------- catalogue

    JsonElement organizations(int group) {
        if (!groups.has(String.valueOf(group))) throw fail(404, "detail", "Neznámá skupina.");
        return groups.get(String.valueOf(group));
    }

    /** All types for group 0, otherwise those not limited to other groups. */
    JsonArray types(int group) {
        JsonArray answer = new JsonArray();
        for (JsonElement t : types) {
            JsonArray only = t.getAsJsonObject().getAsJsonArray("groups");
            if (group == 0 || only == null || only.contains(new JsonPrimitive(group))) answer.add(t);
        }
        return answer;
    }

    JsonArray titles(int type, String language) {
        type(type);
        JsonArray answer = new JsonArray();
        JsonObject byLanguage = titles.getAsJsonObject(String.valueOf(type));
        if (byLanguage == null) return answer;
        JsonArray names = byLanguage.getAsJsonArray(byLanguage.has(language) ? language : "cs");
        for (JsonElement n : names) {
            JsonObject title = new JsonObject();
            title.add("title", n);
            answer.add(title);
        }
        return answer;
    }

    /**
     * Free slot starts of the coming days for operators serving the kind. With activeEvent, a head
     * entry tells whether such an operator is on duty now (an immediate request can be served).
     */
    synchronized JsonArray slots(int type, int kind, boolean activeEvent) {
        type(type);
        JsonArray answer = new JsonArray();
        if (activeEvent) {
            JsonObject head = new JsonObject();
            head.addProperty("active_event", ops.stream().anyMatch(o -> o.serves(kind) && onDutyNow(o)));
            answer.add(head);
        }
        for (long t : slotStarts(LocalDate.now(zone), slotDays)) {
            if (t > now() && ops.stream().anyMatch(o -> o.serves(kind) && inHours(o, t, slotMinutes) && !busy(o, t, null))) {
                JsonObject slot = new JsonObject();
                slot.addProperty("from", DATE.format(Instant.ofEpochMilli(t)));
                answer.add(slot);
            }
        }
        return answer;
    }

    /** Slots of the week from the given day that have a free operator, listing every operator on shift. */
    synchronized JsonArray events(String day, String base) {
        LocalDate first;
        try {
            first = LocalDate.parse(day);
        } catch (RuntimeException e) {
            throw fail(400, "detail", "Den má špatný formát, použijte yyyy-MM-dd.");
        }
        JsonArray answer = new JsonArray();
        for (long t : slotStarts(first, 7)) {
            if (t <= now()) continue;
            JsonArray events = new JsonArray();
            boolean free = false;
            for (Op op : ops) {
                if (!inHours(op, t, slotMinutes)) continue;
                JsonObject event = new JsonObject();
                event.add("operator", opJson(op, base, null, null));
                event.addProperty("busy", busy(op, t, null));
                free |= !busy(op, t, null);
                events.add(event);
            }
            if (free) {
                JsonObject slot = new JsonObject();
                slot.addProperty("from", DATE.format(Instant.ofEpochMilli(t)));
                slot.add("events", events);
                answer.add(slot);
            }
        }
        return answer;
    }

    /** Queue of a request type: the shortest wait among operators on duty now (none: no estimate). */
    synchronized JsonObject typeQueue(int type, String base) {
        type(type);
        JsonObject q = new JsonObject();
        JsonArray operators = new JsonArray();
        Op best = null;
        for (Op op : ops) {
            if (!onDutyNow(op)) continue;
            operators.add(opJson(op, base, waitSeconds(op, null), false));
            if (best == null || waitSeconds(op, null) < waitSeconds(best, null)) best = op;
        }
        q.addProperty("placement", best == null ? waiting(null).count() + 1 : waiting(best.id).count() + 1);
        if (best != null) q.addProperty("time_estimation", waitSeconds(best, null));
        q.add("operators", operators);
        return q;
    }

    // ---------------------------------------------------------------- requests

    synchronized JsonObject create(Account a, JsonObject body) {
        Req r = new Req(lastRequest + 1, a);
        fill(r, body);
        lastRequest = r.id;
        r.json.addProperty("id", r.id);
        r.json.addProperty("client", a.id);
        r.json.addProperty("has_chat", false);
        r.json.addProperty("has_video", false);
        r.json.addProperty("template", false);
        r.json.addProperty("created", DATE.format(Instant.now()));
        setStatus(r, "21");
        requests.put(r.id, r);
        return r.json;
    }

    /** PATCH: a body holding just "operator" changes the operator, any other body modifies the request. */
    synchronized JsonObject modify(Account a, int id, JsonObject body) {
        Req r = own(a, id);
        if (!open(r)) throw fail(400, "detail", "Požadavek je již uzavřen.");
        if (body.size() == 1 && body.has("operator")) {
            Op op = op(num(body, "operator"));
            if (planned(r) != null && busy(op, planned(r), r)) throw fail(400, "operator", "Operátor nemá v tomto termínu volno.");
            r.json.addProperty("operator", op.id);
        } else {
            fill(r, body);
        }
        touch(r);
        return r.json;
    }

    /**
     * Takes kind, type, planned time, operator and data from a RequestCreateModel body. A planned
     * request needs an operator serving the kind with that time free in its hours, else 400; an
     * immediate one goes to the chosen operator, its current one, or the on-duty one with the
     * shortest queue. No type with an organisation_id is a branch request (type 5).
     */
    private void fill(Req r, JsonObject body) {
        Integer kind = num(body, "kind");
        if (kind == null || kind < 1 || kind > 2) throw fail(400, "kind", "Druh musí být 1 (přepis) nebo 2 (tlumočení).");
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        Integer type = num(body, "type");
        Integer organization = num(data, "organization_id");
        if (type == null && organization != null) type = 5;
        JsonObject typeJson = type == null ? null : type(type);
        Integer chosen = num(body, "operator");
        Integer current = operatorOf(r);
        String plannedFrom = str(body, "planned_from");
        Op op;
        if (plannedFrom != null) {
            long t = parse(plannedFrom);
            op = (chosen != null ? Stream.of(op(chosen)) : ops.stream().filter(o -> o.serves(kind))
                    .sorted(Comparator.comparing(o -> !Objects.equals(o.id, current))))
                    .filter(o -> t > now() && inHours(o, t, slotMinutes) && !busy(o, t, r)).findFirst()
                    .orElseThrow(() -> fail(400, "planned_from", "Zvolený termín není volný."));
            plannedFrom = DATE.format(Instant.ofEpochMilli(t));
        } else if (chosen != null || current != null) {
            op = op(chosen != null ? chosen : current);
        } else {
            op = ops.stream().filter(o -> o.serves(kind) && onDutyNow(o)).min(Comparator.comparing(o -> waitSeconds(o, r))).orElse(null);
        }
        r.json.addProperty("kind", kind);
        if (typeJson != null) r.json.add("type", typeJson); else r.json.remove("type");
        if (op != null) r.json.addProperty("operator", op.id); else r.json.remove("operator");
        Integer org = organization != null ? organization : r.owner.org;
        if (org != null) r.json.addProperty("organization", org); else r.json.remove("organization");
        if (plannedFrom != null) r.json.addProperty("planned_from", plannedFrom); else r.json.remove("planned_from");
        JsonObject actualData = new JsonObject();
        actualData.add("value", data);
        r.json.add("actual_data", actualData);
    }

    synchronized JsonObject request(Account a, int id) {
        return own(a, id).json;
    }

    /** Upcoming (open, soonest first) or history (closed and not deleted, latest first). */
    synchronized JsonArray list(Account a, boolean history) {
        JsonArray answer = new JsonArray();
        Comparator<Req> soonest = Comparator.comparing(r -> planned(r) != null ? planned(r) : Long.MIN_VALUE + r.id);
        requests.values().stream().filter(r -> r.owner == a && (history ? !open(r) && !r.hidden : open(r)))
                .sorted(history ? Comparator.comparing((Req r) -> str(r.json, "updated")).thenComparing(r -> r.id).reversed() : soonest)
                .forEach(r -> answer.add(r.json));
        return answer;
    }

    synchronized void deleteHistory(Account a, int id) {
        Req r = own(a, id);
        if (open(r) || r.hidden) throw fail(404, "detail", "Požadavek není v historii.");
        r.hidden = true;
    }

    /** Place of the request in its operator's queue and the wait with each operator on duty. */
    synchronized JsonObject queue(Account a, int id, String base) {
        Req r = own(a, id);
        Integer current = operatorOf(r);
        JsonObject q = new JsonObject();
        JsonArray operators = new JsonArray();
        for (Op op : ops) {
            if (op.serves(r.json.get("kind").getAsInt()) && onDutyNow(op) || Objects.equals(op.id, current)) {
                operators.add(opJson(op, base, waitSeconds(op, r), Objects.equals(op.id, current)));
            }
        }
        boolean queued = status(r).equals("21");
        long placement = queued ? waiting(current).filter(w -> w.id < r.id).count() + 1 : 0;
        q.addProperty("placement", placement);
        if (queued && current != null) q.addProperty("time_estimation", (placement - 1 + serving(current)) * op(current).minutes * 60);
        q.add("operators", operators);
        return q;
    }

    synchronized JsonObject postStatus(Account a, int id, JsonObject body) {
        Req r = own(a, id);
        String value = str(body, "value");
        if (value == null) throw fail(400, "value", "Toto pole je povinné.");
        if (!open(r)) throw fail(400, "detail", "Požadavek je již uzavřen.");
        setStatus(r, value);
        return r.json.getAsJsonObject("actual_status");
    }

    synchronized void rate(Account a, int id, JsonObject body) {
        own(a, id).json.add("rating", body);
    }

    synchronized JsonObject chatRoom(Account a, int id) {
        own(a, id);
        JsonObject room = new JsonObject();
        room.addProperty("room_id", a.chatHash);
        return room;
    }

    synchronized JsonObject addFile(Account a, int id, int user, String name, String type, byte[] bytes) {
        Req r = a != null ? own(a, id) : requests.get(id);
        StoredFile f = new StoredFile(r.id, user, hash(16), name, type, bytes);
        files.put(f.hash(), f);
        push.notify(r.owner.id, "file_upload", Map.of("request_id", r.id));
        return fileJson(f);
    }

    private static JsonObject fileJson(StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("hash", f.hash());
        o.addProperty("name", f.name());
        o.addProperty("user", f.user());
        return o;
    }

    synchronized JsonArray files(Account a, int id) {
        own(a, id);
        JsonArray answer = new JsonArray();
        files.values().stream().filter(f -> f.request() == id).forEach(f -> answer.add(fileJson(f)));
        return answer;
    }

    synchronized StoredFile file(String hash) {
        StoredFile f = files.get(hash);
        if (f == null) throw fail(404, "detail", "Soubor nenalezen.");
        return f;
    }

    /** The client turns down the call with this hash: its request is cancelled. */
    synchronized void deleteTwilio(Account a, String hash) {
        Req r = requests.values().stream().filter(x -> x.owner == a && hash.equals(x.twilioHash)).findFirst()
                .orElseThrow(() -> fail(404, "detail", "Hovor nenalezen."));
        r.twilioHash = null;
        if (open(r)) setStatus(r, "24");
    }

    synchronized JsonObject tokbox(Account a, int id) {
        Req r = own(a, id);
        if (r.tokbox == null) throw fail(404, "detail", "Video hovor neprobíhá.");
        return r.tokbox;
    }

    // ---------------------------------------------------------------- chat

    synchronized Map<String, Object> chatMessage(String room, Object user, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ++lastMessage);
        m.put("room_id", room);
        m.put("user", user instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(user)));
        m.put("message", text);
        m.put("confirmed", true);
        m.put("created", now() / 1000);
        rooms.computeIfAbsent(room, k -> new ArrayList<>()).add(m);
        return m;
    }

    /** The room's messages, newest first (ChatService reverses them). */
    synchronized List<Map<String, Object>> history(String room) {
        List<Map<String, Object>> messages = new ArrayList<>(rooms.getOrDefault(room, List.of()));
        Collections.reverse(messages);
        return messages;
    }

    // ---------------------------------------------------------------- operator control

    /**
     * The operator control: requests, online, take, chat, message, video_start, video_stop,
     * audio_start, audio_stop, call_in, call_completed, close and file, each pushing to the client
     * the event the app expects. All but take and call_in need the request's operator.
     */
    synchronized JsonElement operate(String action, Map<String, String> q, byte[] body, String contentType, String base) {
        switch (action) {
            case "requests": {
                JsonArray all = new JsonArray();
                requests.values().forEach(r -> {
                    JsonObject o = r.json.deepCopy();
                    o.addProperty("client_email", r.owner.email);
                    all.add(o);
                });
                return all;
            }
            case "online": {
                Op op = op(needInt(q, "operator"));
                op.online = Boolean.parseBoolean(need(q, "value"));
                return opJson(op, base, null, null);
            }
            case "call_in":
                if (!q.containsKey("request")) return callIn(incoming(need(q, "client"), need(q, "from")), need(q, "from"));
        }
        Req r = requests.get(needInt(q, "request"));
        if (r == null) throw fail(404, "detail", "Požadavek nenalezen.");
        if (!open(r)) throw fail(400, "detail", "Požadavek je již uzavřen.");
        if (action.equals("take")) {
            Integer chosen = q.containsKey("operator") ? needInt(q, "operator") : operatorOf(r);
            Op op = chosen != null ? op(chosen) : ops.stream().filter(this::onDutyNow).findFirst().orElse(ops.get(0));
            r.json.addProperty("operator", op.id);
            r.takenAt = now();
            setStatus(r, "22");
            return r.json;
        }
        if (action.equals("call_in")) return callIn(r, q.containsKey("from") ? q.get("from") : firstCall(r));
        Integer operator = operatorOf(r);
        if (operator == null) throw fail(400, "detail", "Požadavek nemá operátora, nejdřív ho převezměte (take).");
        Map<String, Object> ids = Map.of("request_id", r.id);
        switch (action) {
            case "chat":
                r.json.addProperty("has_chat", true);
                push.notify(r.owner.id, "chat_start", Map.of("request_id", r.id, "room_id", r.owner.chatHash));
                break;
            case "message":
                String text = q.containsKey("text") ? q.get("text") : new String(body, StandardCharsets.UTF_8);
                push.relay(chatMessage(r.owner.chatHash, operator, text));
                break;
            case "video_start":
                r.tokbox = new JsonObject();
                r.tokbox.addProperty("session_token", hash(24));
                r.tokbox.addProperty("session_created", DATE.format(Instant.now()));
                r.tokbox.addProperty("connection_token", hash(24));
                r.tokbox.addProperty("connection_created", DATE.format(Instant.now()));
                r.tokbox.addProperty("api_key", apiKey);
                r.json.addProperty("has_video", true);
                push.notify(r.owner.id, "video_start", ids);
                break;
            case "video_stop":
                r.tokbox = null;
                r.json.addProperty("has_video", false);
                push.notify(r.owner.id, "video_stop", ids);
                break;
            case "audio_start":
                if (r.twilioHash == null) r.twilioHash = hash(16);
                push.notify(r.owner.id, "audio_start", Map.of("hash", r.twilioHash, "token", hash(24), "ice_servers", iceServers));
                break;
            case "audio_stop":
                push.notify(r.owner.id, "audio_stop", ids);
                break;
            case "call_completed":
                if (r.twilioHash == null) throw fail(400, "detail", "Požadavek nemá hovor.");
                push.notify(r.owner.id, "call_completed", Map.of("twilio_address", Objects.toString(r.twilioAddress, ""), "twilio_hash", r.twilioHash));
                close(r);
                break;
            case "close":
                close(r);
                push.notify(r.owner.id, "request_close", ids);
                break;
            case "file":
                return addFile(null, r.id, operator, need(q, "name"), contentType, body);
            default:
                throw fail(404, "detail", "Neznámá akce operátora: " + action);
        }
        touch(r);
        return r.json;
    }

    private static String need(Map<String, String> q, String key) {
        if (!q.containsKey(key)) throw fail(400, key, "Parametr je povinný.");
        return q.get(key);
    }

    private static int needInt(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(need(q, key));
        } catch (NumberFormatException e) {
            throw fail(400, key, "Zadejte platné celé číslo.");
        }
    }

    private static String firstCall(Req r) {
        JsonArray calls = r.json.getAsJsonObject("actual_data").getAsJsonObject("value").getAsJsonArray("calls");
        String number = calls != null && calls.size() > 0 ? str(calls.get(0).getAsJsonObject(), "number") : null;
        if (number == null) throw fail(400, "from", "Parametr je povinný.");
        return number;
    }

    /** A call from the number reaches the client by e-mail: an incoming interpreting request for it. */
    private Req incoming(String email, String from) {
        Account a = accounts.stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst()
                .orElseThrow(() -> fail(404, "client", "Klient nenalezen."));
        JsonObject body = new JsonObject(), data = new JsonObject(), call = new JsonObject();
        call.addProperty("name", "");
        call.addProperty("number", from);
        JsonArray calls = new JsonArray();
        calls.add(call);
        data.addProperty("incoming", true);
        data.add("calls", calls);
        body.addProperty("kind", 2);
        body.addProperty("type", 4);
        body.add("data", data);
        int id = create(a, body).get("id").getAsInt();
        return requests.get(id);
    }

    private JsonObject callIn(Req r, String from) {
        if (operatorOf(r) == null) r.json.addProperty("operator", ops.stream().filter(this::onDutyNow).findFirst().orElse(ops.get(0)).id);
        r.twilioHash = hash(16);
        r.twilioAddress = from;
        touch(r);
        push.notify(r.owner.id, "call_incoming", Map.of("twilio_address", from, "twilio_hash", r.twilioHash));
        JsonObject answer = r.json.deepCopy();
        answer.addProperty("twilio_hash", r.twilioHash);
        return answer;
    }

    private void close(Req r) {
        r.json.addProperty("duration", r.takenAt > 0 ? (int) ((now() - r.takenAt) / 1000) : 0);
        r.tokbox = null;
        r.json.addProperty("has_chat", false);
        r.json.addProperty("has_video", false);
        setStatus(r, "23");
    }

    /** Accounts as printed by main: e-mail, password and kind. */
    synchronized String describeAccounts() {
        return accounts.stream().map(a -> String.format("  %-26s %-10s %s", a.email, a.password,
                a.org == null ? "individual client" : (orgs.get(a.org).get("commercial").getAsBoolean() ? "commercial" : "non-commercial")
                        + " organisation " + orgs.get(a.org).get("name").getAsString())).collect(Collectors.joining("\n"));
    }
}
