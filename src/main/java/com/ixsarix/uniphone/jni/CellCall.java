/*
 * Holds one cell call for CcellPhone: its number, id, direction and a state code, starting idle
 * and outgoing with a default id.
 */
package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.wrappers.CcellPhoneCallId;

// Call states: 1 = active, 4 = dialing, 7 = idle, 8 = incoming
class CellCall
{
	private String m_sNumber = "";
	private boolean m_bOutgoing = true;
	private int m_nCallState = 7;
	private CcellPhoneCallId m_CellPhoneCallId = new CcellPhoneCallId();

	public CcellPhoneCallId getCallId()
	{
		return m_CellPhoneCallId;
	}

	public int getCallState()
	{
		return m_nCallState;
	}

	public String getNumber()
	{
		return m_sNumber;
	}

	public boolean hasCallId(CcellPhoneCallId aCcellPhoneCallId)
	{
		return m_CellPhoneCallId.isEqual(aCcellPhoneCallId);
	}

	public boolean isActive()
	{
		return m_nCallState == 1;
	}

	public boolean isDialing()
	{
		return m_nCallState == 4;
	}

	public boolean isIdle()
	{
		return m_nCallState == 7;
	}

	public boolean isIncoming()
	{
		return m_nCallState == 8;
	}

	public boolean isOutgoing()
	{
		return m_bOutgoing;
	}

	public void setCallId(CcellPhoneCallId aCcellPhoneCallId)
	{
		m_CellPhoneCallId = aCcellPhoneCallId;
	}

	/**
	 * Direction follows the state: incoming marks the call not outgoing and idle resets it to
	 * outgoing. Dialing and active keep the previous value, so an incoming call that turns active
	 * still reads as incoming.
	 */
	public void setCallState(int aCcellPhoneCallStateVal)
	{
		m_nCallState = aCcellPhoneCallStateVal;
		if (isIncoming())
		{
			m_bOutgoing = false;
		}
		else if (isIdle())
		{
			m_bOutgoing = true;
		}
	}

	public void setNumber(String aNumber)
	{
		m_sNumber = aNumber;
	}	
}
