/*
 * Reduces a peer's certificate chain to a path ending at a trusted certificate; the factory wraps
 * the platform's trust-root index for a trust manager in a BasicChainCleaner.
 */
package app.tls;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;

public abstract class CertificateChainCleaner {
    public static CertificateChainCleaner fromTrustManager(X509TrustManager trustManager) {
        return new BasicChainCleaner(Platform.get().buildTrustRootIndex(trustManager));
    }

    public abstract List<java.security.cert.Certificate> cleanChain(List<java.security.cert.Certificate> chain,
        String hostname) throws javax.net.ssl.SSLPeerUnverifiedException;
}
