/*
 * Identifies a call by numeric id together with three independent flags (cell, initialized, VoIP)
 * and an account id. All values are fixed at construction and exposed through getters. The
 * four-argument form delegates with account 0.
 */
package com.ixsarix.uniphone.wrappers;

public class CcallId
{
    private int m_nCallId;
    private boolean m_bIsCellCallId;
    private boolean m_bIsInitialized;
    private boolean m_bIsVoipCallId;

    /**
     * Stays 0 under the no-argument and four-argument constructors.
     */
    private int m_AccountId = 0;

    public CcallId()
    {
    }

    public CcallId( int nCallId, boolean bIsCellCallId, boolean bIsInitialized, boolean bIsVoipCallId )
    {
        // Passes account id 0 to the full constructor.
        this( nCallId, bIsCellCallId, bIsInitialized, bIsVoipCallId, 0 );
    }

    public CcallId( int nCallId, boolean bIsCellCallId, boolean bIsInitialized, boolean bIsVoipCallId, int nAccountId )
    {
        m_nCallId = nCallId;
        m_bIsCellCallId = bIsCellCallId;
        m_bIsInitialized = bIsInitialized;
        m_bIsVoipCallId = bIsVoipCallId;

        m_AccountId = nAccountId;
    }

    public int getAccountId()
    {
        return m_AccountId;
    }

    public int getCallId()
    {
        return m_nCallId;
    }

    public boolean isCellCallId()
    {
        return m_bIsCellCallId;
    }

    public boolean isInitialized()
    {
        return m_bIsInitialized;
    }

    public boolean isVoipCallId()
    {
        return m_bIsVoipCallId;
    }
}
