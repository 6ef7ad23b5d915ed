/*
 * Stand-in for the data of the card issuer's hosted service (no such service is reachable here):
 * users, sessions, real and virtual cards, rule sets, alerts, purchases and push registrations.
 * Everything lives in memory and is seeded from the plain data file /stubserver/seed.json
 * (stubs/server/data/stubserver/seed.json). StubServer turns HTTP requests into calls on this
 * class and holds its lock while doing so; the JSON it returns has the field names of the app's
 * model classes (src/main/java/com/sylatix/incgenhosted/mobile/model).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StubState {

    /** Wire format of dates (the app's IsoDateAdapter): UTC, whole seconds. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /** Internal fields of seeded items that never go on the wire. */
    private static final List<String> INTERNAL = Arrays.asList("category", "time");

    private static final List<String> DECLINED = Arrays.asList("INCTRL_DECLINED", "ISSR_DECLINED");

    private static final long DAY = 24L * 3600 * 1000;

    /** The seed file, read with plain Gson: field names are those of the file. */
    static final class Seed {
        Map<String, String> alertCategories;
        Map<String, String> purchaseCategories;
        List<String> validityPeriods;
        JsonArray timeZones;
        Map<String, JsonObject> ruleSets;
        List<User> users;
    }

    static final class User {
        String email, password, userId, firstName, lastName, displayName, currencyCode;
        String securityQuestion, securityAnswer, decomImpl, decommMessage;
        boolean passwordExpired, multiCurrencySupported, postDecom;
        String tncReq, tncCurVer, tncAcceptedVersion, tncReadVersion;
        String privacyReq, privacyCurVer, privacyAcceptedVersion, privacyReadVersion;
        List<JsonObject> realCards, virtualCards, alerts, purchases;
        /** Card id to rule-set map (JSON object keyed by rule name). */
        final Map<Long, JsonObject> ruleSets = new HashMap<>();
        /** Device token to registration. */
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    static final class Session {
        final String id, userId;
        boolean authenticated;
        String csrf;

        Session(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    /** What login step 1 found out, handed to step 2 by a one-time ticket. */
    static final class Ticket {
        final User user;
        final boolean passwordOk;

        Ticket(User user, boolean passwordOk) {
            this.user = user;
            this.passwordOk = passwordOk;
        }
    }

    /** A request the app got wrong: becomes 400 with an E901 error (its text is shown). */
    static final class Invalid extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Invalid(String message) {
            super(message);
        }
    }

    /** The card an operation is restricted to: null means all of the user's cards. */
    static final class Scope {
        final boolean real;
        final long id;

        Scope(boolean real, long id) {
            this.real = real;
            this.id = id;
        }
    }

    private final Seed seed;
    private final String hostedBase;
    private final long startTime;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, JsonObject> passwordResults = new HashMap<>();
    private long nextVirtualId;

    /**
     * Loads the seed and fills in what it leaves to the start time (dates) and to the templates
     * (rule sets).
     */
    StubState(String hostedBase) {
        this.hostedBase = hostedBase;
        this.startTime = System.currentTimeMillis() / 1000 * 1000;
        try (InputStream in = StubState.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("Seed /stubserver/seed.json not on the class path");
            }
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read the seed", e);
        }
        long maxId = 0;
        for (User u : seed.users) {
            for (JsonObject c : u.realCards) {
                u.ruleSets.put(id(c), seed.ruleSets.get(c.remove("ruleSet").getAsString()).deepCopy());
                maxId = Math.max(maxId, id(c));
            }
            for (JsonObject v : u.virtualCards) {
                setTime(v, "issueDate", startTime - Math.round(v.remove("issuedDaysAgo").getAsDouble() * DAY));
                setValidUntil(v, today().plusDays(v.remove("validDays").getAsLong()));
                v.addProperty("cardLastFour", lastFour(v.get("cardNumber").getAsString()));
                u.ruleSets.put(id(v), seed.ruleSets.get("virtual").deepCopy());
                maxId = Math.max(maxId, id(v));
            }
            for (JsonObject a : u.alerts) {
                setTime(a, "dateSent", startTime - Math.round(a.remove("daysAgo").getAsDouble() * DAY));
            }
            for (JsonObject t : u.purchases) {
                setTime(t, "purchaseDate", startTime - Math.round(t.remove("daysAgo").getAsDouble() * DAY));
            }
        }
        nextVirtualId = maxId + 1;
    }

    // ---------------------------------------------------------------------------------------
    // Users, sessions, login

    User userByEmail(String email) {
        for (User u : seed.users) {
            if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    User userById(String userId) {
        for (User u : seed.users) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    Session newSession(User u, boolean authenticated) {
        Session s = new Session(token(), u.userId);
        s.authenticated = authenticated;
        s.csrf = token();
        sessions.put(s.id, s);
        return s;
    }

    void endSession(String id) {
        if (id != null) {
            sessions.remove(id);
        }
    }

    /** Login step 1: checks the password and returns the ticket for step 2. */
    String startLogin(String userId, String password) {
        User u = userById(userId);
        String t = token();
        tickets.put(t, new Ticket(u, u != null && u.password.equals(password)));
        return t;
    }

    Ticket takeTicket(String ticket) {
        return ticket == null ? null : tickets.remove(ticket);
    }

    /** Stores the outcome of a password change under a one-time key, for the GET that follows. */
    String putPasswordResult(JsonObject statusResponse) {
        String t = token();
        passwordResults.put(t, statusResponse);
        return t;
    }

    JsonObject takePasswordResult(String key) {
        return key == null ? null : passwordResults.remove(key);
    }

    String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Profile and legal

    JsonObject profile(User u) {
        JsonObject p = new JsonObject();
        p.addProperty("id", u.userId);
        p.addProperty("firstName", u.firstName);
        p.addProperty("lastName", u.lastName);
        p.addProperty("displayName", u.displayName);
        p.addProperty("username", u.email);
        p.addProperty("currencyCode", u.currencyCode);
        p.add("validityPeriods", new Gson().toJsonTree(seed.validityPeriods));
        JsonArray cards = new JsonArray();
        for (JsonObject c : u.realCards) {
            cards.add(realCard(u, c));
        }
        p.add("realCards", cards);
        p.addProperty("tncReq", u.tncReq);
        p.addProperty("tncURL", hostedBase + "/public/terms.html");
        p.addProperty("tncCurVer", u.tncCurVer);
        p.addProperty("privacyReq", u.privacyReq);
        p.addProperty("privacyURL", hostedBase + "/public/privacy.html");
        p.addProperty("privacyCurVer", u.privacyCurVer);
        p.addProperty("test", "");
        p.addProperty("tncUpToDate", upToDate(u.tncReq, u.tncCurVer, u.tncAcceptedVersion, u.tncReadVersion));
        p.addProperty("privacyUpToDate", upToDate(u.privacyReq, u.privacyCurVer, u.privacyAcceptedVersion, u.privacyReadVersion));
        p.addProperty("unreadAlerts", unread(u, null));
        p.addProperty("multiCurrencySupported", u.multiCurrencySupported);
        p.addProperty("postDecom", u.postDecom);
        p.addProperty("decommMessage", u.decommMessage);
        return p;
    }

    /** A document is up to date when its current version was accepted ("show": or read). */
    private static boolean upToDate(String req, String current, String accepted, String read) {
        return current.equals(accepted) || ("show".equals(req) && current.equals(read));
    }

    /** Records the versions given (empty or absent ones are left as they were). */
    void acceptLegal(User u, JsonObject terms) {
        u.tncAcceptedVersion = pick(terms, "tncAcceptedVersion", u.tncAcceptedVersion);
        u.tncReadVersion = pick(terms, "tncReadVersion", u.tncReadVersion);
        u.privacyAcceptedVersion = pick(terms, "privacyAcceptedVersion", u.privacyAcceptedVersion);
        u.privacyReadVersion = pick(terms, "privacyReadVersion", u.privacyReadVersion);
    }

    // ---------------------------------------------------------------------------------------
    // Cards

    JsonObject findReal(User u, long id) {
        for (JsonObject c : u.realCards) {
            if (id(c) == id) {
                return c;
            }
        }
        return null;
    }

    JsonObject findVirtual(User u, long id) {
        for (JsonObject c : u.virtualCards) {
            if (id(c) == id) {
                return c;
            }
        }
        return null;
    }

    /** True if the scope names one of the user's cards. */
    boolean owns(User u, Scope scope) {
        return scope == null || (scope.real ? findReal(u, scope.id) : findVirtual(u, scope.id)) != null;
    }

    private JsonObject realCard(User u, JsonObject c) {
        long id = id(c);
        JsonObject o = c.deepCopy();
        // the card art paths, unless the record names its own
        if (!o.has("rcnImageURL")) {
            o.addProperty("rcnImageURL", "/public/cardimages/real-" + id + ".png");
        }
        if (!o.has("vcnImageURL")) {
            o.addProperty("vcnImageURL", "/public/cardimages/virtual-" + id + ".png");
        }
        o.add("timeZones", seed.timeZones.deepCopy());
        int vcns = 0;
        for (JsonObject v : u.virtualCards) {
            if (v.get("parentCpnId").getAsLong() == id && !"D".equals(str(v, "status"))) {
                vcns++;
            }
        }
        o.addProperty("vcnCount", vcns);
        o.addProperty("unreadAlerts", unread(u, id));
        o.addProperty("recentPurchasesCount", count(u.purchases, id));
        return o;
    }

    JsonObject virtualCard(User u, JsonObject v, boolean details) {
        JsonObject o = wire(v);
        o.addProperty("recentPurchasesCount", count(u.purchases, id(v)));
        o.addProperty("unreadAlerts", unread(u, id(v)));
        if (!details) {
            o.remove("cardNumber");
            o.remove("cvc2");
        }
        return o;
    }

    /**
     * Virtual cards newest first; under a real card only its own; search as the app filters:
     * alias contains the text (any case) or the last four digits equal it.
     */
    JsonObject virtualCards(User u, Scope scope, String search, int start, int end) {
        List<JsonObject> out = new ArrayList<>();
        String q = search == null ? null : search.trim().toLowerCase(Locale.ROOT);
        for (JsonObject v : newestFirst(u.virtualCards)) {
            if (scope != null && v.get("parentCpnId").getAsLong() != scope.id) {
                continue;
            }
            if (q != null && !q.isEmpty() && !str(v, "alias").toLowerCase(Locale.ROOT).contains(q)
                    && !q.equals(str(v, "cardLastFour"))) {
                continue;
            }
            out.add(virtualCard(u, v, false));
        }
        return page(out, start, end);
    }

    JsonObject allocate(User u, long realId, String alias, String validUntil) {
        JsonObject real = findReal(u, realId);
        if (!real.get("vcnOffered").getAsBoolean()) {
            throw new Invalid("Virtual cards are not offered for this card.");
        }
        if (alias == null || alias.trim().isEmpty()) {
            throw new Invalid("Please enter a name for the card.");
        }
        for (JsonObject other : u.virtualCards) {
            if (!"D".equals(str(other, "status")) && str(other, "alias").equalsIgnoreCase(alias.trim())) {
                throw new Invalid("You already have a virtual card with this name.");
            }
        }
        LocalDate until = parseDate(validUntil);
        if (until.isBefore(today())) {
            throw new Invalid("Please choose a date that is not in the past.");
        }
        long id = nextVirtualId++;
        JsonObject v = new JsonObject();
        v.addProperty("cpnId", id);
        v.addProperty("parentCpnId", realId);
        v.addProperty("alias", alias.trim());
        v.addProperty("cardNumber", String.format("5412759%09d", id));
        v.addProperty("cvc2", String.format("%03d", id * 37 % 1000));
        v.addProperty("cardLastFour", lastFour(v.get("cardNumber").getAsString()));
        setTime(v, "issueDate", System.currentTimeMillis() / 1000 * 1000);
        setValidUntil(v, until);
        v.addProperty("status", "A");
        u.virtualCards.add(v);
        u.ruleSets.put(id, seed.ruleSets.get("virtual").deepCopy());
        return virtualCard(u, v, true);
    }

    /** Takes alias, validUntil, expirationDate and status from the posted card; ids and numbers stay. */
    void saveVirtual(User u, long id, JsonObject posted) {
        JsonObject v = findVirtual(u, id);
        if (posted.has("alias") && !str(posted, "alias").trim().isEmpty()) {
            v.addProperty("alias", str(posted, "alias").trim());
        }
        if (posted.has("validUntil")) {
            setValidUntil(v, parseDate(str(posted, "validUntil")));
        }
        if (posted.has("expirationDate")) {
            v.addProperty("expirationDate", str(posted, "expirationDate"));
        }
        if (posted.has("status")) {
            v.addProperty("status", str(posted, "status"));
        }
    }

    void deactivate(User u, long id) {
        findVirtual(u, id).addProperty("status", "D");
    }

    // ---------------------------------------------------------------------------------------
    // Rule sets

    /** The card's rule set, with the budget lines' spending worked out from the purchases. */
    JsonObject ruleSet(User u, Scope scope) {
        JsonObject rs = u.ruleSets.get(scope.id).deepCopy();
        if (rs.has("budgetSpendCat") && rs.getAsJsonObject("budgetSpendCat").has("list")) {
            for (JsonElement e : rs.getAsJsonObject("budgetSpendCat").getAsJsonArray("list")) {
                JsonObject b = e.getAsJsonObject();
                BigDecimal spent = spent(u, scope, str(b, "categoryName"), periodStart(str(b, "timePeriod")));
                JsonObject vs = new JsonObject();
                vs.addProperty("alertSpentAmount", spent);
                vs.addProperty("blockSpentAmount", spent);
                b.add("spendingVsLimit", vs);
            }
        }
        return rs;
    }

    /** The posted rules replace those of the same name; the others stay. */
    void saveRuleSet(User u, Scope scope, JsonObject posted) {
        JsonObject rs = u.ruleSets.get(scope.id);
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            rs.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private BigDecimal spent(User u, Scope scope, String category, long since) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject t : u.purchases) {
            long card = id(t);
            boolean inScope = card == scope.id || (scope.real && parentOf(u, card) == scope.id);
            boolean inCategory = category.isEmpty() || "TotalSpending".equals(category)
                    || category.equals(str(t, "purchaseType"));
            if (inScope && inCategory && t.get("time").getAsLong() >= since && !DECLINED.contains(str(t, "status"))) {
                sum = sum.add(t.get("purchaseAmount").getAsBigDecimal());
            }
        }
        return sum;
    }

    /** Start of the current day, week (Sunday), month, quarter or year, UTC. */
    private long periodStart(String period) {
        LocalDate d = today();
        switch (period) {
            case "W":
                d = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
                break;
            case "M":
                d = d.withDayOfMonth(1);
                break;
            case "Q":
                d = d.withDayOfMonth(1).withMonth((d.getMonthValue() - 1) / 3 * 3 + 1);
                break;
            case "Y":
                d = d.withDayOfYear(1);
                break;
            default:
                break;
        }
        return d.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------------------------------
    // Alerts

    JsonObject alerts(User u, Scope scope, int start, int end) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newestFirst(u.alerts)) {
            if (scope == null || id(a) == scope.id) {
                out.add(alert(u, a));
            }
        }
        return page(out, start, end);
    }

    private JsonObject alert(User u, JsonObject a) {
        long card = id(a);
        JsonObject real = findReal(u, card) != null ? findReal(u, card) : findReal(u, parentOf(u, card));
        JsonObject o = wire(a);
        JsonArray action = new JsonArray();
        action.add(str(a, "alertAction"));
        o.add("alertAction", action);
        o.addProperty("mappedCpnId", id(real));
        o.addProperty("inControlIssuerId", real.get("inControlIssuerId").getAsLong());
        o.addProperty("controlDescription", seed.alertCategories.get(str(a, "category")));
        o.addProperty("controlDescriptionKey", str(a, "category"));
        o.addProperty("cardAlias", str(card == id(real) ? real : findVirtual(u, card), "alias"));
        o.addProperty("cardType", card == id(real) ? "real" : "virtual");
        JsonArray recipients = new JsonArray();
        recipients.add(u.email);
        o.add("recipients", recipients);
        JsonArray methods = new JsonArray();
        methods.add("EMAIL");
        methods.add("PUSH");
        o.add("alertMethods", methods);
        o.add("transactionAmount", a.get("alertAmount"));
        o.addProperty("transactionCurrencyAlphaCode", u.currencyCode);
        return o;
    }

    /** Alert counts by alert type, most frequent first. */
    JsonArray alertStats(User u, Scope scope) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject a : u.alerts) {
            if (scope == null || id(a) == scope.id) {
                counts.merge(str(a, "category"), 1, Integer::sum);
            }
        }
        JsonArray out = new JsonArray();
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
            JsonObject o = new JsonObject();
            o.addProperty("totalCategoryCount", e.getValue());
            o.addProperty("alertCategory", e.getKey());
            o.addProperty("categoryNameTranslated", seed.alertCategories.get(e.getKey()));
            out.add(o);
        });
        return out;
    }

    /** Marks the listed alerts viewed; they are named by alertId (cpnId is the alert's card). */
    void markViewed(User u, JsonObject alertList) {
        for (JsonElement e : alertList.getAsJsonArray("data")) {
            long alertId = e.getAsJsonObject().get("alertId").getAsLong();
            for (JsonObject a : u.alerts) {
                if (a.get("alertId").getAsLong() == alertId) {
                    a.addProperty("viewed", true);
                }
            }
        }
    }

    int unread(User u, Long card) {
        int n = 0;
        for (JsonObject a : u.alerts) {
            if (!a.get("viewed").getAsBoolean() && (card == null || id(a) == card)) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------------------------------
    // Purchases

    JsonObject purchases(User u, Scope scope, int start, int end) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : newestFirst(u.purchases)) {
            if (scope == null || id(t) == scope.id) {
                long card = id(t);
                JsonObject real = findReal(u, card) != null ? findReal(u, card) : findReal(u, parentOf(u, card));
                JsonObject o = wire(t);
                o.addProperty("mappedCpnId", id(real));
                o.addProperty("categoryNameTranslated", category(str(t, "purchaseType")));
                o.addProperty("cardAlias", str(card == id(real) ? real : findVirtual(u, card), "alias"));
                o.add("transactionAmount", t.get("purchaseAmount"));
                o.addProperty("transactionCurrencyAlphaCode", u.currencyCode);
                out.add(o);
            }
        }
        return page(out, start, end);
    }

    /** Spending by purchase category (declined purchases left out), largest first. */
    JsonArray purchaseStats(User u, Scope scope) {
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject t : u.purchases) {
            if ((scope == null || id(t) == scope.id) && !DECLINED.contains(str(t, "status"))) {
                sums.merge(str(t, "purchaseType"), t.get("purchaseAmount").getAsBigDecimal(), BigDecimal::add);
                counts.merge(str(t, "purchaseType"), 1, Integer::sum);
            }
        }
        JsonArray out = new JsonArray();
        sums.entrySet().stream().sorted(Map.Entry.<String, BigDecimal>comparingByValue().reversed()).forEach(e -> {
            JsonObject o = new JsonObject();
            o.addProperty("totalSpent", e.getValue());
            o.addProperty("totalCount", counts.get(e.getKey()));
            o.addProperty("purchaseType", e.getKey());
            o.addProperty("categoryNameTranslated", category(e.getKey()));
            out.add(o);
        });
        return out;
    }

    private String category(String code) {
        String name = seed.purchaseCategories.get(code);
        return name != null ? name : code;
    }

    // ---------------------------------------------------------------------------------------
    // Push registrations

    void register(User u, JsonObject registration) {
        if (registration.has("oldDeviceToken")) {
            u.devices.remove(str(registration, "oldDeviceToken"));
        }
        u.devices.put(str(registration, "deviceToken"), registration.deepCopy());
    }

    void unregister(User u, String token) {
        u.devices.remove(token);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** start inclusive, end exclusive; hasMore while items remain after end. */
    private static JsonObject page(List<JsonObject> items, int start, int end) {
        int total = items.size();
        int from = Math.max(0, Math.min(start, total));
        int to = Math.max(from, Math.min(end, total));
        JsonObject p = new JsonObject();
        p.addProperty("hasMore", end < total);
        p.addProperty("totalCount", total);
        JsonArray data = new JsonArray();
        for (JsonObject o : items.subList(from, to)) {
            data.add(o);
        }
        p.add("data", data);
        return p;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
        return sorted;
    }

    private long parentOf(User u, long virtualId) {
        JsonObject v = findVirtual(u, virtualId);
        return v == null ? -1 : v.get("parentCpnId").getAsLong();
    }

    private static int count(List<JsonObject> items, long card) {
        int n = 0;
        for (JsonObject o : items) {
            if (id(o) == card) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject wire(JsonObject o) {
        JsonObject copy = o.deepCopy();
        for (String k : INTERNAL) {
            copy.remove(k);
        }
        return copy;
    }

    private static void setTime(JsonObject o, String field, long millis) {
        o.addProperty(field, ISO.format(Instant.ofEpochMilli(millis)));
        o.addProperty("time", millis);
    }

    private static void setValidUntil(JsonObject v, LocalDate until) {
        v.addProperty("validUntil", until.toString());
        v.addProperty("expirationDate", String.format("%02d/%02d", until.getMonthValue(), until.getYear() % 100));
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    private static LocalDate parseDate(String value) {
        try {
            return LocalDate.parse(value == null ? "" : value.trim());
        } catch (DateTimeParseException e) {
            throw new Invalid("Please choose a valid date.");
        }
    }

    private static String lastFour(String number) {
        return number.substring(number.length() - 4);
    }

    static long id(JsonObject o) {
        return o.get("cpnId").getAsLong();
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String pick(JsonObject o, String field, String old) {
        String v = str(o, field);
        return v.isEmpty() ? old : v;
    }
}
