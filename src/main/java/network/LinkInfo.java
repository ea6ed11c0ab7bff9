package network;

/**
 * Represents the state of network connectivity.
 */
public interface LinkInfo {
  /**
   * One of the network type constants of {@link android.net.ConnectivityManager}.
   */
  int getType();

  /**
   * Some extra info such as carrier name.
   */
  String getExtraInfo();

  /**
   * Returns true if it is possible to establish connections and pass data.
   */
  boolean isConnected();
}
