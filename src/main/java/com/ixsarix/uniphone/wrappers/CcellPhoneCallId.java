/*
 * Wraps an immutable cell call id, with 0 marking the invalid id. Two instances compare by id
 * through isEqual.
 */
package com.ixsarix.uniphone.wrappers;

public class CcellPhoneCallId
{
    public static final int INVALID_CALL_ID = 0;

    private final int m_nCallId;

    public CcellPhoneCallId()
    {
        this( INVALID_CALL_ID );
    }

    public CcellPhoneCallId( int nCallId )
    {
        m_nCallId = nCallId;
    }

    public int getCallId()
    {
        return m_nCallId;
    }

    /**
     * A null argument throws NullPointerException. Two defaults both hold 0, so they compare
     * equal.
     */
    public boolean isEqual( CcellPhoneCallId CcellPhoneCallId )
    {
        return this.m_nCallId == CcellPhoneCallId.m_nCallId;
    }

}
