// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer;

/**
 * A player of {@link TrackRenderer}s. Listener calls arrive on the thread of the Looper that
 * created the player (the main Looper if that thread has none).
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Creates players. */
    final class Factory {

        private Factory() {
        }

        /** A player for exactly {@code rendererCount} renderers. */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    /**
     * Starts a playback of the renderers on a background thread, stopping any earlier one. The
     * renderers open their sources at once; they consume the stream while playWhenReady is true.
     */
    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Ends the playback: the background thread stops and closes the sources as soon as a read in
     * progress returns. Does not block the caller.
     */
    void stop();
}
