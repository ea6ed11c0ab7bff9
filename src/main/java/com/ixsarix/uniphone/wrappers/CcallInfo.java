/*
 * Describes one call for display: names, number, ringtone, duration and an item type, all fixed at
 * construction. It also holds a call state, the only value that can change afterwards, through
 * setCallState. The two nested annotations restrict those int parameters to their constant sets
 * during lint checks.
 */
package com.ixsarix.uniphone.wrappers;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CcallInfo
{
    /**
     * Source retention means this check exists only for tooling; at run time any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({eCallStatePending, eCallStateHeld, eCallStateActive, eCallStateEnded})
    @interface CallState {}
    public static final int eCallStatePending = 0;
    public static final int eCallStateHeld    = 1;
    public static final int eCallStateActive  = 2;
    /**
     * Ended is -1, so code that tests for states at or above 0 treats it as outside the live
     * states 0 to 2.
     */
    public static final int eCallStateEnded   = -1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({eCallItemTypeUnknown, eCallItemTypeIncoming, eCallItemTypeMissed, eCallItemTypeOutgoing})
    @interface CallItemType {}
    /**
     * Only the outgoing type is public; the other item types are visible within this package only.
     */
    static final int eCallItemTypeUnknown  = 0;
    static final int eCallItemTypeIncoming = 1;
    static final int eCallItemTypeMissed   = 2;
    public static final int eCallItemTypeOutgoing = 3;

    private String m_sDisplayName = "";
    private int m_nItemType;
    private String m_sName = "";
    private String m_sNameType = "";
    private String m_sNumber = "";
    private String m_sRingTone = "";
    private long m_lDuration;
    /**
     * Every new instance starts pending, because neither constructor sets the state.
     */
    private int m_callState = eCallStatePending;

    /**
     * Strings default to empty, item type to 0 (unknown), and duration to 0.
     */
    public CcallInfo()
    {
    }

    /**
     * The string arguments are stored as passed, so null replaces the empty-string defaults.
     */
    public CcallInfo( String sDisplayName, @CallItemType int nItemType, String sName, String sNameType, String sNumber, String sRingTone, long lDuration )
    {
        m_sDisplayName = sDisplayName;
        m_nItemType = nItemType;
        m_sName = sName;
        m_sNameType = sNameType;
        m_sNumber = sNumber;
        m_sRingTone = sRingTone;
        m_lDuration = lDuration;
    }

    public int getCallState()
    {
        return m_callState;
    }

    public String getDisplayName()
    {
        return m_sDisplayName;
    }

    public long getDuration()
    {
        return m_lDuration;
    }

    public int getItemType()
    {
        return m_nItemType;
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

    public String getRingTone()
    {
        return m_sRingTone;
    }

    /**
     * This is the only mutator; item type, names and duration cannot change after construction.
     */
    public void setCallState( @CallState int nCallState )
    {
        m_callState = nCallState;
    }
}
