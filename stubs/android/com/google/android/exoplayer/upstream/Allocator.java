// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer.upstream;

/** Hands out fixed-size byte segments for buffering media, and takes them back. */
public interface Allocator {

    byte[] allocate();

    void release(byte[] segment);

    /** The length of every segment. */
    int getIndividualAllocationLength();
}
