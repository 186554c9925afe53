/*
 * Stand-in for the three servers this app talks to, which can't be had here: the Jawwal corporate
 * API (/api/<Name>), the push registration server (/push/register, unregister, settings,
 * updatesettings) and the crash-report server (/bugreport/report). It is not the real service: it
 * does the work on its own data file (stubs/data.json, or the system property standin.data) and
 * keeps its state in memory while it runs. It also serves the campaign images (/images/<n>.png)
 * and the bills' PDF links (/bills/<msisdn>/<billCycle>.pdf).
 * HTTP on 127.0.0.1:8787, HTTPS on 127.0.0.1:8788 (key stubs/server/stand-in-keystore.p12).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {

    public static final int HTTP_PORT = 8787, HTTPS_PORT = 8788;
    public static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    private static HttpServer http;
    private static HttpsServer https;
    /** The data file's content, changed in place by the API calls. */
    private static JsonObject data;
    /** access token -> number of the logged-in customer */
    private static final Map<String, String> sessions = new HashMap<>();
    /** registration id -> registration (token, aid, udid, platform, os, settings) */
    private static final Map<String, JsonObject> registrations = new LinkedHashMap<>();
    private static final List<Map<String, String>> reports = new ArrayList<>();
    /** path -> form parameters of the last request to it */
    private static final Map<String, Map<String, String>> lastParams = new HashMap<>();

    record Answer(int status, String type, byte[] body) {
        static Answer json(JsonElement e) {
            return new Answer(200, JSON, GSON.toJson(e).getBytes(UTF_8));
        }

        static Answer text(int status, String s) {
            return new Answer(status, TEXT, s.getBytes(UTF_8));
        }
    }

    // ---------------------------------------------------------------- starting and stopping

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("Stand-in servers on " + BASE + " and https://127.0.0.1:" + HTTPS_PORT
                + " (/api/, /push/, /bugreport/report), data " + dataPath() + "; Ctrl-C stops them");
        Thread.currentThread().join();
    }

    /**
     * Starts both servers, on daemon threads, with the data file's state; a restart after stop()
     * keeps the state it had. If the ports are held by another copy of this stand-in (e.g. one
     * loaded by another class loader of the same JVM, as Robolectric does per sandbox), that copy
     * is asked to hand them over first.
     */
    public static synchronized void ensureStarted() {
        if (http != null)
            return;
        if (data == null)
            reset();
        for (int attempt = 0; ; attempt++) {
            try {
                bindOnDaemonThread();
                return;
            } catch (BindException e) {
                if (attempt == 0)
                    askForHandover();
                else if (attempt == 30)
                    throw new IllegalStateException("ports " + HTTP_PORT + "/" + HTTPS_PORT + " are taken", e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in servers could not start", e);
            }
        }
    }

    /** Stops both servers, so requests find no server; ensureStarted starts them again. */
    public static synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    /** Reloads the data file and drops sessions, registrations and crash reports. */
    public static synchronized void reset() {
        load();
        sessions.clear();
        registrations.clear();
        reports.clear();
        lastParams.clear();
    }

    private static String dataPath() {
        return System.getProperty("standin.data", "stubs/data.json");
    }

    private static void load() {
        try (Reader in = Files.newBufferedReader(Paths.get(dataPath()), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataPath(), e);
        }
    }

    /** The HTTP dispatcher threads inherit the daemon flag of the thread that starts the servers. */
    private static void bindOnDaemonThread() throws Exception {
        Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                bind();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "standin-start");
        t.setDaemon(true);
        t.start();
        t.join();
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw new IllegalStateException(failure[0]);
    }

    private static void bind() throws Exception {
        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/stand-in-keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        HttpsServer secure;
        try {
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        } catch (IOException e) {
            plain.stop(0);
            throw e;
        }
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {plain, secure}) {
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread worker = new Thread(r, "standin-worker");
                worker.setDaemon(true);
                return worker;
            }));
            s.start();
        }
        http = plain;
        https = secure;
    }

    private static void askForHandover() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/standin/handover").openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // not a stand-in, or gone already: the retries report it
        }
    }

    private static synchronized void handOver() {
        if (http == null)
            return;
        stop();
        System.out.println("Stand-in servers: ports handed over to another copy");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Answer a;
        try {
            Map<String, String> p = params(ex);
            synchronized (StandInServer.class) {
                lastParams.put(path, p);
                a = route(path, p, ex.getRequestHeaders().getFirst("AccessToken"));
            }
        } catch (Exception e) {
            a = Answer.text(500, "stand-in error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", a.type());
        try (OutputStream out = ex.getResponseBody()) {
            ex.sendResponseHeaders(a.status(), a.body().length == 0 ? -1 : a.body().length);
            out.write(a.body());
        } catch (IOException e) {
            System.out.println("Stand-in: " + path + " not answered: " + e);
        }
        if (path.equals("/standin/handover"))
            new Thread(StandInServer::handOver).start();
    }

    /** Form parameters from the query string and the url-encoded body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return p;
    }

    private static Answer route(String path, Map<String, String> p, String token) throws IOException {
        if (path.startsWith("/api/"))
            return JawwalApi.answer(path.substring(5), p, token);
        if (path.startsWith("/push/")) {
            JsonObject r = push(path.substring(6), p);
            return r == null ? Answer.text(404, "not found") : Answer.json(r);
        }
        if (path.equals("/bugreport/report"))
            return Answer.json(bugReport(p));
        if (path.startsWith("/images/") && path.endsWith(".png"))
            return image(path.substring(8, path.length() - 4));
        if (path.startsWith("/bills/") && path.endsWith(".pdf"))
            return billPdf(path.substring(7, path.length() - 4).split("/"));
        if (path.equals("/standin/handover"))
            return Answer.text(200, "handing over");
        return Answer.text(404, "not found");
    }

    // ---------------------------------------------------------------- push and crash reports

    private static JsonObject push(String op, Map<String, String> p) {
        if (op.equals("register")) {
            String token = p.get("token");
            if (token == null || token.isEmpty())
                return obj("response", -1, "data", "A registration needs a token");
            // a device registering again with the same token replaces its old registration
            registrations.values().removeIf(r -> token.equals(str(r, "token")));
            String id = UUID.randomUUID().toString();
            JsonObject reg = obj("id", id, "token", token, "aid", p.get("aid"), "udid", p.get("udid"),
                    "platform", p.get("platform"), "os", p.get("os"), "settings", arr(data, "pushSettings").deepCopy());
            registrations.put(id, reg);
            return obj("response", 1, "data", obj("id", id, "settings", reg.get("settings")));
        }
        if (!Set.of("unregister", "settings", "updatesettings").contains(op))
            return null;
        JsonObject reg = registrations.get(p.get("rid"));
        if (reg == null)
            return obj("response", -1, "data", "Unknown registration id");
        JsonArray settings = reg.getAsJsonArray("settings");
        switch (op) {
            case "unregister":
                registrations.remove(p.get("rid"));
                return obj("response", 1, "data", "Registration removed");
            case "settings":
                return obj("response", 1, "data", GSON.toJson(settings));
            default: // updatesettings
                Set<String> on = new HashSet<>(Arrays.asList(p.getOrDefault("sids", "").split(",")));
                on.remove("");
                for (String sid : on)
                    if (find(settings, "id", sid) == null)
                        return obj("response", -1, "data", "Unknown setting id " + sid);
                for (JsonElement s : settings)
                    s.getAsJsonObject().addProperty("enabled", on.contains(str(s, "id")));
                return obj("response", 1, "data", "Settings updated");
        }
    }

    private static JsonObject bugReport(Map<String, String> p) {
        String stacktrace = p.get("stacktrace");
        if (stacktrace == null || stacktrace.isBlank())
            return obj("id", 0, "error", "A crash report needs a stacktrace");
        reports.add(new LinkedHashMap<>(p));
        return obj("id", reports.size());
    }

    // ---------------------------------------------------------------- images and bill PDFs

    /** A plain PNG in the image's colour from the data file. */
    private static Answer image(String n) throws IOException {
        JsonElement colour = data.getAsJsonObject("images").get(n);
        if (colour == null)
            return Answer.text(404, "no image " + n);
        int w = 480, h = 240;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Integer.parseInt(colour.getAsString(), 16));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Answer(200, "image/png", out.toByteArray());
    }

    /** A one-page PDF of the bill of a number for one cycle. */
    private static Answer billPdf(String[] numberAndCycle) {
        JsonObject n = numberAndCycle.length == 2 ? anyNumber(numberAndCycle[0]) : null;
        JsonObject bill = n == null ? null : find(arr(n, "bills"), "billCycle", numberAndCycle[1]);
        if (bill == null)
            return Answer.text(404, "no such bill");
        List<String> lines = List.of("Bill of " + str(n, "msisdn") + ", cycle " + str(bill, "billCycle"),
                "Amount: NIS " + str(bill, "amount"), "Paid: NIS " + str(bill, "paidAmount"),
                "Remaining: NIS " + str(bill, "remainingAmount"));
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 20 TL 60 780 Td");
        for (String line : lines)
            text.append(" (").append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new Answer(200, "application/pdf", pdf.toString().getBytes(ISO_8859_1));
    }

    // ---------------------------------------------------------------- shared with JawwalApi

    static JsonObject data() {
        return data;
    }

    static Map<String, String> sessions() {
        return sessions;
    }

    /** A JSON object from key/value pairs; values may be strings, numbers, booleans, JSON or null. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static JsonArray arr(JsonElement o, String key) {
        return o.getAsJsonObject().getAsJsonArray(key);
    }

    /** The first object of the array whose key has this value, or null. */
    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a)
            if (value != null && value.equals(str(e, key)))
                return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> numbersOf(JsonObject customer) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement account : arr(customer, "accounts"))
            for (JsonElement n : arr(account, "numbers"))
                all.add(n.getAsJsonObject());
        return all;
    }

    /** The customer with this number, full ("0599000001") or without its first character. */
    static JsonObject customer(String number) {
        for (JsonElement c : arr(data, "customers"))
            if (number != null && (number.equals(str(c, "number")) || number.equals(str(c, "number").substring(1))))
                return c.getAsJsonObject();
        return null;
    }

    private static JsonObject anyNumber(String msisdn) {
        for (JsonElement c : arr(data, "customers"))
            for (JsonObject n : numbersOf(c.getAsJsonObject()))
                if (n.get("msisdn").getAsString().equals(msisdn))
                    return n;
        return null;
    }

    private static JsonObject knownNumber(String msisdn) {
        JsonObject n = anyNumber(msisdn);
        if (n == null)
            throw new IllegalArgumentException("no number " + msisdn + " in the data");
        return n;
    }

    // ---------------------------------------------------------------- read-only state for tests

    /** A copy of the whole current data (customers, numbers, services, ...). */
    public static synchronized JsonObject state() {
        return data.deepCopy();
    }

    /** The package id a number (full form, "0599100001") is on now. */
    public static synchronized String packageOf(String msisdn) {
        return str(knownNumber(msisdn), "packageId");
    }

    public static synchronized boolean isConnected(String msisdn) {
        return knownNumber(msisdn).get("connected").getAsBoolean();
    }

    public static synchronized List<String> activeServiceIds(String msisdn) {
        return GSON.fromJson(arr(knownNumber(msisdn), "activeServices"), new TypeToken<List<String>>() {
        }.getType());
    }

    /** The current password of the customer with this login number. */
    public static synchronized String passwordOf(String customerNumber) {
        return str(customer(customerNumber), "password");
    }

    /** The recorded transactions of a customer: type (id), serviceName, transactionDate, msisdn, status. */
    public static synchronized List<Map<String, String>> transactionsOf(String customerNumber) {
        return GSON.fromJson(arr(customer(customerNumber), "transactions"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
    }

    public static synchronized boolean isTokenValid(String token) {
        return sessions.containsKey(token);
    }

    public static synchronized int sessionCount() {
        return sessions.size();
    }

    public static synchronized int registrationCount() {
        return registrations.size();
    }

    public static synchronized List<String> registrationIds() {
        return new ArrayList<>(registrations.keySet());
    }

    /** The settings of a registration as id -> enabled, or null for an unknown id. */
    public static synchronized Map<Integer, Boolean> registrationSettings(String rid) {
        JsonObject reg = registrations.get(rid);
        if (reg == null)
            return null;
        Map<Integer, Boolean> m = new LinkedHashMap<>();
        for (JsonElement s : reg.getAsJsonArray("settings"))
            m.put(s.getAsJsonObject().get("id").getAsInt(), s.getAsJsonObject().get("enabled").getAsBoolean());
        return m;
    }

    /** The form parameters of the last request to a path (e.g. "/api/GetNumbers"), or null. */
    public static synchronized Map<String, String> lastParams(String path) {
        Map<String, String> p = lastParams.get(path);
        return p == null ? null : new HashMap<>(p);
    }

    /** The stored crash reports, each the form fields it was posted with; report n has id n. */
    public static synchronized List<Map<String, String>> crashReports() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : reports)
            copy.add(new LinkedHashMap<>(r));
        return copy;
    }
}
