package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.network.NetworkManager;
import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Connectivity broadcasts feed the Wi-Fi and mobile data state to NetworkManager as network
 * events: 3 / 4 for Wi-Fi connected / disconnected, 0 / 1 for mobile data connected /
 * disconnected. It registers itself when created; the sticky broadcast delivers the current state
 * at once. NetworkManager ignores events that repeat the state it already has.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final Context context;
    private final NetworkManager networkManager;
    private boolean registered = false;

    @SuppressWarnings("deprecation")
    public NetworkStateReceiver(Context context, NetworkManager networkManager) {
        this.context = context;
        this.networkManager = networkManager;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    /**
     * Safe to call more than once; only the first call unregisters.
     */
    public void unregister() {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered by the system.
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean wifiConnected = wifi != null && wifi.isConnected();
        boolean mobileConnected = mobile != null && mobile.isConnected();
        UniPhoneLog.d("NetworkStateReceiver", "wifi: " + wifiConnected + " mobile: " + mobileConnected);
        networkManager.onNetworkEvent(wifiConnected ? 3 : 4);
        networkManager.onNetworkEvent(mobileConnected ? 0 : 1);
    }
}
