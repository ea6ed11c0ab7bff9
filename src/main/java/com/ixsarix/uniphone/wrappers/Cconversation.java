/*
 * Represents an SMS conversation keyed by address, with a thread id alongside. It can be sent
 * through an Android Parcel. equals and hashCode use only the address, so two objects with the
 * same address but different thread ids are equal. The address-only constructor derives the thread
 * id with SmsTable.normalizeAddress. The other constructors and both setters turn null into an
 * empty string, so neither field is null after construction.
 */
package com.ixsarix.uniphone.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsarix.uniphone.UniPhoneLog;

import app.sms.SmsTable;

public class Cconversation implements Parcelable
{
    private static final String LOG_TAG = "Cconversation";

    /**
     * Rebuilds instances through the Parcel constructor, which reads in the order writeToParcel
     * writes.
     */
    public static final Creator<Cconversation> CREATOR = new Creator<Cconversation>()
    {

        @Override
        public Cconversation createFromParcel( Parcel source )
        {
            return new Cconversation( source );
        }

        @Override
        public Cconversation[] newArray( int size )
        {
            return new Cconversation[size];
        }

    };
    private String m_sAddress;
    private String m_sThreadId;

    public Cconversation()
    {
        m_sAddress = "";
        m_sThreadId = "";
    }

    public Cconversation( Parcel source )
    {
        // Read order must match the write order: address first, then thread id.
        setAddress( source.readString() );
        setThreadId( source.readString() );
    }

    public Cconversation( String sAddress )
    {
        if( sAddress == null )
        {
            // Turning null into an empty string keeps getAddress, equals and hashCode free of
            // null.
            sAddress = "";
        }

        m_sAddress = sAddress;

        // The thread id is the normalized address: both fields come from one argument.
        m_sThreadId = SmsTable.normalizeAddress( sAddress );
    }

    public Cconversation( String sAddress, String sThreadId )
    {
        setAddress( sAddress );
        setThreadId( sThreadId );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals( Object o )
    {
        boolean isEqual;

        if( o instanceof Cconversation )
        {
            Cconversation conversationToCampareWith = (Cconversation) o;

            isEqual = m_sAddress.equals( conversationToCampareWith.getAddress() );
        }
        else
        {
            // For any other type, including null, this is identity comparison and yields false.
            isEqual = super.equals( o );
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Uses only the address, matching equals, so hash-based collections stay consistent.
        return m_sAddress.hashCode();
    }

    public String getAddress()
    {
        return m_sAddress;
    }

    public String getThreadId()
    {
        return m_sThreadId;
    }

    public void setAddress( String sAddress )
    {
        m_sAddress = sAddress == null ? "" : sAddress;
    }

    public void setThreadId( String sThreadId )
    {
        m_sThreadId = sThreadId == null ? "" : sThreadId;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        UniPhoneLog.v( LOG_TAG, "write to parcel" );

        // Swapping these two writes would swap the fields on the receiving side.
        dest.writeString( m_sAddress );
        dest.writeString( m_sThreadId );
    }
}
