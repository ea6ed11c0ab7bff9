package app.network;

/**
 * Source of the local IP address NetworkManager hands to the engine.
 */
public interface IpAddressProvider {
    /**
     * @return the local IP address, or "" when there is none.
     */
    String getIpAddress();
}
