/*
 * Callbacks for network events: connection changes with a Wi-Fi flag, and signal-strength updates.
 */
package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.wrappers.Crssi;

public interface INetworkManagerEngineAPI {
    void NetworkEngine_onNetworkConnect(boolean connected, boolean wifi);

    void NetworkEngine_onSsid(Crssi rssi);
}
