/*
 * Stand-in for the engine's network input: a connectivity change reported through
 * CnetworkManager.onNetworkConnect registers or unregisters VoIP in ShadowCphone; the engine keeps
 * the last Wi-Fi details that it was told of (CnetworkManager.onSsid).
 */
package stubs;

import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.wrappers.Crssi;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CnetworkManager.class)
public class ShadowCnetworkManager {
    private static volatile Crssi wifi;

    /** The Wi-Fi details the engine was told of last, or null. */
    public static Crssi wifi() {
        return wifi;
    }

    @Implementation
    protected static void onNetworkConnect(boolean connected, boolean wifiNetwork) {
        ShadowCphone.networkChanged(connected);
    }

    @Implementation
    protected static void onSsid(Crssi rssi) {
        wifi = rssi;
    }
}
