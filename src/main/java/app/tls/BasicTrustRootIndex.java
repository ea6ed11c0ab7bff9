/*
 * Finds which certificate in a fixed set of CA certificates signed a given certificate. The
 * constructor groups the CAs by subject name. A lookup takes the group whose subject equals the
 * certificate's issuer and returns the first CA whose public key verifies the signature, or null
 * if none does.
 */
package app.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

/** A {@link TrustRootIndex} that indentifies trusted certificates from a collection of trusted
 * certificates. */
public final class BasicTrustRootIndex implements TrustRootIndex {
    /**
     * Insertion order keeps lookups trying same-subject CAs in constructor order.
     */
    private final Map<X500Principal, Set<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

    public BasicTrustRootIndex(X509Certificate... caCerts) {
        for (X509Certificate caCert : caCerts) {
            X500Principal subject = caCert.getSubjectX500Principal();
            Set<X509Certificate> subjectCaCerts = certificatesBySubject.get(subject);
            if (subjectCaCerts == null) {
                // A set, so an equal certificate passed twice is kept once.
                subjectCaCerts = new LinkedHashSet<>(1);
                certificatesBySubject.put(subject, subjectCaCerts);
            }
            subjectCaCerts.add(caCert);
        }

    }

    @Override public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();
        Set<X509Certificate> subjectCaCerts = certificatesBySubject.get(issuer);
        if (subjectCaCerts == null) return null;

        for (X509Certificate caCert : subjectCaCerts) {
            PublicKey publicKey = caCert.getPublicKey();
            try {
                // Any exception, such as a bad signature or unusable key, means this CA did not
                // sign it, so the next one is tried.
                cert.verify(publicKey);
                return caCert;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Equality rests only on the subject-to-certificates mapping, matching hashCode.
     */
    @Override public boolean equals(Object other) {
        return other == this
            || (other instanceof BasicTrustRootIndex
            && ((BasicTrustRootIndex) other).certificatesBySubject.equals(certificatesBySubject));
    }

    @Override public int hashCode() {
        return certificatesBySubject.hashCode();
    }
}
