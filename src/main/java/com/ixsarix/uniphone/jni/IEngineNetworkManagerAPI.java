/*
 * Describes network control that an engine can call: enabling the connection, PPP and connect
 * notifications, bearer locking, IP address lookup and reading the connection status.
 */
package com.ixsarix.uniphone.jni;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IEngineNetworkManagerAPI {
    /**
     * Connection status codes from 0 (unknown) to 3 (mobile data); getConnectionStatus returns one
     * of them.
     */
    public static final int eConnectionStatusConnectedMobileData = 3;
    public static final int eConnectionStatusConnectedWifi = 2;
    public static final int eConnectionStatusDisconnected = 1;
    public static final int eConnectionStatusUnknown = 0;


    /**
     * Marks int values that are meant to be one of the eConnectionStatus constants; it is kept
     * only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectionStatus {
    }

    void enableConnectNotifications(boolean enable);

    void enableConnection(boolean enable);

    void enablePppConnection(boolean enable);

    @ConnectionStatus
    int getConnectionStatus();

    /**
     * The boolean chooses between the IPv6 and IPv4 address.
     */
    String getIpAddress(boolean ipv6);

    boolean isConnectNotificationsEnabled();

    boolean isConnectionEnabled();

    void lockToBearer(boolean lock);
}
