/*
 * Serves one fixed track whose play state flips with each playPause call.
 */
package com.tallavo.media;

/** Static demo media source. */
public final class FakeMediaProvider implements MediaProvider {

    private boolean playing = true; // toggled by playPause

    @Override public MediaInfo current() {
        // A non-blank title keeps hasTrack() true; there is no cover, and position and duration
        // stay zero (unknown).
        return new MediaInfo("\u041e\u0447\u0435\u043d\u044c \u0434\u043b\u0438\u043d\u043d\u043e\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0434\u0435\u043c\u043e\u043d\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u043e\u0433\u043e \u0442\u0440\u0435\u043a\u0430", "TallaVo Artist", null, playing);
    }

    @Override public void playPause() { playing = !playing; }
}
