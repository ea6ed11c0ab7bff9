/*
 * Stand-in for the engine's network input: a connectivity change reported through
 * CnetworkManager.onNetworkConnect registers or unregisters VoIP in ShadowCphone.
 */
package stubs;

import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.wrappers.Crssi;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CnetworkManager.class)
public class ShadowCnetworkManager {

    @Implementation
    protected static void onNetworkConnect(boolean connected, boolean wifiNetwork) {
        ShadowCphone.networkChanged(connected);
    }

    @Implementation
    protected static void onSsid(Crssi rssi) {
    }
}
