// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import com.google.android.exoplayer.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An {@link HttpDataSource} on {@link HttpURLConnection}. open() sends the User-Agent and every
 * request property, and fails with {@link HttpDataSource.InvalidResponseCodeException} on a
 * status outside 2xx, or {@link HttpDataSource.InvalidContentTypeException} when the predicate
 * refuses the Content-Type (a missing Content-Type is refused too).
 */
public class DefaultHttpDataSource implements HttpDataSource {

    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    private volatile HttpURLConnection connection;
    private volatile InputStream inputStream;

    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public long open(Uri uri) throws IOException {
        close();
        URLConnection urlConnection = new URL(uri.toString()).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new HttpDataSourceException("Not an HTTP URL: " + uri);
        }
        HttpURLConnection conn = (HttpURLConnection) urlConnection;
        connection = conn;
        conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS);
        conn.setReadTimeout(DEFAULT_READ_TIMEOUT_MILLIS);
        conn.setInstanceFollowRedirects(true);
        conn.setDoOutput(false);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        synchronized (requestProperties) {
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                conn.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        try {
            int responseCode = conn.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new InvalidResponseCodeException(responseCode);
            }
            String contentType = conn.getContentType();
            if (contentTypePredicate != null
                    && (contentType == null || !contentTypePredicate.evaluate(contentType))) {
                throw new InvalidContentTypeException(contentType);
            }
            inputStream = conn.getInputStream();
            return conn.getContentLengthLong();
        } catch (IOException e) {
            close();
            if (e instanceof HttpDataSourceException) {
                throw e;
            }
            throw new HttpDataSourceException("Unable to connect to " + uri, e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        InputStream in = inputStream;
        if (in == null) {
            throw new HttpDataSourceException("Not open");
        }
        if (readLength == 0) {
            return 0;
        }
        return in.read(buffer, offset, readLength);
    }

    /**
     * Closes the connection. On this JVM a close from another thread waits until a read in
     * progress returns (next data or the read timeout).
     */
    @Override
    public void close() {
        InputStream in = inputStream;
        HttpURLConnection conn = connection;
        inputStream = null;
        connection = null;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }
}
