/*
 * Plays an MP3 stream over HTTP with Basic authentication through the ExoPlayer library, one
 * stream per instance at a time. Each playMp3 stops the current player and builds a new data
 * source, extractor and audio renderer. It then starts playing as soon as data is ready. A
 * playback error stops the player and calls the callback passed in.
 */
package com.cyrivik.linia.sound;

import android.net.Uri;

import com.cyrivik.linia.httpNew.Base64;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.Predicate;

public class ExoSound implements ISoundPlayer {

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * The extractor may buffer up to 256 segments of 64 KiB, 16 MiB in all.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private ExoPlayer exoPlayer;

    protected LoadFinish errorCallBack;

    public ExoSound() {
    }

    @Override
    public void playMp3(String url, String userPassword, LoadFinish callBack) {
        // Stops the previous stream before exoPlayer is replaced below.
        stop();
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        errorCallBack = callBack;
        Uri uri = Uri.parse(url);

        HttpDataSource httpDataSource = new DefaultHttpDataSource("line-android", new Predicate<String>() {

            @Override
            public boolean evaluate(String contentType) {
                // Only an exact audio/mpeg content type is accepted, and other types make the data
                // source reject the response.
                return contentType.equals("audio/mpeg");
            }
        });
        // userPassword is expected as login:password and is sent Base64-encoded in the Basic
        // header.
        httpDataSource.setRequestProperty("Authorization", "Basic " + Base64.encodeBytes(userPassword.getBytes()));

        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, httpDataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        MediaCodecAudioTrackRenderer audioTrackRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true);

        exoPlayer = ExoPlayer.Factory.newInstance(1);
        exoPlayer.prepare(audioTrackRenderer);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // callBack is the argument of this call, not errorCallBack, so each player reports
                // to its own caller.
                exoPlayer.stop();
                callBack.stop();
            }

            @Override
            public void onPlayWhenReadyCommitted() {

            }
        });
    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }
}
