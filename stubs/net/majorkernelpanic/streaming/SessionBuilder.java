/*
 * Stand-in for libstreaming's SessionBuilder, which no registry here serves: written from
 * ContegoApp's calls. It builds audio-only AAC sessions.
 */
package net.majorkernelpanic.streaming;

import net.majorkernelpanic.streaming.audio.AudioQuality;

public class SessionBuilder {
    public static final int VIDEO_NONE = 0;
    public static final int AUDIO_AAC = 5;

    private static final SessionBuilder INSTANCE = new SessionBuilder();

    private int audioEncoder;
    private int videoEncoder;
    private AudioQuality audioQuality;

    public static SessionBuilder getInstance() {
        return INSTANCE;
    }

    public SessionBuilder setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setAudioQuality(AudioQuality audioQuality) {
        this.audioQuality = audioQuality;
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
        return this;
    }

    public Session build() {
        // Any other pair throws here, while libstreaming also builds sessions with AMR-NB audio or
        // with H.264 and H.263 video.
        if (audioEncoder != AUDIO_AAC || videoEncoder != VIDEO_NONE) {
            throw new IllegalStateException("Only audio-only AAC sessions are supported");
        }
        return new Session(audioQuality);
    }
}
