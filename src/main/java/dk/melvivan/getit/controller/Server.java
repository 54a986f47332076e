package dk.melvivan.getit.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Where the API lives. Both bases are settings (system properties getit.server and getit.staging)
 * that point at this machine, where the stand-in API server runs.
 */
public abstract class Server {

    /**
     * The staging switch, kept in the preferences by Controller.
     */
    public static boolean STA = false;

    /**
     * Sent as "Version" in every request.
     */
    public static final int version = 1;

    @NonNull
    public static String getServerBase() {
        return STA ? System.getProperty("getit.staging", "http://localhost:8081")
                : System.getProperty("getit.server", "http://localhost:8080");
    }

    /**
     * The X-MP-App header: the lowercase hex SHA-256 of the body, which JsonPoster sends as
     * object.toString() in UTF-8.
     */
    @NonNull
    public static String hashProperty(@NonNull JSONObject object) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(object.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The headers with which a WebView tells a page the member; none without a member.
     */
    @NonNull
    public static Map<String, String> extraHeaders(@Nullable String memberId) {
        Map<String, String> headers = new HashMap<>();
        if (memberId != null) {
            headers.put("MemberId", memberId);
        }
        return headers;
    }
}
