package network;

import android.net.LinkProperties;
import android.net.NetworkRequest;

import java.util.List;

/**
 * Provides network connectivity specific operations.
 */
public interface ConnectivityMonitor {
  /**
   * @return details about the given Network, or null if none are available.
   */
  LinkInfo getNetworkInfo(Network network);

  /**
   * @return the link properties of the given Network.
   */
  LinkProperties getLinkProperties(Network network);

  /**
   * @return the list of all Networks known to the system.
   */
  List<Network> getAllNetworks();

  /**
   * Register a callback for link change events.
   * @param networkRequest specifies the link being listened to.
   * @param binder will receive callbacks.
   */
  void registerCallback(NetworkRequest networkRequest, NetworkBinder binder);

  /**
   * @param network specifies the Network to get the capabilities for.
   * @return the capabilities of the given Network, or null if none are available.
   */
  NetworkCapabilities getCapabilities(Network network);

  /**
   * @return the active network or null if there is no active network.
   */
  Network getActiveNetwork();

  /**
   * Unregister a callback for link change events.
   * @param binder will no longer receive callbacks.
   */
  void unregisterCallback(NetworkBinder binder);

  /**
   * @return details about the currently active default data network or
   * null if there is no active network. You should always check
   * {@link LinkInfo#isConnected} before relying on the returned {@link LinkInfo}.
   */
  LinkInfo getActiveNetworkInfo();

  /**
   * Binds the whole process to the given network and returns the platform's success flag. Like the
   * other methods taking a Network, the Android implementation only accepts handles it created
   * itself, such as those from getAllNetworks, getActiveNetwork or a NetworkBinder callback.
   */
  boolean bindToNetwork(Network network);
}
