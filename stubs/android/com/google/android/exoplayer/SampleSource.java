// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A source of media bytes for a {@link TrackRenderer}. All methods except {@link #release()} are
 * called on the player's playback thread.
 */
public interface SampleSource {

    /** Opens the source; throws if it cannot be opened or is refused. */
    void prepare() throws IOException;

    /** Loads more of the stream into the buffer if there is room; may block on the network. */
    void continueBuffering() throws IOException;

    /**
     * Copies buffered bytes into {@code target}. Returns the number copied, 0 if nothing is
     * buffered yet, or -1 once the stream has ended and the buffer is empty.
     */
    int readData(byte[] target, int offset, int length);

    /** Closes the source and frees its buffer. May be called from any thread, more than once. */
    void release();
}
