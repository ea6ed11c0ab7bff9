package app.tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

/** A certificate chain cleaner that uses the common technique of building a graph of certificates
 * starting from a target certificate and ending in a self-signed certificate. */
public final class BasicChainCleaner extends CertificateChainCleaner {
    private final TrustRootIndex trustRootIndex;

    public BasicChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    /** Returns true if {@code q} was signed by {@code p}'s key. */
    private boolean verifySignature(X509Certificate p, X509Certificate q) {
        // The name check runs first, so unrelated certificates skip the signature check.
        if (!q.getIssuerDN().equals(p.getSubjectDN())) return false;
        try {
            q.verify(p.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Rebuilds the chain from the leaf. Each step appends the issuer of the last certificate,
     * looking in the trust roots first and then among the remaining presented certificates. An
     * empty chain makes removeFirst throw NoSuchElementException.
     */
    @Override
    public List<Certificate> cleanChain(List<Certificate> chain, String hostname)
            throws javax.net.ssl.SSLPeerUnverifiedException {
        Deque<java.security.cert.Certificate> queue = new ArrayDeque<>(chain);
        List<java.security.cert.Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        followIssuerChain:
        for (int c = 0; c < 9; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

            // If this cert has been signed by a trusted cert, use that. Add the trusted certificate
            // to the end of the chain unless it's the only certificate in the chain.
            X509Certificate trustedCert = trustRootIndex.findByIssuerAndSignature(toVerify);
            if (trustedCert != null) {
                // A lone leaf that is itself the trust root is not added a second time.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                if (verifySignature(trustedCert, trustedCert)) {
                    return result; // The trusted cert is self-signed.
                }
                // The trusted certificate is not self-signed, so its issuers are still followed.
                // From here on, a dead end is accepted.
                foundTrustedCertificate = true;
                continue;
            }

            // Find the certificate in the queue that signed this one.
            for (Iterator<java.security.cert.Certificate> i = queue.iterator(); i.hasNext(); ) {
                X509Certificate p = (X509Certificate) i.next();
                if (verifySignature(p, toVerify)) {
                    // Because each used certificate is removed, a presented certificate enters the
                    // result at most once.
                    i.remove();
                    result.add(p);
                    continue followIssuerChain;
                }
            }

            // We've reached the end of the line.
            if (!foundTrustedCertificate) {
                // The chain reached a dead end before any trusted certificate was found.
                throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
            }

            return result;
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    @Override public boolean equals(Object other) {
        // Two cleaners are equal exactly when their trust indexes are equal.
        return other == this || (other instanceof BasicChainCleaner
            && ((BasicChainCleaner) other).trustRootIndex.equals(trustRootIndex));
    }

    @Override public int hashCode() {
        return trustRootIndex.hashCode();
    }
}
