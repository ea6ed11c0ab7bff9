/*
 * Holds one SMS conversation in memory: its message items, the distinct addresses taking part, a
 * thread id, type, subject, an unread counter and a paging limit with a mode flag. The
 * constructors fill it from a cursor, from a single cursor row or from one message, and addItem,
 * updateItem and replaceLatest keep the item list current afterwards. After attach, a
 * ContactLookup resolves contacts for the addresses in background tasks. On each result it calls
 * back the weakly held ConversationListener, so a screen can reload its contact list, and new
 * addresses from items or addAddress start further lookups.
 */
package com.ixsarix.uniphone.sms;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import app.contacts.NameLookupTask;
import app.sms.SmsMessage2;
import app.sms.SmsTable;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.phone.contacts.PhoneNumberContactsTask;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.CsmsHistoryItem;
import com.ixsarix.uniphone.wrappers.PhoneNumber;
import app.tasks.ActivationTask;
import app.tasks.ContactListHost;
import app.tasks.ContactsTaskResult;
import app.tasks.TaskListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Conversation {
    /**
     * Created by the first attach and kept when a new listener attaches; while it is null, address
     * changes start no lookups.
     */
    private ContactLookup contactLookup = null;
    /**
     * Held weakly so the conversation does not keep a screen alive; notifications stop once the
     * listener is collected.
     */
    private WeakReference<ConversationListener> listener = null;
    /**
     * Distinct non-empty addresses in the order first seen; getAddressesText joins them with ", ",
     * the same separator the constructors split on.
     */
    private ArrayList<String> addresses = new ArrayList<>();
    /**
     * Raised by one for each item with a nonzero unread count, not by the sum of their counts.
     */
    private int unreadCount = 0;
    private String threadId = "";
    private int type;
    private String subject = "";
    private final List<SmsMessage2> items = new ArrayList<>();
    /**
     * Starts at 2; resetMode sets it to 0 and expandLimit sets it to 1.
     */
    private int mode = 2;
    /**
     * Starts at 25 and is raised by the unread counter in the cursor and message constructors.
     */
    private int limit = 25;

    /**
     * Reads the enclosing conversation's addresses and listener directly, and acts both as
     * listener for a single-number lookup and as host of a whole-list contact task.
     */
    private class ContactLookup implements TaskListener<Contact, String>, ContactListHost<Contact, String> {
        private final Context context;
        private List<Contact> contacts = new ArrayList<>();

        /**
         * Starting the load here means the first attach already requests contacts for every
         * address known at that time.
         */
        ContactLookup(Context context) {
            this.context = context;
            loadContacts();
        }

        private void notifyListener() {
            if (listener != null) {
                ConversationListener l = listener.get();
                if (l != null)
                    l.onConversationChanged(self());
            }
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public View getTaskProgressView() {
            return null;
        }

        @Override
        public void onTaskComplete(ActivationTask<Contact, String> task) {
            Contact contact = task.getResult();
            if (contact != null) {
                contacts.add(contact);
                notifyListener();
            }
        }

        /**
         * Called after the new address is already in addresses. If every other address has a
         * contact, only the new number is looked up; otherwise the whole list is reloaded.
         * Example: 2 contacts and 3 addresses give 2 + 1 == 3 and one lookup, while 1 contact and
         * 3 addresses reload all three.
         */
        void loadContactFor(String phoneNumber) {
            if (contacts.size() + 1 == addresses.size()) {
                new NameLookupTask(this, phoneNumber);
            } else {
                new PhoneNumberContactsTask(this, addresses);
            }
        }

        @Override
        public void onContactsLoaded(ContactsTaskResult<Contact, String> taskResult) {
            List<Contact> contactList = taskResult.getResult();
            if (contactList != null) {
                contacts = contactList;
            } else {
                contacts.clear();
            }
            if (listener != null) {
                ConversationListener l = listener.get();
                if (l != null)
                    l.onConversationChanged(self());
            }
        }

        /**
         * With no addresses, the listener is told only when there were contacts to clear.
         */
        void loadContacts() {
            if (addresses.size() > 0) {
                new PhoneNumberContactsTask(this, addresses);
            } else {
                if (contacts.size() > 0) {
                    contacts.clear();
                    notifyListener();
                }
            }
        }
    }

    /**
     * An empty conversation with type 3, the default mode 2 and limit 25.
     */
    public Conversation() {
        super();
        threadId = "";
        type = 3;
        subject = "";
        unreadCount = 0;
    }

    /**
     * Walks the cursor from its last row back to the first, so items end up in reverse cursor
     * order. Each addItem call also gathers addresses and counts unread items. Example: three rows
     * of which one is unread give a limit of 25 + 1 = 26.
     */
    public Conversation(Cursor cursor) {
        // Fetch an array of Column Indexes so we don't have to query the Cursor for it each time
        int[] colIndexes = SmsTable.columnIndexes(cursor);
        if (cursor.moveToLast()) {
            SmsMessage2 smsMessage = new SmsMessage2(cursor, colIndexes);
            // The last row supplies the conversation's thread id, type and subject
            threadId = smsMessage.getThreadId();
            type = smsMessage.getSmsHistoryItemType();
            subject = smsMessage.getSubject();
            addItem(smsMessage);

        }
        while (cursor.moveToPrevious()) {
            SmsMessage2 smsMessage = new SmsMessage2(cursor, colIndexes);
            addItem(smsMessage);
        }
        limit += unreadCount;
    }

    /**
     * Builds a one-item conversation from the cursor's current row. The row address is split on ",
     * " with empty and repeated parts skipped, so "123, 456, 123" gives [123, 456]. The unread
     * counter is still 0 here, so the limit stays 25.
     */
    public Conversation(Cursor cursor, int[] colIndexes) {

        SmsMessage2 item = new SmsMessage2(cursor, colIndexes);
        threadId = item.getThreadId();
        String[] addrs = item.getAddress().split(", ");
        for (String addr : addrs) {
            if (addr.length() > 0 && !addresses.contains(addr))
                addresses.add(addr);
        }
        type = item.getSmsHistoryItemType();
        subject = item.getSubject();
        items.add(item);
        limit += unreadCount;
    }

    /**
     * Like the cursor-row constructor, but the unread counter takes the message's own unread
     * count, so a message reporting 4 unread gives a limit of 29.
     */
    public Conversation(SmsMessage2 item) {
        threadId = item.getThreadId();
        String[] addrs = item.getAddress().split(", ");
        for (String addr : addrs) {
            if (addr.length() > 0 && !addresses.contains(addr))
                addresses.add(addr);
        }
        unreadCount = item.getUnreadCount();
        type = item.getSmsHistoryItemType();
        subject = item.getSubject();
        items.add(item);
        limit += unreadCount;
    }

    private Conversation self() {
        return this;
    }

    /**
     * Only the first item of type 7 is examined. It is removed when its concatenated message id
     * matches, and the scan stops there whether or not it matched.
     */
    private void removeMatchingPending(SmsMessage2 item) {
        for (int i = 0; i < items.size(); i++) {
            SmsMessage2 old = items.get(i);
            if (old.getSmsHistoryItemType() == 7) {
                if (item.getConcatenatedMessageId() == old.getConcatenatedMessageId()) {
                    items.remove(i);
                }
                break;
            }
        }
    }

    public void resetMode() {
        mode = 0;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Each call replaces the listener, while the contact lookup and the contacts it loaded are
     * kept from the first call.
     */
    void attach(Context context, ConversationListener listener) {
        if (contactLookup == null)
            contactLookup = new ContactLookup(context);
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Replace first item with this item from the same  address
     *
     * @param item a SmsMessage to replace the item at position 0 with
     */
    public void replaceLatest(SmsMessage2 item) {
        SmsMessage2 old = items.get(0);
        int unread1;
        int unread2;
        if (old.getSmsHistoryItemType() == 7 &&
                item.getConcatenatedMessageId() == old.getConcatenatedMessageId()) {
            unread1 = old.getUnreadCount();
            if (unread1 > 0)
                unread1--;
            unread2 = item.getUnreadCount();
        } else {
            unread1 = item.getUnreadCount();
            unread2 = old.getUnreadCount();
        }
        item.setUnread(unread1 + unread2);
        items.set(0, item);
    }

    public void expandLimit() {
        // Allows the current items plus 25 more, so 40 items give a limit of 65.
        mode = 1;
        limit = items.size() + 25;
    }

    // Update an existing item in place.
    public int updateItem(SmsMessage2 item) {
        long id = item.getItemId();
        for (int i = items.size() - 1; i >= 0; i--) {
            SmsMessage2 old = items.get(i);
            if (old.getItemId() == id) {
                if (item.getSmsHistoryItemType() == 3) {
                    items.remove(i);
                    if (item.getMessage().length() > 0)
                        items.add(0, item);
                } else {
                    item.setTimestamp(old.getTimestamp());
                    items.set(i, item);
                }
                return i;
            }
        }
        return -1;
    }

    // Add a new phone number to an existing conversation
    void addAddress(String address) {
        // The address is reduced by the pattern before the duplicate check, so two forms that
        // reduce to the same text count as one; the thread id is then rebuilt from all addresses.
        address = address.replaceAll("[^[+0-9].]", "");
        if (addresses.contains(address))
            return;

        addresses.add(address);
        threadId = SmsTable.joinAddresses(addresses);
        if (contactLookup != null)
            contactLookup.loadContactFor(address);
    }

    /**
     * Addresses new to the conversation are added and, once it is attached, looked up.
     */
    public void addItem(SmsMessage2 item) {
        // Add unread count of item, if necessary
        if (item.getUnreadCount() > 0)
            unreadCount++;
        String[] addrs = item.getAddress().split(", ");
        for (String addr : addrs) {
            if (addr.length() > 0 && !addresses.contains(addr)) {
                addresses.add(addr);
                if (contactLookup != null)
                    contactLookup.loadContactFor(addr);
            }
        }

        // If the first pending message belongs to the same concatenated message, remove it.
        removeMatchingPending(item);
        items.add(item);
    }

    boolean hasAddress(String address) {
        return addresses.contains(address);
    }

    /**
     * Shares the other conversation's address list and contact lookup objects instead of copying
     * them; items, unread counter, type and subject stay as they were.
     */
    public void copyFrom(Conversation conv) {
        addresses = conv.addresses;
        contactLookup = conv.contactLookup;
        threadId = conv.threadId;
    }

    public final String getAddressesText() {
        StringBuilder text = new StringBuilder();
        int len = addresses.size();
        if (len > 0) {
            text = new StringBuilder(addresses.get(0));
            for (int i = 1; i < len; ++i) {
                text.append(", ").append(addresses.get(i));
            }
        }
        return text.toString();
    }

    public final ArrayList<String> getAddresses() {
        return addresses;
    }

    public int getMode() {
        return mode;
    }

    public final String getThreadId() {
        return threadId;
    }

    /**
     * Joins like getAddressesText, after converting each address to international form.
     */
    public final String getInternationalAddresses(Context context, String countryCode) {
        StringBuilder text = new StringBuilder();
        int len = addresses.size();
        if (len > 0) {
            text = new StringBuilder(PhoneNumber.NumberToInternational(context, addresses.get(0), countryCode));
            for (int i = 1; i < len; ++i) {
                text.append(", ").append(PhoneNumber.NumberToInternational(context, addresses.get(i), countryCode));
            }
        }

        return text.toString();
    }

    public final SmsMessage2 getLastItem() {
        int size = items.size();
        if (size > 0)
            return items.get(size - 1);
        else
            return null;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * One more than the number of addresses.
     */
    public final int getParticipantCount() {
        return addresses.size() + 1;
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Precondition: at least one item exists; the contact is looked up by the first item's address
     * string.
     */
    final Contact getContact() {
        Contact contact;
        String address = items.get(0).getAddress();
        contact = Ccontacts.getContact(address);
        return contact;
    }

    /**
     * Returns the live list, so a caller's changes change this conversation.
     */
    public List<SmsMessage2> getItems() {
        return items;
    }

    public final int getType() {
        return type;
    }

    public final String getSubject() {
        return subject;
    }

    public int getUnreadCount() {
        // Example: a counter of 2 and a last item reporting 5 unread give 5.
        CsmsHistoryItem item = getLastItem();
        if (item != null)
            return Math.max(unreadCount, item.getUnreadCount());
        else
            return unreadCount;
    }

    /**
     * Only the last item is marked read; the other items keep their own state.
     */
    public void markAsRead() {
        unreadCount = 0;
        CsmsHistoryItem item = getLastItem();
        if (item != null)  // Guard against extreme cases.
            item.markAsRead();
    }

    /**
     * Removes by position; the thread id and the loaded contacts are not changed.
     */
    void removeAddress(int hit) {
        addresses.remove(hit);
    }

    /**
     * Ignored once any item exists; otherwise the given list itself becomes the address list and
     * the thread id is rebuilt from it.
     */
    public void initAddresses(ArrayList<String> addrs) {
        if (items.size() == 0) {
            addresses = addrs;
            threadId = SmsTable.joinAddresses(addrs);
        }
    }
}
