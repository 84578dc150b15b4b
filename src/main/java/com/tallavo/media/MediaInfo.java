package com.tallavo.media;

/** Current media track snapshot. */
public record MediaInfo(
        String title,        // null / blank → no track
        String artist,       // may be null
        String coverUrl,     // path or URL to the cover, may be null
        boolean playing,
        long positionMs,     // current track position (0 — unknown)
        long durationMs      // total track length (0 — unknown)
) {
    /** Constructor without position data. */
    public MediaInfo(String title, String artist, String coverUrl, boolean playing) {
        // Zero position and duration mean "unknown".
        this(title, artist, coverUrl, playing, 0L, 0L);
    }

    /** True when there is a track with a title. */
    public boolean hasTrack() { return title != null && !title.isBlank(); }
}
