package app.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

/**
 * Matches a hostname against subject alternative names only. The subject common name is never
 * consulted.
 */
public final class OkHostnameVerifier implements HostnameVerifier {
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    /** Subject alternative name type of a DNS name. */
    private static final int ALT_DNS_NAME = 2;

    /** Subject alternative name type of an IP address. */
    private static final int ALT_IPA_NAME = 7;

    private OkHostnameVerifier() {
    }

    /**
     * Returns true if {@code certificate} matches {@code hostname}.
     */
    public boolean verifyHostname(String hostname, X509Certificate certificate) {
        // IP literals are compared exactly against IP names. Every other hostname goes through DNS
        // matching with wildcards.
        return Util.verifyAsIpAddress(hostname)
            ? verifyIpAddress(hostname, certificate)
            : verifyDnsName(hostname, certificate);
    }

    private boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
        List<String> altNames = getSubjectAltNames(certificate, ALT_IPA_NAME);
        for (int i = 0, size = altNames.size(); i < size; i++) {
            // The comparison ignores case, so hex digits in IPv6 addresses match in either case.
            if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyDnsName(String hostname, X509Certificate certificate) {
        // Lowercasing uses Locale.US so that the result does not depend on the device locale.
        // matchDnsName relies on this, because it lowercases only the pattern.
        String hostnameAscii = hostname.toLowerCase(Locale.US);
        List<String> altNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
        for (int i = 0, size = altNames.size(); i < size; i++) {
            if (matchDnsName(hostnameAscii, altNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the IP address and DNS subject alternative names of {@code certificate}.
     */
    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        // IP names come before DNS names in the result.
        List<String> altIpaNames = getSubjectAltNames(certificate, ALT_IPA_NAME);
        List<String> altDnsNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
        List<String> result = new ArrayList<>(altIpaNames.size() + altDnsNames.size());
        result.addAll(altIpaNames);
        result.addAll(altDnsNames);
        return result;
    }

    /**
     * Returns subject alternative names matching the type {@code type} from {@code certificate}.
     */
    private static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
        // Each entry is a list of type and value. Entries that are short, null or of another type
        // are skipped. A missing extension or a parse error gives an empty list.
        List<String> result = new ArrayList<>();
        try {
            Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) return Collections.emptyList();
            for (Object subjectAltNameObject : subjectAltNames) {
                List<?> subjectAltName = (List<?>) subjectAltNameObject;
                if (subjectAltName == null || subjectAltName.size() < 2) continue;
                Integer altNameType = (Integer) subjectAltName.get(0);
                if (altNameType == null) continue;
                if (altNameType == type) {
                    String altName = (String) subjectAltName.get(1);
                    if (altName != null) result.add(altName);
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns true if {@code hostnameAscii} matches the domain name pattern {@code patternAscii}.
     *
     * <p>Hostnames should be ASCII only. Wildcards must be in the form {@code "*.domain.tld"}
     * and match a single label only.
     */
    public boolean matchDnsName(String hostnameAscii, String patternAscii) {
        // Empty strings can't match anything.
        if (hostnameAscii == null || hostnameAscii.length() == 0
            || hostnameAscii.startsWith(".") || hostnameAscii.endsWith("..")
            || patternAscii == null || patternAscii.length() == 0
            || patternAscii.startsWith(".") || patternAscii.endsWith("..")) {
            // Names that start with '.' or end with ".." (an empty label) are rejected as well.
            return false;
        }

        // Normalize the names so that inputs without dots can be matched.
        if (!hostnameAscii.endsWith(".")) hostnameAscii += '.';
        // Both names get a trailing dot, so "example.com" and "example.com." compare equal.
        if (!patternAscii.endsWith(".")) patternAscii += '.';

        // Convert the pattern to lower case to allow automatic comparisons.
        patternAscii = patternAscii.toLowerCase(Locale.US);

        if (!patternAscii.contains("*")) {
            // With no wild card character, the host name and pattern should match character for character
            // and we can use fast equality.
            return hostnameAscii.equals(patternAscii);
        }

        // A wildcard pattern like "*.android.com".
        if (!(patternAscii.startsWith("*.") && patternAscii.indexOf('*', 1) == -1)) {
            // Only one '*' is allowed, and only as the whole first label, so "f*.com" and
            // "*.*.com" fail.
            return false;
        }

        if (hostnameAscii.length() < patternAscii.length()) {
            return false;
        }
        // A pattern of "*" or "*." normalizes to "*.", which would match any single-label host, so
        // it is rejected.
        if ("*.".equals(patternAscii)) {
            return false;
        }

        // From the '.' separator (inclusive), compare the pattern to the hostname.
        String patternSuffix = patternAscii.substring(1);
        if (!hostnameAscii.endsWith(patternSuffix)) {
            return false;
        }

        // If there's nothing to match against the "*" we're done.
        int suffixStartIndexInHostname = hostnameAscii.length() - patternSuffix.length();
        if (suffixStartIndexInHostname <= 0) {
            return true;
        }

        // Make sure the "*" matches a single label only.
        return hostnameAscii.lastIndexOf('.', suffixStartIndexInHostname - 1) == -1;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Only the first peer certificate, the leaf, is checked. A session without a verified
            // peer throws SSLPeerUnverifiedException, which is an SSLException, so the result is
            // false.
            return verifyHostname(host, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
