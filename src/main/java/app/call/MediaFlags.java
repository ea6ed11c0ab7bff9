/*
 * Immutable pair of switches saying whether a call carries audio and video.
 */
package app.call;

public class MediaFlags {
    public final boolean audioEnabled;
    public final boolean videoEnabled;

    public MediaFlags(boolean audioEnabled, boolean videoEnabled) {
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
    }
}
