/*
 * Loads address-book contacts that belong to a visible group and have a phone number, sorted by
 * localized display name and optionally narrowed by a filter text. It keeps the last result so
 * that a repeat call with the same filter is answered without a query. lastFilter and cache are
 * the shared state: loadContacts reads and replaces both, while the content observer and the
 * permission callback reset lastFilter so the next load queries again. The observer is registered
 * at construction when permissions are already granted, and afterwards follows permission results;
 * release unregisters it.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Contact;

import java.util.HashMap;
import java.util.Map;

import app.platform.DeviceChecks;
import app.permission.ContactActionListener;
import app.permission.PermissionHelper;

/**
 * Simple class to hold a list of addressbook contacts.
 */
public class ContactProvider implements ContactActionListener {


    private Context context;
    /**
     * Columns read for a contact row, in this order; every cursor handed to new Contact(...) is
     * queried with this projection.
     */
    private final String[] projection = new String[] {
            ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED
    };
    /**
     * Only the lookup key is read from phone data rows in the LIKE search; each key is then
     * resolved to a full contact row through projection.
     */
    private final String[] lookupProjection = new String[] {
            ContactsContract.Contacts.LOOKUP_KEY,
    };

    /**
     * Sentinel meaning that no filter has been loaded yet; resetting lastFilter to it makes the
     * next loadContacts query again for any filter other than this exact text.
     */
    private String lastFilter = "IHaveNotBeenFilteredYet";
    /**
     * Last loaded contacts; after a query it holds exactly the map handed back to the caller,
     * keyed by contact id as a string.
     */
    private Map<String,Contact> cache;

    /**
     * Null while unregistered; registerObserver sets it and unregisterObserver clears it.
     */
    private ContentObserver observer = null;

    public ContactProvider(Context context) {

        cache = new HashMap<String, Contact>();

        this.context = context;

        // The listener is added before the permission check, so later grants or revocations reach
        // onResult even when no observer is created here.
        PermissionHelper.getPermissionHandler(context).addListener(this);

        if( PermissionHelper.arePermissionsGranted(context, 1006) )   {
            registerObserver();
        }
    }

    /**
     * Adds a contact only if its key is not already present, so the first instance stored for a
     * key stays; the key is the contact id as text, or the name when the id is -1.
     */
    private void cacheContact(Contact contact) {
        synchronized(cache) {
            String key;
            if (contact.getContactId() != -1) {
                key = String.valueOf(contact.getContactId());
                if (cache.containsKey(key)) {
                    return;
                }
            }
            else {
                key = contact.getName();
                if (cache.containsKey(key)) {
                    return;
                }
            }
            cache.put(key, contact);
        }
    }

    /**
     * Resolves a lookup key to its contact through CONTENT_LOOKUP_URI; the result may be null, and
     * the caller closes a non-null cursor.
     */
    private Cursor queryByLookup(Context context, String lookup, String[] projection )
    {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
        return resolver.query(uri, projection, null, null, null );
    }

    /**
     * Load contacts if filter does not match current filter
     * @param filter text to filter by, empty for all contacts
     * @param contacts map receiving the contacts, may be null
     */
    public void loadContacts(String filter, Map<String, Contact> contacts) {

        // With a null map a local one is filled, so the results reach only the internal cache.
        if( contacts == null ) {
            contacts = new HashMap<String,Contact>();
        }

        // A filter equal to the last one skips the query, and the cache is copied into contacts
        // instead.
        if( ! lastFilter.equals(filter)) {
            Cursor c = null;
            try {
                // The map is emptied first, so after a caught exception the caller gets only the
                // entries added before it.
                contacts.clear();

                // A non-empty filter chooses between a LIKE search on phone data and the
                // provider's filter URI, as DeviceChecks.useLikeQueryForFilter decides.
                if (filter.length() != 0) {

                    if( DeviceChecks.useLikeQueryForFilter()) {
                        String mSelectionClause = null;
                        String[] mSelectionArgs = {"1"};

                        mSelectionClause = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? AND "  +
                                "((" +
                                ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL AND " +
                                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?" +
                                ") OR (" +
                                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?" +
                                "))";
                        // The placeholders are filled in clause order: has-phone flag, name
                        // pattern, number pattern; for filter "an" the arguments are "1", "%an%",
                        // "%an%".
                        mSelectionArgs = new String[] {"1", "%" + filter + "%", "%" + filter + "%"};
                        c = context.getContentResolver( ).query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, lookupProjection, mSelectionClause, mSelectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                        if( c != null ) {
                            Contact contact = null;
                            // Phone rows exist per number, so a contact with several matching
                            // numbers comes back more than once; the id-keyed put below keeps one
                            // entry per contact.
                            while (c.moveToNext()) {
                                String lookup = c.getString(0);
                                // Each lookup key costs a second query, which reads the contact
                                // row with the full projection.
                                Cursor cc = queryByLookup(context, lookup, projection);
                                if (cc != null && cc.getCount() > 0) {
                                    cc.moveToFirst();
                                    contact = new Contact(context, cc, 0);
                                }
                                if (cc != null) {
                                    cc.close();
                                }
                                if (contact != null) {
                                    // When ContactCache returns a contact for this id, that
                                    // instance is stored in place of the newly built one.
                                    Contact contactFromContactCache = ContactCache.getContact(contact.getContactId());
                                    if (contactFromContactCache != null) {
                                        contact = contactFromContactCache;
                                    }
                                    cacheContact(contact);
                                    contacts.put(String.valueOf(contact.getContactId()), contact);
                                }
                            }
                            c.close();
                            c = null;
                        }

                    }
                    else {
                        // Build the ContactsContract.Contacts.CONTENT_FILTER_URI
                        Uri.Builder builder = ContactsContract.Contacts.CONTENT_FILTER_URI.buildUpon();
                        // The filter text is appended as an already-encoded path segment, so it is
                        // passed on without percent-encoding.
                        builder.appendEncodedPath(filter);
                        Uri uri = builder.build();
                        // The filter URI does the name matching; the selection adds the same
                        // visible-group and has-phone conditions that the other queries use.
                        c = context.getContentResolver().query(uri,
                                projection,
                                ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?",
                                new String[]{"1"},
                                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                        if( c != null ) {
                            while (c.moveToNext()) {
                                Contact contact = new Contact(context, c, 0);
                                Contact contactFromContactCache = ContactCache.getContact(contact.getContactId());
                                if (contactFromContactCache != null) {
                                    contact = contactFromContactCache;
                                }
                                cacheContact(contact);
                                contacts.put(String.valueOf(contact.getContactId()), contact);
                            }
                            c.close();
                            c = null;
                        }

                    }


                } else {
                    // Empty filter: every visible contact that has a phone number.
                    c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            projection,
                            ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?",
                            new String[]{"1"},
                            ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                    if( c != null ) {
                        while (c.moveToNext()) {
                            Contact contact = new Contact(context, c, 0);
                            Contact contactFromContactCache = ContactCache.getContact(contact.getContactId());
                            if (contactFromContactCache != null) {
                                contact = contactFromContactCache;
                            }
                            cacheContact(contact);
                            contacts.put(String.valueOf(contact.getContactId()), contact);
                        }
                        c.close();
                        c = null;
                    }
                }
            }
            catch( SecurityException | IllegalArgumentException ex ) {
                UniPhoneLog.e(ContactProvider.class.getName(), ex.getMessage());
            }
            // Set even after a caught exception, so a repeat call with the same filter returns the
            // cache rather than retrying the query.
            lastFilter = filter;

            // Replaces what cacheContact collected with exactly the returned map, so the cache
            // ends up keyed by contact id only.
            cache.clear();
            cache.putAll(contacts);

        } else {
            // Use cache if current filter equals last filter
            if( cache.size() > 0 ){
                // On this path contacts is not cleared, so the caller's existing entries stay and
                // cached entries with the same keys overwrite them.
                contacts.putAll(cache);
            }

        }
    }

    /**
     * Unregisters the observer; calling it when none is registered does nothing.
     */
    public void release() {

        unregisterObserver();
    }

    /**
     * Reacts to changes under the contacts URI by forcing fresh loads.
     */
    private class ContactChangeObserver extends ContentObserver {

        ContactChangeObserver() {
            // new Handler() binds to the looper of the thread that runs registerObserver, so
            // onChange is delivered on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Notifications that the observer marks as self-caused are ignored.
            if (!selfChange) {
                UniPhoneLog.d("ContactProvider:onChangeObserver", "Invalidate contact caches!");

                // Forces the next loadContacts to query again; the cached map stays until that
                // load replaces it.
                lastFilter = "IHaveNotBeenFilteredYet";

                ContactLookup.invalidateCache();
            }
        }
    }

    private void registerObserver() {

        observer = new ContactChangeObserver();
        // true also delivers changes for URIs below CONTENT_URI.
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
    }

    private void unregisterObserver() {

        if( observer != null ) {
            try {
                // Any exception from unregistering is ignored, and the field is cleared either
                // way.
                context.getContentResolver().unregisterContentObserver(observer);
            } catch (Exception ex) {

            }
            observer = null;
        }
    }

    @Override
    public void onResult(Integer mask, boolean state) {
        // For mask 5 the filter is reset whatever the state, so the next load queries under the
        // new permission state, and the observer follows the granted state.
        if( mask == 5 ) {
            lastFilter = "IHaveNotBeenFilteredYet";
            if( state ) {
                registerObserver();
            } else {
                unregisterObserver();
            }
        }
    }
}
