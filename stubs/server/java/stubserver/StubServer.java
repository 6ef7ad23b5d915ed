/*
 * Stand-in for the card issuer's hosted service and its sign-in gateway (the pkms*.form pages),
 * which the app talks to through api/CardService and which nothing here can reach. A small HTTP
 * server on the JDK's com.sun.net.httpserver; state in memory (StubState), seeded from the plain
 * data file /stubserver/seed.json (stubs/server/data/stubserver/seed.json).
 *
 * It listens on 127.0.0.1 at the port and context path of hostedapi.baseurl in /config.properties
 * (src/main/resources/config.properties), the same setting the app reads, e.g.
 * http://127.0.0.1:18765/hosted: /hosted/public/..., /hosted/private/rest/users/{userId}/...,
 * and /pkmslogin.form, /pkmspasswd.form, /pkmslogout.form at the root (pkms.basepath is empty).
 *
 * Use from a test in the same JVM:   StubServer server = StubServer.start(); ... server.stop();
 * Standalone (class path: the compiled stub, gson, stubs/server/data and src/main/resources):
 *   java -cp ... stubserver.StubServer          (stops on Ctrl-C)
 *
 * Seed users (sign in with the email; all other data is in seed.json):
 *   user@example.com      / Passw0rd1      plain user: 3 real cards (Fuel card offers no virtual
 *                                          cards), 14 virtual cards, 25 alerts (8 unread), 30 purchases
 *   question@example.com  / Passw0rd1      security question "What is the name of your first pet?",
 *                                          answer "Rex" (any case)
 *   expired@example.com   / OldPassw0rd1   password expired: must choose a new one (8+ letters and digits)
 *   legal@example.com     / Passw0rd1      must accept new terms (version 4) and privacy policy (version 3)
 *   retired@example.com   / Passw0rd1      hello answers with a decomImpl text: sign-in fails with it
 *   closing@example.com   / Passw0rd1      profile carries a closing message with forced logout (postDecom)
 * Wrong password: restErrors loginFailed; wrong answer: badSecurityQuestionAnswer; expired password:
 * expiredPassword (then pkmspasswd.form). Requests to /private without a signed-in session, for
 * another user, or POST/DELETE there without the session's csrf-token header get 403.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Name of the session cookie (must not start with the app's persistent cookie prefixes). */
    static final String SESSION_COOKIE = "STUBSESSION";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubState state;
    private final String hostedBase;
    private final String origin;
    private final String contextPath;
    private final boolean verbose;
    private final Object readGate = new Object();
    private boolean readsHeld;
    /** Card images asked for: the session's user id ("-" without a session), a space, the URI. */
    private final List<String> imageRequests = new ArrayList<>();

    private StubServer(String hostedBase, boolean verbose) throws IOException {
        URL url = new URL(hostedBase);
        this.hostedBase = hostedBase;
        this.origin = url.getProtocol() + "://" + url.getAuthority();
        this.contextPath = url.getPath();
        this.verbose = verbose;
        this.state = new StubState(hostedBase);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), url.getPort()), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /**
     * Starts a server with fresh seed data at hostedapi.baseurl of /config.properties.
     *
     * @return the running server; call stop() when done
     */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer(configuredBaseUrl(), Boolean.getBoolean("stubserver.verbose"));
        s.server.start();
        return s;
    }

    /** Stops the server at once; its state is dropped. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** hostedapi.baseurl, e.g. http://127.0.0.1:18765/hosted. */
    public String getHostedBaseUrl() {
        return hostedBase;
    }

    /** Device tokens the user has registered for push notices (registration order). */
    public List<String> getDeviceTokens(String userId) {
        synchronized (state) {
            return new ArrayList<>(state.userById(userId).devices.keySet());
        }
    }

    /** Copies of the user's virtual cards, in the order they were made. */
    public List<JsonObject> getVirtualCards(String userId) {
        synchronized (state) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : state.userById(userId).virtualCards) {
                out.add(v.deepCopy());
            }
            return out;
        }
    }

    /** A copy of the rule set the server holds for one of the user's cards. */
    public JsonObject getRuleSet(String userId, long cpnId) {
        synchronized (state) {
            return state.userById(userId).ruleSets.get(cpnId).deepCopy();
        }
    }

    /** While held, reads (GET) of the private API wait, as on a slow network; false lets them through. */
    public void holdReads(boolean hold) {
        synchronized (readGate) {
            readsHeld = hold;
            readGate.notifyAll();
        }
    }

    /** Unread alerts of the user (cpnId null) or of one card, as the profile reports them. */
    public int getUnreadAlerts(String userId, Long cpnId) {
        synchronized (state) {
            return state.unread(state.userById(userId), cpnId);
        }
    }

    /**
     * The stored record of a user's real card (fields as in the seed), live: a test changes it
     * between the app's requests, e.g. an alias, a flag, or an image path of its own.
     */
    public JsonObject realCardRecord(String email, long cpnId) {
        synchronized (state) {
            return state.findReal(state.userByEmail(email), cpnId);
        }
    }

    /** The stored record of a user's virtual card, live, as realCardRecord gives a real one. */
    public JsonObject virtualCardRecord(String userId, long cpnId) {
        synchronized (state) {
            return state.findVirtual(state.userById(userId), cpnId);
        }
    }

    /** The card images asked for so far, each as the asking session's user id ("-" for none) and the URI. */
    public List<String> getImageRequests() {
        synchronized (state) {
            return new ArrayList<>(imageRequests);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("stubserver.verbose", "true");
        StubServer s = start();
        System.out.println("Server stand-in listening at " + s.hostedBase + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private static String configuredBaseUrl() throws IOException {
        Properties p = new Properties();
        try (InputStream in = StubServer.class.getResourceAsStream("/config.properties")) {
            if (in == null) {
                throw new IOException("/config.properties not on the class path");
            }
            p.load(in);
        }
        return p.getProperty("hostedapi.baseurl");
    }

    // ---------------------------------------------------------------------------------------
    // One request

    /** A request and what the reply carries besides its body. */
    private static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        StubState.Session session;
        int status;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.query = decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                this.body = out.toByteArray();
            }
        }

        /** A form body, decoded with the charset it declares (ISO-8859-1 if none). */
        Map<String, String> form() {
            Charset cs = StandardCharsets.ISO_8859_1;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().contains("charset=")) {
                cs = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim());
            }
            return decode(new String(body, StandardCharsets.ISO_8859_1), cs);
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String h : headers) {
                    for (String part : h.split(";")) {
                        String[] kv = part.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(name)) {
                            return kv[1];
                        }
                    }
                }
            }
            return null;
        }

        private static Map<String, String> decode(String encoded, Charset cs) {
            Map<String, String> map = new HashMap<>();
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    String[] kv = pair.split("=", 2);
                    map.put(URLDecoder.decode(kv[0], cs), kv.length == 2 ? URLDecoder.decode(kv[1], cs) : "");
                }
            }
            return map;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Call c = null;
        try {
            c = new Call(ex);
            if (c.method.equals("GET") && c.path.contains("/private/")) {
                synchronized (readGate) {
                    while (readsHeld) {
                        readGate.wait();
                    }
                }
            }
            synchronized (state) {
                c.session = state.session(c.cookie(SESSION_COOKIE));
                route(c);
            }
        } catch (StubState.Invalid e) {
            error(c, 400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null && c.status == 0) {
                error(c, 500, "The service is not available right now.");
            }
        } finally {
            if (verbose && c != null) {
                System.out.println("stubserver: " + c.method + " " + ex.getRequestURI() + " -> " + c.status);
            }
            ex.close();
        }
    }

    private void route(Call c) throws IOException {
        String p = c.path;
        if (p.endsWith("/pkmslogin.form") && c.method.equals("POST")) {
            loginStep1(c);
        } else if (p.endsWith("/pkmspasswd.form") && c.method.equals("POST")) {
            changePassword(c);
        } else if (p.endsWith("/pkmslogout.form")) {
            logout(c);
        } else if (p.startsWith(contextPath + "/public/")) {
            publicPath(c, p.substring(contextPath.length() + "/public/".length()));
        } else if (p.startsWith(contextPath + "/private/rest/users/")) {
            privatePath(c, p.substring(contextPath.length() + "/private/rest/users/".length()));
        } else {
            error(c, 404, "Not found.");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sign-in gateway

    /** Step 1: always 302 to step 2 with a one-time ticket; the verdict comes in step 2. */
    private void loginStep1(Call c) throws IOException {
        Map<String, String> f = c.form();
        String ticket = state.startLogin(f.get("username"), f.get("password"));
        redirect(c, hostedBase + "/public/login?ticket=" + ticket, null);
    }

    /** Step 2: the StatusResponse; the session cookie is set on success and on an expired password. */
    private void loginStep2(Call c) throws IOException {
        Map<String, String> f = c.form();
        StubState.Ticket t = state.takeTicket(f.get("ticket"));
        if (t == null || !t.passwordOk) {
            json(c, 200, failure("loginFailed", t == null
                    ? "Your sign-in has timed out. Please try again." : "Invalid user ID or password."));
            return;
        }
        StubState.User u = t.user;
        if (!u.securityQuestion.isEmpty()) {
            String answer = f.get("securityQuestionAnswer");
            if (answer == null || !answer.trim().equalsIgnoreCase(u.securityAnswer)) {
                json(c, 200, failure("badSecurityQuestionAnswer", "The answer to the security question is not correct."));
                return;
            }
        }
        StubState.Session s = state.newSession(u, !u.passwordExpired);
        c.session = s;
        c.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + s.id + "; Path=/; HttpOnly");
        json(c, 200, u.passwordExpired
                ? failure("expiredPassword", "Your password has expired. Please choose a new one.")
                : success(u));
    }

    /** 302 to a result page (the Location has a '?': the app appends "&login-style=new"). */
    private void changePassword(Call c) throws IOException {
        Map<String, String> f = c.form();
        JsonObject result;
        StubState.User u = c.session == null ? null : state.userById(c.session.userId);
        String next = f.getOrDefault("new", "");
        if (u == null) {
            result = failure("loginFailed", "Your session has ended. Please sign in again.");
        } else if (!u.password.equals(f.get("old"))) {
            result = failure("passwordChangeFailed", "The current password is not correct.");
        } else if (!next.equals(f.get("new2"))) {
            result = failure("passwordChangeFailed", "The new passwords do not match.");
        } else if (!next.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,}")) {
            result = failure("passwordChangeFailed", "The new password must have at least 8 letters and digits, with at least one of each.");
        } else if (next.equals(u.password)) {
            result = failure("passwordChangeFailed", "The new password must differ from the current one.");
        } else {
            u.password = next;
            u.passwordExpired = false;
            c.session.authenticated = true;
            c.session.csrf = state.token();
            result = success(u);
        }
        redirect(c, hostedBase + "/public/passwd?result=" + state.putPasswordResult(result), null);
    }

    /** Ends the session (if any) and sends the app to a plain page. */
    private void logout(Call c) throws IOException {
        if (c.session != null) {
            state.endSession(c.session.id);
            c.session = null;
        }
        redirect(c, hostedBase + "/public/loggedout", SESSION_COOKIE + "=; Max-Age=0; Path=/");
    }

    private JsonObject success(StubState.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("profile", state.profile(u));
        o.add("restErrors", new JsonObject());
        return o;
    }

    private static JsonObject failure(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        JsonObject errors = new JsonObject();
        errors.addProperty(key, message);
        o.add("restErrors", errors);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Public pages

    private void publicPath(Call c, String rest) throws IOException {
        switch (rest) {
            case "hello":
                hello(c);
                return;
            case "login":
                loginStep2(c);
                return;
            case "passwd":
                JsonObject result = state.takePasswordResult(c.query.get("result"));
                json(c, 200, result != null ? result
                        : failure("loginFailed", "Your request has timed out. Please sign in again."));
                return;
            case "loggedout":
                html(c, "Signed out", "<p>You have signed out.</p>");
                return;
            case "terms.html":
                html(c, "Terms and Conditions", "<p>These are the terms and conditions of the card control service, version 4.</p>"
                        + "<p>You may set alerts and blocks for your cards and create virtual card numbers for online purchases.</p>"
                        + "<p>Keep your password safe. We may change these terms; you will be asked to accept the new version.</p>");
                return;
            case "privacy.html":
                html(c, "Privacy Policy", "<p>This is the privacy policy of the card control service, version 3.</p>"
                        + "<p>We keep your card settings, alerts and purchase history to run the service and share them with no one else.</p>");
                return;
            case "faq.html":
                html(c, "Frequently Asked Questions", "<h2>What is a virtual card?</h2><p>A card number of its own, linked to your card, for one shop or one purpose.</p>"
                        + "<h2>How do I stop a virtual card?</h2><p>Open the card and choose Cancel.</p>"
                        + "<h2>Why was a purchase blocked?</h2><p>One of your card controls matched it. See Alerts for details.</p>");
                return;
            case "contact.html":
                html(c, "Contact Us", "<p>Call us: <a href=\"tel:555-0100\">555-0100</a></p>"
                        + "<p>Write to us: <a href=\"mailto:support@example.com\">support@example.com</a></p>");
                return;
            case "register.html":
                html(c, "Register", "<p>To use the service, register your card on this page with the card issuer.</p>");
                return;
            default:
                break;
        }
        if (rest.startsWith("cardimages/") && rest.endsWith(".png")) {
            imageRequests.add((c.session != null ? c.session.userId : "-") + " " + c.ex.getRequestURI());
            String name = rest.startsWith("cardimages/real-") ? "real-card.png"
                    : rest.startsWith("cardimages/virtual-") ? "virtual-card.png" : null;
            try (InputStream in = name == null ? null : StubServer.class.getResourceAsStream("/stubserver/" + name)) {
                if (in != null) {
                    send(c, 200, "image/png", in.readAllBytes());
                    return;
                }
            }
        }
        error(c, 404, "Not found.");
    }

    /**
     * Hello: an XML page whose body/div/div elements carry userName, securityQuestion and
     * decomImpl by id (only those with a value). An unknown email gets no userName.
     */
    private void hello(Call c) throws IOException {
        String email = c.method.equals("POST") ? c.form().get("email") : c.query.get("email");
        StubState.User u = state.userByEmail(email);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html><head><title>Hello</title></head><body><div id=\"hello\">\n");
        if (u != null) {
            div(sb, "userName", u.userId);
            div(sb, "securityQuestion", u.securityQuestion);
            div(sb, "decomImpl", u.decomImpl);
        }
        sb.append("</div></body></html>\n");
        c.ex.getResponseHeaders().add("csrf-token", state.token());
        send(c, 200, "text/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void div(StringBuilder sb, String id, String text) {
        if (text != null && !text.isEmpty()) {
            sb.append("<div id=\"").append(id).append("\">").append(escape(text)).append("</div>\n");
        }
    }

    // ---------------------------------------------------------------------------------------
    // REST API under /private/rest/users/{userId}

    private void privatePath(Call c, String rest) throws IOException {
        List<String> segs = new ArrayList<>();
        for (String s : rest.split("/")) {
            if (!s.isEmpty()) {
                segs.add(s);
            }
        }
        StubState.Session s = c.session;
        boolean write = c.method.equals("POST") || c.method.equals("DELETE");
        if (segs.isEmpty() || s == null || !s.authenticated || !s.userId.equals(segs.get(0))
                || (write && !s.csrf.equals(c.ex.getRequestHeaders().getFirst("csrf-token")))) {
            error(c, 403, "Please sign in.");
            return;
        }
        StubState.User u = state.userById(s.userId);
        List<String> r = segs.subList(1, segs.size());
        StubState.Scope scope = null;
        if (r.size() >= 2 && (r.get(0).equals("realcards") || r.get(0).equals("virtualcards")) && r.get(1).matches("-?[0-9]+")) {
            scope = new StubState.Scope(r.get(0).equals("realcards"), Long.parseLong(r.get(1)));
            r = r.subList(2, r.size());
            if (!state.owns(u, scope)) {
                error(c, 404, "The card was not found.");
                return;
            }
        }
        String what = r.isEmpty() ? "" : r.get(0);
        int start = intParam(c, "start", 0);
        int end = intParam(c, "end", 10);
        String m = c.method;
        if (what.isEmpty() && scope == null && m.equals("GET")) {
            json(c, 200, state.profile(u));
        } else if (what.isEmpty() && scope != null && !scope.real && m.equals("GET")) {
            json(c, 200, state.virtualCard(u, state.findVirtual(u, scope.id), true));
        } else if (what.isEmpty() && scope != null && !scope.real && m.equals("POST")) {
            state.saveVirtual(u, scope.id, c.json());
            empty(c, 200);
        } else if (what.isEmpty() && scope != null && !scope.real && m.equals("DELETE")) {
            state.deactivate(u, scope.id);
            empty(c, 204);
        } else if (what.equals("rulesets") && scope != null && m.equals("GET")) {
            json(c, 200, state.ruleSet(u, scope));
        } else if (what.equals("rulesets") && scope != null && m.equals("POST")) {
            state.saveRuleSet(u, scope, c.json());
            empty(c, 200);
        } else if (what.equals("virtualcards") && (scope == null || scope.real) && m.equals("GET")) {
            json(c, 200, state.virtualCards(u, scope, c.query.get("search"), start, end));
        } else if (what.equals("virtualcards") && scope != null && scope.real && m.equals("POST")) {
            Map<String, String> f = c.form();
            json(c, 200, state.allocate(u, scope.id, f.get("alias"), f.get("validUntil")));
        } else if (what.equals("alerthistory") && m.equals("GET")) {
            json(c, 200, state.alerts(u, scope, start, end));
        } else if (what.equals("alerthistorystats") && m.equals("GET")) {
            json(c, 200, state.alertStats(u, scope));
        } else if (what.equals("purchasehistory") && m.equals("GET")) {
            json(c, 200, state.purchases(u, scope, start, end));
        } else if (what.equals("purchasehistorystats") && m.equals("GET")) {
            json(c, 200, state.purchaseStats(u, scope));
        } else if (what.equals("acceptlegal") && scope == null && m.equals("POST")) {
            state.acceptLegal(u, c.json());
            empty(c, 200);
        } else if (what.equals("alerthistoryviewed") && scope == null && m.equals("POST")) {
            state.markViewed(u, c.json());
            empty(c, 200);
        } else if (what.equals("pushnotifications") && scope == null && m.equals("POST")) {
            state.register(u, c.json());
            empty(c, 200);
        } else if (what.equals("pushnotifications") && scope == null && m.equals("DELETE")) {
            state.unregister(u, c.query.getOrDefault("token", ""));
            empty(c, 204);
        } else {
            error(c, 404, "Not found.");
        }
    }

    private static int intParam(Call c, String name, int dflt) {
        String v = c.query.get(name);
        if (v == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new StubState.Invalid("Invalid " + name + ".");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Replies

    private void json(Call c, int status, JsonElement body) throws IOException {
        c.ex.getResponseHeaders().add("Cache-Control", "no-store");
        send(c, status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The error body the app's ErrorResponseHandler reads (E901: the info text is shown). */
    private void error(Call c, int status, String info) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("errorCode", "E901");
        e.addProperty("info", info);
        JsonArray list = new JsonArray();
        list.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", list);
        json(c, status, o);
    }

    private void html(Call c, String title, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>\n";
        send(c, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void empty(Call c, int status) throws IOException {
        send(c, status, null, null);
    }

    private void redirect(Call c, String location, String setCookie) throws IOException {
        c.ex.getResponseHeaders().add("Location", location);
        if (setCookie != null) {
            c.ex.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        send(c, 302, null, null);
    }

    /** Every 2xx reply within a session carries the session's csrf-token. */
    private void send(Call c, int status, String contentType, byte[] body) throws IOException {
        if (status >= 200 && status < 300 && c.session != null) {
            c.ex.getResponseHeaders().set("csrf-token", c.session.csrf);
        }
        if (contentType != null) {
            c.ex.getResponseHeaders().add("Content-Type", contentType);
        }
        c.status = status;
        boolean noBody = body == null || body.length == 0;
        c.ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = c.ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
