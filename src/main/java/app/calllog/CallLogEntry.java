/*
 * Holds one call record, with its number, account, date, duration, type and display name, which
 * can travel through a Parcel, plus a list of further records attached through addCopy.
 * writeToParcel writes the scalar fields and then the children list. The Parcel constructor reads
 * them back in the same order and rebuilds the children through CREATOR. Helper methods compare
 * children with their parent by type and calendar day, and check whether the number uses only
 * digits, plus, star or hash.
 */
package app.calllog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallLogEntry implements Parcelable {
    private final String number;
    private final String accountId;
    private final long duration;
    private final long date;

    /**
     * Entries attached through addCopy; they are parceled after all scalar fields.
     */
    private final List<CallLogEntry> children;

    private String displayName;
    private int type;

    public static final Creator<CallLogEntry> CREATOR
            = new Creator<CallLogEntry>() {
        @Override
        public CallLogEntry createFromParcel(Parcel in) {
            return new CallLogEntry(in);
        }

        @Override
        public CallLogEntry[] newArray(int size) {
            return new CallLogEntry[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly, or values land in the wrong fields.
     * children is created first because readTypedList fills an existing list.
     */
    public CallLogEntry(Parcel in) {
        this.children = new ArrayList<>();
        this.type = in.readInt();
        this.duration = in.readLong();
        this.date = in.readLong();
        this.number = in.readString();
        this.displayName = in.readString();
        this.accountId = in.readString();
        in.readTypedList(children, CallLogEntry.CREATOR);
    }

    /**
     * The display name starts out equal to the number, and the type stays 0 until setType is
     * called.
     */
    public CallLogEntry(String accountId, String number, long dateTime, long duration) {
        this.number = number;
        this.displayName = number;
        this.accountId = accountId;
        this.children = new ArrayList<>();
        this.duration = duration;
        this.date = dateTime;
    }

    /**
     * Appends a fresh entry built from the copy's account, number, date, duration and type. The
     * copy's display name and its own children are not carried over.
     */
    public void addCopy(CallLogEntry copy) {
        CallLogEntry child = new CallLogEntry(copy.getAccountId(), copy.getNumber(), copy.getDate(), copy.getDuration());
        child.setType(copy.getType());
        children.add(child);
    }

    final int getType() {
        return type;
    }

    public List<CallLogEntry> getChildren() {
        return children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final long getDate() {
        return date;
    }

    public final long getDuration() {
        return duration;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getNumber() {
        return number;
    }

    /**
     * Counts this entry itself plus its children, so an entry with two added copies returns 3.
     */
    public final int getChildCount() {
        return children.size() + 1;
    }

    /**
     * Counts only children that have this entry's type and fall on its calendar day; the entry
     * itself is not included.
     */
    final int countSameDay() {
        int count = 0;
        for (final CallLogEntry child : children) {
            if (child.type == type && isSameDay(child)) {
                count++;
            }
        }
        return count;
    }

    final String getAccountId() {
        return accountId;
    }

    /**
     * True when the number is empty or contains any character other than digits, +, * and #. For
     * example, "+123#" gives false and "Private" gives true.
     */
    boolean isNonNumeric() {
        return number.length() == 0 || !number.matches("[0-9+*#]+");
    }

    /**
     * Compares year and day of year in the default time zone, so calls at 23:59 and at 00:01 the
     * next day count as different days.
     */
    boolean isSameDay(CallLogEntry copy) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(copy.getDate());
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeLong(date);
        dest.writeString(number);
        dest.writeString(displayName);
        dest.writeString(accountId);
        dest.writeTypedList(children);
    }
}
