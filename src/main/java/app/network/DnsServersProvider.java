package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.permission.PermissionHelper;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.DnsServers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers whether a network is up and which DNS servers it uses. The network looked at is the one
 * the process is bound to (see ProcessNetworkBinder), else the system's active network. Without
 * the network state permission every check answers false.
 */
@SuppressLint("MissingPermission")
public class DnsServersProvider {

    /**
     * True when a network is up, has DNS servers and may be used: Wi-Fi or other unmetered
     * networks always, mobile data only while SIP over mobile data (PPP) is allowed.
     */
    public static boolean isReady(Context context) {
        // Connection and DNS are checked first; a network without DNS servers is never ready, even
        // on Wi-Fi.
        if (!isNetworkAvailable(context) || !hasDnsServers(context)) {
            return false;
        }
        // Any non-cellular network passes; a cellular one passes only while
        // PermissionHelper.isSip3gAllowed() is true.
        return !isMobileNetwork(context) || PermissionHelper.isSip3gAllowed();
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return false;
        }
        try {
            // From API 23 the bound network comes first, so the answer follows
            // ProcessNetworkBinder rather than the system default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = getNetwork(cm);
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                // Requires the internet capability; a connected network without it counts as
                // unavailable.
                return capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            UniPhoneLog.w("DnsServersProvider", "isNetworkAvailable: " + e.getMessage());
            return false;
        }
    }

    /**
     * True when the network has at least one DNS server.
     */
    public static boolean hasDnsServers(Context context) {
        // Below API 23 the list is always empty, so this and isReady answer false there.
        return !getDnsServerList(context).isEmpty();
    }

    /**
     * The first two DNS servers of the network, for the engine; missing ones are "".
     */
    public static DnsServers getDnsServers() {
        UniPhoneService service = UniPhoneService.getInstance();
        // Without a running service both servers are "".
        List<String> servers = service != null ? getDnsServerList(service) : new ArrayList<String>();
        String dns1 = servers.size() > 0 ? servers.get(0) : "";
        String dns2 = servers.size() > 1 ? servers.get(1) : "";
        UniPhoneLog.d("DnsServersProvider", "DNS servers: " + dns1 + ", " + dns2);
        return new DnsServers(dns1, dns2);
    }

    private static List<String> getDnsServerList(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Link properties of the active network are only reachable from API 23.
            return servers;
        }
        try {
            Network network = getNetwork(cm);
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties != null) {
                for (InetAddress address : properties.getDnsServers()) {
                    String host = address.getHostAddress();
                    // Addresses without a host string are skipped, so the list holds only
                    // non-empty entries.
                    if (host != null && !host.isEmpty()) {
                        servers.add(host);
                    }
                }
            }
        } catch (SecurityException e) {
            UniPhoneLog.w("DnsServersProvider", "getDnsServers: " + e.getMessage());
        }
        return servers;
    }

    private static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = getNetwork(cm);
                NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
                return capabilities != null
                        && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (SecurityException e) {
            // Without permission the network is treated as not mobile, so isReady does not reject
            // it for PPP.
            return false;
        }
    }

    /**
     * The network the process is bound to, else the active one; API 23 and later.
     */
    @SuppressLint("NewApi")
    private static Network getNetwork(ConnectivityManager cm) {
        // A process binding set by ProcessNetworkBinder takes precedence over the system's active
        // network.
        Network network = cm.getBoundNetworkForProcess();
        return network != null ? network : cm.getActiveNetwork();
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (context == null) {
            return null;
        }
        // The application context is used so the service lookup does not hold the caller's
        // context.
        return (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
