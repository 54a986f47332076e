/*
 * Posts a JSON object to a URL as a UTF-8 body in a background task of Controller's deferred
 * manager, and resolves with the reply parsed as JSON. Each request carries an X-MP-App header
 * computed from the body by Server.hashProperty. I/O and parse errors are logged and rethrown, so
 * the promise rejects with them.
 */
package dk.melvivan.getit.controller;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.jdeferred.Promise;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPoster {

    private static final String TAG = "JsonPoster";

    public static Promise<JSONObject, Throwable, Void> doJsonPost(@NonNull final String url, @NonNull final JSONObject object) {
        return Controller.deferredManager.when(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.addRequestProperty("Accept", "application/json");
                connection.addRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.addRequestProperty("X-MP-App", Server.hashProperty(object));
                connection.setDoOutput(true);

                // The body is encoded once so its exact byte length can be declared. Fixed-length
                // streaming then sends a Content-Length header instead of chunking the body.
                byte[] data = object.toString().getBytes("UTF-8");
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(data, 0, data.length);
                out.flush();
                out.close();

                // The reply is read only after the body has been written and closed. An HTTP error
                // status makes getInputStream throw an IOException, which rejects the promise.
                return new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8"));
            } catch (IOException | JSONException e) {
                Log.d(TAG, "fail " + e.getMessage());
                throw e;
            }
        });
    }

}
