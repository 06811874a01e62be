// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/** The player returned by {@link ExoPlayer.Factory#newInstance(int)}. */
final class ExoPlayerImpl implements ExoPlayer {

    private final int rendererCount;
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();

    private volatile boolean playWhenReady;
    /** Only read and written on the handler's thread, like the listener calls. */
    private int state = STATE_IDLE;
    /** playWhenReady as last reported to the listeners; handler's thread only. */
    private boolean reportedPlayWhenReady;
    private Playback playback;

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
        Looper looper = Looper.myLooper();
        // When the creating thread has no Looper, this stub falls back to the main Looper.
        // ExoPlayer 1.x builds its event Handler on the current thread and throws in that case.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (renderers == null || renderers.length != rendererCount) {
            throw new IllegalArgumentException("Expected " + rendererCount + " renderers");
        }
        stop();
        Playback p = new Playback(renderers.clone());
        playback = p;
        postState(null, STATE_PREPARING);
        p.thread.start();
    }

    @Override
    public void setPlayWhenReady(boolean newPlayWhenReady) {
        synchronized (lock) {
            playWhenReady = newPlayWhenReady;
            lock.notifyAll();
        }
        // Both callbacks are posted here, and onPlayWhenReadyCommitted fires on every call, even
        // when the value is unchanged. ExoPlayer 1.x calls onPlayerStateChanged at once on the
        // caller's thread, and only on a change. It reports the commit after its playback thread
        // has taken the new value.
        handler.post(() -> {
            if (reportedPlayWhenReady != newPlayWhenReady) {
                reportedPlayWhenReady = newPlayWhenReady;
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(newPlayWhenReady, state);
                }
            }
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public void stop() {
        Playback p = playback;
        playback = null;
        if (p != null) {
            p.cancel();
            postState(null, STATE_IDLE);
        }
    }

    /**
     * Moves to {@code newState} and tells the listeners, on the handler's thread, unless the
     * playback that asked ({@code from}, null for the player itself) is no longer current.
     */
    private void postState(Playback from, int newState) {
        handler.post(() -> {
            if (from != null && from != playback) {
                return;
            }
            setState(newState);
        });
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(reportedPlayWhenReady, newState);
        }
    }

    private void postError(Playback from, ExoPlaybackException error) {
        handler.post(() -> {
            if (from != playback) {
                return;
            }
            playback = null;
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
        });
    }

    /** One prepared playback and its background thread. */
    private final class Playback implements Runnable {

        final TrackRenderer[] renderers;
        final Thread thread;
        volatile boolean cancelled;

        Playback(TrackRenderer[] renderers) {
            this.renderers = renderers;
            thread = new Thread(this, "ExoPlayer:Playback");
            thread.setDaemon(true);
        }

        void cancel() {
            cancelled = true;
            thread.interrupt();
        }

        @Override
        public void run() {
            try {
                for (TrackRenderer renderer : renderers) {
                    renderer.prepare();
                }
                if (cancelled) {
                    return;
                }
                postState(this, STATE_BUFFERING);
                boolean ready = false;
                while (!cancelled) {
                    synchronized (lock) {
                        while (!playWhenReady && !cancelled) {
                            lock.wait();
                        }
                    }
                    if (cancelled) {
                        break;
                    }
                    boolean allReady = true;
                    boolean allEnded = true;
                    for (TrackRenderer renderer : renderers) {
                        renderer.doSomeWork();
                        allReady &= renderer.isReady();
                        allEnded &= renderer.isEnded();
                    }
                    if (allEnded) {
                        postState(this, STATE_ENDED);
                        break;
                    }
                    if (allReady && !ready) {
                        ready = true;
                        postState(this, STATE_READY);
                    }
                }
            } catch (InterruptedException e) {
                // stopped while waiting for playWhenReady
            } catch (ExoPlaybackException e) {
                if (!cancelled) {
                    postError(this, e);
                }
            } catch (RuntimeException e) {
                if (!cancelled) {
                    postError(this, new ExoPlaybackException(e));
                }
            } finally {
                for (TrackRenderer renderer : renderers) {
                    renderer.release();
                }
            }
        }
    }
}
