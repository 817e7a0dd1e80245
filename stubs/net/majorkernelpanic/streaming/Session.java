/*
 * Stand-in for libstreaming's Session, which no registry here serves: written from ContegoApp's
 * calls. It holds the audio settings SessionBuilder was given and describes them as SDP for the
 * RtspClient. Capturing and encoding the microphone is the device's part and is not done here.
 */
package net.majorkernelpanic.streaming;

import net.majorkernelpanic.streaming.audio.AudioQuality;

public class Session {

    /** Events of a session's capture; nothing is captured here, so none is raised. */
    public interface Callback {
        void onBitrateUpdate(long bitrate);

        void onSessionError(int reason, int streamType, Exception e);

        void onPreviewStarted();

        void onSessionConfigured();

        void onSessionStarted();

        void onSessionStopped();
    }

    private final AudioQuality audioQuality;

    Session(AudioQuality audioQuality) {
        this.audioQuality = audioQuality;
    }

    /**
     * One AAC audio track, announced to the server at host; the track is set up as streamid=0.
     */
    public String getSessionDescription(String host) {
        return "v=0\r\n"
                + "o=- 0 0 IN IP4 " + host + "\r\n"
                + "s=Alarm\r\n"
                + "c=IN IP4 " + host + "\r\n"
                + "t=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\n"
                + "b=AS:" + audioQuality.bitRate / 1000 + "\r\n"
                + "a=rtpmap:96 mpeg4-generic/" + audioQuality.samplingRate + "\r\n"
                + "a=control:streamid=0\r\n";
    }

    /** Nothing is captured, so there is nothing to free. */
    public void release() {
    }
}
