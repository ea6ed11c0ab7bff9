package app.net.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

/**
 * Picks a {@link ConnectionSpec} from a list and configures the SSLSocket when a
 * candidate is found. Also prepares the socket for a fallback connection if another
 * candidate is attempted.
 */
public final class ConnectionSpecSelector {
	/**
	 * Order is preference order; earlier specs are always tried first.
	 */
	private final List<ConnectionSpec> connectionSpecs;

	/**
	 * The index of the next candidate to try when {@link #configureSecureSocket} is called. This
	 * starts at zero and moves past each candidate that is chosen.
	 */
	private int nextModeIndex = 0;

	/**
	 * True once a failure has been reported to {@link #shouldRetry}.
	 */
	private boolean isRetryFallback;

	/**
	 * True if another compatible {@link ConnectionSpec} remains after the one last chosen.
	 */
	private boolean isFallback;

	public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
		this.connectionSpecs = connectionSpecs;
	}

	private boolean hasCompatibleSpecFrom(SSLSocket sslSocket) {
		// Looks only at specs after the one just chosen.
		for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
			if (connectionSpecs.get(i).isCompatible(sslSocket)) return true;
		}

		return false;
	}

	/**
	 * Configures the supplied {@code sslSocket} with the next compatible connection spec.
	 *
	 * @throws UnknownServiceException if {@code sslSocket} does not support any of our connection
	 *                                 specs.
	 */
	public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
		ConnectionSpec tlsConfiguration = null;
		// Starts after the last spec chosen, so each retry moves down the list. Example: specs [A,
		// B, C] where the socket supports only A and C. The first call picks A, sets the index to
		// 1 and finds C left. The second call picks C, sets the index to 3 and finds none left.
		for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
			ConnectionSpec connectionSpec = connectionSpecs.get(i);
			if (connectionSpec.isCompatible(sslSocket)) {
				tlsConfiguration = connectionSpec;
				nextModeIndex = i + 1;
				break;
			}
		}

		if (tlsConfiguration == null) {
			throw new UnknownServiceException(
					"Unable to find acceptable protocols. isFallback=" + isRetryFallback
							+ ", modes=" + connectionSpecs
							+ ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
		}

		isFallback = hasCompatibleSpecFrom(sslSocket);

		// After any reported failure the spec is applied in fallback mode.
		Internal.instance.apply(tlsConfiguration, sslSocket, isRetryFallback);

		return tlsConfiguration;
	}

	/**
	 * Records a failure and returns true if {@code exception} allows another attempt with a
	 * fallback connection spec.
	 */
	public boolean shouldRetry(IOException exception) {
		// Set even when false is returned, so any later configure call applies fallback mode.
		isRetryFallback = true;

		if (!isFallback) return false; // Nothing to retry.

		// Protocol errors and interruptions or timeouts would recur under another spec.
		if (exception instanceof ProtocolException) return false;
		if (exception instanceof InterruptedIOException) return false;

		if (exception instanceof SSLHandshakeException) {
			// A rejected certificate is the same under every spec.
			if (exception.getCause() instanceof CertificateException) {
				return false;
			}
		}

		if (exception instanceof SSLPeerUnverifiedException) return false;

		// Other SSL failures may come from a version or cipher mismatch that a later spec avoids.
		return (exception instanceof SSLProtocolException || exception instanceof SSLException);
	}
}
