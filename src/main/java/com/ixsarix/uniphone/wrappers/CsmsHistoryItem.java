/*
 * Extends Csms with the state of a stored SMS history entry: subject, person, lock, unread count,
 * seen, replied, subscription id, hidden flag, delivery status bits and an item type. Items come
 * from a cursor row, a Parcel, a Csms, or plain fields, and each constructor applies the same
 * defaults before filling values in. The item type drives the incoming and delivered flags through
 * setSmsHistoryItemType. Bit 0 of the delivery status supplies the delivered flag when reading a
 * row or parcel. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixsarix.uniphone.wrappers;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.sms.SmsDatabase;

import java.util.Date;

import app.util.DateFormatHelper;

public class CsmsHistoryItem extends Csms {
    private String m_sSubject;
    private long m_lPerson;
    private boolean m_bLocked; // whether this item is locked
    /**
     * A count, not a flag: cursor and parcel values are kept as read, the default is 1, and
     * markAsRead or hiding set it to 0.
     */
    private int m_Unread;
    private boolean m_bSeen;
    private boolean m_bReplied;
    private long m_lSubId;
    private boolean m_hidden;
    private int m_deliveryStatus;

    /**
     * Accepted codes are 1 to 8; 1 and 7 mark the message incoming, and 1 also marks it delivered.
     */
    protected int m_nSmsHistoryItemType;

    public CsmsHistoryItem() {
        m_bLocked = false;
        m_Unread = 1;
        m_bSeen = false;
        m_bReplied = false;
        m_hidden = false;
        m_deliveryStatus = 0;
        m_sSubject = "";
        m_lSubId = -1;
        m_lPerson = -1;
    }

    /**
     * Constructor for CSmsHistoryItem from a cursor.
     */
    public CsmsHistoryItem(Cursor cursor, int[] columns) {
        // Values are read by position through columns, which must hold at least 23 cursor indices
        // in the fixed order used below, for example 0 for the id and 22 for the encoded blob.
        m_bLocked = false;
        m_Unread = 1;
        m_bSeen = false;
        m_bReplied = false;
        m_hidden = false;
        m_deliveryStatus = 0;
        m_sSubject = "";
        m_lSubId = -1;
        m_lPerson = -1;

        long lItemId = cursor.getLong(columns[0]);
        setItemId(lItemId);

        String sThreadId = cursor.getString(columns[1]);
        String sAddress = cursor.getString(columns[2]);
        Cconversation conversation = new Cconversation(sAddress, sThreadId);
        setConversation(conversation);

        long lDate = cursor.getLong(columns[3]);
        setTimestamp(lDate);

        m_sSubject = cursor.getString(columns[4]);

        String sCallID = cursor.getString(columns[14]);
        setCallId(sCallID);

        String sSnippet = cursor.getString(columns[5]);
        setMessage(sSnippet);

        m_lPerson = cursor.getLong(columns[12]);

        // whether this item is locked
        m_bLocked = cursor.getInt(columns[7]) != 0;
        m_Unread = cursor.getInt(columns[8]);
        m_bSeen = cursor.getInt(columns[9]) != 0;
        m_bReplied = cursor.getInt(columns[10]) != 0;

        m_lSubId = cursor.getLong(columns[11]);

        int hidden = cursor.getInt(columns[15]);
        m_hidden = hidden != 0;

        m_deliveryStatus = cursor.getInt(columns[20]);
        // Bit 0 sets the delivered flag: status 3 gives delivered, status 2 does not.
        setIsDelivered( (m_deliveryStatus & 1) > 0 );

        int nMessageReference = cursor.getInt(columns[21]);
        setMessageReference(nMessageReference);

        byte[] sEncodedMessage = cursor.getBlob(columns[22]);
        // Tagging a non-empty blob with type 3 lets decodeMessage turn it into text; a null or
        // empty blob leaves the type at 0.
        if (sEncodedMessage != null && sEncodedMessage.length > 0)
        {
            setEncodingType(3);
            setEncodedMessage(sEncodedMessage);
        }

        // The type is applied after the status is read, so the bit and delivered flag that type 1
        // adds are not overwritten.
        int nType = cursor.getInt(columns[6]);
        setSmsHistoryItemType(nType);

        int lIsConcatenated = cursor.getInt(columns[16]);
        setIsConcatenated(lIsConcatenated != 0);

        int nConcatenatedMessageId = cursor.getInt(columns[17]);
        int nConcatenatedPartNumber = cursor.getInt(columns[18]);
        int nConcatenatedPartsCount = cursor.getInt(columns[19]);
        setConcatenationInfo(nConcatenatedMessageId, nConcatenatedPartNumber, nConcatenatedPartsCount);
    }

    public CsmsHistoryItem(String address, String body, String subject, String threadId, long timestamp, int smsHistoryItemType)
    {
        super(new Cconversation(address, threadId),
                body,
                subject,
                -1,
                timestamp,
                false,
                false);

        // The item id is -1 and the item starts neither delivered nor incoming; the type set at
        // the end can switch both on for type 1.
        m_bLocked = false;
        m_Unread = 1;
        m_bSeen = false;
        m_bReplied = false;
        m_hidden = false;
        m_deliveryStatus = 0;
        m_sSubject = "";

        m_lSubId = -1;

        m_lPerson = -1;

        setSmsHistoryItemType(smsHistoryItemType);
    }

    public CsmsHistoryItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes, so a field added, removed or moved in
        // one method shifts every later read in the other.
        m_bLocked = false;
        m_Unread = 1;
        m_bSeen = false;
        m_bReplied = false;
        m_hidden = false;
        m_deliveryStatus = 0;
        m_sSubject = "";
        m_lSubId = -1;
        m_lPerson = -1;

        setSmsHistoryItemType(in.readInt());
        setItemId(in.readLong());
        setTimestamp(in.readLong());

        String sAddress = in.readString();
        String sThreadId = in.readString();
        Cconversation conversation = new Cconversation(sAddress, sThreadId);
        setConversation(conversation);

        m_sSubject = in.readString();
        setCallId(in.readString());
        setMessage(in.readString()); // smsText
        m_bLocked = in.readInt() != 0;
        m_Unread = in.readInt();
        // This replaces any bit that setSmsHistoryItemType added above, and the delivered flag is
        // then taken from the parcelled bit 0.
        m_deliveryStatus = in.readInt();

        setIsDelivered((m_deliveryStatus & 1) > 0);

        int nMessageReference = in.readInt();
        setMessageReference(nMessageReference);

        setIsConcatenated(in.readInt() != 0);
        // Java evaluates arguments left to right, so the group id, part number and parts count are
        // read in their written order.
        setConcatenationInfo(in.readLong(), in.readInt(), in.readInt());

        m_bSeen = in.readInt() != 0;
        m_bReplied = in.readInt() != 0;
        m_lSubId = in.readLong();
        m_hidden = in.readInt() != 0;
        m_lPerson = in.readLong();
        setEncodingType(in.readInt());
        setEncodedMessage(in.createByteArray());
    }

    /**
     * Constructor for CSmsHistoryItem from a Csms.
     */
    public CsmsHistoryItem(Csms other) {
        // Copies the Csms fields, resets the history fields to defaults, then derives the type,
        // hidden state and delivery status from the source.
        super(other);
        m_bLocked = false;
        m_Unread = 1;
        m_bSeen = false;

        m_bReplied = false;
        m_hidden = false;
        m_deliveryStatus = 0;
        m_sSubject = "";

        m_lSubId = -1;

        m_lPerson = -1;

        // The field is assigned directly, so setSmsHistoryItemType's side effects do not run;
        // incoming and delivered were already copied from the source.
        if (other.isIncoming()) {
            m_nSmsHistoryItemType = 1;
        } else {
            String sCallID = other.m_sCallId;
            m_nSmsHistoryItemType = (sCallID != null && !sCallID.isEmpty()) ? 2 : 4;
        }

        // Hide the parts of concatenated messages
        if (other.m_lConcatenatedMessageId > 0) {
            // setIsHidden also sets unread to 0 and marks the item seen.
            setIsHidden(true);
        }

        // The stored status for the source id replaces the default, and bit 0 is then forced on if
        // the source is delivered, so a stored 0 becomes 1.
        m_deliveryStatus = SmsDatabase.getDeliveryStatus(other.m_lItemId);
        if (other.isDelivered()) {
            m_deliveryStatus |= 1;
        }
    }

    /**
     * Prints the values of the sms history item to the log for debugging purposes.
     */
    public void PrintToLog(Context context) {
        // Needs a non-null conversation, since getThreadId and getAddress read from it; the tag
        // carries the item id to tell items apart.
        String sDebug = "";
        sDebug += " ThreadID: " + getThreadId();
        sDebug += " Address: " + getAddress();
        sDebug += " Date: " + DateFormatHelper.formatDate(context, new Date(getTimestamp()));
        sDebug += " Subject: " + getSubject();
        sDebug += " Message: " + getMessage();
        sDebug += " Type: " + m_nSmsHistoryItemType;
        sDebug += " Locked: " + m_bLocked;

        sDebug += " Unread: " + m_Unread;
        sDebug += " Seen: " + m_bSeen;
        sDebug += " Reply_Path_Present " + m_bReplied;

        sDebug += " Person: " + m_lPerson;

        sDebug += " Subscription ID: " + m_lSubId;

        UniPhoneLog.d("CsmsHistoryItem: " + getItemId(), sDebug);
    }

    public String getAddress()
    {
        // Delegates to the conversation, which the no-argument constructor never sets, so calling
        // this on such an item throws NullPointerException.
        return getConversation().getAddress();
    }

    public int getDeliveryStatus() {
        return m_deliveryStatus;
    }

    public long getPerson() {
        return m_lPerson;
    }

    public int getSmsHistoryItemType() {
        return m_nSmsHistoryItemType;
    }

    public String getSubject() {
        return m_sSubject;
    }

    public Long getSubscriptionId() {
        return m_lSubId;
    }

    public String getThreadId() {
        return getConversation().getThreadId();
    }

    public boolean hasReplied() {
        return m_bReplied;
    }

    public boolean hasSeen() {
        return m_bSeen;
    }

    public boolean isHidden() {
        return m_hidden;
    }

    public boolean isLocked() {
        return m_bLocked;
    }

    public int getUnreadCount() {
        return m_Unread;
    }

    public void lock() {
        m_bLocked = true;
    }

    /**
     * Marks the sms history item as read.
     */
    public void markAsRead()
    {
        m_Unread = 0;
        m_bSeen = true;
    }

    public void setAddress(String address)
    {
        // Writes through to the Cconversation object, which Csms copy-constructor copies share.
        getConversation().setAddress(address);
    }

    public void setIsHidden(boolean isHidden) {
        // Hiding forces unread to 0, and the seen flag follows isHidden both ways, so unhiding
        // clears seen while unread stays 0.
        m_hidden = isHidden;

        if (isHidden) {
            m_Unread = 0;
        }
        m_bSeen = isHidden;
    }

    public void setSmsHistoryItemType(int nType) {
        m_nSmsHistoryItemType = nType;
        // Codes 2 to 6 and 8 have no side effects; a code outside 1 to 8 is still stored and only
        // logged as an error.
        switch (m_nSmsHistoryItemType) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
            break;
        // The bitwise OR keeps any higher status bits, while code 7 below sets incoming and leaves
        // the delivery state untouched.
        case 1:
            setIsIncoming();
            // Assume incoming entries are automatically delivered
            m_deliveryStatus |= 1;
            setIsDelivered(true);
            break;
        case 7:
            setIsIncoming();
            break;
        default:
            UniPhoneLog.e("CsmsHistoryItem.setSmsHistoryItemType()", "Help, incorrect Sms type");
        }
    }

    public void setSubject(String subject)
    {
        m_sSubject = subject;
    }

    public void setThreadId(String threadId)
    {
        getConversation().setThreadId(threadId);
    }

    public void setUnread(int unread)
    {
        // The value is stored as given, with no range check.
        UniPhoneLog.d(getClass().getSimpleName(), this + " setUnread to " + unread);
        m_Unread = unread;
    }

    public void unlock()
    {
        m_bLocked = false;
    }

    protected void writeToParcel(Parcel dest) {
        // Booleans go out as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(m_nSmsHistoryItemType);
        dest.writeLong(getItemId());
        dest.writeLong(getTimestamp());
        Cconversation conversation = getConversation();
        dest.writeString(conversation.getAddress());
        dest.writeString(conversation.getThreadId());
        dest.writeString(m_sSubject);
        dest.writeString(getCallId());
        dest.writeString(getMessage());
        dest.writeInt(m_bLocked ? 1 : 0);
        dest.writeInt(m_Unread);
        dest.writeInt(m_deliveryStatus);
        dest.writeInt(getMessageReference());

        dest.writeInt(isConcatenated() ? 1 : 0);
        dest.writeLong(getConcatenatedMessageId());
        dest.writeInt(getConcatenatedPartNumber());
        dest.writeInt(getConcatenatedPartsCount());

        dest.writeInt(m_bSeen ? 1 : 0);
        dest.writeInt(m_bReplied ? 1 : 0);
        dest.writeLong(m_lSubId);
        dest.writeInt(m_hidden ? 1 : 0);
        dest.writeLong(m_lPerson);
        dest.writeInt(getEncodingType());
        dest.writeByteArray(getEncodedMessage());
    }
}
