/*
 * Records one call-log entry: number, name, name type, an integer type and start and end times.
 * The times are final and set only through a constructor. Name, name type, number and type can be
 * changed later through setters.
 */
package com.ixsarix.uniphone.wrappers;

public class CcallLogItem
{
    private String m_sName;
    private String m_sNameType;
    private String m_sNumber;
    private final long m_nEndTime;
    private final long m_nStartTime;
    private int m_nCallLogItemType;

    /**
     * Defaults are empty strings, type 3, and start and end times of 0.
     */
    public CcallLogItem()
    {
        m_sName = "";
        m_sNameType = "";
        m_sNumber = "";
        m_nCallLogItemType = 3;

        m_nStartTime = 0;
        m_nEndTime = 0;
    }

    /**
     * The argument order is number, name, name type, type, then times, which differs from the
     * field declaration order. The end time is not checked against the start time.
     */
    public CcallLogItem( String sNumber, String sName, String sNameType, int nCallLogItemType, long nStartTime, long nEndTime )
    {
        m_sName = sName;
        m_sNameType = sNameType;
        m_sNumber = sNumber;
        m_nCallLogItemType = nCallLogItemType;

        m_nStartTime = nStartTime;
        m_nEndTime = nEndTime;
    }

    public long getEndTime()
    {
        return m_nEndTime;
    }

    public String getName()
    {
        return m_sName;
    }

    public String getNameType()
    {
        return m_sNameType;
    }

    public String getNumber()
    {
        return m_sNumber;
    }

    public long getStartTime()
    {
        return m_nStartTime;
    }

    public int getType()
    {
        return m_nCallLogItemType;
    }

    /**
     * Setters store the argument as given, including null.
     */
    public void setName( String sName )
    {
        m_sName = sName;
    }

    public void setNameType( String sNameType )
    {
        m_sNameType = sNameType;
    }

    public void setNumber( String sNumber )
    {
        m_sNumber = sNumber;
    }

    public void setType( int nCallLogItemType )
    {
        m_nCallLogItemType = nCallLogItemType;
    }
}
