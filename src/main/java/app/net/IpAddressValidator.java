package app.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.validator.routines.RegexValidator;

/**
 * Validates IPv4 and IPv6 address strings.
 */
public class IpAddressValidator implements Serializable {

    private static final IpAddressValidator INSTANCE = new IpAddressValidator();

    /**
     * Anchored pattern: exactly four dot-separated groups of one to three digits, so "1.2.3" or
     * "1.2.3.4.5" never reach the range checks.
     */
    private final RegexValidator ipv4Matcher = new RegexValidator("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

    public static IpAddressValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValidIpAddress(String IpAddress) {
        // The IPv6 check runs only when the IPv4 check fails.
        return isValidIpv4Address(IpAddress) || isValidIpv6Address(IpAddress);
    }

    /**
     * Validate a given IPv4 address.
     *
     * @param ipAddress the IPv4 address to validate
     * @return true if valid
     */
    public boolean isValidIpv4Address(String ipAddress) {
        // A null result is treated as no match.
        String[] groups = ipv4Matcher.match(ipAddress);
        if (groups == null) {
            return false;
        }
        // verify that each of the four groups of a valid IP address are single numbers in the range 0..255
        for (String entry : groups) {
            if (entry == null) {
                return false;
            }
            // no empty chunk
            if (0 == entry.length()) {
                return false;
            }
            try {
                int octet = Integer.parseInt(entry);
                if (octet > 255) {
                    return false;
                }
            } catch (NumberFormatException ignored) {
                return false;
            }
            // require that an octet is a single digit "0" (in the case it really is just 0)
            // or "does not start with a 0" - no octal encoding
            if (entry.length() > 1 && entry.startsWith("0")) {
                return false;
            }
        }
        return true;
    }

    /*
     * IPv6 addresses might bring address scope '%interface' or subnet mask '/64'.
     */
    public boolean isValidIpv6Address(String ipAddress) {
        //handle subnet mask
        String[] netmask = ipAddress.split("/", -1);
        // The split with limit -1 keeps empty parts, so "fe80::1/" leaves an empty suffix that
        // fails the digit check.
        if (netmask.length > 2) {
            return false;
        } else if (netmask.length == 2) {
            if (!netmask[1].matches("\\d{1,3}")) {
                return false;
            }
            // The digit check guarantees parseInt succeeds; "/129" up to "/999" are rejected
            // below.
            int subnet = Integer.parseInt(netmask[1]);
            if (subnet < 0 || subnet > 128) {
                return false;
            }
        }
        //handle address scope
        String[] zone = netmask[0].split("%", -1);
        if (zone.length > 2) {
            return false;
        } else if (zone.length == 2) {
            // The zone must be non-empty with no whitespace, '/' or '%', e.g. "fe80::1%eth0".
            if (!zone[1].matches("[^\\s/%]+")) {
                return false;
            }
        }
        //validate IP address
        String ipNumber = zone[0];
        boolean doubleColon = ipNumber.contains("::");
        // Only one "::" is allowed; "1::2::3" is rejected.
        if (doubleColon && ipNumber.indexOf("::") != ipNumber.lastIndexOf("::")) {
            return false;
        }
        // A single leading or trailing colon is invalid: "::1" passes, ":1::2" fails.
        if ((ipNumber.startsWith(":") && !ipNumber.startsWith("::")) || (ipNumber.endsWith(":") && !ipNumber.endsWith("::"))) {
            return false;
        }
        String[] octets = ipNumber.split(":");
        if (doubleColon) {
            List<String> octetsList = new ArrayList<>(Arrays.asList(octets));
            if (ipNumber.endsWith("::")) {
                //String.split() drops ending empty segments
                octetsList.add("");
            } else if (ipNumber.startsWith("::") && !octetsList.isEmpty()) {
                // "::1" splits to ["", "", "1"]; dropping one leading empty leaves ["", "1"], so
                // "::" counts as one empty chunk.
                octetsList.remove(0);
            }
            octets = octetsList.toArray(new String[octetsList.size()]);
        }
        if (octets.length > 8) {
            return false;
        }
        int validOctets = 0;
        int emptyOctets = 0; //consecutive empty chunks
        for (int index = 0; index < octets.length; index++) {
            String octet = octets[index];
            if (octet.length() == 0) {
                emptyOctets++;
                if (emptyOctets > 1) {
                    return false;
                }
            } else {
                emptyOctets = 0;
                //Is last chunk an IPv4 address?
                if (index == octets.length - 1 && octet.contains(".")) {
                    if (!isValidIpv4Address(octet)) {
                        return false;
                    }
                    validOctets += 2;
                    continue;
                }
                // More than four hex digits cannot fit in 16 bits.
                if (octet.length() > 4) {
                    return false;
                }
                int octetValue;
                try {
                    octetValue = Integer.parseInt(octet, 16);
                } catch (NumberFormatException e) {
                    return false;
                }
                // parseInt accepts a minus sign, so "-1" parses and is rejected here.
                if (octetValue < 0 || octetValue > 0xffff) {
                    return false;
                }
            }
            validOctets++;
        }
        // Without "::" exactly eight groups are needed; with it fewer are allowed, because "::"
        // stands for the omitted groups.
        if (validOctets > 8 || (validOctets < 8 && !doubleColon)) {
            return false;
        }
        return true;
    }

}
