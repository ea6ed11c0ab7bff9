/*
 * Holds an immutable cell signal snapshot: whether the cell phone is ready, a signal level and the
 * current operator name.
 */
package com.ixsarix.uniphone.wrappers;

public class CcellPhoneSignal
{
    private final boolean m_bCellPhoneReady;
    private final String m_sCurrentOperator;
    private final int m_nSignalLevel;

    /**
     * Reports not ready, level 0 and an empty operator.
     */
    public CcellPhoneSignal()
    {
        m_bCellPhoneReady = false;
        m_nSignalLevel = 0;
        m_sCurrentOperator = "";
    }

    /**
     * The level and operator are stored unchecked, and a null operator stays null.
     */
    public CcellPhoneSignal( boolean bCellPhoneReady, int nSignalLevel, String sCurrentOperator )
    {
        m_bCellPhoneReady = bCellPhoneReady;
        m_nSignalLevel = nSignalLevel;
        m_sCurrentOperator = sCurrentOperator;
    }

    public boolean getCellPhoneReady()
    {
        return m_bCellPhoneReady;
    }

    public String getCurrentOperator()
    {
        return m_sCurrentOperator;
    }

    public int getSignalLevel()
    {
        return m_nSignalLevel;
    }
}
