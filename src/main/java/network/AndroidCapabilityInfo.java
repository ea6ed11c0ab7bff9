/*
 * Adapts the platform NetworkCapabilities object to the NetworkCapabilities interface, forwarding
 * capability checks and string form to it.
 */
package network;

public class AndroidCapabilityInfo implements NetworkCapabilities {
  private final android.net.NetworkCapabilities capabilities;

  AndroidCapabilityInfo(android.net.NetworkCapabilities capabilities) {
    this.capabilities = capabilities;
  }

  @Override
  public boolean hasCapability(int networkCapability) {
    return capabilities.hasCapability(networkCapability);
  }

  @Override
  public boolean equals(Object o) {
    // Equal only to another wrapper whose platform object is equal.
    if (o instanceof AndroidCapabilityInfo) {
      return capabilities.equals(((AndroidCapabilityInfo) o).capabilities);
    }
    return false;
  }

  @Override
  public String toString() {
    return capabilities.toString();
  }
}
