package network;

import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Adapts platform callbacks to Network handles. Every callback wraps a new handle, so compare
 * networks with equals, not identity.
 */
public abstract class NetworkBinder extends ConnectivityManager.NetworkCallback {
  /**
   * Called when the supplied {@link Network} becomes available.
   *
   * @param network the available {@link Network}.
   */
  public abstract void onNetworkAvailable(Network network);

  /**
   * Called when the supplied {@link Network} is no longer available.
   *
   * @param network the lost {@link Network}.
   */
  public abstract void onNetworkLost(Network network);

  /**
   * Called when the link properties of the supplied {@link Network} change.
   *
   * @param network the changed {@link Network}.
   */
  public abstract void onNetworkChanged(Network network);


  @Override
  public void onAvailable(android.net.Network network) {
    onNetworkAvailable(new AndroidNetworkHandle(network));
  }

  /**
   * Only logged; capability changes are not passed to subclasses.
   */
  @Override
  public void onCapabilitiesChanged(android.net.Network network,
      android.net.NetworkCapabilities capabilities) {
    UniPhoneLog.d("AndroidNetworkCallback",
        "Network capabilities changed:" + network + " " + capabilities);
  }

  @Override
  public void onLinkPropertiesChanged(android.net.Network network,
      LinkProperties linkProperties) {
    UniPhoneLog.d("AndroidNetworkCallback",
        "Network link properties changed:" + network + " " + linkProperties);
    // Logged first, then reported as a change of the same network.
    onNetworkChanged(new AndroidNetworkHandle(network));
  }

  @Override
  public void onLosing(android.net.Network network, int maxMsToLive) {
    UniPhoneLog.d("AndroidNetworkCallback",
        "Network:" + network + " going down in " + maxMsToLive + " ms.");
  }

  @Override
  public void onLost(android.net.Network network) {
    onNetworkLost(new AndroidNetworkHandle(network));
  }
}
