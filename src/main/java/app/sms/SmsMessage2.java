/*
 * Makes CsmsHistoryItem an Android Parcelable, passing cursor, Csms, text and parcel construction
 * to the superclass, and adds a filter on the item type.
 */
package app.sms;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixsarix.uniphone.wrappers.Csms;
import com.ixsarix.uniphone.wrappers.CsmsHistoryItem;

public class SmsMessage2 extends CsmsHistoryItem implements Parcelable {
    /**
     * Parcelable interface
     */
    public static final Parcelable.Creator<SmsMessage2> CREATOR
            = new Parcelable.Creator<SmsMessage2>() {
        public SmsMessage2 createFromParcel(Parcel in) {
            return new SmsMessage2(in);
        }

        public SmsMessage2[] newArray(int size) {
            return new SmsMessage2[size];
        }
    };

    public SmsMessage2(Cursor cursor, int[] columnIndexes) {
        super(cursor, columnIndexes);
    }

    public SmsMessage2(Csms sms) {
        super(sms);
    }

    /**
     * Builds a message of type 4 from text, address and time, passing null for the other two
     * arguments.
     */
    public SmsMessage2(String message, String address, long timeStamp) {
        super(message, null, address, null, timeStamp, 4);
    }

    private SmsMessage2(Parcel in) {
        super(in);
    }

    /**
     * Types 1 and 7 count as hidden; every other type value is visible.
     */
    public final boolean isVisibleType() {
            return m_nSmsHistoryItemType != 1
                    && m_nSmsHistoryItemType != 7;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // The flags argument is ignored. CREATOR reads back through the private Parcel
        // constructor, so writing and reading both rely on the superclass's parcel layout.
        super.writeToParcel(dest);
    }
}
