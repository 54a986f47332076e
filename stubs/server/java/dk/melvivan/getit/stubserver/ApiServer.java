// A stand-in for the GetIt app's API server, for tests and local runs.
package dk.melvivan.getit.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for GetIt's API server: answers the app's POST /API/* calls from a JSON catalogue
 * (data.json), serves the web pages the app opens in a WebView (/web/...) and static files
 * (/files/...).
 *
 * <p>Every API call must carry the header X-MP-App with the lowercase hex SHA-256 of the body.
 * Errors are HTTP 200 with {"ErrorText": ...}, using the texts the app's Controller.parseError
 * knows. Members and voucher statuses changed by calls live in memory only; the data file is
 * never written. Presale dates are given in the file as minutes from now
 * ("PresaleStartMinutes"/"PresaleEndMinutes") and turned into dates when a reply is made.
 */
public final class ApiServer {

    private static final String UNKNOWN_MEMBER = "ukendt medlem";
    private static final List<String> CALLS = Arrays.asList("GetMember", "GetMemberById", "SetMember", "GetCarouselList",
            "GetBrandList", "GetEventList", "GetGameList", "GetVoucherList", "GetVoucherDetail", "ProcessVoucher", "Log");

    private final HttpServer server;
    private final ExecutorService executor;
    private final File filesDir;
    private final JSONObject catalogue;
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** Member id to (voucher id to status) for vouchers whose status a call has changed. */
    private final Map<String, Map<Long, Integer>> statuses = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private long nextMemberId = 2001;
    private volatile boolean verbose;

    private ApiServer(int port, File dataFile) throws IOException {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONArray presets = list("Members");
            for (int i = 0; i < presets.length(); i++) {
                JSONObject m = presets.getJSONObject(i);
                members.put(m.getString("Id"), m);
            }
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on localhost; port 0 picks a free port. */
    public static ApiServer start(int port, File dataFile) throws IOException {
        ApiServer s = new ApiServer(port, dataFile);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The bodies posted to path (e.g. "/API/Log") so far, in arrival order; one empty body per fetch of a /files/ path. */
    public List<JSONObject> received(String path) {
        synchronized (received) {
            List<JSONObject> list = received.get(path);
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        ApiServer s = start(port, data);
        s.verbose = true;
        System.out.println(s.url());
        Thread.currentThread().join(); // serves until killed
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (verbose) System.out.println(method + " " + path + " " + new String(body, StandardCharsets.UTF_8));
            if (path.startsWith("/API/")) {
                JSONObject reply = api(path, body, ex.getRequestHeaders().getFirst("X-MP-App"));
                if (reply == null) notFound(ex);
                else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                record(path, new JSONObject());
                file(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/web/")) {
                String html = web(path.substring("/web/".length()), ex.getRequestHeaders().getFirst("MemberId"));
                if (html == null) notFound(ex);
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (path.startsWith("/API/")) send(ex, 200, "application/json; charset=utf-8", error("System Error").toString().getBytes(StandardCharsets.UTF_8));
                else send(ex, 500, "text/plain; charset=utf-8", new byte[0]);
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /** The reply for an API call, or null for an unknown path (404). */
    private JSONObject api(String path, byte[] body, String hashHeader) throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8);
        JSONObject req = null;
        try {
            req = new JSONObject(text);
        } catch (JSONException e) {
            // recorded only when it parses; answered below
        }
        if (req != null) record(path, req);
        String name = path.substring("/API/".length());
        if (!CALLS.contains(name)) return null;
        if (hashHeader == null || !hashHeader.equals(sha256Hex(body))) return error("App authentication failure");
        if (req == null) return error("System Error");

        String memberId = req.has("MemberId") && !req.isNull("MemberId") ? req.optString("MemberId") : null;
        synchronized (this) {
            switch (name) {
                case "GetMember": return getMember(req.optString("Mobile", ""));
                case "GetMemberById":
                    return members.containsKey(memberId) ? new JSONObject().put("Member", members.get(memberId)) : error("MemberId not found");
                case "SetMember": return setMember(memberId, req.optJSONObject("Member"));
                case "GetCarouselList": return new JSONObject().put("Carousel", list("Carousel"));
                case "GetBrandList": return new JSONObject().put("Brands", list("Brands"));
                case "GetEventList": return new JSONObject().put("Events", list("Events"));
                case "GetGameList":
                    return list("Games").length() == 0 ? error("No Games available for App") : new JSONObject().put("Games", list("Games"));
                case "GetVoucherList": return voucherList(memberId);
                case "GetVoucherDetail": return voucherCall(memberId, req, false);
                case "ProcessVoucher": return voucherCall(memberId, req, true);
                case "Log": return new JSONObject();
                default: return null;
            }
        }
    }

    // ---- API calls (called while holding this) ----

    private JSONObject getMember(String mobile) throws JSONException {
        // The same rule as the app's signup form.
        if (mobile.length() < 8 || mobile.charAt(0) == '0' || mobile.charAt(0) == '1') return error("Mobile is not valid");
        for (JSONObject m : members.values()) {
            if (mobile.equals(m.optString("Mobile"))) return new JSONObject().put("Member", m);
        }
        String id;
        do {
            id = Long.toString(nextMemberId++);
        } while (members.containsKey(id));
        JSONObject m = new JSONObject().put("Id", id).put("Mobile", mobile).put("AllowLocation", false).put("AllowPush", false);
        members.put(id, m);
        return new JSONObject().put("Member", m);
    }

    private JSONObject setMember(String memberId, JSONObject member) throws JSONException {
        if (!members.containsKey(memberId)) return error("MemberId not found");
        if (member == null) return error("System Error");
        JSONObject stored = new JSONObject(member.toString()).put("Id", memberId);
        members.put(memberId, stored);
        return new JSONObject().put("Member", stored);
    }

    private JSONObject voucherList(String memberId) throws JSONException {
        if (!members.containsKey(memberId)) return error("MemberId not found");
        JSONArray vouchers = list("Vouchers");
        JSONArray out = new JSONArray();
        for (int i = 0; i < vouchers.length(); i++) {
            out.put(render(vouchers.getJSONObject(i), memberId, false));
        }
        return new JSONObject().put("VoucherList", out);
    }

    /** GetVoucherDetail (process false) or ProcessVoucher (process true). */
    private JSONObject voucherCall(String memberId, JSONObject req, boolean process) throws JSONException {
        if (!members.containsKey(memberId)) return error("MemberId not found");
        JSONObject v = req.has("VoucherId") ? voucher(req.optLong("VoucherId", Long.MIN_VALUE)) : null;
        if (v == null) return error("VoucherId not found");
        if (!process) return new JSONObject().put("Voucher", render(v, memberId, true));
        Map<Long, Integer> mine = statuses.get(memberId);
        if (mine == null) statuses.put(memberId, mine = new HashMap<>());
        mine.put(v.getLong("Id"), 4);
        return new JSONObject();
    }

    /** A reply copy of a catalogue voucher: the member's status, real presale dates, Barcode only if asked. */
    private JSONObject render(JSONObject v, String memberId, boolean withBarcode) throws JSONException {
        JSONObject out = new JSONObject(v.toString());
        if (!withBarcode) out.remove("Barcode");
        Map<Long, Integer> mine = statuses.get(memberId);
        Integer status = mine == null ? null : mine.get(v.getLong("Id"));
        if (status != null) out.put("Status", status.intValue());
        presaleDate(out, "PresaleStartMinutes", "PresaleStartDate");
        presaleDate(out, "PresaleEndMinutes", "PresaleEndDate");
        return out;
    }

    private static void presaleDate(JSONObject v, String minutesKey, String dateKey) throws JSONException {
        if (!v.has(minutesKey)) return;
        long minutes = v.getLong(minutesKey);
        v.remove(minutesKey);
        v.put(dateKey, OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(minutes).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }

    // ---- web pages ----

    /** The HTML for /web/<rest>, or null when there is no such page. */
    private String web(String rest, String memberHeader) throws JSONException {
        String who;
        synchronized (this) {
            JSONObject m = memberHeader == null ? null : members.get(memberHeader.trim());
            String name = m == null ? null : m.optString("Name", "");
            who = m == null ? UNKNOWN_MEMBER : name.isEmpty() ? "medlem " + m.optString("Id") : name;
        }
        List<String> lines = new ArrayList<>();
        String title;
        if (rest.equals("emore")) {
            title = "e-more";
            lines.add("Dine e-more fordele samlet ét sted.");
            lines.add("Her finder du snart point og tilbud fra vores partnere.");
        } else if (rest.startsWith("ticket/")) {
            JSONObject v = voucher(parseId(rest.substring("ticket/".length())));
            if (v == null) return null;
            title = "Billet: " + v.optString("ProductName");
            addLine(lines, "", v, "ProductAddInfo");
            addLine(lines, "", v, "VoucherText");
            if (!v.isNull("Price") && !v.optString("Price").isEmpty()) lines.add("Pris: " + v.optString("Price") + " kr.");
            addLine(lines, "Gyldig til: ", v, "ValidTo");
            lines.add("Billetnummer: " + v.getLong("Id"));
        } else if (rest.startsWith("game/")) {
            JSONObject g = find(list("Games"), parseId(rest.substring("game/".length())));
            if (g == null) return null;
            title = g.optString("Title");
            addLine(lines, "", g, "Description");
            lines.add("Du har " + g.optInt("MaxAttempts") + " forsøg " + period(g.optInt("MaxAttemptsPeriod")) + ".");
        } else {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html lang=\"da\">\n<head>\n<meta charset=\"utf-8\">\n")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
                .append("<title>").append(esc(title)).append("</title>\n</head>\n<body>\n")
                .append("<h1>").append(esc(title)).append("</h1>\n")
                .append("<p class=\"member\">Medlem: ").append(esc(who)).append("</p>\n");
        for (String line : lines) sb.append("<p>").append(esc(line)).append("</p>\n");
        return sb.append("</body>\n</html>\n").toString();
    }

    private static void addLine(List<String> lines, String prefix, JSONObject o, String key) {
        if (o.has(key) && !o.isNull(key) && !o.optString(key).isEmpty()) lines.add(prefix + o.optString(key));
    }

    private static String period(int code) {
        switch (code) {
            case 1: return "pr. dag";
            case 2: return "pr. uge";
            case 3: return "pr. måned";
            case 4: return "pr. år";
            default: return "i alt";
        }
    }

    // ---- static files ----

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (!f.isFile()) {
            notFound(ex);
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- helpers ----

    private void record(String path, JSONObject body) {
        synchronized (received) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
        }
    }

    private JSONArray list(String key) {
        JSONArray a = catalogue.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private JSONObject voucher(long id) throws JSONException {
        return find(list("Vouchers"), id);
    }

    private static JSONObject find(JSONArray items, long id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.optLong("Id", Long.MIN_VALUE) == id) return o;
        }
        return null;
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    private static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("ErrorText", text);
    }

    static String sha256Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
