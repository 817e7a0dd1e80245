/*
 * Stand-in for libstreaming's AudioQuality, which no registry here serves: written from
 * ContegoApp's calls.
 */
package net.majorkernelpanic.streaming.audio;

public class AudioQuality {
    public final int samplingRate;
    public final int bitRate;

    public AudioQuality(int samplingRate, int bitRate) {
        this.samplingRate = samplingRate;
        this.bitRate = bitRate;
    }
}
