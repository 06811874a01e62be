// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), written for this project.
// Only the members the app calls are here, plus the few the stand-in needs inside itself.
// It fetches the stream but does not decode or play audio.
package com.google.android.exoplayer.util;

/** A yes/no test on a value. */
public interface Predicate<T> {

    boolean evaluate(T t);
}
