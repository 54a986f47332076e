/*
 * Downloads files from a URL or a server-relative path and caches the download promises, so
 * repeated and concurrent requests for one URL share a single download. An entry is stored with
 * size 0 before the download finishes and re-stored with its byte count on success. A failed
 * download is removed, so a later call tries again.
 */
package dk.melvivan.getit.controller;

import android.support.annotation.NonNull;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.jdeferred.Promise;

@SuppressWarnings("WeakerAccess")
public abstract class FileFetcher {

    private final static String TAG = "FileFetcher";

    /**
     * The sizes passed to put are byte counts, measured against a limit of 2 * 1024 * 1024 =
     * 2,097,152.
     */
    private static SizedLruCache<String, Promise<byte[], Throwable, Void>> fileCache = new SizedLruCache<>(2 * 1024 * 1024);

    @NonNull
    private static Promise<byte[], Throwable, Void> doHttpGet(@NonNull final String url) {
        // Runs a blocking GET as a background task and resolves with the whole body. Any thrown
        // exception rejects the promise.
        return Controller.deferredManager.when(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            return IOUtils.toByteArray(connection.getInputStream());
        });
    }

    @NonNull
    public static Promise<byte[], Throwable, Void> fetchFile(@NonNull String urlOrPath) {
        String url = Controller.fixUrl(urlOrPath);
        Promise<byte[], Throwable, Void> cached = fileCache.getValue(url);
        if (cached != null) return cached;
        Promise<byte[], Throwable, Void> promise = doHttpGet(url);
        // Stored before completion so that a second call for the same URL during the download
        // finds this promise and reuses it.
        fileCache.put(url, promise, 0);
        promise.then(
                (result) -> {
                    // Re-stored with the file's size in bytes.
                    fileCache.put(url, promise, result.length);
                },
                (reject) -> {
                    fileCache.remove(url);
                }
        );
        return promise;
    }

}
