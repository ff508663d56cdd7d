/*
 * Stand-in for the selfcare API server (BuildConfig.ENDPOINT), which cannot be reached from here.
 * A small working replacement: it serves every path of webservice.Api.Services on 127.0.0.1,
 * keeps its own state (accounts by msisdn, login codes, access tokens, money and bundle balances,
 * offers, payment and usage history, cards, transfers, appointments ...) seeded from
 * selfcare-seed.json on the class path, and does the real work on it. It also serves the store
 * page that AuthActivity's update check reads (GET /store/details?id=...).
 * Answers use the API's envelope {"data": ..., "error": 0, "message": null}; errors are HTTP 400
 * (401 for a missing or unknown token) with {"error": <ErrorCodes id>, "message": "..."}.
 */
package selfcare.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A test starts one server with start, points the app at url(), arms failures with the
 * failNextCall and answerNextCall hooks and calls reset between tests; the public accessors and
 * each request's routing lock this same instance.
 */
public class SelfcareServer {

    // ErrorCodes ids of the app (models/ErrorCodes.java).
    static final int ERROR_NONE = 0;
    /**
     * Used as the id of most HTTP 400 rejections, from a wrong login code to a declined card or an
     * unknown call.
     */
    static final int ERROR_SERVER = 1;
    /**
     * Sent only with HTTP 401, when the Authorization header is missing or names no issued token.
     */
    static final int ERROR_AUTHORIZATION = 2;
    /**
     * Sent by buyOffer and transferCredit when the money or data balance is short.
     */
    static final int ERROR_NOT_ENOUGH_BALANCE = 4;

    /**
     * One day in milliseconds (86,400,000); grant multiplies an offer's validity in days by it.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** One subscriber. Field names are the seed file's keys. */
    public static class Account {
        /**
         * Key of the accounts map and the value each access token maps to.
         */
        public String msisdn;
        /** The msisdn typed at login (country code + phone); the msisdn itself when not set. */
        public String login;
        /**
         * Compared by authorize with the request's code; sendCode replaces it with a fresh
         * four-digit one, so the old code stops working.
         */
        public String code;
        public String name;
        public String surname;
        public String email;
        public String contactNumber;
        public String visiblePhoneNumber;
        /**
         * Money balance reported by profile; buyOffer and transferCredit refuse when the price or
         * amount exceeds it, and top-ups add to it.
         */
        public float balance;
        /**
         * Returned by authorize along with the token.
         */
        public boolean testAccount;
        /**
         * Reported by GET /balance; either PayGo call clears it.
         */
        public boolean showPaygoDialog;
        /** The PayGo answer: true after payGoConfirm, false after payGoDecline, null before either. */
        public Boolean payGo;
        /**
         * Only reported, as is, by GET /balance.
         */
        public boolean hasDefaultPassword;
        /**
         * Free text that GET /balance passes through; null when the seed gives none.
         */
        public String message;
        /** Numbers returned by authorize; [msisdn] when not set. */
        public List<String> msisdns;
        /** TotalBalance: key -> {"expires", "current", "total"}. */
        public JsonObject balances;
        /** Payment history rows (Usage). */
        public List<JsonObject> payments;
        /** Usage rows; "type" (VOICE, DATA, SMS) says which history they belong to. */
        public List<JsonObject> usage;
        /** CreditCard rows {"id", "digits", "type": {"id", "label"}, "token"}. */
        public List<JsonObject> cards;
        /** Transfer rows of the transfers this account made. */
        public List<JsonObject> transfers;
        /** Ids of subscribed offers. */
        public List<String> subscriptions;
    }

    /**
     * Also turns Account lists and history rows into JSON trees.
     */
    private final Gson gson = new Gson();
    /**
     * Insertion-ordered, so lookups that scan it (accountByLogin, accountByNumber) return the
     * first match in seed order, then accounts created later.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Access token to account msisdn; an entry lasts until POST /auth/logout removes that one
     * token or reset clears all.
     */
    private final Map<String, String> tokens = new LinkedHashMap<>();
    /**
     * Shared by all accounts; each row carries the booking account's msisdn.
     */
    private final List<JsonObject> appointments = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Parsed seed, and also live state: voucher used flags and posted feedback are written into it
     * and last until reset reloads the file.
     */
    private JsonObject seed;
    /**
     * Shared id counter for cards and appointments; reset does not rewind it, so ids keep rising
     * across tests.
     */
    private long nextId = 1000;
    private String storeVersion = "1.1.12";
    /**
     * One-shot switch read by route after the token check and cleared by the call it fails.
     */
    private boolean failNextCall;
    /**
     * Thrown as is by route, so the client gets a plain status and text instead of the JSON
     * envelope.
     */
    private PlainAnswer nextAnswer;
    /**
     * Holds one route at a time; a second failNextCall(route) replaces the first.
     */
    private String failRoute;
    private HttpServer http;

    /**
     * Port 0 lets the system pick a free port, which url() then reports. The seed is loaded before
     * binding, so a missing seed resource fails start before any socket opens.
     */
    public static SelfcareServer start(int port) {
        SelfcareServer server = new SelfcareServer();
        server.load();
        try {
            // Loopback only, with the system's default backlog (0).
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        // A single root context sends every path to serve; dispatch by method and path happens in
        // route.
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public static void main(String[] args) {
        // The optional first argument is the port; without it 8089 is used, and the bound URL is
        // printed.
        SelfcareServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    public String url() {
        // Built from the bound address, so it is right even when start was given port 0; coverage
        // answers embed it.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once, with no grace delay for requests in progress.
        http.stop(0);
    }

    public synchronized Account account(String msisdn) {
        // Returns the live Account, so a test can read or change its fields directly; null for an
        // unknown msisdn.
        return accounts.get(msisdn);
    }

    /** The login code that authorize accepts for this login msisdn (or account msisdn). */
    public synchronized String codeFor(String msisdn) {
        // Tried as a login first, then as an account key, so a test can pass either.
        Account a = accountByLogin(msisdn);
        return (a != null ? a : accounts.get(msisdn)).code;
    }

    /** The booked appointments, oldest first. */
    public synchronized List<JsonObject> appointments() {
        // A copy of the list; the rows are the stored objects themselves.
        return new ArrayList<>(appointments);
    }

    /** The voucher with this code ({"code", "value", "used"}), or null. */
    public synchronized JsonObject voucher(String code) {
        // Returns the live seed entry, so the used flag that topUpCode sets on it shows here too.
        for (JsonElement v : seed.getAsJsonArray("vouchers")) {
            if (v.getAsJsonObject().get("code").getAsString().equals(code)) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    /** The version the store page shows. */
    public synchronized void setStoreVersion(String version) {
        // Read by the store page route on every request; reset restores the default.
        storeVersion = version;
    }

    /** The next call that needs a token fails inside the server (HTTP 500), as a broken server answers. */
    public synchronized void failNextCall() {
        failNextCall = true;
    }

    /** The next call that needs a token gets this status and plain-text body (none when empty), as a gateway in front of the server may answer. */
    public synchronized void answerNextCall(int status, String body) {
        nextAnswer = new PlainAnswer(status, body);
    }

    /** The next call of this route (say "GET /cards/types") fails the same way. */
    public synchronized void failNextCall(String route) {
        failRoute = route;
    }

    /** Back to the seeded state: each test begins from the data file. */
    public synchronized void reset() {
        // Clears all that load fills, then reloads the seed so vouchers and feedback return to
        // their file values; nextId and the random generator carry on.
        accounts.clear();
        tokens.clear();
        appointments.clear();
        storeVersion = "1.1.12";
        failNextCall = false;
        nextAnswer = null;
        failRoute = null;
        load();
    }

    /**
     * Runs on start and on reset; each seed account goes through fill before being keyed by
     * msisdn, and a later duplicate msisdn replaces an earlier one.
     */
    private void load() {
        InputStream in = SelfcareServer.class.getResourceAsStream("/selfcare-seed.json");
        seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Times in the seed are relative: "ago" (ms before now) and "expiresIn" (ms after now).
        resolveTimes(seed, System.currentTimeMillis());
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = gson.fromJson(e, Account.class);
            fill(a);
            accounts.put(a.msisdn, a);
        }
    }

    /**
     * Walks every nested object and array. Loaded at time T, {"ago": 3600000} becomes
     * {"timestamp": T - 3600000} and {"expiresIn": 86400000} becomes {"expires": T + 86400000};
     * the marker key is removed as it is read.
     */
    private void resolveTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                resolveTimes(c, now);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("ago")) {
                o.addProperty("timestamp", now - o.remove("ago").getAsLong());
            }
            if (o.has("expiresIn")) {
                o.addProperty("expires", now + o.remove("expiresIn").getAsLong());
            }
            for (Map.Entry<String, JsonElement> c : o.entrySet()) {
                resolveTimes(c.getValue(), now);
            }
        }
    }

    /**
     * Gives every optional seed field a value so later code can use lists and balances without
     * null checks; the lists are mutable because calls append to them.
     */
    private Account fill(Account a) {
        if (a.login == null) a.login = a.msisdn;
        if (a.contactNumber == null) a.contactNumber = a.msisdn;
        if (a.visiblePhoneNumber == null) a.visiblePhoneNumber = "+" + a.msisdn;
        if (a.msisdns == null) a.msisdns = new ArrayList<>(Collections.singletonList(a.msisdn));
        if (a.balances == null) a.balances = new JsonObject();
        if (a.payments == null) a.payments = new ArrayList<>();
        if (a.usage == null) a.usage = new ArrayList<>();
        if (a.cards == null) a.cards = new ArrayList<>();
        if (a.transfers == null) a.transfers = new ArrayList<>();
        if (a.subscriptions == null) a.subscriptions = new ArrayList<>();
        return a;
    }

    /**
     * Exact string match on login only; null when none matches.
     */
    private Account accountByLogin(String login) {
        for (Account a : accounts.values()) {
            if (a.login.equals(login)) return a;
        }
        return null;
    }

    /**
     * The account of a number as a user types it (with or without country code, "+" or leading
     * 0). A number the network has but the seed does not gets a plain new account.
     */
    private Account accountByNumber(String number) {
        // Keeps digits only: "(097) 123 4567" becomes "0971234567".
        String digits = number.replaceAll("[^0-9]", "");
        // A number typed exactly as stored wins before any suffix matching.
        if (accounts.containsKey(digits)) return accounts.get(digits);
        // Drops one leading 260, or else one leading 0: "0971234567" becomes "971234567".
        String local = digits.replaceFirst("^(260|0)", "");
        for (Account a : accounts.values()) {
            // && binds tighter than ||: a match on msisdn or on login counts when the stored
            // number ends with the local part and is at most three digits longer, e.g. stored
            // "260971234567" against local "971234567".
            if (a.msisdn.endsWith(local) && a.msisdn.length() - local.length() <= 3
                    || a.login.endsWith(local) && a.login.length() - local.length() <= 3) {
                return a;
            }
        }
        Account a = new Account();
        // A nine-digit local part gets 260 put in front ("971234567" gives "260971234567"); any
        // other length keeps the typed digits, leading 0 included.
        a.msisdn = local.length() == 9 ? "260" + local : digits;
        // A four-digit code, 1000 to 9999.
        a.code = String.valueOf(1000 + random.nextInt(9000));
        accounts.put(a.msisdn, fill(a));
        return a;
    }

    // ---- HTTP ----

    private static class ApiError extends Exception {
        final int status;
        final int error;

        ApiError(int status, int error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    /**
     * Unchecked, so route can throw the stored instance; its message is the response body.
     */
    private static class PlainAnswer extends RuntimeException {
        final int status;

        PlainAnswer(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    /**
     * A non-JSON reply sent byte for byte; a non-null filename goes out in the X-Filename header.
     */
    private static class Raw {
        final String contentType;
        final String filename;
        final byte[] body;

        Raw(String contentType, String filename, byte[] body) {
            this.contentType = contentType;
            this.filename = filename;
            this.body = body;
        }
    }

    /**
     * Each request ends one of four ways: a Raw body, a JSON success envelope, an ApiError
     * envelope, or a plain-text body for PlainAnswer and for any other runtime failure (HTTP 500).
     */
    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object result;
            // Routing, and so every state change, runs under the server's monitor, the same one
            // the public accessors take; building and writing the reply happen after it is
            // released.
            synchronized (this) {
                result = route(exchange);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                contentType = raw.contentType;
                if (raw.filename != null) exchange.getResponseHeaders().set("X-Filename", raw.filename);
                body = raw.body;
            } else {
                JsonObject envelope = new JsonObject();
                // A null result, as from logout or PayGo, still sends the envelope with data null.
                envelope.add("data", result == null ? JsonNull.INSTANCE : (JsonElement) result);
                envelope.addProperty("error", ERROR_NONE);
                envelope.add("message", JsonNull.INSTANCE);
                body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject envelope = new JsonObject();
            envelope.add("data", JsonNull.INSTANCE);
            envelope.addProperty("error", e.error);
            envelope.addProperty("message", e.getMessage());
            body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        } catch (PlainAnswer e) {
            status = e.status;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain; charset=utf-8";
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // -1 tells HttpExchange there is no body; 0 would instead mean a chunked body of any
        // length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query parameters, form fields and JSON body members of a request, merged. */
    private JsonObject input(HttpExchange exchange) throws IOException {
        // Query parameters go in first, so a body member with the same key replaces them.
        JsonObject in = new JsonObject();
        parseForm(exchange.getRequestURI().getRawQuery(), in);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream is = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        // Reads to the end of the stream, where read returns -1.
        for (int n; (n = is.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // A body starting with { is parsed as a JSON object whatever the Content-Type; a form body
        // counts only with the form Content-Type, and any other body is ignored.
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                in.add(e.getKey(), e.getValue());
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, in);
        }
        return in;
    }

    /**
     * "a=1&b" gives a = "1" and b = ""; keys and values are URL-decoded, so + becomes a space.
     */
    private static void parseForm(String text, JsonObject into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.addProperty(key, value);
        }
    }

    /**
     * Missing, JSON null and empty strings all come back as null, so callers test one case.
     */
    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    /**
     * A missing or empty value reads as 0, which the callers' amount <= 0 checks then reject.
     */
    private static float num(JsonObject in, String key) {
        String s = str(in, key);
        return s == null ? 0 : Float.parseFloat(s);
    }

    private Object route(HttpExchange exchange) throws IOException, ApiError {
        String method = exchange.getRequestMethod();
        // Trailing slashes are dropped, so "/cards/" routes as "/cards".
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        // The body is read before any routing, even for calls that ignore it.
        JsonObject in = input(exchange);
        // The key that the switches and failNextCall(route) compare, e.g. "POST /topup/card".
        String route = method + " " + path;

        // Calls that need no token.
        switch (route) {
            // Both store paths return the same page, with storeVersion between spaces inside the
            // version div.
            case "GET /store/details":
            case "GET /store/apps/details":
                return new Raw("text/html; charset=utf-8", null, ("<html><body><div class=\"details\">"
                        + "<div itemprop=\"softwareVersion\"> " + storeVersion + " </div>"
                        + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
            case "POST /auth/authorize":
                return authorize(in);
            case "POST /auth/code":
                return sendCode(in);
            case "POST /auth/remind":
                return remindPassword(in);
        }
        // Coverage map layers: the map opens their URL as it is, without a token.
        if (method.equals("GET") && path.matches("/coverage/layers/[a-z0-9]+\\.kmz")) {
            // Layer names are lowercase letters and digits only; the name is what lies between the
            // folder and .kmz.
            return kmz(path.substring("/coverage/layers/".length(), path.length() - ".kmz".length()));
        }

        // The header value must equal an issued token exactly; no scheme prefix is stripped.
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || !tokens.containsKey(token)) {
            throw new ApiError(401, ERROR_AUTHORIZATION, "Your session has expired. Please log in again.");
        }
        Account me = accounts.get(tokens.get(token));
        // The current number (X-Msisdn) answers for itself when it is one of the token's login's numbers.
        String number = exchange.getRequestHeaders().getFirst("X-Msisdn");
        // Only numbers listed for the token's account are honoured; accountByNumber may create an
        // account for a listed number the seed does not hold.
        if (number != null && me.msisdns.contains(number)) me = accountByNumber(number);
        // The failure hooks run only after the token check, so a call without a valid token still
        // gets 401 and leaves them armed; when both switches apply, one call clears both.
        if (failNextCall || route.equals(failRoute)) {
            failNextCall = false;
            // failRoute is cleared only by the route it names; a plain failNextCall does not
            // consume it.
            failRoute = route.equals(failRoute) ? null : failRoute;
            throw new IllegalStateException("server failure");
        }
        // Checked after the failure switches: with both armed, the first call gets the 500 and the
        // second the plain answer.
        if (nextAnswer != null) {
            PlainAnswer answer = nextAnswer;
            nextAnswer = null;
            throw answer;
        }

        // Handled before the switch because the card id is part of the path, e.g. DELETE
        // /cards/1000.
        if (method.equals("DELETE") && path.startsWith("/cards/")) {
            return deleteCard(me, Long.parseLong(path.substring("/cards/".length())));
        }
        switch (route) {
            case "GET /balance":
                return allBalance(me);
            case "POST /auth/logout":
                // Only this token ends; other tokens of the same account stay valid.
                tokens.remove(token);
                return null;
            case "GET /profile":
                return profile(me);
            case "POST /paygo/confirm":
            case "POST /paygo/decline":
                // Confirm sets payGo true and decline false; both hide the dialog.
                me.showPaygoDialog = false;
                me.payGo = route.endsWith("confirm");
                return null;
            case "GET /payments/history":
                return paymentHistory(me);
            case "GET /payments/amounts":
                // Returned straight from the seed.
                return seed.get("paymentAmounts");
            case "GET /usage":
                return usageHistory(me, str(in, "type"));
            case "POST /usage/download":
                return downloadUsageHistory(me, in);
            case "GET /cards":
                return cards(me);
            case "GET /cards/types":
                return seed.get("cardTypes");
            case "GET /cards/countries":
                return seed.get("cardCountries");
            case "POST /cards/states":
                return cardStates(str(in, "countryCode"));
            case "POST /cards/tokenize":
                return tokenize(in);
            case "POST /cards":
                return registerCard(me, in);
            case "POST /topup/code":
                return topUpCode(me, str(in, "code"));
            case "POST /topup/card":
                // cardId is required: a missing one fails Long.parseLong and the call answers 500.
                return topUpCard(me, Long.parseLong(str(in, "cardId")), num(in, "amount"), str(in, "pricePlanCode"));
            case "POST /topup/card/full":
                return topUpCardFull(me, in);
            case "POST /topup/mobile":
                return mobilePayment(me, in);
            case "POST /offers/buy":
                return buyOffer(me, str(in, "offerId"), str(in, "number"), false);
            case "POST /offers/subscribe":
                return buyOffer(me, str(in, "offerId"), null, true);
            case "POST /transfer":
                return transferCredit(me, str(in, "msisdn"), num(in, "amount"), num(in, "data"));
            case "GET /transfer/history":
                return transferHistory(me);
            case "GET /stores":
                return seed.get("stores");
            case "GET /faqs":
                return seed.get("faqs");
            case "GET /appointments/reasons":
                return seed.get("visitReasons");
            case "POST /appointments":
                return bookAppointment(me, in);
            case "GET /coverage":
                return coverage();
            case "GET /coverage/list":
                return seed.get("coverageList");
            case "GET /feedback":
                return seed.get("feedback");
            case "POST /feedback":
                // Kept until the next reset: GET /feedback answers with it from now on.
                seed.add("feedback", copy(in));
                // Echoes the request's merged input.
                return in;
        }
        // Authorized calls that match no route answer 400 rather than 404.
        throw new ApiError(400, ERROR_SERVER, "Unknown call " + route);
    }

    // ---- calls ----

    private JsonElement authorize(JsonObject in) throws ApiError {
        // A missing msisdn becomes the string "null" through String.valueOf and is looked up as a
        // login like any other.
        Account a = accountByLogin(String.valueOf(str(in, "msisdn")));
        if (a == null || !a.code.equals(str(in, "code"))) {
            throw new ApiError(400, ERROR_SERVER, "Wrong phone number or code.");
        }
        // Each successful login adds a new token; earlier ones stay valid.
        String token = UUID.randomUUID().toString();
        // The token maps to the account's msisdn, not to the login typed.
        tokens.put(token, a.msisdn);
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", token);
        out.add("msisdns", gson.toJsonTree(a.msisdns));
        out.addProperty("testAccount", a.testAccount);
        return out;
    }

    private JsonElement sendCode(JsonObject in) throws ApiError {
        Account a = accountByLogin(String.valueOf(str(in, "msisdn")));
        if (a == null) {
            throw new ApiError(400, ERROR_SERVER, "This number is not on the network.");
        }
        // The new code goes out by SMS; a test reads it with codeFor.
        a.code = String.valueOf(1000 + random.nextInt(9000));
        return null;
    }

    private JsonElement remindPassword(JsonObject in) throws ApiError {
        // Only checks that the login exists; the code is left unchanged.
        if (accountByLogin(String.valueOf(str(in, "msisdn"))) == null) {
            throw new ApiError(400, ERROR_SERVER, "This number is not on the network.");
        }
        return null;
    }

    private JsonElement profile(Account a) {
        JsonObject p = new JsonObject();
        // phoneNumber is the account msisdn, not the login.
        p.addProperty("phoneNumber", a.msisdn);
        p.addProperty("contactNumber", a.contactNumber);
        p.addProperty("visiblePhoneNumber", a.visiblePhoneNumber);
        p.addProperty("name", a.name);
        p.addProperty("surname", a.surname);
        p.addProperty("email", a.email);
        p.addProperty("balance", a.balance);
        return p;
    }

    private JsonElement allBalance(Account a) {
        JsonObject out = new JsonObject();
        // The live balances object goes out, so it reflects every earlier grant and data transfer.
        out.add("balance", a.balances);
        out.addProperty("message", a.message);
        out.add("bundles", offers(a, "bundles"));
        out.add("offers", offers(a, "offers"));
        out.add("gifts", offers(a, "gifts"));
        out.addProperty("showPaygoDialog", a.showPaygoDialog);
        out.addProperty("hasDefaultPassword", a.hasDefaultPassword);
        return out;
    }

    /** The seed's offer list of this name as the account sees it (subscribed flag). */
    private JsonArray offers(Account a, String list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            // Copies each seed entry, so removing grant and adding subscribed leave the seed as it
            // was.
            JsonObject o = copy(e.getAsJsonObject());
            o.remove("grant");
            o.addProperty("subscribed", a.subscriptions.contains(o.get("id").getAsString()));
            out.add(o);
        }
        return out;
    }

    private JsonObject findOffer(String id) throws ApiError {
        // Searched in this order and the first id match wins; the live seed entry is returned,
        // grant included.
        for (String list : new String[]{"bundles", "offers", "gifts"}) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
            }
        }
        throw new ApiError(400, ERROR_SERVER, "This offer is not available.");
    }

    private JsonElement paymentHistory(Account a) {
        // Sorted on a copy, so the stored rows keep the order they were added in.
        List<JsonObject> rows = new ArrayList<>(a.payments);
        Collections.sort(rows, NEWEST_FIRST);
        JsonObject out = new JsonObject();
        out.add("rechargeHistory", gson.toJsonTree(rows));
        return out;
    }

    private List<JsonObject> usageOf(Account a, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : a.usage) {
            // A null type keeps every row, as a download without a type does.
            if (type == null || type.equals(u.get("type").getAsString())) rows.add(u);
        }
        Collections.sort(rows, NEWEST_FIRST);
        return rows;
    }

    private JsonElement usageHistory(Account a, String type) {
        return gson.toJsonTree(usageOf(a, type));
    }

    /**
     * Applies the type filter of GET /usage, then startDate and endDate as an inclusive window and
     * amount as a row limit.
     */
    private Raw downloadUsageHistory(Account a, JsonObject in) {
        String type = str(in, "type");
        String format = str(in, "format");
        Long start = str(in, "startDate") == null ? null : Long.parseLong(str(in, "startDate"));
        Long end = str(in, "endDate") == null ? null : Long.parseLong(str(in, "endDate"));
        Long amount = str(in, "amount") == null ? null : Long.parseLong(str(in, "amount"));
        // Formats in the JVM's default time zone.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder text = new StringBuilder("Usage history;" + a.msisdn + ";" + type + "\n");
        text.append("date;number;amount;cost\n");
        int rows = 0;
        for (JsonObject u : usageOf(a, type)) {
            long t = u.get("timestamp").getAsLong();
            if (start != null && t < start || end != null && t > end) continue;
            // Rows are newest first, so with amount 2 the two most recent rows inside the window
            // are kept.
            if (amount != null && rows >= amount) break;
            text.append(date.format(new Date(t))).append(';').append(str(u, "number")).append(';')
                    .append(str(u, "amount")).append(';').append(str(u, "cost")).append('\n');
            rows++;
        }
        // Only the exact string PDF chooses the PDF name and type; anything else, null included,
        // gives .xls.
        boolean pdf = "PDF".equals(format);
        // Type DATA with PDF gives "usage-data-<msisdn>.pdf"; a missing type gives
        // "usage-null-<msisdn>.xls".
        String name = "usage-" + String.valueOf(type).toLowerCase() + "-" + a.msisdn + (pdf ? ".pdf" : ".xls");
        // The PDF body is the same text placed between a PDF header line and an end-of-file
        // marker.
        String body = pdf ? "%PDF-1.4\n% Usage history (text)\n" + text + "%%EOF\n" : text.toString();
        return new Raw(pdf ? "application/pdf" : "application/vnd.ms-excel", name,
                body.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement cards(Account a) {
        JsonArray out = new JsonArray();
        for (JsonObject c : a.cards) {
            JsonObject o = copy(c);
            // Copies drop the token, so card tokens stay on the server.
            o.remove("token");
            out.add(o);
        }
        return out;
    }

    private JsonElement cardStates(String countryCode) {
        JsonElement states = seed.getAsJsonObject("cardStates").get(String.valueOf(countryCode));
        // An unknown or missing country code gives an empty list instead of an error.
        return states == null ? new JsonArray() : states;
    }

    private JsonElement tokenize(JsonObject in) throws ApiError {
        // Spaces are removed before the check, so a 16-digit number typed in groups of four
        // passes.
        String number = String.valueOf(str(in, "number")).replace(" ", "");
        if (!number.matches("[0-9]{12,19}") || str(in, "cvv") == null) {
            throw new ApiError(400, ERROR_SERVER, "The card was declined.");
        }
        JsonObject out = new JsonObject();
        // tok_ followed by the 32 hex digits of a random UUID; nothing in it comes from the card
        // number.
        out.addProperty("token", "tok_" + UUID.randomUUID().toString().replace("-", ""));
        return out;
    }

    private JsonElement registerCard(Account a, JsonObject in) throws ApiError {
        JsonObject type = null;
        for (JsonElement t : seed.getAsJsonArray("cardTypes")) {
            // If several card types share an id, the last one wins.
            if (t.getAsJsonObject().get("id").getAsString().equals(str(in, "typeId"))) type = t.getAsJsonObject();
        }
        if (type == null || str(in, "token") == null || str(in, "digits") == null) {
            throw new ApiError(400, ERROR_SERVER, "The card could not be saved.");
        }
        JsonObject card = new JsonObject();
        // Ids come from the shared counter, so card and appointment ids made here do not repeat
        // while the server runs.
        card.addProperty("id", nextId++);
        card.addProperty("digits", str(in, "digits"));
        card.add("type", type);
        card.addProperty("token", str(in, "token"));
        a.cards.add(card);
        return null;
    }

    private JsonElement deleteCard(Account a, long id) throws ApiError {
        // card throws for an id the account does not hold, so another account's card is refused
        // with 400.
        a.cards.remove(card(a, id));
        return null;
    }

    private JsonObject card(Account a, long id) throws ApiError {
        for (JsonObject c : a.cards) {
            if (c.get("id").getAsLong() == id) return c;
        }
        throw new ApiError(400, ERROR_SERVER, "This card is not yours.");
    }

    private void addPayment(Account a, float cost, String usedFor) {
        JsonObject p = new JsonObject();
        // Sign convention: money in is positive; money spent on purchases or sent in transfers is
        // negative.
        p.addProperty("timestamp", System.currentTimeMillis());
        p.addProperty("cost", cost);
        p.addProperty("usedFor", usedFor);
        a.payments.add(p);
    }

    private JsonElement topUpCode(Account a, String code) throws ApiError {
        // Surrounding spaces are trimmed before the lookup.
        JsonObject voucher = voucher(code == null ? "" : code.trim());
        if (voucher == null || voucher.get("used").getAsBoolean()) {
            throw new ApiError(400, ERROR_SERVER, "This voucher code is not valid or has already been used.");
        }
        float value = voucher.get("value").getAsFloat();
        // Marks the seed voucher used, so a second top-up with the same code fails until reset.
        voucher.addProperty("used", true);
        a.balance += value;
        addPayment(a, value, "topup_voucher");
        return profile(a);
    }

    private JsonElement topUpCard(Account a, long cardId, float amount, String pricePlanCode) throws ApiError {
        // Called only to refuse a card the account does not hold.
        card(a, cardId);
        if (pricePlanCode != null) {
            // The card pays the offer's price; the money balance is not touched.
            JsonObject offer = findOffer(pricePlanCode);
            grant(a, offer);
            addPayment(a, -offer.get("price").getAsFloat(), "purchase");
        } else {
            if (amount <= 0) throw new ApiError(400, ERROR_SERVER, "Enter an amount above zero.");
            a.balance += amount;
            addPayment(a, amount, "topup_card");
        }
        return profile(a);
    }

    private JsonElement topUpCardFull(Account me, JsonObject in) throws ApiError {
        float amount = num(in, "amount");
        if (amount <= 0) throw new ApiError(400, ERROR_SERVER, "Enter an amount above zero.");
        // No card is checked here; the phone, if given, picks who is credited, possibly an account
        // created on the spot.
        Account to = str(in, "phone") == null ? me : accountByNumber(str(in, "phone"));
        to.balance += amount;
        addPayment(to, amount, "topup_card");
        // The reply is the caller's profile even when another number was topped up.
        return profile(me);
    }

    private JsonElement mobilePayment(Account me, JsonObject in) throws ApiError {
        Account to = str(in, "contactNumber") == null ? me : accountByNumber(str(in, "contactNumber"));
        String pricePlanCode = str(in, "pricePlanCode");
        if (pricePlanCode != null) {
            // Mobile money pays the offer; paymentType 3 also subscribes to it.
            JsonObject offer = findOffer(pricePlanCode);
            grant(to, offer);
            // paymentType is compared as text, and a plan already subscribed is not added twice.
            if ("3".equals(str(in, "paymentType")) && !to.subscriptions.contains(pricePlanCode)) {
                to.subscriptions.add(pricePlanCode);
            }
            addPayment(to, -offer.get("price").getAsFloat(), "purchase");
        } else {
            float amount = num(in, "amount");
            if (amount <= 0) throw new ApiError(400, ERROR_SERVER, "Enter an amount above zero.");
            to.balance += amount;
            addPayment(to, amount, "topup_mobile");
        }
        // Answers with the payer's profile, not the recipient's.
        return profile(me);
    }

    private JsonElement buyOffer(Account me, String offerId, String number, boolean subscribe) throws ApiError {
        JsonObject offer = findOffer(offerId);
        float price = offer.get("price").getAsFloat();
        // Equal price and balance is allowed: balance 10 and price 10 leaves 0.
        if (price > me.balance) {
            throw new ApiError(400, ERROR_NOT_ENOUGH_BALANCE, "You do not have enough balance for this offer.");
        }
        // Resolved only after the balance check, so a refused purchase creates no account.
        Account to = number == null ? me : accountByNumber(number);
        me.balance -= price;
        grant(to, offer);
        // The subscription is recorded on the buyer, even when the offer went to another number.
        if (subscribe && !me.subscriptions.contains(offerId)) me.subscriptions.add(offerId);
        addPayment(me, -price, "purchase");
        return profile(me);
    }

    /** Adds the offer's bundle ("grant": balance key -> amount) to the account's balances. */
    private void grant(Account a, JsonObject offer) {
        // Validity 7 gives an expiry 604,800,000 ms from now; an existing later expiry is kept.
        long expires = System.currentTimeMillis() + offer.get("validity").getAsLong() * DAY;
        for (Map.Entry<String, JsonElement> g : offer.getAsJsonObject("grant").entrySet()) {
            JsonObject b = a.balances.getAsJsonObject(g.getKey());
            // A key the account lacks starts at zero current, total and expiry.
            if (b == null) {
                b = new JsonObject();
                b.addProperty("current", 0);
                b.addProperty("total", 0);
                b.addProperty("expires", 0);
                a.balances.add(g.getKey(), b);
            }
            float amount = g.getValue().getAsFloat();
            // Both current and total grow by the granted amount.
            b.addProperty("current", b.get("current").getAsFloat() + amount);
            b.addProperty("total", b.get("total").getAsFloat() + amount);
            b.addProperty("expires", Math.max(b.get("expires").getAsLong(), expires));
        }
    }

    private JsonElement transferCredit(Account me, String number, float amount, float data) throws ApiError {
        // Negative values, or both amounts zero, are refused; amount 0 with data 500 is allowed.
        if (number == null || amount < 0 || data < 0 || amount == 0 && data == 0) {
            throw new ApiError(400, ERROR_SERVER, "Enter a number and an amount.");
        }
        Account to = accountByNumber(number);
        // An identity check, which works because accountByNumber returns the stored instance for a
        // known number.
        if (to == me) throw new ApiError(400, ERROR_SERVER, "You cannot transfer to your own number.");
        JsonObject myData = me.balances.getAsJsonObject("data");
        // Data can only be sent from an existing data balance, and only up to its current value.
        if (amount > me.balance || data > 0 && (myData == null || data > myData.get("current").getAsFloat())) {
            throw new ApiError(400, ERROR_NOT_ENOUGH_BALANCE, "You do not have enough balance for this transfer.");
        }
        me.balance -= amount;
        to.balance += amount;
        if (data > 0) {
            // Only current shrinks on the sender; total stays as it was.
            myData.addProperty("current", myData.get("current").getAsFloat() - data);
            JsonObject bundle = new JsonObject();
            // The receiver gets the data as a 30-day bundle through grant.
            bundle.addProperty("validity", 30);
            JsonObject grant = new JsonObject();
            grant.addProperty("data", data);
            bundle.add("grant", grant);
            grant(to, bundle);
        }
        long now = System.currentTimeMillis();
        // Only the sender gets a transfer row; the receiver's transfer history shows nothing.
        me.transfers.add(transfer(now, to.msisdn, to.name, amount, data));
        if (amount > 0) {
            // Payment rows follow the sign convention of addPayment, and a data-only transfer adds
            // none.
            addPayment(me, -amount, "transfer");
            addPayment(to, amount, "transfer");
        }
        return profile(me);
    }

    private JsonObject transfer(long timestamp, String other, String name, float amount, float data) {
        JsonObject t = new JsonObject();
        t.addProperty("timestamp", timestamp);
        t.addProperty("transferPhoneNumber", other);
        t.addProperty("name", name);
        t.addProperty("topupAmount", amount);
        t.addProperty("dataAmount", data);
        // Rows made here carry 0 minutes and 0 SMS.
        t.addProperty("minutesAmount", 0);
        t.addProperty("smsAmount", 0);
        return t;
    }

    private JsonElement transferHistory(Account a) {
        List<JsonObject> rows = new ArrayList<>(a.transfers);
        Collections.sort(rows, NEWEST_FIRST);
        return gson.toJsonTree(rows);
    }

    private JsonElement bookAppointment(Account a, JsonObject in) throws ApiError {
        // date and time need only be present; the store and reason ids must exist in the seed
        // lists.
        if (str(in, "date") == null || str(in, "time") == null || !listHasId("stores", str(in, "storeId"))
                || !listHasId("visitReasons", str(in, "reasonId"))) {
            throw new ApiError(400, ERROR_SERVER, "Choose a store, a reason, a date and a time.");
        }
        // Every input field is kept as sent, plus the new id and the booking msisdn.
        JsonObject booked = copy(in);
        booked.addProperty("id", nextId++);
        booked.addProperty("msisdn", a.msisdn);
        appointments.add(booked);
        return null;
    }

    private boolean listHasId(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            // A null id matches nothing, so a missing store or reason is refused.
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        }
        return false;
    }

    /** The coverage answer, its layer URLs made absolute on this server. */
    private JsonElement coverage() {
        // Works on a copy, so the seed keeps its relative URLs and repeated calls do not prefix
        // them twice.
        JsonObject out = copy(seed.getAsJsonObject("coverage"));
        for (JsonElement layer : out.getAsJsonArray("network_coverage_kmz_layers")) {
            JsonObject l = layer.getAsJsonObject();
            // A stored path such as /coverage/layers/north.kmz becomes an absolute URL on this
            // server, which the token-free kmz route then answers.
            l.addProperty("kmz_url", url() + l.get("kmz_url").getAsString());
        }
        return out;
    }

    /** A KMZ file (a zip holding doc.kml) with the area of one coverage layer as a polygon. */
    private Raw kmz(String name) throws IOException, ApiError {
        // coverageAreas maps a layer name to a space-separated string of points.
        JsonElement ring = seed.getAsJsonObject("coverageAreas").get(name);
        if (ring == null) throw new ApiError(400, ERROR_SERVER, "No such coverage layer.");
        StringBuilder coordinates = new StringBuilder();
        for (String point : ring.getAsString().split(" ")) {
            // Each point gets ,0 appended as a third coordinate: "28.1,-15.2" becomes
            // "28.1,-15.2,0".
            coordinates.append(point).append(",0 ");
        }
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>" + name + "</name>"
                + "<Placemark><name>" + name + "</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
                + coordinates.toString().trim()
                + "</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark></Document></kml>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("doc.kml"));
        zip.write(kml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // Closing the zip writes its central directory; the bytes are complete only after this.
        zip.close();
        return new Raw("application/vnd.google-earth.kmz", null, bytes.toByteArray());
    }

    private static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            // Descending timestamps: b is compared with a, so later rows come first.
            return Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong());
        }
    };

    private static JsonObject copy(JsonObject o) {
        // A deep copy by reserializing, so edits to the copy never reach the original.
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }
}
