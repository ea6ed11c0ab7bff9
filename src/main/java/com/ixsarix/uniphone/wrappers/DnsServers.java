/*
 * Holds a pair of DNS server strings, set only through the two-argument constructor.
 */
package com.ixsarix.uniphone.wrappers;

public class DnsServers {
    private String m_sDns1;
    private String m_sDns2;

    public DnsServers() {

    }

    public DnsServers(String sDns1, String sDns2) {
        m_sDns1 = sDns1;
        m_sDns2 = sDns2;
    }
}
