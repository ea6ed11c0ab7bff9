/*
 * Implements ConnectivityMonitor on top of the platform ConnectivityManager. It wraps platform
 * networks, infos and capabilities in this package's adapter types, and unwraps Network arguments
 * back to platform handles. Lookups the platform answers with null are passed on as null rather
 * than wrapped.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.ixsarix.uniphone.UniPhoneLog;

import java.util.ArrayList;
import java.util.List;

public class AndroidNetworkManager implements ConnectivityMonitor {
  private final ConnectivityManager connectivityManager;

  AndroidNetworkManager(Context context) {
    connectivityManager = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
  }

  public static ConnectivityMonitor create(Context context) {
    AndroidNetworkManager manager = new AndroidNetworkManager(context);
    // Returns null instead of a manager when the system has no connectivity service, so callers
    // never hold a manager with a null service.
    return manager.connectivityManager != null ? manager : null;
  }

  @Override
  public LinkInfo getNetworkInfo(Network network) {
    // Every Network argument is cast to AndroidNetworkHandle, so handles from another
    // implementation fail with ClassCastException.
    NetworkInfo info = connectivityManager
        .getNetworkInfo(((AndroidNetworkHandle) network).network);

    return info == null ? null : new AndroidNetworkDetails(info);
  }

  @Override
  public LinkProperties getLinkProperties(Network network) {
    return connectivityManager
        .getLinkProperties(((AndroidNetworkHandle) network).network);
  }

  @Override
  public List<Network> getAllNetworks() {
    android.net.Network[] allNetworks = connectivityManager.getAllNetworks();
    // Sized to the platform array, with one handle per platform network in the same order.
    List<Network> networks = new ArrayList<Network>(
        allNetworks.length);
    for (android.net.Network network : allNetworks) {
      networks.add(new AndroidNetworkHandle(network));
    }
    return networks;
  }

  @Override
  public void registerCallback(NetworkRequest request,
      NetworkBinder binder) {
    // NetworkBinder extends the platform callback class, so it is registered directly.
    connectivityManager.registerNetworkCallback(request, binder);
  }

  @Override
  public NetworkCapabilities getCapabilities(Network network) {
    android.net.NetworkCapabilities capabilities = connectivityManager
        .getNetworkCapabilities(((AndroidNetworkHandle) network).network);
    // Like getNetworkInfo, a network the platform no longer knows gives null.
    return capabilities == null ? null : new AndroidCapabilityInfo(capabilities);
  }

  @Override
  public Network getActiveNetwork() {
    android.net.Network activeNetwork = connectivityManager.getActiveNetwork();
    return activeNetwork == null ? null : new AndroidNetworkHandle(activeNetwork);
  }

  @Override
  public void unregisterCallback(NetworkBinder callback) {
    try {
      // Unregistering a callback the platform does not know raises IllegalArgumentException; it is
      // logged as a warning and swallowed.
      connectivityManager.unregisterNetworkCallback(callback);
    } catch (IllegalArgumentException e) {
      UniPhoneLog.w(AndroidNetworkManager.class.getSimpleName(), e.getMessage());
    }
  }

  @Override
  public LinkInfo getActiveNetworkInfo() {
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    return info == null ? null : new AndroidNetworkDetails(info);
  }

  @Override
  public boolean bindToNetwork(Network network) {
    // Before Android M the static process-default call is used; from M on, the instance method
    // bindProcessToNetwork.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return ConnectivityManager.setProcessDefaultNetwork(
          ((AndroidNetworkHandle) network).network);
    }
    return connectivityManager.bindProcessToNetwork(
        ((AndroidNetworkHandle) network).network);
  }
}
