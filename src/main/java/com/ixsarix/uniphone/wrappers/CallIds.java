/*
 * Holds a number and a name, set together only through the two-argument constructor.
 */
package com.ixsarix.uniphone.wrappers;

public class CallIds
{
    private String m_sNumber;
    private String m_sName;

    public CallIds()
    {
    }

    public CallIds( String sNumber, String sName )
    {
        m_sNumber = sNumber;
        m_sName = sName;
    }
}
