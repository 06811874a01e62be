// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer.upstream;

import java.util.ArrayDeque;

/** An {@link Allocator} that reuses released segments. Thread-safe. */
public final class DefaultAllocator implements Allocator {

    private final int individualAllocationSize;
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public DefaultAllocator(int individualAllocationSize) {
        if (individualAllocationSize <= 0) {
            throw new IllegalArgumentException("individualAllocationSize must be > 0");
        }
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public synchronized byte[] allocate() {
        byte[] segment = free.poll();
        return segment != null ? segment : new byte[individualAllocationSize];
    }

    @Override
    public synchronized void release(byte[] segment) {
        if (segment == null || segment.length != individualAllocationSize) {
            throw new IllegalArgumentException("not a segment of this allocator");
        }
        free.push(segment);
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
