package connectivity;

import app.network.IpAddressProvider;
import com.ixsarix.uniphone.UniPhoneLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The IP provider NetworkManager starts with, before the connectivity binder takes over through
 * setIpProvider. It reports the first IPv4 address, not loopback, of an interface that is up.
 */
public class NetworkEngineBridge implements IpAddressProvider {

    @Override
    public String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when the device has no interfaces. The result
            // is then the empty string.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped. Interfaces are taken in enumeration order, so
                    // with several up, the first one listed wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        String ipAddress = address.getHostAddress();
                        return ipAddress != null ? ipAddress : "";
                    }
                }
            }
        } catch (SocketException e) {
            UniPhoneLog.e("NetworkEngineBridge", "getIpAddress failed: " + e.getMessage());
        }
        // The result is the empty string, never null, when nothing matches or the lookup throws.
        return "";
    }
}
