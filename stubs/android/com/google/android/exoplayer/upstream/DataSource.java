// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

/** Reads a stream of bytes from a URI. */
public interface DataSource {

    /** Opens the URI; returns the length in bytes, or -1 if unknown. */
    long open(Uri uri) throws IOException;

    /** Reads up to {@code readLength} bytes; returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** Closes what open opened. Safe to call more than once. */
    void close() throws IOException;
}
