package com.ixsarix.uniphone.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.contacts.ContactAvatar;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.contacts.ContactsLookup;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;

/**
 * A custom view representing a button slot in the quick action grid.
 * It can be in one of the following states:
 * <ul>
 * <li>empty (no number is assigned to it and {@link #actionIconVisible} is false)</li>
 * <li>add button (no contact could be shown for it otherwise)</li>
 * <li>populated (contact is assigned to it)</li>
 * </ul>
 *
 */
public class QuickActionButton extends ConstraintLayout {
    /**
     * The index of this slot in the quick action grid
     */
    private int slotIndex;
    /**
     * Indicator for whether a contact has been assigned to this slot
     */
    private boolean hasContact;
    /**
     * Indicator for whether the action icons should be visible
     */
    private boolean actionIconVisible;
    /**
     * The inflated layout
     */
    private View itemView;
    /**
     * The phone number by this slot
     */
    private PhoneNumber phoneNumber;

    public QuickActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The slot index is taken from the view tag in setup; 0 is only the value used if that
        // fails.
        this.slotIndex = 0;
        this.hasContact = false;
        this.actionIconVisible = false;

        setup(context);
    }

    /**
     * Loads the content (if used in the Android layout editor) / looks up the assigned contact
     * @param context The context (used for layout inflation)
     */
    private void setup(Context context) {
        // In the layout editor no settings store or contacts exist, so only the add layout is
        // previewed.
        if (isInEditMode()) {
            // This code is only executed in the Android layout editor, generally used to preview
            // the appearance of the item
            itemView = LayoutInflater.from(context).inflate(LayoutIds.quickaction_add_item, this);
        } else {
            // Setup contact / add button
            try {
                // get the slot index from the tag
                this.slotIndex = Integer.parseInt((String) getTag());
                // try looking up the contact by this slot's phone number
                loadContact(context);
            } catch (IllegalStateException ignored){
                // Any IllegalStateException raised while loading the contact falls back to the add
                // button.
                setLayoutToAddButton(context);
            }
        }
    }

    /**
     * Initializes the button layouts (based on whether the contact permission was granted) and
     * fills them with the corresponding data
     * @param context The context used for layout inflation and the permission check
     */
    @SuppressLint("MissingPermission")
    private void loadContact(Context context) {
        // get the phone number assigned to this slot (if exists)
        PhoneNumber phoneNumber = SettingsStore.getInstance().getSlot().getPhoneNumber(slotIndex);
        // A null number and an empty number are both treated as an unassigned slot.
        if (phoneNumber != null && !phoneNumber.m_sNumber.isEmpty()) {
            Contact contact = null;
            // Without the contacts permission the button shows the raw number as the name, with
            // the unknown contact type.
            if (!PermissionHelper.arePermissionsGranted(context, 1006)) {
                // the contacts permission is not granted:
                // show a contact built from the phone number only, instead of looking up the
                // contact details
                contact = new Contact(phoneNumber.m_sNumber, Contact.CONTACT_TYPE_UNKNOWN);
                contact.addNumber(phoneNumber);
                // show the button
                showContact(context, contact, phoneNumber);
                return;
            } else /* permission for reading contacts is available */ {
                contact = ContactsLookup.getContactFromPartialNumber(phoneNumber.m_sNumber);
                // A number with no matching contact falls through to the add button below, not the
                // empty layout.
                if (contact != null) {
                    // contact found -> populate & show the view
                    showContact(context, contact, phoneNumber);
                    return;
                }
            }
        } else if (!actionIconVisible) {
            // there is no number assigned to this slot and the action icon should not be visible
            // -> show the empty layout
            setLayoutToEmpty(context);
            return;
        }

        setLayoutToAddButton(context);
    }

    /**
     * Populate the quick-action button with values from the contact
     * @param context The context for layout inflation
     * @param contact The contact to get the values from
     * @param number The phone number associated with the slot
     */
    private void showContact(Context context, Contact contact, PhoneNumber number) {
        // Previous children are removed first so repeated reloads do not stack inflated layouts.
        removeAllViews();
        itemView = LayoutInflater.from(context).inflate(LayoutIds.quickcall_item, this);
        if (itemView != null) {
            phoneNumber = number;
            ContactAvatar avatar = itemView.findViewById(ViewIds.avatar);
            if (avatar != null) {
                avatar.setAvatar(contact);
            }
            TextView nameText = itemView.findViewById(ViewIds.title);
            if (nameText != null) {
                nameText.setText(contact.getFirstName());
            }
            TextView typeText = itemView.findViewById(ViewIds.type);
            if (typeText != null)
                typeText.setText(number.m_sTypeLabel);
            hasContact = true;
            // The tag is the Integer slot index, unlike the String tag parsed in setup.
            itemView.setTag(slotIndex);
            // the action icon is visible if the action icon flag is set
            View actionIcon = itemView.findViewById(ViewIds.actionIcon);
            if (actionIcon != null)
                actionIcon.setVisibility(actionIconVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the layout to the "add button" configuration
     * @param context The context for layout inflation
     */
    private void setLayoutToAddButton(Context context) {
        removeAllViews();
        itemView = LayoutInflater.from(context).inflate(LayoutIds.quickaction_add_item, this);
        // Unlike the other layouts, this path does not check the inflated view for null.
        itemView.setTag(slotIndex);
        phoneNumber = null;
        hasContact = false;
    }

    /**
     * Sets the layout to the "empty button" configuration
     * @param context The context for layout inflation
     */
    private void setLayoutToEmpty(Context context) {
        removeAllViews();
        itemView = LayoutInflater.from(context).inflate(LayoutIds.quickaction_empty, this);
        if (itemView != null) {
            phoneNumber = null;
            ContactAvatar avatar = itemView.findViewById(ViewIds.avatar);
            if (avatar != null) {
                avatar.setAvatar(new Contact());
            }
            hasContact = false;
            itemView.setTag(slotIndex);
        }
    }

    /**
     * Removes the number assigned to this slot and shows the add button
     */
    public void clearContact() {
        // Only a populated slot has a stored number to clear; empty and add states are left as
        // they are.
        if (hasContact) {
            // Storing null marks the slot unassigned in the settings store.
            SettingsStore.getInstance().getSlot().setPhoneNumber(slotIndex, null);
            setLayoutToAddButton(getContext());
        }
    }

    /**
     * Get whether no contact has been assigned to this slot
     * @return true, if no contact has been assigned to this slot
     */
    public boolean isEmptySlot() {
        return !hasContact;
    }

    /**
     * Reload the contact
     */
    public void reload() {
        // Re-reads the stored number, so changes made elsewhere to the slot or to contacts appear
        // here.
        loadContact(getContext());
    }

    /**
     * Sets the {@link #actionIconVisible}-flag and updates the visibility of the action icon
     * if a contact is assigned to this slot
     */
    public void setActionIconVisible(boolean visible) {
        this.actionIconVisible = visible;
        // Without a contact the flag is only remembered; it decides between empty and add layouts
        // on the next load.
        if (hasContact) {
            View actionIcon = itemView.findViewById(ViewIds.actionIcon);
            if (actionIcon != null)
                actionIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return The phoneNumber associated with this slot (can be null)
     */
    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

}
