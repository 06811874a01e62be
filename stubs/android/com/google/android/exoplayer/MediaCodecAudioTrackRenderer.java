// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Audio renderer stand-in: it pulls the bytes of its {@link SampleSource} through the buffer and
 * counts them, but neither decodes nor plays them.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    private final SampleSource source;
    private final byte[] scratch = new byte[16 * 1024];
    private volatile long bytesConsumed;
    private volatile boolean ended;

    /**
     * @param drmSessionManager unused (no DRM here); the app passes null
     * @param playClearSamplesWithoutKeys unused
     */
    public MediaCodecAudioTrackRenderer(SampleSource source, Object drmSessionManager,
                                        boolean playClearSamplesWithoutKeys) {
        this.source = source;
    }

    @Override
    protected void prepare() throws ExoPlaybackException {
        try {
            source.prepare();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    protected void doSomeWork() throws ExoPlaybackException {
        try {
            source.continueBuffering();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
        int n;
        while ((n = source.readData(scratch, 0, scratch.length)) > 0) {
            bytesConsumed += n;
        }
        if (n < 0) {
            ended = true;
        }
    }

    @Override
    protected boolean isReady() {
        return bytesConsumed > 0 || ended;
    }

    @Override
    protected boolean isEnded() {
        return ended;
    }

    @Override
    protected void release() {
        source.release();
    }
}
