/*
 * Adapts a platform NetworkInfo to LinkInfo, forwarding type, extra info, connection state and
 * string form unchanged.
 */
package network;

import android.net.NetworkInfo;

public class AndroidNetworkDetails implements LinkInfo {
  private final NetworkInfo info;

  AndroidNetworkDetails(NetworkInfo info) {
    this.info = info;
  }

  @Override
  public int getType() {
    return info.getType();
  }

  @Override
  public String getExtraInfo() {
    return info.getExtraInfo();
  }

  @Override
  public boolean equals(Object o) {
    // Two wrappers are equal when their NetworkInfo objects are equal; other LinkInfo types never
    // are.
    if (o instanceof AndroidNetworkDetails) {
      return info.equals(((AndroidNetworkDetails) o).info);
    }
    return false;
  }

  @Override
  public boolean isConnected() {
    return info.isConnected();
  }

  @Override
  public String toString() {
    return info.toString();
  }
}
