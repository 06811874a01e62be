// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/** A {@link DataSource} over HTTP, with request headers. */
public interface HttpDataSource extends DataSource {

    /** Sets a header sent with every request opened afterwards. */
    void setRequestProperty(String name, String value);

    /** Failure of an HTTP request. */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message) {
            super(message);
        }

        public HttpDataSourceException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The server answered with a status outside 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {

        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }

    /** The Content-Type of the response was refused by the predicate. */
    final class InvalidContentTypeException extends HttpDataSourceException {

        public final String contentType;

        public InvalidContentTypeException(String contentType) {
            super("Invalid content type: " + contentType);
            this.contentType = contentType;
        }
    }
}
