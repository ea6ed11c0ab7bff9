/*
 * Read-only view of a call's frame size and its audio and video flags.
 */
package app.call;

public interface CallSettings {

    public DimensionPair getSize();
    public MediaFlags getFlags();
}
