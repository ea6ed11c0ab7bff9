/*
 * Wraps a platform Network handle; equality, hash and string form all come from the wrapped
 * handle.
 */
package network;

public class AndroidNetworkHandle implements Network {
  /**
   * Package-visible so the manager can unwrap it.
   */
  final android.net.Network network;

  AndroidNetworkHandle(android.net.Network network) {
    this.network = network;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AndroidNetworkHandle) {
      return network.equals(((AndroidNetworkHandle) o).network);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return network.hashCode();
  }

  @Override
  public String toString() {
    return network.toString();
  }
}
