/*
 * Keeps the process bound to one network chosen from two slots filled by ConnectivityMonitor
 * callbacks: a primary slot for networks whose LinkInfo type is 0 or 4 (or that have no LinkInfo),
 * and a fallback slot for all others. Connect and loss events fill, switch or empty the slots and
 * report the change to the ConnectionMonitor as an event code. rebindBestNetwork then picks which
 * held slot to bind. refreshNetwork reconciles the slots with the active network; it runs at
 * construction, on PPP changes and before each bindTo. A BindingHandle passed to bindTo waits
 * until a bind succeeds or the request is reported unavailable.
 */
package app.network;

import android.annotation.TargetApi;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkRequest;
import android.os.Build;

import com.ixsarix.uniphone.UniPhoneLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

import network.ConnectivityMonitor;
import network.LinkInfo;
import network.Network;
import network.NetworkBinder;
import network.NetworkCapabilities;

public class ProcessNetworkBinder extends NetworkBinder implements BearerListener, UnavailableListener, IpAddressProvider {

    private final ConnectivityMonitor connectivityMonitor;
    private final ConnectionMonitor listener;
    /**
     * Network passed to the last successful bindToNetwork; markBindingDead keeps it set, so
     * bindingDead, not null, tells whether the binding still counts.
     */
    private Network boundNetwork = null;
    /**
     * Primary slot, meaningful only while primaryPending is true; handleLostNetwork keeps the flag
     * equal to defaultNetwork != null. releaseBindings clears the flag but leaves the network.
     */
    private Network defaultNetwork = null;
    /**
     * Fallback slot for connected networks not of type 0 or 4, paired with fallbackPending in the
     * same way.
     */
    private Network fallbackNetwork = null;
    private boolean fallbackPending = false;
    private boolean primaryPending = false;
    private boolean bindingDead = false;
    private NetworkBinder binderCallbackBase = null;
    /**
     * Handle from bindTo that waits for a bind; at most one waits, and a newer one cancels the
     * older.
     */
    private BindingHandle binderCallback = null;

    public ProcessNetworkBinder(ConnectivityMonitor connectivityMonitor, ConnectionMonitor listener) {
        this.connectivityMonitor = connectivityMonitor;
        this.listener = listener;
        listener.addBearerListener(this);
        NetworkRequest request = buildNetworkRequest();
        connectivityMonitor.registerCallback(request, this);
        refreshNetwork();
    }

    private NetworkRequest buildNetworkRequest() {
        NetworkRequest.Builder builder;
        int capability = 12;
        // With mobile data (PPP) disallowed on API 28+, the request also asks for capability 11
        // (not metered). Otherwise it carries only capability 12.
        if (!listener.isPppEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder = new NetworkRequest.Builder().addCapability(12);
            capability = 11;
        } else {
            builder = new NetworkRequest.Builder();
        }
        return builder.addCapability(capability).build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onLollipopHook() {
    }

    /**
     * Binding to the network that is already bound skips bindToNetwork; it only revives the
     * binding and notifies the waiting handle. A false return or an exception from bindToNetwork
     * leaves boundNetwork and bindingDead unchanged, so a dead binding stays dead and the handle
     * keeps waiting.
     */
    private void bindProcessToNetwork(Network network) {
        if (network.equals(boundNetwork)) {
            bindingDead = false;
            if (binderCallback != null) {
                binderCallback.onBound();
            }
            return;
        }

        try {
            if (connectivityMonitor.bindToNetwork(network)) {
                UniPhoneLog.d("UniphoneConnectivityListener", "Bound the process to the new network:" + network);
                boundNetwork = network;
                bindingDead = false;
                if (binderCallback != null) {
                    binderCallback.onBound();
                }
            }
        } catch (Exception e) {
            UniPhoneLog.d("UniphoneConnectivityListener", "Failed to bind the process to a network!");
        }
    }

    /**
     * Sets or switches a slot for a network that passes the capability check, then reports 0 when
     * the primary slot is set to it, 2 when the primary moves to the active network, 3 when the
     * fallback slot is set to it, or 5 when the fallback moves to the active network.
     */
    private void onNetworkConnected(Network network) {
        Network active = getActiveNetwork();
        int state;
        if (isNetworkUsable(network)) {
            // A usable network is taken when the primary slot is empty or already holds it; while
            // a fallback is held, no rebind happens here.
            if (!primaryPending || network.equals(defaultNetwork)) {
                defaultNetwork = network;
                primaryPending = true;
                if (!fallbackPending) {
                    rebindBestNetwork();
                }
                state = 0;
            } else {
                // With the primary held by another network, the new one is not stored. Instead the
                // slot moves to the active network, but only if that network is of a usable type
                // and differs from the current primary. Example: primary A is held, B connects,
                // and the active network is A, so nothing changes and no event is sent.
                if (active == null || !isNetworkUsable(active) || active.equals(defaultNetwork)) {
                    return;
                }
                defaultNetwork = active;
                if (!fallbackPending) {
                    rebindBestNetwork();
                }
                state = 2;
            }
        } else if (!fallbackPending) {
            fallbackNetwork = network;
            fallbackPending = true;
            rebindBestNetwork();
            state = 3;
        } else {
            // With the fallback held, the slot moves to the active network only when that network
            // is not of a usable type and differs from the current fallback.
            if (active == null || isNetworkUsable(active) || active.equals(fallbackNetwork)) {
                return;
            }
            fallbackNetwork = active;
            rebindBestNetwork();
            state = 5;
        }

        listener.onNetworkEvent(state);
    }

    /**
     * Called from release: it clears the bound network and reports 1 and 4 for each slot still
     * held. The slot networks themselves stay set.
     */
    private void releaseBindings() {
        boundNetwork = null;
        if (primaryPending) {
            listener.onNetworkEvent(1);
            primaryPending = false;
        }

        if (fallbackPending) {
            listener.onNetworkEvent(4);
            fallbackPending = false;
        }
    }

    /**
     * A loss counts only for the network in a held slot; anything else returns without an event.
     * The slot is refilled from findBackupNetwork or findAlternateNetwork, and a rebind happens
     * only if the lost network was the bound one. It reports 1 or 2 for the primary (no
     * replacement, replacement) and 4 or 5 for the fallback.
     */
    private void handleLostNetwork(Network lost) {
        int state;
        if (lost.equals(defaultNetwork) && primaryPending) {
            defaultNetwork = findBackupNetwork(lost);
            primaryPending = defaultNetwork != null;
            if (lost.equals(boundNetwork)) {
                rebindBestNetwork();
            }

            if (!primaryPending) {
                listener.onNetworkEvent(1);
                return;
            }

            state = 2;
        } else {
            if (!lost.equals(fallbackNetwork) || !fallbackPending) {
                return;
            }

            fallbackNetwork = findAlternateNetwork(lost);
            fallbackPending = fallbackNetwork != null;
            if (lost.equals(boundNetwork)) {
                rebindBestNetwork();
            }

            if (!fallbackPending) {
                state = 4;
            } else {
                state = 5;
            }
        }

        listener.onNetworkEvent(state);
    }

    /**
     * Checks the active network first, then getAllNetworks in order, with lost skipped in that
     * scan. Each candidate must pass hasUsableInternetCapability and be of a usable type. That
     * check rejects connected networks of type 0 or 4 while PPP is disallowed, so then no
     * candidate passes here.
     */
    private Network findBackupNetwork(Network lost) {
        Network active = getActiveNetwork();
        if (hasUsableInternetCapability(active) && isNetworkUsable(active)) {
            return active;
        } else {
            for (Network network : connectivityMonitor.getAllNetworks()) {
                if (hasUsableInternetCapability(network) && isNetworkUsable(network)) {
                    if (!network.equals(lost)) {
                        return network;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Mirror of findBackupNetwork for the fallback slot: candidates must pass the capability check
     * and must not be of a usable type. A network without LinkInfo fails the capability check, so
     * it never qualifies.
     */
    private Network findAlternateNetwork(Network lost) {
        Network active = getActiveNetwork();
        if (hasUsableInternetCapability(active) && !isNetworkUsable(active)) {
            return active;
        } else {
            for (Network network : connectivityMonitor.getAllNetworks()) {
                if (hasUsableInternetCapability(network) && !isNetworkUsable(network)) {
                    if (!network.equals(lost)) {
                        return network;
                    }
                }
            }
            return null;
        }
    }

    /**
     * On API 23+ the monitor's answer is returned as is, null included; only an exception falls
     * through to the legacy match. That path returns the first connected network whose LinkInfo
     * extra info equals that of the active LinkInfo. It returns null when there is no active
     * LinkInfo or no match.
     */
    private Network getActiveNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return connectivityMonitor.getActiveNetwork();
            } catch (Exception e) {
                UniPhoneLog.d("UniphoneConnectivityListener", "API>=23: Failed to get active Network!");
            }
        }

        LinkInfo info = connectivityMonitor.getActiveNetworkInfo();
        List<Network> networks = connectivityMonitor.getAllNetworks();
        if (info != null) {
            for (Network network : networks) {
                LinkInfo netInfo = connectivityMonitor.getNetworkInfo(network);
                UniPhoneLog.d("UniphoneConnectivityListener", network + " : " + netInfo);
                if (netInfo != null && netInfo.getExtraInfo() != null && netInfo.isConnected()) {
                    if (netInfo.getExtraInfo().equals(info.getExtraInfo())) {
                        return network;
                    }
                }
            }
        }
        return null;
    }

    private boolean isBindingAlive() {
        return !bindingDead && boundNetwork != null;
    }

    /**
     * A network with no LinkInfo counts as usable, so onNetworkConnected puts it in the primary
     * slot.
     */
    private boolean isNetworkUsable(Network network) {
        LinkInfo info = connectivityMonitor.getNetworkInfo(network);
        return info == null || isUsableState(info.getType());
    }

    private boolean isUsableState(int type) {
        return type == 0 || type == 4;
    }

    private boolean hasUsableInternetCapability(Network network) {
        if (network != null) {
            NetworkCapabilities capabilities = connectivityMonitor.getCapabilities(network);
            LinkInfo info = connectivityMonitor.getNetworkInfo(network);
            if (capabilities != null && info != null) {
                if (info.isConnected()) {
                    // While PPP is disallowed, connected networks of a usable (mobile) state are
                    // rejected. Otherwise the answer rests on capability 12.
                    if (isUsableState(info.getType()) && !listener.isPppEnabled()) {
                        return false;
                    }
                    return capabilities.hasCapability(12);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Exact negation of isBindingAlive; refreshNetwork and bindTo use it to decide whether a bind
     * is still owed.
     */
    private boolean isBindingNeeded() {
        return bindingDead || boundNetwork == null;
    }

    private void rebindBestNetwork() {
        // Precedence: the fallback (Wi-Fi) unless the bearer is locked to mobile data without IP
        // lock, then the primary (mobile) only while PPP is allowed. Otherwise the binding is flagged dead, and boundNetwork
        // stays set.
        if (fallbackPending && (listener.isLockToIpEnabled() || listener.getBearer() != 0)) {
            bindProcessToNetwork(fallbackNetwork);
        } else if (primaryPending && listener.isPppEnabled()) {
            bindProcessToNetwork(defaultNetwork);
        } else {
            markBindingDead();
        }
    }

    /**
     * Only sets the flag. boundNetwork stays, so getIpAddress still reads it and the next
     * refreshNetwork sees that a binding is needed.
     */
    private void markBindingDead() {
        try {
            UniPhoneLog.d("UniphoneConnectivityListener", "Declared the process network binding dead!");
            bindingDead = true;
        } catch (Exception e) {
            UniPhoneLog.d("UniphoneConnectivityListener", "Failed to Release the process network binding!");
        }
    }

    @Override
    public void onBearerUnlocked() {
        // Bearer and IP-lock settings feed rebindBestNetwork's choice, so a change re-runs it
        // without touching the slots.
        rebindBestNetwork();
    }

    /**
     * Reads the bound network once into a local and returns the first non-loopback IPv4 address in
     * its link properties. It returns an empty string when nothing is bound, there are no link
     * properties or there is no such address. The bound network is used even while the binding is
     * marked dead. Example: an IPv6 address listed before an IPv4 one yields the IPv4 one.
     */
    @Override
    public String getIpAddress() {
        Network BoundNetwork = boundNetwork;
        if (BoundNetwork != null) {
            LinkProperties linkProperties = connectivityMonitor.getLinkProperties(BoundNetwork);
            if (linkProperties != null) {
                for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                    InetAddress inetAddress = linkAddress.getAddress();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        String ipAddress = inetAddress.getHostAddress();
                        if (ipAddress != null) {
                            return ipAddress;
                        } else {
                            return "";
                        }
                    }
                }
            }
        }
        return "";
    }

    @Override
    public void onPppChanged(boolean enabled) {
        // Re-registers with a freshly built request, so the request follows the current
        // isPppEnabled.
        connectivityMonitor.unregisterCallback(this);
        connectivityMonitor.registerCallback(buildNetworkRequest(), this);
        // When PPP is turned off while the live binding is on the primary network, the binding is
        // chosen again and event 1 is reported. primaryPending and defaultNetwork stay set.
        if (!enabled && isBindingAlive() && boundNetwork.equals(defaultNetwork)) {
            rebindBestNetwork();
            listener.onNetworkEvent(1);
        }

        refreshNetwork();
    }

    @Override
    public void onNetworkAvailable(Network network) {
        // Only logs; slots change through onNetworkChanged, onNetworkLost and refreshNetwork.
        UniPhoneLog.d("UniphoneConnectivityListener", "New network is available:" + network);
    }

    @Override
    public void onNetworkChanged(Network changedNetwork) {
        // A network that no longer passes the capability check is handled as lost;
        // handleLostNetwork ignores it unless it holds a slot.
        if (hasUsableInternetCapability(changedNetwork)) {
            onNetworkConnected(changedNetwork);
        } else {
            handleLostNetwork(changedNetwork);
        }

    }

    @Override
    public void onNetworkLost(Network lostNetwork) {
        UniPhoneLog.d("UniphoneConnectivityListener", "Network lost:" + lostNetwork);
        onLollipopHook();
        // Networks that are neither bound nor in a slot are only logged. A bound network outside
        // both slots reaches handleLostNetwork, which then sends no event.
        if (!lostNetwork.equals(boundNetwork) && !lostNetwork.equals(fallbackNetwork) && !lostNetwork.equals(defaultNetwork)) {
            UniPhoneLog.d("UniphoneConnectivityListener", "Lost unconnected network!");
        } else {
            handleLostNetwork(lostNetwork);
        }

    }

    @Override
    public void onUnavailable() {
        // Cancels the waiting handle, if any, so the next bindTo starts with none.
        if (binderCallback != null) {
            binderCallback.onCancelled();
            binderCallback = null;
        }
    }

    /**
     * Acts only when a binding is needed or the bound network is not the active one; the
     * short-circuit keeps equals off a null boundNetwork. If there is no active network and PPP is
     * allowed, it offers the remembered primary again. Otherwise it offers the active network if
     * that passes the capability check, or treats a live bound network as lost. Example: bound to
     * A, active B passes, so onNetworkConnected(B) runs.
     */
    public void refreshNetwork() {
        Network activeNetwork = getActiveNetwork();
        UniPhoneLog.d("UniphoneConnectivityListener", "Refreshing network; " + (bindingDead ? "Dead" : "Bound") + " Network: " + boundNetwork + " ActiveNetwork: " + activeNetwork);
        onLollipopHook();
        if (isBindingNeeded() || !boundNetwork.equals(activeNetwork)) {
            if (activeNetwork == null && listener.isPppEnabled() && defaultNetwork != null) {
                onNetworkConnected(defaultNetwork);
            } else if (hasUsableInternetCapability(activeNetwork)) {
                onNetworkConnected(activeNetwork);
            } else if (isBindingAlive()) {
                handleLostNetwork(boundNetwork);
            }
        }
        UniPhoneLog.d("UniphoneConnectivityListener", "Refreshed network; " + (bindingDead ? "Dead" : "Bound") + " Network: " + boundNetwork);
    }

    public void bindTo(BindingHandle binding) {
        // Refreshes first so the decision uses current state. If a binding is still needed, the
        // handle replaces and cancels any waiting one; otherwise it gets onBound at once.
        refreshNetwork();
        if (this.isBindingNeeded()) {
            if (binderCallback != null) {
                binderCallback.onCancelled();
            }
            binderCallback = binding;
        } else {
            binding.onBound();
        }
    }

    /**
     * Detaches from both sources, then reports 1 or 4 for held slots through releaseBindings; any
     * exception is dropped silently.
     */
    public void release() {
        try {
            connectivityMonitor.unregisterCallback(this);
            listener.removeBearerListener(this);
            releaseBindings();
        } catch (Exception e) {
        }
    }
}
