/*
 * Wraps one phone contact: name, lookup key, contact id, type, ringtone, favourite flag and a list
 * of phone numbers, with the first number kept as the primary one. The constructors and
 * getContactFromDatabase read these values from an Android contacts cursor or from an intent's
 * data URI. When the number list is empty, the number getters fill it lazily through
 * fetchPhoneNumbers, which queries the phone-data table by contact id and then calls setNumbers.
 * getContactImageBitmap tries the provider photo first, then a default picture, then a
 * type-specific picture from PhoneBookDatabase, and crops the result to a circle with
 * getCircleBitmap. Contacts sort by name and then by id.
 */
package com.ixsarix.uniphone.wrappers;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;

import app.phonebook.PhoneBookDatabase;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.phone.contacts.AvatarBitmapTask;
import com.ixsarix.uniphone.phone.contacts.ContactCache;
import com.ixsarix.uniphone.Dimen;
import com.ixsarix.uniphone.DrawableRes;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class Contact implements Comparable<Contact>
{
    private static final String LOG_TAG = "Contact";

    /**
     * Source-only marker for contact type ints; it is not kept at run time.
     */
    @Retention (RetentionPolicy.SOURCE)
    @interface ContactType
    {}

    /**
     * Source-only marker for the cursorType argument of the cursor constructor, which takes
     * CURSOR_TYPE_COMMON or CURSOR_TYPE_PHONE_LOOKUP.
     */
    @Retention (RetentionPolicy.SOURCE)
    @interface CursorType
    {}

    /**
     * Type codes. getContactImageBitmap compares GATE_PHONE and HOME_ALARM against the type that
     * PhoneBookDatabase returns for a number, so these values must match what that database
     * stores.
     */
    public static final int CONTACT_TYPE_UNKNOWN = -1;
    public static final int CONTACT_TYPE_ANONYMOUS = -2;
    public static final int CONTACT_TYPE_GATE_PHONE = 1;
    public static final int CONTACT_TYPE_VOICEMAIL = 2;
    private static final int CONTACT_TYPE_EMERGENCY = 3;
    public static final int CONTACT_TYPE_HOME = 4;
    public static final int CONTACT_TYPE_TEST_CALL = 5;

    public static final int CONTACT_TYPE_HOME_ALARM = 6;
    /**
     * Given to every contact built from an Android contacts cursor or intent.
     */
    private static final int CONTACT_TYPE_LOCAL = 0;

    /**
     * Compared with the provider's HAS_PHONE_NUMBER column; a value of 1 means the contact has at
     * least one number row worth fetching.
     */
    private static final int HAS_PHONE_NUMBERS = 1;

    /**
     * Default id. fetchPhoneNumbers and getContactImageInputStream do nothing while the id is
     * still -1.
     */
    public static final int NO_CONTACT_ID = -1;

    // Parameters for the content resolver cursor:
    @SuppressWarnings ("SpellCheckingInspection")
    private static final String     m_CursorSort = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    /**
     * Base URI that the photo lookup appends a contact id to.
     */
    private static final Uri        m_CursorUri = ContactsContract.Contacts.CONTENT_URI;

    public static final int CURSOR_TYPE_COMMON = 0;
    public static final int CURSOR_TYPE_PHONE_LOOKUP = 1;

    private String m_sLookupKey = "";
    private String m_sName = "";
    /**
     * Primary number. It is the first entry of m_numbers after addNumber or setNumbers, or
     * whatever setNumber last stored.
     */
    private PhoneNumber m_sNumber = new PhoneNumber();
    private int m_Type = CONTACT_TYPE_UNKNOWN;
    private String m_sNameType = "";
    private String m_sRingTone = "";

    /**
     * Filled lazily. An empty list makes the number getters query the provider whenever a Context
     * is available.
     */
    private ArrayList<PhoneNumber> m_numbers = new ArrayList<>();
    private long m_lContactId = NO_CONTACT_ID;
    private boolean m_isFavorite = false;

    /**
     * Sets this contact's current id and display name on the number, so set the id and name before
     * adding numbers. The first number added to an empty list also becomes the primary number. A
     * number already in the list, as judged by PhoneNumber.equals, is not added again.
     */
    public void addNumber(PhoneNumber number)
    {
        PhoneNumber phoneNumber = number;
        phoneNumber.setContactIdReference(this.m_lContactId);
        phoneNumber.setDisplayName(this.m_sName);
        if(this.m_numbers.size() == 0)
        {
            this.m_sNumber = phoneNumber;
        }
        if(!this.m_numbers.contains(phoneNumber))
        {
            m_numbers.add(m_numbers.size(), phoneNumber);
        }
    }

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param c the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */

    @Override
    public int compareTo(Contact c) {
        // String.compareTo orders by UTF-16 code units, so the order is case-sensitive and does
        // not follow the locale.
        final int result = this.getName().compareTo(c.getName());

        // Equal names fall back to the contact id, so two different contacts with the same name
        // never compare as equal; for example "Anna" with id 5 sorts before "Anna" with id 9 (-1).
        if (result == 0) {
            final long id1 = this.getContactId();
            final long id2 = c.getContactId();

            if (id1 == id2)
                return 0;
            else if (id1 < id2)
                return -1;
            else if (id1 > id2)
                return 1;
        }

        return result;
    }


    public long getContactId()
    {
        return m_lContactId;
    }

    /**
     * Returns a circular bitmap sized to the notification large icon, or null if no source gives
     * an image. The lookup key is resolved to a contact id through a provider query, and the photo
     * stream is opened only while the UniPhoneService instance exists. A contact named exactly
     * "-1" that has no photo gets the default picture.
     */
    @SuppressLint ({"Range", "PrivateResource"})
    public Bitmap getContactImageBitmap(Context context)
    {
        Bitmap bitmap = null;

        if(m_sLookupKey.length() > 0)
        {
            final Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, m_sLookupKey);
            final ContentResolver cr = context.getContentResolver();
            final String[] projection = new String[] {ContactsContract.Contacts._ID};

            Cursor cursor = cr.query(lookupUri, projection, null, null, m_CursorSort);

            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();

                    Uri      sUri = null;
                    // Uses the id returned by the lookup URI, not m_lContactId, so the photo is
                    // found even when this object has no id.
                    long lContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    sUri = ContentUris.withAppendedId(m_CursorUri, lContactId);

                    InputStream inputStream = null;
                    if (UniPhoneService.getInstance() != null)
                    {
                        inputStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, sUri);
                    }

                    Resources res = context.getResources();
                    if (inputStream != null)
                    {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        try
                        {
                            inputStream.close();
                        }
                        catch (IOException e)
                        {
                            UniPhoneLog.e("ContactBookListItem", "Error decoding contactImage from stream");
                            e.printStackTrace();
                        }
                        if(bitmap != null)
                        {
                            // getCircleBitmap recycles the decoded bitmap, so only its return
                            // value may be used from here on.
                            bitmap = getCircleBitmap(bitmap, res.getDimensionPixelSize(Dimen.notification_large_icon_width));
                        }

                    }
                    else if(m_sName.equals("-1"))
                    {
                        bitmap = AvatarBitmapTask.loadDrawableBitmap(context, DrawableRes.default_contact_picture);
                        if(bitmap != null)
                        {
                            bitmap = getCircleBitmap(bitmap, res.getDimensionPixelSize(Dimen.notification_large_icon_width));
                        }
                    }
                }
                cursor.close();
            }
        }
        // Last fallback, used only when exactly one number is known and nothing was found above.
        // The number is converted to international form and its type is looked up in
        // PhoneBookDatabase. A gate-phone or home-alarm type picks its own icon; any other type,
        // or no entry, picks the default picture.
        if(m_numbers.size() == 1 && bitmap == null)
        {
            Service service = UniPhoneService.getInstance();
            if (service != null && PhoneBookDatabase.dao != null)
            {
                Resources res = service.getResources();
                String number = PhoneNumber.NumberToInternational(service, m_numbers.get(0).m_sNumber, "");
                Integer contactType = PhoneBookDatabase.dao.getContactType(number);

                int imageId = DrawableRes.default_contact_picture;

                if(contactType != null)
                {
                    if (contactType == CONTACT_TYPE_GATE_PHONE)
                    {
                        imageId = DrawableRes.ic_incoming_call_gate_phone;
                    }
                    else if (contactType == CONTACT_TYPE_HOME_ALARM)
                    {
                        imageId = DrawableRes.ic_home_alarm_call;
                    }
                }

               bitmap = BitmapFactory.decodeResource(res, imageId);

                if(bitmap != null)
                {
                    bitmap = getCircleBitmap(bitmap, res.getDimensionPixelSize(Dimen.notification_large_icon_width));
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns null when the contact has no id. The caller owns the stream and must close it.
     * useFullImage is passed as the preferHighres flag of openContactPhotoInputStream.
     */
    @SuppressLint ("InlinedApi")
    public InputStream getContactImageInputStream(Context context, boolean useFullImage)
    {
        InputStream inputStream = null;

        if(getContactId() != -1)
        {
            Uri sUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, getContactId());
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), sUri, useFullImage);
        }

        return inputStream;
    }

    public String getFirstName()
    {
        // Returns the text before the first space, for example "Anna Maria Berg" gives "Anna"; a
        // name without spaces is returned whole, and an empty name gives "".
        return (m_sName.length() > 0) ? (m_sName.contains(" ") ? m_sName.split(" ")[0] : m_sName) : "";
    }

    /**
     * Builds up to two upper-case initials from the first letters of the non-blank words: "anna
     * maria berg" gives "AM". A single word gives one letter. An empty name, or the name "-1",
     * gives "".
     */
    public String getInitials()
    {
        String  initials = "";

        if (m_sName.length() > 0) {
            if (m_sName.contains(" ")) {
                String[] words = m_sName.split(" ");
                int counter = 0;

                for (String word : words) {
                    String trimmedWord = word.trim();

                    if (!trimmedWord.isEmpty()) {
                        String firstLetter = trimmedWord.charAt(0) + "";
                        initials += firstLetter.toUpperCase();
                        counter++;

                        if (counter >= 2) {
                            break;
                        }
                    }
                }
            } else if (!m_sName.equals("-1")) {
                String firstLetter = m_sName.trim().charAt(0) + "";
                initials = firstLetter.toUpperCase();
            }

        }

        return initials;
    }

    public String getLookupKey() {
        return m_sLookupKey;
    }

    public String getName()
    {
        return m_sName;
    }

    @Deprecated
    public String getNameType()
    {
        return m_sNameType;
    }

    //Returns the phone number as stored in phone number class
    public String getNumber()
    {
        return m_sNumber.getNumber();
    }

    /**
     * Returns the numbers as plain strings. If the list is empty and a Context is given, it
     * fetches the numbers and stores this contact in ContactCache. Without a Context, only the
     * non-empty primary number is returned. The result is a new list, so changing it does not
     * change the contact.
     */
    public ArrayList<String> getNumbers(Context context)
    {
        ArrayList<String> numbers = new ArrayList<>();
        if(this.m_numbers.size() == 0)
        {
            if(context != null) {
                fetchPhoneNumbers(context, this);

                ContactCache.putContact(this);
            } else {
                if(!this.m_sNumber.m_sNumber.isEmpty()) {
                    numbers.add(this.m_sNumber.m_sNumber);
                }
            }
        }
        // Runs after a possible fetch, so numbers fetched just now are included.
        for(PhoneNumber number : m_numbers)
        {
            numbers.add(number.m_sNumber);
        }
        return numbers;
    }

    public PhoneNumber getPhoneNumber()
    {
        return m_sNumber;
    }

    /**
     * Returns the internal list itself, so any change the caller makes to it also changes this
     * contact.
     */
    public ArrayList<PhoneNumber> getPhoneNumbers(Context context)
    {
        if(this.m_numbers.size() == 0)
        {
            fetchPhoneNumbers(context, this);
        }
        return m_numbers;
    }

    public String getRingTone()
    {
        return m_sRingTone;
    }

    public int getType()
    {
        return m_Type;
    }

    /**
     * Fetches on demand. A contact without an id stays without numbers unless addNumber or
     * setNumbers has filled the list.
     */
    public boolean hasNumbers(Context context)
    {
        if(this.m_numbers.size() == 0)
        {
            fetchPhoneNumbers(context, this);
        }
        return this.m_numbers.size() > 0;
    }

    /**
     * Shallow copy: the number list and the primary PhoneNumber are the same objects as in the
     * source, so changes made through either contact show in both.
     */
    public Contact(Contact  contact)
    {
        this.m_sLookupKey =     contact.m_sLookupKey;
        this.m_sName =          contact.m_sName;
        this.m_sNumber =        contact.m_sNumber;
        this.m_Type =           contact.m_Type;
        this.m_sNameType =      contact.m_sNameType;
        this.m_sRingTone =      contact.m_sRingTone;
        this.m_numbers =        contact.m_numbers;
        this.m_lContactId =     contact.m_lContactId;
        this.m_isFavorite =     contact.m_isFavorite;
    }

    public Contact(String name, int type)
    {
        this.m_sName = name;
        this.m_Type = type;
    }

    /**
     * @param lookupKey
     * @param name
     * @param type
     * @param ringToneLocation selected ringtone
     */
    @Deprecated
    public Contact(String lookupKey, String name, String type, String ringToneLocation)
    {
        this.m_sLookupKey = lookupKey;
        this.m_sName = name;
        this.m_sNameType = type;
        this.m_sRingTone = ringToneLocation;
    }

    /**
     * Does nothing while the contact id is -1. Otherwise it always replaces the number list, even
     * with an empty list when the query returns no rows or a null cursor; this drops any numbers
     * added earlier with addNumber.
     */
    @SuppressLint ("Range")
    private static void fetchPhoneNumbers(Context context, Contact contact)
    {
        if(contact.m_lContactId != -1) {

            ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();

            // The filter is built from the numeric id, so it needs no selection arguments.
            String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contact.getContactId();

            Cursor phoneCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);

            if (phoneCursor != null)
            {
                while (phoneCursor.moveToNext())
                {
                    // Prefers the provider's normalized (E.164) form and falls back to the number
                    // as entered when no normalized form was stored.
                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));

                    if(phoneNumber == null) {
                        phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    // The type label comes from the platform's phone type labels; the "other"
                    // string resource serves as the label for custom types.
                    PhoneNumber number = new PhoneNumber(
                            (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                    context.getResources(),
                                    phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                    context.getText(StringResourceIds.contact_number_type_other)),
                            phoneNumber, contact.m_sName, contact.m_lContactId);

                    if(!phoneNumbers.contains(number))
                        phoneNumbers.add(number);
                }

                phoneCursor.close();
            }

            contact.setNumbers(phoneNumbers);
        }
    }

    /**
     * Centre-crops the source to a square, scales it to scaleSize by scaleSize, and masks it to a
     * circle. Example: a 300x200 source has a margin of (300-200)/2 = 50, so the crop is
     * (50,0)-(250,200). The source bitmap is recycled, so callers must not use it after this call.
     */
    private static Bitmap getCircleBitmap(Bitmap bitmap, int scaleSize)
    {
        final int size = scaleSize;
        final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); //Create empty bitmap
        final Canvas canvas = new Canvas(output);

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Rect srcRect;
        /*
         * Crop the longer side to get a centred part of the image
         */
        if (width == height) {
            srcRect = new Rect(0, 0, width, height);
        } else if (height > width) {
            int margin = (height - width) / 2;
            srcRect = new Rect(0, margin, width, height - margin);
        } else {
            int margin = (width - height) / 2;
            srcRect = new Rect(margin, 0, width - margin, height);
        }

        final Rect destRect = new Rect(0, 0, size, size); //Create the Rectangle for the destination bitmap
        final RectF rectF = new RectF(destRect); //Bounds of the circle

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Clears the output to fully transparent, so pixels outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFFFF0000);  //The color of the circle doesn't matter
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps picture pixels only where the oval was drawn, which is why the oval's
        // colour has no effect on the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); //Blend the picture with the circle
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);

        bitmap.recycle(); //Erase the old bitmap

        return output;
    }

    /**
     * Gets the contact info from the contacts
     * @param intent with data uri
     * @return the contactInfo of the intent
     */
    @SuppressLint ("Range")
    public static Contact getContactFromDatabase(Context context, Intent intent)
    {
        // Returns null when the intent has no data URI or the query finds no row. Otherwise it
        // reads the first row into a new contact. Unlike the intent constructor, it leaves the
        // type at CONTACT_TYPE_UNKNOWN.
        Contact contact = null;
        Uri data = intent.getData();

        if (data == null) {
            return null;
        }

        final Cursor cursor = context.getContentResolver().query(
                data,
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();

                contact = new Contact();
                // The id column is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException.
                contact.setContactId(Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))));
                contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME)));
                contact.setLookupKey(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY)));

                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == HAS_PHONE_NUMBERS) {
                    fetchPhoneNumbers(context, contact);
                }

            }
            cursor.close();
        }

        return contact;
    }

    /**
     * Throws IllegalArgumentException when the intent has no data URI. A null cursor leaves an
     * empty contact with default values, and an empty cursor gives the same result. Numbers are
     * fetched immediately only when HAS_PHONE_NUMBER is 1.
     */
    @SuppressLint ("Range")
    public Contact(Context context, Intent intent) {
        final Uri data = intent.getData();
        if(data == null) {
            throw new IllegalArgumentException();
        }
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(data, null, null, null, null);
        if(cursor == null)
        {
            UniPhoneLog.d(LOG_TAG, "No contact found, returning empty contact!");
            return;
        }
        if(cursor.moveToNext())
        {
            m_lContactId = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
            m_sName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            m_sLookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
            m_Type = CONTACT_TYPE_LOCAL;
            if(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == HAS_PHONE_NUMBERS)
            {
                fetchPhoneNumbers(context, this);
            }
        }
        cursor.close();
    }

    /**
     * Reads the row the cursor is currently on; this constructor neither moves nor closes the
     * cursor. An unknown cursorType leaves every field at its default.
     */
    @SuppressLint ("Range")
    public Contact(Context context, Cursor cursor, @CursorType int cursorType)
    {
        switch (cursorType)
        {
            // Reads only contact-level columns and fetches no numbers; the number getters load
            // them later on demand.
            case CURSOR_TYPE_COMMON:
            {
                m_lContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                m_sLookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                m_sName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                m_isFavorite = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1;
                m_Type = CONTACT_TYPE_LOCAL;
            }
            break;

            // The "_id" column of this cursor is taken as the contact id. Numbers are fetched
            // immediately, which costs one extra query per contact.
            case CURSOR_TYPE_PHONE_LOOKUP:
            {
                m_sName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                m_sLookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                m_lContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                m_sRingTone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));
                m_isFavorite = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1;
                m_Type = CONTACT_TYPE_LOCAL;
                fetchPhoneNumbers(context, this);
            }
            break;

            default:
                break;
        }
    }

    public Contact() {}

    private void setContactId(long contactId)
    {
        this.m_lContactId = contactId;
    }

    private void setLookupKey(String lookupKey)
    {
        this.m_sLookupKey = lookupKey;
    }

    private void setName(String name)
    {
        this.m_sName = name;
    }

    /**
     * An empty list replaces the old list but keeps the previous primary number.
     */
    private void setNumbers(ArrayList<PhoneNumber> numbers)
    {
        this.m_numbers = numbers;
        if(m_numbers.size() > 0)
        {
            this.m_sNumber = m_numbers.get(0);
        }
    }

    public boolean isFavorite()
    {
        return m_isFavorite;
    }
    /**
     * Changes only the id. Numbers already stored keep the id they were given when they were
     * added.
     */
    public void setId(long id)
    {
        this.m_lContactId = id;
    }

    @Deprecated
    public void setNameType(String nameType)
    {
        this.m_sNameType = nameType;
    }

    //WARNING: Code depends on the phone number to retain the correct contactId info.
    public void setNumber(PhoneNumber number)
    {
        number.setContactIdReference(this.m_lContactId);
        number.setDisplayName(this.m_sName);
        this.m_sNumber = number;
    }

    public void setType(int type)
    {
        this.m_Type = type;
    }

}
