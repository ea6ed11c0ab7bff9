/*
 * Holds an XCAP user name and password pair set by the constructor; the no-argument form leaves
 * both null.
 */
package com.ixsarix.uniphone.wrappers;

public class XcapCredentials {
    private String m_sXcapUserName;
    private String m_sXcapPassword;

    public XcapCredentials() {

    }

    public XcapCredentials(String sXcapUser, String sXcapPass) {
        m_sXcapUserName = sXcapUser;
        m_sXcapPassword = sXcapPass;
    }
}
