// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Opens the {@link DataSource} on the URI and loads the stream into segments taken from the
 * {@link Allocator}, holding at most {@code requestedBufferSize} bytes (always at least one
 * segment) until the renderer reads them. No extraction or parsing is done.
 */
public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;

    private final ArrayDeque<Segment> buffer = new ArrayDeque<>();
    private int bufferedBytes;
    private volatile boolean loadEnded;
    private volatile boolean released;
    private boolean opened;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
                                 int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
    }

    @Override
    public void prepare() throws IOException {
        if (released) {
            throw new IOException("Released");
        }
        if (!opened) {
            dataSource.open(uri);
            opened = true;
        }
    }

    @Override
    public void continueBuffering() throws IOException {
        if (!opened || loadEnded || released) {
            return;
        }
        int segmentLength = allocator.getIndividualAllocationLength();
        synchronized (buffer) {
            if (!buffer.isEmpty() && bufferedBytes + segmentLength > requestedBufferSize) {
                return;
            }
        }
        byte[] segment = allocator.allocate();
        int n;
        try {
            n = dataSource.read(segment, 0, segment.length);
        } catch (IOException | RuntimeException e) {
            allocator.release(segment);
            throw e;
        }
        if (n <= 0) {
            allocator.release(segment);
            if (n < 0) {
                loadEnded = true;
            }
            return;
        }
        synchronized (buffer) {
            if (released) {
                allocator.release(segment);
                return;
            }
            buffer.add(new Segment(segment, n));
            bufferedBytes += n;
        }
    }

    @Override
    public int readData(byte[] target, int offset, int length) {
        synchronized (buffer) {
            Segment head = buffer.peek();
            if (head == null) {
                return loadEnded ? -1 : 0;
            }
            int n = Math.min(length, head.length - head.position);
            System.arraycopy(head.data, head.position, target, offset, n);
            head.position += n;
            bufferedBytes -= n;
            if (head.position == head.length) {
                buffer.poll();
                allocator.release(head.data);
            }
            return n;
        }
    }

    @Override
    public void release() {
        released = true;
        try {
            dataSource.close();
        } catch (IOException ignored) {
            // nothing more to do
        }
        synchronized (buffer) {
            Segment segment;
            while ((segment = buffer.poll()) != null) {
                allocator.release(segment.data);
            }
            bufferedBytes = 0;
        }
    }

    private static final class Segment {
        final byte[] data;
        final int length;
        int position;

        Segment(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }
    }
}
