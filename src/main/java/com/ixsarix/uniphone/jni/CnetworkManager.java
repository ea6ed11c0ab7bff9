/*
 * Acts as a static bridge from the native engine to a network manager object that is bound at
 * runtime. bindEngineToNetworkManager stores that object in a static field, and each static
 * forwarding method delegates to it when it is set. When it is not set, the method does nothing or
 * returns a fixed default (1, an empty string or false). DNS servers come straight from
 * DnsServersProvider whether or not anything is bound. In the other direction, instances pass
 * connect and SSID events to native methods.
 */
package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.DnsServers;

import app.network.DnsServersProvider;

public class CnetworkManager implements INetworkManagerEngineAPI
{
    /**
     * A single binding is shared by all callers; each bind replaces it, and binding null switches
     * every forwarding method back to its default.
     */
    private static IEngineNetworkManagerAPI m_networkManager = null;

    /**
     * bindEngineToNetworkManager
     * @param networkManager - the network manager object to bind the core engine with
     */
    public static void bindEngineToNetworkManager(IEngineNetworkManagerAPI networkManager)
    {
        m_networkManager = networkManager;
    }

    public static void enableConnectNotifications(boolean bEnable)
    {
        if (m_networkManager != null)
            m_networkManager.enableConnectNotifications(bEnable);
    }

    public static void enableConnection(boolean bEnable)
    {
        if (m_networkManager != null)
            m_networkManager.enableConnection(bEnable);
    }

    public static void enablePppConnection(boolean bEnable)
    {
        if (m_networkManager != null)
            m_networkManager.enablePppConnection(bEnable);
    }

    public static int getConnectionStatus()
    {
        if (m_networkManager != null)
            return m_networkManager.getConnectionStatus();

        // With no manager bound, the status is always the fixed value 1.
        return 1;
    }

    public static String getIpAddress (boolean bIpV6)
    {
        if (m_networkManager != null)
            return m_networkManager.getIpAddress(bIpV6);

        return "";
    }

    public static boolean isConnectNotificationsEnabled()
    {
        if (m_networkManager != null)
            return m_networkManager.isConnectNotificationsEnabled();

        return false;
    }

    public static void lockToBearer(boolean bLockToBearer)
    {
        if (m_networkManager != null)
            m_networkManager.lockToBearer(bLockToBearer);
    }

    public static boolean isConnectionEnabled()
    {
        if (m_networkManager != null)
            return m_networkManager.isConnectionEnabled();

        return false;
    }

    /**
     * getDnsServers
     * @return - the current DNS servers of this device
     */
    public static DnsServers getDnsServers()
    {
        // This does not depend on m_networkManager, so it works before any binding.
        return DnsServersProvider.getDnsServers();
    }

    //native calls
    public native static void onNetworkConnect(boolean bConnected, boolean bWifiNetwork);

    public native static void onSsid(Crssi rssi);

    //Interface implementation
    @Override
    public void NetworkEngine_onNetworkConnect(boolean connected, boolean wifiNetwork)
    {
        // The instance method only forwards to the static native method, so the interface can be
        // met without native code holding an instance.
        onNetworkConnect(connected, wifiNetwork);
    }
    @Override
    public void NetworkEngine_onSsid(Crssi rssi)
    {
        onSsid(rssi);
    }
}
