/*
 * Holds one SMS message as text plus, optionally, its encoded bytes, along with its conversation,
 * delivery, direction and multipart concatenation details. encodeMessage derives the bytes and
 * length from the text, and decodeMessage derives the text and length from the bytes. Each does so
 * only for encoding code 3 and otherwise leaves the fields alone. Constructors either copy another
 * instance, build a single-part unencoded message with default concatenation values, or take every
 * field explicitly. The setters do no validation, except that setMessage turns null into an empty
 * string.
 */
package com.ixsarix.uniphone.wrappers;

import android.telephony.SmsMessage;

import com.ixsarix.uniphone.UniPhoneLog;

public class Csms {
    protected String m_sCallId;
    private Cconversation m_Conversation;
    protected String m_sMessage; // UTF string
    protected long m_lItemId;
    protected long m_lTimestamp;
    protected boolean m_bIncoming;
    protected boolean m_bDelivered;

    /**
     * The unit depends on which method set it last: decodeMessage stores the Java string length,
     * while encodeMessage stores the code-unit count from SmsMessage.calculateLength.
     */
    protected int m_nMessageLength;
    /**
     * Encoded form of m_sMessage, meaningful only together with m_nEncodingType; it stays null
     * unless a caller or encodeMessage sets it.
     */
    protected byte[] m_EncodedMessage;
    protected int m_nEncodingType;
    protected int m_nMessageClass;

    /**
     * The seven-argument constructor sets these to not concatenated, id -1, part 1 of 1;
     * setConcatenationInfo changes the three numbers without touching m_bConcatenated.
     */
    protected boolean m_bConcatenated;
    protected long m_lConcatenatedMessageId;
    protected int m_nConcatenatedPartNumber;
    protected int m_nConcatenatedPartsCount;

    protected int m_nMessageReference; // TP-Message-Reference (TP-MR) field of a submit request
                                       // (for reference to be matched onto status reports)

    public Csms() {

    }

    /**
     * The conversation and the encoded byte array are shared by reference, so a change to the
     * array's contents through either object shows in both. The message is assigned directly, so a
     * null stays null instead of becoming "".
     */
    public Csms(Csms other) {
        setConversation(other.getConversation());
        setCallId(other.getCallId());
        m_sMessage = other.getMessage();
        m_EncodedMessage = other.getEncodedMessage();
        setEncodingType(other.getEncodingType());
        setMessageClass(other.getMessageClass());
        setMessageLength(other.getMessageLength());
        setItemId(other.getItemId());
        setTimestamp(other.getTimestamp());
        m_bDelivered = other.isDelivered();
        m_bIncoming = other.isIncoming();

        m_bConcatenated = other.isConcatenated();
        m_lConcatenatedMessageId = other.getConcatenatedMessageId();
        m_nConcatenatedPartNumber = other.getConcatenatedPartNumber();
        m_nConcatenatedPartsCount = other.getConcatenatedPartsCount();

        m_nMessageReference = other.getMessageReference();
    }

    /**
     * Encoded bytes stay null and encoding type, class and length stay 0, so encodeMessage must
     * run before those fields hold anything; the message reference starts at -1.
     */
    public Csms(Cconversation conversation, String sCallId, String sMessage, long lItemId, long lTimestamp, boolean bDelivered, boolean bIncoming) {
        setConversation(conversation);
        setCallId(sCallId);
        setMessage(sMessage);
        setItemId(lItemId);
        setTimestamp(lTimestamp);
        m_bDelivered = bDelivered;
        m_bIncoming = bIncoming;

        m_bConcatenated = false;
        m_lConcatenatedMessageId = -1;
        m_nConcatenatedPartNumber = 1;
        m_nConcatenatedPartsCount = 1;

        m_nMessageReference = -1;
    }

    /**
     * Stores every argument as given; unlike setMessage, a null sMessage is kept as null.
     */
    public Csms(Cconversation conversation, String sCallId, String sMessage, byte[] sEncodedMessage, int nEncodingType, int nMessageClass, int nMessageLength, long lItemId,
            long lTimestamp, boolean bDelivered, boolean bIncoming, boolean isConcatenated, long lConcatenatedMessageId, int nConcatenatedPartNumber, int nConcatenatedPartsCount,
            int nMessageReference) {
        setConversation(conversation);
        setCallId(sCallId);
        m_sMessage = sMessage;
        m_EncodedMessage = sEncodedMessage;
        setEncodingType(nEncodingType);
        setMessageClass(nMessageClass);
        setMessageLength(nMessageLength);
        setItemId(lItemId);
        setTimestamp(lTimestamp);
        m_bDelivered = bDelivered;
        m_bIncoming = bIncoming;

        m_bConcatenated = isConcatenated;
        m_lConcatenatedMessageId = lConcatenatedMessageId;
        m_nConcatenatedPartNumber = nConcatenatedPartNumber;
        m_nConcatenatedPartsCount = nConcatenatedPartsCount;

        m_nMessageReference = nMessageReference;
    }

    /**
     * Decodes the encoded byte array into the message string (UTF-16 only).
     */
    public void decodeMessage() {
        byte[] encodedMessage = getEncodedMessage();
        String message;

        // Decoding needs both non-empty bytes and encoding type 3 set beforehand, as
        // CsmsHistoryItem's cursor constructor does when it finds a stored blob; any other type is
        // skipped silently, leaving text and length untouched.
        if (encodedMessage == null || encodedMessage.length == 0) {
            UniPhoneLog.d("Csms.decodeMessage()", "There is no byte array message to decode!");
            return;
        }

        int encodingType = getEncodingType();
        if (encodingType == 3) // UTF-16
        {
            // bytes to string
            try {
                message = new String(encodedMessage, "utf-16");
                setMessage(message);
                // The length is the Java char count, so for example a 2-character text yields 2.
                setMessageLength(message.length());
            } catch (Exception e) { // UnsupportedEncodingException, NullPointerException
                UniPhoneLog.e("Csms.decodeMessage()", "decode error: " + e.toString());
            }
        }
    }

    /**
     * Encodes the message string into a byte array (UTF-16BE only).
     */
    public void encodeMessage() {
        String message = getMessage();
        if (message.length() == 0) {
            UniPhoneLog.d("Csms.encodeMessage()", "There is no string message to encode!");
            return;
        }
        // Per the Android API, calculateLength returns the part count, code units used, code units
        // left and the encoding code; false lets it pick 16-bit when the text needs it.
        int[] data = SmsMessage.calculateLength(message, false);
        int encodingType = data[3];
        // For any other encoding, nothing is written, so an earlier encoded array and type remain
        // as they were.
        if (encodingType == 3) // UTF-16BE
        {
            setEncodingType(encodingType);
            try {
                setEncodedMessage(message.getBytes("utf-16be"));
                // data[1] counts code units, so a 2-character text gives 2 here alongside 4
                // encoded bytes.
                setMessageLength(data[1]);
            } catch (Exception e) { // UnsupportedEncodingException
                UniPhoneLog.e("Csms.encodeMessage()", "encode error: " + e.toString());
            }
        }
    }

    public String getCallId() {
        return m_sCallId;
    }

    public long getConcatenatedMessageId() {
        return m_lConcatenatedMessageId;
    }

    public int getConcatenatedPartNumber() {
        return m_nConcatenatedPartNumber;
    }

    public int getConcatenatedPartsCount() {
        return m_nConcatenatedPartsCount;
    }

    public Cconversation getConversation() {
        return m_Conversation;
    }

    public byte[] getEncodedMessage() {
        return m_EncodedMessage;
    }

    public int getEncodingType() {
        return m_nEncodingType;
    }

    public long getItemId() {
        return m_lItemId;
    }

    public String getMessage() {
        return m_sMessage;
    }

    public int getMessageClass() {
        return m_nMessageClass;
    }

    public int getMessageLength() {
        return m_nMessageLength;
    }


    public int getMessageReference() {
        return m_nMessageReference;
    }

    public long getTimestamp() {
        return m_lTimestamp;
    }

    public boolean isConcatenated() {
        return m_bConcatenated;
    }

    public boolean isDelivered() {
        return m_bDelivered;
    }

    public boolean isIncoming() {
        return m_bIncoming;
    }

    public void setCallId(String sCallID) {
        m_sCallId = sCallID;
    }

    /**
     * m_bConcatenated is left as is; callers set it separately with setIsConcatenated.
     */
    public void setConcatenationInfo(long lConcatenatedMessageId, int nConcatenatedPartNumber, int nConcatenatedPartsCount) {
        m_lConcatenatedMessageId = lConcatenatedMessageId;
        m_nConcatenatedPartNumber = nConcatenatedPartNumber;
        m_nConcatenatedPartsCount = nConcatenatedPartsCount;
    }

    public void setConversation(Cconversation c) {
        m_Conversation = c;
    }

    public void setEncodedMessage(byte[] sEncodedMessage) {
        m_EncodedMessage = sEncodedMessage;
    }

    public void setEncodingType(int encodingType) {
        m_nEncodingType = encodingType;
    }

    public void setIsConcatenated(boolean b) {
        m_bConcatenated = b;
    }

    public void setIsDelivered(boolean b) {
        m_bDelivered = b;
    }

    /**
     * Only turns the flag on; this setter never clears it.
     */
    public void setIsIncoming() {
        m_bIncoming = true;
    }

    public void setItemId(long lItemId) {
        m_lItemId = lItemId;
    }

    public void setMessage(String message) {
        // Null is stored as "", so after this setter getMessage is non-null, which the length
        // check in encodeMessage depends on.
        m_sMessage = (message == null) ? "" : message;
    }

    public void setMessageClass(int messageClass) {
        m_nMessageClass = messageClass;
    }

    public void setMessageLength(int messageLength) {
        m_nMessageLength = messageLength;
    }

    public void setMessageReference(int nMessageReference) {
        m_nMessageReference = nMessageReference;
    }

    public void setTimestamp(long lTimestamp) {
        m_lTimestamp = lTimestamp;
    }
}
