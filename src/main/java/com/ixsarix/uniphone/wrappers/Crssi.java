/*
 * Holds one set of radio link readings: channel, current and highest RSSI, link speed, SSID, and
 * whether the link is connected and UMTS. Values are set only through the constructor and are read
 * back through getters; no setter exists. The no-argument constructor leaves the numbers at zero,
 * the flags false and the SSID null.
 */
package com.ixsarix.uniphone.wrappers;

@SuppressWarnings ("CanBeFinal")
public class Crssi
{
    private int m_nCurrentChannel;
    private int m_nCurrentRssi;
    private int m_nHighestRssi;
    private int m_nLinkSpeed;
    private String m_sCurrentSsid;
    private boolean m_bConnected;
    private boolean m_bUmts;

    public Crssi() {}

    @SuppressWarnings ("WeakerAccess")
    public Crssi(int channel, int currentRSSI, int maxRSSI, int linkSpeed, String ssid, boolean connected, boolean isUmtsNetwork)
    {
        this.m_nCurrentChannel = channel;
        this.m_nCurrentRssi = currentRSSI;
        this.m_nHighestRssi = maxRSSI;
        this.m_nLinkSpeed = linkSpeed;
        this.m_sCurrentSsid = ssid;
        this.m_bConnected = connected;
        this.m_bUmts = isUmtsNetwork;
    }

    public int getCurrentChannel()
    {
        return m_nCurrentChannel;
    }

    public int getCurrentRssi()
    {
        return m_nCurrentRssi;
    }

    public String getCurrentSsid()
    {
        return m_sCurrentSsid;
    }

    public int getHighestRssi()
    {
        return m_nHighestRssi;
    }

    public int getLinkSpeed()
    {
        return m_nLinkSpeed;
    }

    public boolean isConnected()
    {
        return m_bConnected;
    }

    public boolean isUmts()
    {
        return m_bUmts;
    }

}
