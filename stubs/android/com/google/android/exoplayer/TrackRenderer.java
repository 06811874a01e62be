// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer;

/** One track of a playback, driven by the player's playback thread. */
public abstract class TrackRenderer {

    /** Opens what the renderer reads from. */
    protected abstract void prepare() throws ExoPlaybackException;

    /** Does one step of work: loads and consumes some of the stream. */
    protected abstract void doSomeWork() throws ExoPlaybackException;

    /** True once the renderer has media it can play. */
    protected abstract boolean isReady();

    /** True once the whole stream has been consumed. */
    protected abstract boolean isEnded();

    /** Frees everything the renderer holds. May be called from any thread, more than once. */
    protected abstract void release();
}
