/*
 * Keeps a process-wide snapshot of the Wi-Fi connection in static fields: connected flag, SSID,
 * BSSID and link speed. Wi-Fi network-state and Wi-Fi-state broadcasts update it. Static getters
 * let other code read the snapshot without an instance, and unregister clears it. When a broadcast
 * changes the SSID, the ConnectionMonitor gets a Crssi built from the new values; BSSID changes
 * are only logged.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Crssi;

public class WifiStateReceiver extends BroadcastReceiver {
    /**
     * Static, so shared by all instances; the setters store "" in place of null, so the equals
     * checks in onReceive never see null.
     */
    private static String bssid = "";
    private static String ssid = "";
    private static boolean wifiConnected;
    /**
     * Taken from the connection info on CONNECTED; set to 0 after a disconnect, Wi-Fi disable or
     * unregister.
     */
    private static int linkSpeed;
    private final WifiManager wifiManager;
    private final Context appContext;
    private final ConnectionMonitor host;

    public WifiStateReceiver(Context context, ConnectionMonitor host) {
        this.host = host;
        // Two registrations of the same receiver, one filter each; unregisterReceiver removes
        // every filter of a receiver, so one unregister call drops both.
        context.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        appContext = context;
    }

    public static String getBssid() {
        return bssid;
    }

    public static int getLinkSpeed() {
        return linkSpeed;
    }

    public static String getSsid() {
        return ssid;
    }

    public static boolean isWifiConnected() {
        return wifiConnected;
    }

    private void setWifiConnected(boolean isWifiConnected) {
        wifiConnected = isWifiConnected;
    }

    private void setBssid(String Bssid) {
        if (Bssid == null) {
            Bssid = "";
        }
        bssid = Bssid;
    }

    private void setLinkSpeed(int speed) {
        linkSpeed = speed;
    }

    private void setSsid(String Ssid) {
        if (Ssid == null) {
            Ssid = "";
        }
        ssid = Ssid;
    }

    /**
     * Clears the snapshot without telling the host, so this SSID change never reaches the
     * ConnectionMonitor.
     */
    public void unregister() {
        appContext.unregisterReceiver(this);
        wifiConnected = false;
        linkSpeed = 0;
        bssid = "";
        ssid = "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UniPhoneLog.d("WifiStateReceiver", "onReceive()");
        if (intent != null && intent.getAction() != null) {
            // Captured before the switch so changes made by either action are detected afterwards.
            String oldSsid = getSsid();
            String oldBssid = getBssid();
            switch (intent.getAction()) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info == null) {
                        UniPhoneLog.d("WifiStateReceiver", "WIFI network state NULL");
                        break;
                    }

                    switch (info.getState()) {
                        case CONNECTED:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI network state CONNECTED");
                            // Without a WifiManager a CONNECTED broadcast records nothing;
                            // otherwise each value is read from a fresh getConnectionInfo call.
                            if (this.wifiManager != null) {
                                UniPhoneLog.d("WifiStateReceiver", this.wifiManager.getConnectionInfo().toString());
                                setWifiConnected(true);
                                setSsid(this.wifiManager.getConnectionInfo().getSSID());
                                setBssid(this.wifiManager.getConnectionInfo().getBSSID());
                                setLinkSpeed(this.wifiManager.getConnectionInfo().getLinkSpeed());
                            }
                            break;
                        // CONNECTING, DISCONNECTING, SUSPENDED and UNKNOWN only log; the snapshot
                        // keeps its last values.
                        case CONNECTING:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI network state CONNECTING");
                            break;
                        case DISCONNECTED:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI network state DISCONNECTED");
                            setWifiConnected(false);
                            setSsid("");
                            setBssid("");
                            setLinkSpeed(0);
                            break;
                        case DISCONNECTING:
                            UniPhoneLog.d("WifiStateReceiver","WIFI network state DISCONNECTING");
                            break;
                        case SUSPENDED:
                            UniPhoneLog.d("WifiStateReceiver","WIFI network state SUSPENDED");
                            break;
                        case UNKNOWN:
                            UniPhoneLog.d("WifiStateReceiver","WIFI network state UNKNOWN");
                            break;
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra defaults to -1, which matches no case. Only
                    // WIFI_STATE_DISABLED clears the snapshot; enabling changes nothing.
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI_STATE_DISABLED");
                            setWifiConnected(false);
                            setSsid("");
                            setBssid("");
                            setLinkSpeed(0);
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI_STATE_DISABLING");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI_STATE_ENABLED");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI_STATE_ENABLING");
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            UniPhoneLog.d("WifiStateReceiver", "WIFI_STATE_UNKNOWN");
                            break;
                    }
                    break;
            }

            // Example: connected to a network, then DISCONNECTED arrives. The SSID goes from its
            // name to "", so the host gets a Crssi with an empty SSID, link speed 0 and connected
            // false. The first three values are always 0 and the last is always false.
            if (!oldSsid.equals(getSsid())) {
                UniPhoneLog.d("WifiStateReceiver", "SSID has changed");
                Crssi crssi = new Crssi(0, 0, 0, getLinkSpeed(), getSsid(), isWifiConnected(), false);
                host.onSsid(crssi);
            }

            if (!oldBssid.equals(getBssid())) {
                UniPhoneLog.d("WifiStateReceiver", "BSSID has changed");
            }
        }
    }
}
