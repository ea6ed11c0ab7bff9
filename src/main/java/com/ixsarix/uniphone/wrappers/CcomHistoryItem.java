/*
 * Records one communication history entry: sender id, receiver id, timestamp and an integer item
 * type from the five constants. The ids and timestamp have setters, while the type is fixed at
 * construction.
 */
package com.ixsarix.uniphone.wrappers;

public class CcomHistoryItem
{
    /**
     * The type values run 0 to 4. Any int is stored without a range check.
     */
    public static final int eComHistoryItemTypeCall = 0;
    public static final int eComHistoryItemTypeFileTransfer = 1;
    public static final int eComHistoryItemTypeInstantMessage = 2;
    public static final int eComHistoryItemTypePresenceInfo = 3;
    public static final int eComHistoryItemTypeUnknown = 4;

    private long m_lTimestamp;
    private int m_nComHistoryItemType;

    private String m_sFromId;
    private String m_sToId;

    /**
     * Ids stay null, the timestamp 0 and the type 0, which equals eComHistoryItemTypeCall.
     */
    public CcomHistoryItem()
    {
    }

    public CcomHistoryItem( String sFromId, String sToId, long lTimestamp, int nComHistoryItemType )
    {
        m_sFromId = sFromId;
        m_sToId = sToId;
        m_lTimestamp = lTimestamp;
        m_nComHistoryItemType = nComHistoryItemType;
    }

    public int getComHistoryItemType()
    {
        return m_nComHistoryItemType;
    }

    public String getFromId()
    {
        return m_sFromId;
    }

    public long getTimestamp()
    {
        return m_lTimestamp;
    }

    public String getToId()
    {
        return m_sToId;
    }

    public void setFromId( String sFromId )
    {
        m_sFromId = sFromId;
    }

    public void setTimestamp( long lTimestamp )
    {
        m_lTimestamp = lTimestamp;
    }

    public void setToId( String sToId )
    {
        m_sToId = sToId;
    }
}
