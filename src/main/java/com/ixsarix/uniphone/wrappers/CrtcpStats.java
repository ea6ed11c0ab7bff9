/*
 * Holds one fixed set of call media statistics for the receive and transmit directions (jitter,
 * packets, lost packets, bytes, discards), together with the codec name, remote peer, round-trip
 * time and an encryption flag. Every field is public and final, so a new object is needed for each
 * new set of readings. The no-argument constructor fills zeros, empty strings and false.
 */
package com.ixsarix.uniphone.wrappers;

@SuppressWarnings ("WeakerAccess")
public class CrtcpStats
{
    public final int m_nRxJitter;
    public final int m_nRxPackets;
    public final int m_nRxLostPackets;
    public final int m_nRxBytes;
    public final int m_nRxDiscard;
    public final int m_nTxJitter;
    public final int m_nTxPackets;
    public final int m_nTxLostPackets;
    public final int m_nTxBytes;
    public final int m_nTxDiscard;
    public final String m_codecName;
    public final String m_remotePeer;
    public final int m_rtt;
    public final boolean m_encrypted;

    public CrtcpStats()
    {
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", 0, false);
    }

    // Each direction takes its discard count before its byte count, the reverse of the field order
    // above, so callers must follow the parameter order.
    @SuppressWarnings ("SameParameterValue")
    public CrtcpStats(int rxJitter, int rxPackets, int rxLostPackets, int rxDiscard, int rxBytes,
                      int txJitter, int txPackets, int txLostPackets, int txDiscard, int txBytes,
                      String codecName, String remotePeer, int rtt,
                      boolean encrypted)
    {
        this.m_nRxJitter = rxJitter;
        this.m_nRxPackets = rxPackets;
        this.m_nRxLostPackets = rxLostPackets;
        this.m_nRxBytes = rxBytes;
        this.m_nRxDiscard = rxDiscard;

        this.m_nTxJitter = txJitter;
        this.m_nTxPackets = txPackets;
        this.m_nTxLostPackets = txLostPackets;
        this.m_nTxBytes = txBytes;
        this.m_nTxDiscard = txDiscard;

        this.m_codecName = codecName;
        this.m_remotePeer = remotePeer;
        this.m_rtt = rtt;
        this.m_encrypted = encrypted;
    }
}
