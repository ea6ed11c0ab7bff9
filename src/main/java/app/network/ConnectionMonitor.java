package app.network;

import com.ixsarix.uniphone.jni.IEngineNetworkManagerAPI;
import com.ixsarix.uniphone.wrappers.Crssi;

/**
 * Connection state as the app sees it: the engine-facing controls of IEngineNetworkManagerAPI plus
 * the bearer events and listeners. NetworkManager is the implementation.
 */
public interface ConnectionMonitor extends IEngineNetworkManagerAPI {
    /**
     * Bearer the connection is locked to: -1 none, 0 mobile data, 1 Wi-Fi.
     */
    int getBearer();

    /**
     * Listeners receive every change of getActiveConnectionBits.
     */
    void addConnectionListener(ConnectionStateListener listener);

    void removeConnectionListener(ConnectionStateListener listener);

    void addBearerListener(BearerListener listener);

    void removeBearerListener(BearerListener listener);

    /**
     * Bits of the usable connection (1 locked to bearer, 2 Wi-Fi, 4 mobile data when PPP is
     * allowed), or 0 while the SIM controller is inactive.
     */
    int getActiveConnectionBits();

    /**
     * Network events: 0 mobile data connected, 1 mobile data disconnected, 2 mobile data changed,
     * 3 Wi-Fi connected, 4 Wi-Fi disconnected, 5 Wi-Fi changed.
     */
    void onNetworkEvent(int event);

    boolean isLockToIpEnabled();

    /**
     * True when SIP may use mobile data (PPP).
     */
    boolean isPppEnabled();

    /**
     * Wi-Fi details changed (SSID, link speed).
     */
    void onSsid(Crssi rssiInfo);
}
