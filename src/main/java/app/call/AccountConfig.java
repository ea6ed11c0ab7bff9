/*
 * Takes an account's credentials, domain, display name and connection options.
 */
package app.call;

public class AccountConfig {
    public AccountConfig(String username, String password, String domain, String displayName, String proxyHost, String proxyAddress, boolean secure, int port, int timeout) {
    }

    public AccountConfig(String username, String password, String domain, String displayName, boolean secure) {
        // Forwards with null proxy values and zero port and timeout.
        this(username, password, domain, displayName, null, null, secure, 0, 0 );
    }
}
