/*
 * Tracks Wi-Fi and mobile-data connectivity from numbered network events, combines it with an
 * optional bearer lock into a three-bit state, and tells the engine through
 * NetworkEngine_onNetworkConnect when to treat the app as connected or disconnected.
 * onNetworkEvent updates the Wi-Fi and mobile flags, and updateNetworkState compares the new bits
 * with networkState. When connect notifications and the connection are enabled and the SIM
 * controller is active, it reads the IP, may record a locked IP and bearer, and calls the engine;
 * if no IP exists yet, it posts a RefreshTask that retries after 200 ms. Mobile data only counts
 * as usable when PPP is enabled. Only the listener lists are guarded by synchronization.
 */
package app.network;

import android.os.Handler;

import app.settings.ServiceStateListener;
import app.settings.SimController;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.IEngineNetworkManagerAPI;
import com.ixsarix.uniphone.jni.INetworkManagerEngineAPI;
import com.ixsarix.uniphone.wrappers.Crssi;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager
implements ConnectionMonitor, IEngineNetworkManagerAPI, ServiceStateListener {
    /**
     * Master switch. Turning it off through enableConnection also drops any bearer lock and makes
     * getConnectionStatus return 1.
     */
    private boolean connectionEnabled;
    private boolean connectNotificationsEnabled;
    private boolean pppEnabled;
    private boolean ipLockEnabled;
    private boolean bearerLocked;
    private boolean wifiConnected;
    private boolean mobileDataConnected;
    /**
     * Last applied result of getStateBits, 0 to 7. lockToBearer and enablePppConnection may
     * recompute it directly, and updateNetworkState may restore the old value while it waits for
     * an IP.
     */
    private int networkState;
    /**
     * -1 when unlocked, 1 when locked to Wi-Fi, 0 when locked to mobile data, as lockToBearer
     * assigns them.
     */
    private int lockedBearer;
    /**
     * IP captured when the lock was taken or last moved. getIpAddress returns it while
     * bearerLocked is set.
     */
    private String lockedIp;
    private final List<ConnectionStateListener> connectionListeners;
    private final List<BearerListener> bearerListeners;
    private IpAddressProvider ipProvider;
    private final SimController simController;
    private final INetworkManagerEngineAPI engine;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this manager.
     */
    private final Handler handler;
    /**
     * Created lazily and reused. updateNetworkState removes any pending run before it checks the
     * IP again, so retries do not stack up.
     */
    private RefreshTask refreshTask;

    /**
     * Starts with the connection enabled, notifications off and nothing connected or locked. It
     * registers with the SIM controller so that onActive and onInactive follow its service state.
     */
    public NetworkManager(INetworkManagerEngineAPI engine, SimController simController, IpAddressProvider ipProvider) {
        this.connectionEnabled = true;
        this.connectNotificationsEnabled = false;
        this.pppEnabled = false;
        this.ipLockEnabled = false;
        this.bearerLocked = false;
        this.wifiConnected = false;
        this.mobileDataConnected = false;
        this.networkState = 0;
        this.lockedBearer = -1;
        this.connectionListeners = new ArrayList<ConnectionStateListener>();
        this.bearerListeners = new ArrayList<BearerListener>();
        this.handler = new Handler();
        this.refreshTask = null;
        this.engine = engine;
        this.simController = simController;
        this.ipProvider = ipProvider;
        simController.addServiceListener(this);
    }

    /**
     * Runs only when the bits changed or testIp forces a recheck. Leaving state 0, or a forced
     * recheck, takes the connect path. Otherwise a disconnect is sent when the usable bits fall
     * from above the lock bit to 1 or less. For example, when Wi-Fi drops with mobile data up and
     * PPP off, the state goes from 6 to 4: getBitsForState(6) is 2 and getConnectionBits() is 0,
     * so a disconnect is sent.
     */
    private void updateNetworkState(int newState, boolean testIp) {
        if (newState != this.networkState || testIp) {
            int oldState = this.networkState;
            this.networkState = newState;
            // Without notifications, an enabled connection and an active SIM, the state is stored
            // and the listeners are told, but the engine is not.
            if (this.isConnectNotificationsEnabled() && this.isConnectionEnabled() && this.simController.isActive()) {
                if (oldState == 0 || testIp) {
                    if (this.refreshTask != null) {
                        this.handler.removeCallbacks(this.refreshTask);
                    }
                    // An empty string here means the interface has no address yet.
                    String ipAddr = this.ipProvider.getIpAddress();
                    UniPhoneLog.d("NetworkManager", "Network IP: " + ipAddr + " Locked IP: " + this.lockedIp);
                    // Also goes ahead when the new state is mobile data only and PPP is off. No
                    // connect is sent in that case (see the check below), but the retry loop is
                    // skipped.
                    if (!ipAddr.isEmpty() || newState == 4 && !this.pppEnabled) {
                        // With both the bearer lock and the IP lock on, the lock follows the
                        // current interface: the new IP is recorded, and Wi-Fi wins the bearer
                        // when both are up.
                        if (this.bearerLocked && this.ipLockEnabled) {
                            this.lockedIp = ipAddr;
                            if (this.wifiConnected) {
                                this.lockedBearer = 1;
                            } else {
                                this.lockedBearer = 0;
                            }
                        } else if (!this.bearerLocked) {
                            this.lockedIp = null;
                        }
                        // Connect only when unlocked, when the IP lock lets the lock move, or when
                        // the IP still equals the locked one. For example, locked with the IP lock
                        // off and the IP changed from a to b gives false, so the engine hears
                        // nothing.
                        boolean connect = !this.bearerLocked || this.ipLockEnabled || ipAddr.equals(this.lockedIp);
                        // A mobile-only state without PPP never reports a connection.
                        if (connect && (newState != 4 || this.pppEnabled)) {
                            this.engine.NetworkEngine_onNetworkConnect(true, true);
                        }
                    } else {
                        // No address yet: keep the old state and try again shortly
                        if (this.refreshTask == null) {
                            this.refreshTask = new RefreshTask();
                        }
                        // Restoring the old state keeps the next run seeing a change away from it,
                        // for example still from 0, so it takes the connect path again.
                        this.networkState = oldState;
                        // RefreshTask calls back with testIp true, so this reposts every 200 ms
                        // while the IP stays empty and the gate above stays open.
                        this.handler.postDelayed(this.refreshTask, 200L);
                    }
                } else if (this.getConnectionBits() <= 1 && this.getBitsForState(oldState) > 1) {
                    this.engine.NetworkEngine_onNetworkConnect(false, true);
                }
            }
            // Listeners hear every change, even when the engine was not called. notifyListeners
            // itself skips them while the SIM is inactive.
            this.notifyListeners();
        }
    }

    // Bit 0: locked to bearer, bit 1: Wi-Fi connected, bit 2: mobile data connected
    private int getStateBits() {
        int ret = 0;
        if (this.bearerLocked) {
            ret += 1;
        }
        if (this.wifiConnected) {
            ret += 2;
        }
        if (this.mobileDataConnected) {
            ret += 4;
        }
        return ret;
    }

    // Like getStateBits, but mobile data only counts when PPP is allowed
    private int getConnectionBits() {
        int ret = 0;
        if (this.bearerLocked) {
            ret += 1;
        }
        if (this.wifiConnected) {
            ret += 2;
        }
        if (this.mobileDataConnected && this.pppEnabled) {
            ret += 4;
        }
        return ret;
    }

    /**
     * Applies the PPP filter of getConnectionBits to a stored state. For example, state 6 gives 2
     * with PPP off and 6 with PPP on.
     */
    private int getBitsForState(int state) {
        int ret = state & 3;
        if (this.pppEnabled) {
            ret += state & 4;
        }
        return ret;
    }

    /**
     * Sends the PPP-filtered bits to each listener. The list lock is held during the callbacks, so
     * adds and removes on other threads wait until they finish.
     */
    private void notifyListeners() {
        if (this.simController.isActive()) {
            List<ConnectionStateListener> list = this.connectionListeners;
            synchronized (list) {
                for (ConnectionStateListener listener : this.connectionListeners) {
                    listener.onConnectionStateChanged(this.getConnectionBits());
                }
            }
        }
    }

    /**
     * Log label for the event codes that onNetworkEvent handles. An unknown code gets only its
     * number.
     */
    private static String describeEvent(int event) {
        String msg = String.valueOf(event) + ", ";
        switch (event) {
            case 5: {
                msg = String.valueOf(msg) + "WIFI_CHANGED_EVENT";
                break;
            }
            case 4: {
                msg = String.valueOf(msg) + "WIFI_DISCONNECTED_EVENT";
                break;
            }
            case 3: {
                msg = String.valueOf(msg) + "WIFI_CONNECTED_EVENT";
                break;
            }
            case 2: {
                msg = String.valueOf(msg) + "MOBILE_DATA_CHANGED_EVENT";
                break;
            }
            case 1: {
                msg = String.valueOf(msg) + "MOBILE_DATA_DISCONNECTED_EVENT";
                break;
            }
            case 0: {
                msg = String.valueOf(msg) + "MOBILE_DATA_CONNECTED_EVENT";
            }
        }
        return msg;
    }

    /**
     * Labels follow the getStateBits layout, so 6 means Wi-Fi plus mobile data with no lock.
     */
    private static String describeState(int state) {
        String msg = String.valueOf(state) + ", ";
        switch (state) {
            case 0: {
                msg = String.valueOf(msg) + "STATE_NO_CONNECTION";
                break;
            }
            case 1: {
                msg = String.valueOf(msg) + "STATE_NO_CONNECTION_LOCK_TO_BEARER";
                break;
            }
            case 2: {
                msg = String.valueOf(msg) + "STATE_WIFI_CONNECTED";
                break;
            }
            case 3: {
                msg = String.valueOf(msg) + "STATE_WIFI_CONNECTED_LOCK_TO_BEARER";
                break;
            }
            case 4: {
                msg = String.valueOf(msg) + "STATE_MOBILE_DATA_CONNECTED";
                break;
            }
            case 5: {
                msg = String.valueOf(msg) + "STATE_MOBILE_DATA_CONNECTED_LOCK_TO_BEARER";
                break;
            }
            case 6: {
                msg = String.valueOf(msg) + "STATE_WIFI_MOBILE_DATA_CONNECTED";
                break;
            }
            case 7: {
                msg = String.valueOf(msg) + "STATE_WIFI_MOBILE_DATA_CONNECTED_LOCK_TO_BEARER";
                break;
            }
            default: {
                msg = String.valueOf(msg) + "STATE_UNKNOWN";
            }
        }
        return msg;
    }

    @Override
    public int getBearer() {
        return this.lockedBearer;
    }

    @Override
    public void addConnectionListener(ConnectionStateListener listener) {
        List<ConnectionStateListener> list = this.connectionListeners;
        synchronized (list) {
            if (!this.connectionListeners.contains(listener)) {
                this.connectionListeners.add(listener);
            }
        }
    }

    @Override
    public void addBearerListener(BearerListener listener) {
        List<BearerListener> list = this.bearerListeners;
        synchronized (list) {
            if (!this.bearerListeners.contains(listener)) {
                this.bearerListeners.add(listener);
            }
        }
    }

    @Override
    public int getActiveConnectionBits() {
        return this.simController.isActive() ? this.getConnectionBits() : 0;
    }

    @Override
    public void onNetworkEvent(int event) {
        UniPhoneLog.d("NetworkManager", "Current network state is: " + NetworkManager.describeState(this.networkState));
        UniPhoneLog.d("NetworkManager", "New network event: " + NetworkManager.describeEvent(event));
        boolean testIp = false;
        switch (event) {
            case 5: {
                if (this.wifiConnected) {
                    // When locked without the IP lock, a Wi-Fi change is ignored, because the lock
                    // must keep its IP.
                    if (!this.ipLockEnabled && this.bearerLocked) {
                        return;
                    }
                    testIp = true;
                    break;
                }
                // A change while Wi-Fi is not known as connected is handled as a new connection
            }
            case 3: {
                if (this.wifiConnected) {
                    return;
                }
                this.wifiConnected = true;
                // With mobile data or the lock already set, the state does not leave 0, so the IP
                // check has to be forced.
                testIp = this.mobileDataConnected || this.bearerLocked;
                break;
            }
            case 4: {
                if (!this.wifiConnected) {
                    return;
                }
                this.wifiConnected = false;
                // A check is forced only if mobile data can take over: PPP must be allowed, and
                // either nothing is locked or the lock is on Wi-Fi with the IP lock on, so it can
                // move.
                if (this.mobileDataConnected && this.pppEnabled && (!this.bearerLocked || this.lockedBearer == 1 && this.ipLockEnabled)) {
                    testIp = true;
                    break;
                }
                break;
            }
            case 2: {
                if (this.mobileDataConnected) {
                    // A mobile change matters only while mobile data is the bearer in use, meaning
                    // no Wi-Fi and PPP on.
                    if (!this.wifiConnected && this.pppEnabled) {
                        if (!this.ipLockEnabled && this.bearerLocked) {
                            return;
                        }
                        testIp = true;
                        break;
                    }
                    break;
                }
                // A change while mobile data is not known as connected is handled as a new connection
            }
            case 0: {
                if (this.mobileDataConnected) {
                    return;
                }
                this.mobileDataConnected = true;
                // New mobile data forces a check when it becomes the bearer in use or when the
                // lock is already on mobile data.
                if (!this.wifiConnected && this.pppEnabled || this.lockedBearer == 0) {
                    testIp = true;
                    break;
                }
                break;
            }
            case 1: {
                if (!this.mobileDataConnected) {
                    return;
                }
                // No forced check. The drop in usable bits inside updateNetworkState decides on
                // the disconnect.
                this.mobileDataConnected = false;
                break;
            }
            default: {
                return;
            }
        }
        this.updateNetworkState(this.getStateBits(), testIp);
        UniPhoneLog.d("NetworkManager", "New network state is: " + NetworkManager.describeState(this.networkState));
    }

    @Override
    public void enableConnectNotifications(boolean enabled) {
        UniPhoneLog.d("NetworkManager", "enableConnectNotifications " + enabled);
        boolean bPreviouslyEnabled = this.connectNotificationsEnabled;
        this.connectNotificationsEnabled = enabled;
        if (enabled && !bPreviouslyEnabled) {
            this.connectionEnabled = true;
            boolean connect = true;
            if (this.networkState != 0) {
                // Mobile-only states, with or without the lock, are replayed only when PPP is
                // enabled.
                if (this.networkState == 4 || this.networkState == 5) {
                    connect = this.pppEnabled;
                }
                if (connect) {
                    this.engine.NetworkEngine_onNetworkConnect(this.simController.isActive(), true);
                    // Sends the current Wi-Fi link speed, SSID and connected flag read from
                    // WifiStateReceiver.
                    this.engine.NetworkEngine_onSsid(new Crssi(0, 0, 0, WifiStateReceiver.getLinkSpeed(), WifiStateReceiver.getSsid(), WifiStateReceiver.isWifiConnected(), false));
                }
            }
        }
    }

    @Override
    public void enableConnection(boolean enabled) {
        UniPhoneLog.d("NetworkManager", "enableConnection " + enabled);
        if (this.connectionEnabled != enabled) {
            this.connectionEnabled = enabled;
            if (!this.connectionEnabled) {
                this.lockToBearer(false);
            }
            if (this.connectNotificationsEnabled) {
                if (!this.connectionEnabled || !this.simController.isActive()) {
                    if (this.networkState != 0) {
                        this.engine.NetworkEngine_onNetworkConnect(false, true);
                    }
                } else if (this.networkState != 0) {
                    this.engine.NetworkEngine_onNetworkConnect(true, true);
                }
            }
        }
    }

    @Override
    public void enablePppConnection(boolean enabled) {
        UniPhoneLog.d("NetworkManager", "enablePppConnection " + enabled);
        if (this.pppEnabled != enabled && this.simController.isActive()) {
            this.pppEnabled = enabled;
            if (this.isConnectionEnabled() && this.isConnectNotificationsEnabled() && this.mobileDataConnected) {
                if (this.pppEnabled) {
                    // With Wi-Fi up, the engine is already connected through Wi-Fi, so turning PPP
                    // on changes nothing it can see.
                    if (!this.wifiConnected) {
                        this.engine.NetworkEngine_onNetworkConnect(true, true);
                    }
                } else {
                    // A lock on mobile data cannot stand once mobile data is disallowed.
                    if (this.lockedBearer == 0) {
                        this.bearerLocked = false;
                        this.lockedBearer = -1;
                        this.lockedIp = null;
                    }
                    // networkState still holds the old bits here. In state 7 a reconnect is sent
                    // only when the mobile lock was just dropped, so the engine moves to Wi-Fi.
                    // State 6 keeps Wi-Fi and needs nothing. Any other state loses its only usable
                    // bearer.
                    if (this.networkState == 7) {
                        if (this.lockedBearer == -1) {
                            this.engine.NetworkEngine_onNetworkConnect(true, true);
                        }
                    } else if (this.networkState != 6) {
                        this.engine.NetworkEngine_onNetworkConnect(false, true);
                    }
                    // Recomputed here rather than through updateNetworkState, so the lock bit
                    // cleared above is reflected without a second engine call.
                    this.networkState = this.getStateBits();
                }
                this.notifyListeners();
            }
            for (BearerListener l : this.bearerListeners) {
                l.onPppChanged(enabled);
            }
        }
    }

    @Override
    public void onInactive() {
        if (this.networkState != 0) {
            if (this.isConnectNotificationsEnabled() && this.isConnectionEnabled()) {
                this.engine.NetworkEngine_onNetworkConnect(false, true);
            }
            List<ConnectionStateListener> list = this.connectionListeners;
            synchronized (list) {
                for (ConnectionStateListener listener : this.connectionListeners) {
                    listener.onConnectionStateChanged(0);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean isLockToIpEnabled() {
        return this.ipLockEnabled;
    }

    @Override
    public int getConnectionStatus() {
        if (!this.simController.isActive() || !this.isConnectionEnabled()) {
            return 1;
        }
        if (this.isConnectNotificationsEnabled()) {
            switch (this.networkState) {
                case 0: {
                    return 1;
                }
                case 1:
                case 4:
                case 5: {
                    if (this.lockedBearer == 1) break;
                    if (this.pppEnabled) {
                        return 3;
                    }
                    return 1;
                }
                case 2:
                case 3:
                case 6:
                case 7: {
                    if (this.lockedBearer == 0) {
                        return 3;
                    }
                    break;
                }
                default: {
                    return 0;
                }
            }
            return 2;
        }
        return 0;
    }

    @Override
    public String getIpAddress(boolean bAEvenWhenConnectionDisabled) {
        UniPhoneLog.d("NetworkManager", "getIpAddress bAEvenWhenConnectionDisabled:" + bAEvenWhenConnectionDisabled);
        String ip = "";
        if (this.isConnectionEnabled() || bAEvenWhenConnectionDisabled) {
            if (this.bearerLocked) {
                ip = this.lockedIp;
            } else if (this.networkState != 0) {
                if (this.networkState == 4 && !this.pppEnabled) {
                    UniPhoneLog.d("NetworkManager", "not allow to use mobile connection");
                    ip = "";
                } else {
                    ip = this.ipProvider.getIpAddress();
                }
            }
        }
        UniPhoneLog.v("NetworkManager", "Current IP address is: " + ip);
        return ip;
    }

    @Override
    public void removeConnectionListener(ConnectionStateListener listener) {
        List<ConnectionStateListener> list = this.connectionListeners;
        synchronized (list) {
            this.connectionListeners.remove(listener);
        }
    }

    @Override
    public boolean isPppEnabled() {
        return this.pppEnabled;
    }

    @Override
    public boolean isConnectNotificationsEnabled() {
        UniPhoneLog.d("NetworkManager", "isConnectNotificationsEnabled " + this.connectNotificationsEnabled);
        return this.connectNotificationsEnabled;
    }

    @Override
    public boolean isConnectionEnabled() {
        UniPhoneLog.d("NetworkManager", "isConnectionEnabled() " + this.connectionEnabled);
        return this.connectionEnabled;
    }

    @Override
    public void removeBearerListener(BearerListener listener) {
        List<BearerListener> list = this.bearerListeners;
        synchronized (list) {
            this.bearerListeners.remove(listener);
        }
    }

    @Override
    public void onActive() {
        if (this.networkState != 0) {
            if (this.isConnectNotificationsEnabled() && this.isConnectionEnabled()) {
                this.engine.NetworkEngine_onNetworkConnect(true, true);
            }
            List<ConnectionStateListener> list = this.connectionListeners;
            synchronized (list) {
                for (ConnectionStateListener listener : this.connectionListeners) {
                    listener.onConnectionStateChanged(this.getConnectionBits());
                }
            }
        }
    }

    @Override
    public void onSsid(Crssi rssiInfo) {
        if (this.isConnectNotificationsEnabled()) {
            this.engine.NetworkEngine_onSsid(rssiInfo);
        }
    }

    @Override
    public void lockToBearer(boolean lock) {
        UniPhoneLog.d("NetworkManager", "lockToBearer: Current network state is: " + NetworkManager.describeState(this.networkState));
        if (!this.bearerLocked && lock) {
            if (this.isConnectionEnabled() && this.networkState != 0) {
                if (this.wifiConnected) {
                    this.bearerLocked = true;
                    this.lockedIp = this.ipProvider.getIpAddress();
                    this.lockedBearer = 1;
                } else if (this.pppEnabled) {
                    this.bearerLocked = true;
                    this.lockedIp = this.ipProvider.getIpAddress();
                    this.lockedBearer = 0;
                } else {
                    UniPhoneLog.w("NetworkManager", "Warning trying to lock to Mobiledata when that has been disallowed!");
                }
            }
            // The lock bit goes into the state directly, so neither the engine nor the listeners
            // are told about a new lock.
            this.networkState = this.getStateBits();
        } else if (this.bearerLocked && !lock) {
            this.bearerLocked = false;
            this.lockedBearer = -1;
            String ipAddress = this.ipProvider.getIpAddress();
            for (BearerListener l : this.bearerListeners) {
                l.onBearerUnlocked();
            }
            // && binds tighter than ||, so state 0 alone is enough to enter the branch.
            if (this.networkState == 0 || !ipAddress.equals(this.lockedIp) && this.isConnectionEnabled() && this.isConnectNotificationsEnabled()) {
                if (this.networkState > 1) {
                    // A real connection is still present, so the forced check reconnects the
                    // engine on the current IP. updateNetworkState clears lockedIp once an IP is
                    // read.
                    this.updateNetworkState(this.getStateBits(), true);
                } else {
                    this.lockedIp = null;
                    this.updateNetworkState(this.getStateBits(), false);
                }
            } else {
                this.lockedIp = null;
            }
        } else {
            // A repeated lock or unlock request only resynchronizes networkState with the flags.
            this.networkState = this.getStateBits();
        }
        UniPhoneLog.d("NetworkManager", "lockToBearer: new network state is: " + NetworkManager.describeState(this.networkState));
    }

    /**
     * Turning the IP lock on with the SIM active moves an existing lock to the interface now
     * carrying traffic, ignoring empty IPs. Turning it off, or having no lock (-1), only sets the
     * flag.
     */
    public void setLockToIpEnabled(boolean lock) {
        this.ipLockEnabled = lock;
        if (this.ipLockEnabled && this.simController.isActive()) {
            String ipAddress = "";
            switch (this.lockedBearer) {
                case 1: {
                    // Locked to Wi-Fi, which is now gone while mobile data is usable: the lock
                    // moves to mobile data with its current IP.
                    if (!this.wifiConnected && this.mobileDataConnected && this.pppEnabled) {
                        ipAddress = this.ipProvider.getIpAddress();
                        if (!ipAddress.isEmpty()) {
                            this.lockedBearer = 0;
                            this.lockedIp = ipAddress;
                            this.engine.NetworkEngine_onNetworkConnect(true, true);
                            break;
                        }
                        break;
                    }
                    // Wi-Fi is still up: the lock adopts the new IP if it changed.
                    if (!this.wifiConnected) break;
                    ipAddress = this.ipProvider.getIpAddress();
                    if (ipAddress.isEmpty() || ipAddress.equals(this.lockedIp)) break;
                    this.lockedIp = ipAddress;
                    this.engine.NetworkEngine_onNetworkConnect(true, true);
                    this.notifyListeners();
                    break;
                }
                case 0: {
                    // Locked to mobile data while Wi-Fi is up: the lock moves to Wi-Fi, which
                    // getStateBits and updateNetworkState prefer.
                    if (this.wifiConnected) {
                        ipAddress = this.ipProvider.getIpAddress();
                        if (ipAddress.isEmpty()) break;
                        this.lockedBearer = 1;
                        this.lockedIp = ipAddress;
                        this.engine.NetworkEngine_onNetworkConnect(true, true);
                        break;
                    }
                    if (!this.mobileDataConnected) break;
                    ipAddress = this.ipProvider.getIpAddress();
                    if (ipAddress.isEmpty() || ipAddress.equals(this.lockedIp)) break;
                    this.lockedIp = ipAddress;
                    this.engine.NetworkEngine_onNetworkConnect(true, true);
                    this.notifyListeners();
                    break;
                }
            }
        }
    }

    /**
     * Later IP reads use the new provider. lockedIp is not refreshed here.
     */
    public void setIpProvider(IpAddressProvider ipProvider) {
        this.ipProvider = ipProvider;
    }

    /**
     * Retry posted by updateNetworkState. It re-reads the current bits and forces the IP check, so
     * it keeps reposting itself while the address is still empty.
     */
    private class RefreshTask
    implements Runnable {
        @Override
        public void run() {
            boolean testIp = true;
            NetworkManager.this.updateNetworkState(NetworkManager.this.getStateBits(), testIp);
        }
    }
}
