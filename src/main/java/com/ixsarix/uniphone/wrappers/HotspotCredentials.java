/*
 * Holds a WISPr user name and password pair set by the constructor; the no-argument form leaves
 * both null.
 */
package com.ixsarix.uniphone.wrappers;

public class HotspotCredentials {
    private String m_sWisprUserName;
    private String m_sWisprPassword;

    public HotspotCredentials() {

    }

    public HotspotCredentials(String sWisprUser, String sWisprPass) {
        m_sWisprUserName = sWisprUser;
        m_sWisprPassword = sWisprPass;
    }
}
