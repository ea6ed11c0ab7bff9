package com.ixsarix.uniphone.jni;

/**
 * Holds only the native callback for hotspot login results.
 */
public class ChotspotManager
{
    /**
     * Pass the hotspot login result to the native level.
     */
    public native void onHotspotLoginResult (int nResult);
}
