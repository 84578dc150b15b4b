package com.tallavo.media;

/**
 * Media source. Transport methods are no-ops by default.
 */
public interface MediaProvider {
    /** Current snapshot of the track. */
    MediaInfo current();

    /** Play/pause (toggle). */
    default void playPause() {}

    /** Next track. */
    default void next() {}

    /** Previous track. */
    default void previous() {}
}
