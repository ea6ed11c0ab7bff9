package com.ixsarix.uniphone.sms.atlas;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactNameComparator;
import app.permission.ContactActionListener;
import app.permission.ContactSelectionListener;
import app.permission.PermissionHelper;

import com.ixsarix.uniphone.Dimen;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.contacts.ContactAvatar;
import com.ixsarix.uniphone.phone.contacts.ContactProvider;
import com.ixsarix.uniphone.phone.contacts.PhoneNumberContactsTask;
import com.ixsarix.uniphone.widgets.EmptyDelEditText;
import com.ixsarix.uniphone.widgets.FlowLayout;
import com.ixsarix.uniphone.widgets.MaxHeightScrollView;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.tasks.ContactListHost;
import app.tasks.ContactsTaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>Viewgroup with a filter to search for contacts and a list of matching
 * suggestions. It allows you to select multiple numbers at the same time.</p>
 * <p>Upon selecting a number, it will be shown in a chip;
 *    clicking the chip will remove the number from the selected list.</p>
 *
 */
public class AtlasSmsAddressBar extends LinearLayout  implements ContactActionListener {
    /**
     * Listen to notify users the the internal list of participants has been updated.
     */
    public interface OnParticipantSelectionChangeListener {
        void onParticipantRemoved(int index);
    }

    @Override
    public void onResult(Integer type, boolean granted) {
        // Only permission change type 5 refreshes the suggestions, so the placeholder or the
        // contact rows can update.
        if (type.intValue() == 5) {
            refreshSuggestions();
        }
    }

    /**
     * Saves which contacts were selected and their position upon device rotation,
     * saves them in String format so they can be retrieved upon screen re-creation.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        // Add a list to store the participants
        List<PhoneNumber> participants = new ArrayList<PhoneNumber>();

        private SavedState(Parcel source) {
            super(source);

            // Read each selected phone number and create object
            List<String> serialized = new ArrayList<String>();
            source.readStringList(serialized);
            for (String serializedPhoneNumber : serialized) {
                participants.add(PhoneNumber.unSerialize(serializedPhoneNumber));
            }
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // Null numbers are written as empty strings
            List<String> token=new ArrayList<String>();
            for(PhoneNumber number : participants){
                // A null number is written as an empty string so the list keeps its length and
                // order. Reading it back passes that empty string to PhoneNumber.unSerialize.
                token.add(number==null ? "" : number.serialize());
            }
            out.writeStringList(token);
        }
    }

    private final Context context;

    private OnParticipantSelectionChangeListener participantSelectionListener;
// Styling for the user started to type in the search
private int filterTextSize;
    private int filterTextColor;

    // Our contacts in the drop down
    private ContactsAdapter adapter;
    // Styling of the suggestion titles
    private int secondaryTextSize;
    private int secondaryTextColor;


    // Callbacks for new contacts and deleted contacts
    private final ContactSearchCallback contactSearchCallback = new ContactSearchCallback();
    private final ChipRemovalCallback chipRemovalCallback = new ChipRemovalCallback();

    // Our selected contacts (plus nubers and addresses for quick comparison)
    private final List<PhoneNumber> selectedNumbers = new ArrayList<PhoneNumber>();
    private final List<String> selectedAddresses = new ArrayList<String>();

    private final EmptyDelEditText filterEditText;
    private final FlowLayout participantGroup;
    private final String logTag;
    private final RecyclerView suggestionList;
    private View.OnClickListener suggestionClickListener = null;
    private ContactSelectionListener permissionHandler = null;

    public AtlasSmsAddressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public AtlasSmsAddressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSaveEnabled(true);

        loadStyleResources(context);

        LayoutInflater.from(context).inflate(LayoutIds.atlas_sms_address_bar, this, true);
        participantGroup = (FlowLayout) findViewById(ViewIds.selected_participant_group);
        filterEditText = (EmptyDelEditText) findViewById(ViewIds.filter);
        participantGroup.setStretchChild(filterEditText);

        suggestionList = (RecyclerView) findViewById(ViewIds.participant_list);

        MaxHeightScrollView list = (MaxHeightScrollView) findViewById(ViewIds.selected_participant_scroll);
        list.setMaximumHeight(getResources().getDimensionPixelSize(Dimen.atlas_selected_participant_group_max_height));

        setOrientation(LinearLayout.VERTICAL);
        this.logTag = this.getClass().getSimpleName();

        this.context = context;

    }

    /**
     * Get's the user's search filter string
     * @return The filter, or empty when no filter is set
     */

    private String getSearchFilter() {
        Editable editable = filterEditText.getText();

        String filter = editable == null ? "" : editable.toString();
        // A filter of only whitespace counts as no filter, but other text is passed on untrimmed.
        filter = filter.trim().length() == 0 ? "" : filter;

        return filter;
    }

    /**
     * Style the user's search filter.
     */
    private void updateFilterTextStyle() {
        filterEditText.setTextColor(filterTextColor);
        filterEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, filterTextSize);
    }

    /**
     * Read the required sizes and colos.
     * @param context
     */
    private void loadStyleResources(Context context) {
        Resources res = context.getResources();

        filterTextSize = res.getDimensionPixelSize(Dimen.atlas_text_size_input);
        filterTextColor = ContextCompat.getColor(context, ColorResources.backgroundContentColor);

        secondaryTextSize = res.getDimensionPixelSize(Dimen.atlas_text_size_secondary_item);
        secondaryTextColor = ContextCompat.getColor(context, ColorResources.backgroundContentColor);
    }

    /**
     *
     * @return Count of suggestions
     */
    public int getSuggestionsCount() {
        return adapter == null? 0 : adapter.getItemCount();
    }


    /**
     * A list item that represents a single selected contact the user has entered by clicking a
     * contact in the list, or typing directly in the filter field.
     * It shows the number, and allows the user to remove this number from the selection.
     */
    private class ParticipantChip extends LinearLayout {
        // The reference View that can be clicked to remove the selected contact
        private final View removeButton;

        private final String normalizedNumber;

        ParticipantChip(Context context, PhoneNumber contact) {
            super(context);

            // Initialisation
            LayoutInflater inflater = LayoutInflater.from(context);
            Resources res = getContext().getResources();
            // The international form is the key used to find this chip's entry in
            // selectedAddresses on removal.
            normalizedNumber=PhoneNumber.NumberToInternational(this.getContext(), contact.getNumber(), "");

            // Compose the view
            inflater.inflate(LayoutIds.atlas_sms_participant_chip, this, true);
            TextView nameView = (TextView) findViewById(ViewIds.name);
            TextView numberView = (TextView) findViewById(ViewIds.number);
            removeButton = findViewById(ViewIds.remove);

            int margin=res.getDimensionPixelSize(Dimen.atlas_chip_margin);

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            setLayoutParams(layoutParams);

            setOrientation(HORIZONTAL);
            setBackgroundResource(DrawableRes.atlas_participant_chip_background);

            // Set the content
            String name = contact.getDisplayName();
            nameView.setText(name);
            setTag(contact);

            String number = contact.getNumber();
            // The number is hidden when it is empty or identical to the displayed name, to avoid
            // showing the same text twice.
            if (number.length()>0 && !number.equals(name)) {
                numberView.setText(number);
                numberView.setVisibility(VISIBLE);
            } else {
                numberView.setVisibility(GONE);
            }

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    chipRemovalCallback.unselectParticipant(ParticipantChip.this);
                }
            });
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // A disabled chip hides its remove button, but its click listener stays attached.
            removeButton.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    private class ContactSearchCallback implements ContactListHost<Contact, String> {
        @Override
        public void onContactsLoaded(ContactsTaskResult<Contact, String> contactsTaskResult) {
            List<Contact> contacts = contactsTaskResult.getResult();

            if (contacts==null) return;

            for (Contact contact : contacts) {
                addParticipant(contact.getPhoneNumber());
            }
        }

        @Override
        public Context getContext() {
            return context;
        }
    }

    private class ChipRemovalCallback implements ContactListHost<Contact, String> {
        @Override
        public void onContactsLoaded(ContactsTaskResult<Contact, String> contactsTaskResult) {
            List<Contact> contacts = contactsTaskResult.getResult();

            if (contacts==null) return;

            for (Contact contact : contacts) {
                addParticipant(contact.getPhoneNumber());
            }
        }

        private void removeLastSelectedParticipant() {
            UniPhoneLog.d(logTag, "removeLastSelectedParticipant");
            // Remove the last added CONTACT (last view is the input-field itself)
            ParticipantChip participant = null;

            // Keeps the last chip found. The filter field is the final child and is not a chip, so
            // it is skipped.
            for (int childIndex = 0; childIndex < participantGroup.getChildCount(); childIndex++) {
                View child = participantGroup.getChildAt(childIndex);
                if (!(child instanceof ParticipantChip)) {
                    continue;
                }

                participant = (ParticipantChip) child;
            }

            // Deleting on an empty filter with no chips does nothing.
            if (participant == null) {
                return;
            }

            // Let the chip removal method do the honours
            unselectParticipant(participant);
        }

        private void unselectParticipant(ParticipantChip participant) {
            UniPhoneLog.d(logTag, "unSelectParticipant");

            // If no object has been added, we should not remove anything
            if (!selectedAddresses.contains(participant.normalizedNumber)) {
                return;
            }

            // Get address and find number
            int position=selectedAddresses.indexOf(participant.normalizedNumber);
            // Remove the object form our array and from the view
            selectedAddresses.remove(position);
            selectedNumbers.remove(position);
            participantGroup.removeView(participant);

            // With no chips left, the hint goes back to the single-recipient text.
            if (selectedNumbers.size()==0) {
                // Make user aware that he could add one or more contacts
                filterEditText.setHint( StringResourceIds.sms_addressbar_hint );
            }


            // Notify third-party
            if (participantSelectionListener != null) {
                participantSelectionListener.onParticipantRemoved(position);
            }
        // The removed number may now appear again in the suggestions.
        refreshSuggestions();
        }

        @Override
        public Context getContext() {
            return context;
        }
    };


    /**
     * Adds a participant to the selection. The number is used to prevent duplicates.
     * @param participant : phone number
     * @return whether the participant was added
     */
    public boolean addParticipant(final PhoneNumber participant) {
        UniPhoneLog.d(logTag, "addParticipant");
        Context context = getContext();
        if (context==null) return false;
        // Duplicates are detected by PhoneNumber equality. A participant whose international
        // address is already present is not added either.
        if (selectedNumbers.contains(participant)) return false;

        // Get address for address compare (we compare selected + suggestions on this value)
        String address=PhoneNumber.NumberToInternational(context, participant.getNumber(), "");
        if (selectedAddresses.contains(address)) return false;

        // Add the tag of the object to our array
        selectedNumbers.add(participant);
        selectedAddresses.add(address);

        // Create new list entry...
        ParticipantChip filterItem = new ParticipantChip(context, participant);
        filterItem.setEnabled(this.isEnabled());

        // ... and add it to the correct position in the activity
        participantGroup.addView(filterItem, participantGroup.getChildCount() - 1);

        // Clear search filter after adding a participant
        Editable text = filterEditText.getText();
        // Clearing non-empty text fires the text watcher, which refreshes the suggestions. That is
        // why a refresh is only called directly in the else branch.
        if (text != null && text.length() > 0) {

            // Signal the user we expect more than one recipient
            filterEditText.setText(null);
            // After a recipient is added, the hint asks for further recipients.
            filterEditText.setHint( StringResourceIds.sms_addressbar_multi_address_hint );

        } else {

            // Filter may be empty already, so lets update the suggestions
            refreshSuggestions();

        }
        return true;
    }

    /**
     * Loads the contacts for the given list of UIDs and adds them as participants.
     */
    public void fetchContacts(List<String> uids) {
        // Contacts load on the thread pool. Their numbers are added as participants when the task
        // reports back to contactSearchCallback.
        new PhoneNumberContactsTask(contactSearchCallback, uids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Focus that reaches this view is handed to a child: to the suggestion list if the filter
        // already has it, otherwise to the filter.
        if (gainFocus) {
            // Focus the correct component
            if (filterEditText.hasFocus()) {
                suggestionList.requestFocus();
            } else {
                filterEditText.requestFocus();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Restore the participants on the correct position
        if (savedState.participants != null) {
            for (PhoneNumber phoneNumber : savedState.participants) {
                // Participants are re-added through addParticipant so chips are rebuilt in saved
                // order and duplicates are dropped.
                addParticipant(phoneNumber);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);

        // Save the selected numbers
        state.participants=selectedNumbers;
        return state;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Suggestions are reloaded and the filter focused each time the bar becomes visible.
        if (visibility != VISIBLE) {
            return;
        }
       refreshSuggestions();
        filterEditText.requestFocus();
    }

    // Sets up the suggestion list and the filter field
public void init(ContactProvider contactProvider) {
    Context context = this.getContext();

    LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    suggestionList.setLayoutManager(llm);
    adapter = new ContactsAdapter(context, contactProvider);

    // Registers for permission changes so that onResult can refresh the list.
    PermissionHelper.getPermissionHandler(this.context).addListener(this);

    // Set default values
    updateFilterTextStyle();

    // Assign the adapter to the RecyclerView
    suggestionList.setAdapter(adapter);


        filterEditText.setOnEmptyDelListener(new EmptyDelEditText.OnEmptyDelListener() {
            @Override
            public boolean onEmptyDel(EmptyDelEditText emptyDel) {
                chipRemovalCallback.removeLastSelectedParticipant();
                // Returning true consumes the delete key press, which instead removes the last
                // chip.
                return true;
            }
        });

        // Make sure that the text view does not go to uppercase and does not suggests
        filterEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSuggestions();
            }
        });
        filterEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterEditText.requestFocus();
            }
        });
        filterEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the filter loses focus, send a done action for whatever was typed.
                if(!hasFocus && filterEditText.length() > 0) {
                    filterEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            }
        });
    }

    /**
     * Contacts List Adapter
     *
     */
private class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    private final ArrayList<Contact> contacts = new ArrayList<Contact>();
    private final Map<String, Contact> contactsByNumber = new HashMap<String, Contact>();
    private final ContactNameComparator collator;
    private final String favoriteLabel;

    private Locale locale;

    final ContactProvider contactSource;

    ContactsAdapter(Context context, ContactProvider contactSource) {

        this.contactSource = contactSource;

        // Use the current locale, as it may have changed
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // From Android N the first configured locale is used; if reading it throws, the code falls
        // back to English.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                this.locale = config.getLocales().get(0);
            } catch (Exception e) {
                this.locale = Locale.ENGLISH;
            }
        } else {
            this.locale = config.locale;
        }
        collator=new ContactNameComparator(locale);
        favoriteLabel=context.getString(StringResourceIds.contact_favorite_label);

        setHasStableIds(false);
    }

    private boolean allNumbersSelected(Contact candidate) {
        // Nothing is treated as fully selected while no address is selected. Once any address is
        // selected, a contact with no numbers counts as fully selected, because the loop never
        // runs.
        boolean allNumbersSelected = selectedAddresses.size() > 0;

        if (allNumbersSelected) {
            for (String number : candidate.getNumbers(null)) {
                // Numbers are compared in their international form, the same form stored in
                // selectedAddresses.
                String address=PhoneNumber.NumberToInternational(getContext(), number, "");
                if (!selectedAddresses.contains(address)) {
                    allNumbersSelected = false;
                    break;
                }
            }
        }

        return allNumbersSelected;
    }

        private int getItemStyle(int index) {
        Contact candidate = contacts.get(index);
        Contact previous = index > 0 ? contacts.get(index - 1) : null;
        Contact next = index < contacts.size() - 1 ? contacts.get(index + 1) : null;

        // Builds the section letter for a row: favourites share one label, and others use the
        // first letter of the name upper-cased in the adapter's locale. An empty name would throw
        // here, because charAt(0) runs without a length check.
        String character=candidate.isFavorite() ? favoriteLabel : String.valueOf(candidate.getName().charAt(0)).toUpperCase(locale);
        String beforeCharacter;
        String afterCharacter;
        // Bit flags for the row layout: 1 means the row starts a section (head), 2 means it ends
        // one (tail). 0 is a middle row, 1 a head, 2 a tail and 3 a solo row, matching the view
        // types handled in onCreateViewHolder. For example, "Anna, Bob, Ben" gives 3, 1, 2.
        int layout = 0;

        if (previous != null) {
            beforeCharacter = previous.isFavorite() ? favoriteLabel : String.valueOf(previous.getName().charAt(0)).toUpperCase(locale);
            // A new section starts when the letters are not the same or in order, or where the
            // favourites block ends and normal contacts begin.
            if (!collator.isSameOrdered(beforeCharacter, character) || (previous.isFavorite() && !candidate.isFavorite())) {
                layout |= 1;
            }
        } else {
            layout |= 1; // First item in the list has a "head" character.
        }
        if (next != null) {
            afterCharacter = next.isFavorite() ? favoriteLabel : String.valueOf(next.getName().charAt(0)).toUpperCase(locale);
            // This mirrors the head check on the other side: the row closes its section when the
            // next letter differs or when the favourites block ends after this row.
            if (!collator.isSameOrdered(character, afterCharacter) || (candidate.isFavorite() && !next.isFavorite())) {
                layout |= 2;
            }
        } else {
            layout |= 2; // Last item in the lsit has a "tail" character.
        }

                return layout;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder view, int position) {
        synchronized(contacts) {
            // View types 0 to 3 are contact rows. Higher types are placeholders and get only a
            // title. The size check covers the single placeholder row counted for an empty list.
            if (view.getItemViewType() <= 3 && contacts.size() > position) {
                Contact contact = contacts.get(position);

                // Only head and solo rows (bit 1 set) carry a section label.
                if ((view.getItemViewType() & 1) > 0) {
                    String character=contact.isFavorite() ? favoriteLabel : String.valueOf(contact.getName().charAt(0)).toUpperCase(locale);
                    view.labelView.setText(character);
                }
                view.titleView.setText(contact.getName());
                view.itemView.setTag(contact);
                view.itemView.setOnClickListener(suggestionClickListener);
                view.avatarView.setAvatar(contact);
            } else {
                if ( PermissionHelper.arePermissionsGranted(context, 1006)) {
                    view.titleView.setText( StringResourceIds.contact_book_empty );
                } else {
                    view.titleView.setText( PermissionHelper.getPermissionHandler(context).getPermissionMessage(context, 1006, 5) );
                }
            }

        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout=0;

        // The view type is the bit mask from getItemStyle, or one of the placeholder types 4 and
        // 5. Any unknown type falls back to the solo layout.
        switch (viewType){
            case 0:
                layout = LayoutIds.atlas_sms_address_bar_item;
                break;
            case 1:
                layout = LayoutIds.atlas_sms_address_bar_item_head;
                break;
            case 2:
                layout = LayoutIds.atlas_sms_address_bar_item_tail;
                break;
            case 4:
                layout = LayoutIds.atlas_sms_address_bar_empty;
                break;
            case 5:
                layout = LayoutIds.atlas_sms_address_bar_no_contact_permission;
                break;
            case 3:
            default:
                layout = LayoutIds.atlas_sms_address_bar_item_solo;
                break;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layout, parent, false);

        return new ContactViewHolder(view, viewType);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final ContactAvatar avatarView;
        private final TextView titleView;
        private final TextView labelView;

        ContactViewHolder(View view, int viewType) {
            super(view);

            avatarView = (ContactAvatar) itemView.findViewById(ViewIds.avatar);
            titleView = (TextView) itemView.findViewById(ViewIds.title);
            labelView = (TextView) itemView.findViewById(ViewIds.label);

            // Only the permission placeholder has a request button. It is shown only if a
            // permission handler was set before this holder was created. The handler is checked
            // again on click because it may be cleared later.
            if (viewType == 5) {
                View permissionRequestBtn = view.findViewById(ViewIds.permissionRequestBtn);


                if (permissionHandler != null) {
                    permissionRequestBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (permissionHandler != null) {
                                PermissionHelper.handlePermissionRequest(permissionHandler, 1006, false);
                            }
                        }
                    });
                    permissionRequestBtn.setVisibility(View.VISIBLE);

                } else {
                    permissionRequestBtn.setVisibility(View.GONE);
                }
                titleView.setText(PermissionHelper.getPermissionHandler(context).getPermissionMessage(context, 1006, 5));
            }



            titleView.setTextColor(secondaryTextColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);
        }
    }

    @Override
    public int getItemCount() {
        synchronized(contacts) {
            int count = contacts.size();
            // Reports one row even when there are no contacts, so that the empty or permission
            // placeholder (type 4 or 5) still has a row to show.
            return count == 0? 1 : count;
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (contacts) {
            return contacts.size() > position? contacts.get(position).getContactId() : -1;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 can be a placeholder row. Without the permission it is type 5; with no
        // contacts it is type 4; with exactly one contact it is the solo style 3. Every other
        // position is styled by its neighbours.
        if (position == 0) {

            if (! PermissionHelper.arePermissionsGranted(context, 1006)) {
                return 5;
            }

            int count = contacts.size();
            if (count == 0) {
                return 4;
            }



            if (count == 1) {
                return 3;
            }
        }

        return getItemStyle(position);
    }

    /**
     * Replaces the current list of items and updates the list display.
     * @param filterString : Filter to be used to obtain contacts
     */
    @SuppressLint({"MissingPermission", "NotifyDataSetChanged" })
    void filterContacts(String filterString) {

        // Rebuilding happens under the contacts lock, which the count, id and bind methods also
        // take.
        synchronized(contacts) {
            try {

                // Update contacts
                contactSource.loadContacts(filterString, contactsByNumber);
                // The contact list is cleared only after loadContacts returns. If loading throws
                // SecurityException, the previous rows stay, and the display is still refreshed
                // below.
                contacts.clear();
                for (Map.Entry<String, Contact> entry : contactsByNumber.entrySet()) {
                    // Contacts whose numbers are all already chosen are left out of the
                    // suggestions.
                    if (allNumbersSelected(entry.getValue())) {
                        continue;
                    }
                    contacts.add(entry.getValue());
                }
                // The sort must use the same comparator as the section logic in getItemStyle, or
                // the head and tail marks would not line up with the letters.
                Collections.sort(contacts, collator);


            } catch (SecurityException ex) {
                // Missing contacts permission: log the error
                UniPhoneLog.e(logTag, ex.getMessage());
            }

        }

        // Refresh the list display
        notifyDataSetChanged();
    }
}


    public void refreshSuggestions() {
        // Nothing loads until init has created the adapter.
        if (adapter == null) {
            return;
        }
        adapter.filterContacts( this.getSearchFilter() );
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        UniPhoneLog.d(logTag, "enabled: " + enabled);

        participantGroup.setEnabled(enabled);
        // When disabled, the filter field is removed from the layout, so no new recipients can be
        // typed.
        filterEditText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Add a listener for the editor actions of the filter field.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        filterEditText.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Add a listener that is notified when a chip is removed
     */
    public void setOnParticipantSelectionChangeListener(OnParticipantSelectionChangeListener onParticipantSelectionChangeListener) {
        this.participantSelectionListener=onParticipantSelectionChangeListener;
    }

    /**
     * Add a listener that acts on each selected contact suggestion.
     */

    public void setOnSuggestionItemClickListener(View.OnClickListener listener) {
        this.suggestionClickListener = listener;
    }

    /**
     * Set the handler used to request the contacts permission
     */

    public void setPermissionHandler(ContactSelectionListener handler) {
        this.permissionHandler = handler;
    }

    public void setSuggestionsVisibility(int visibility) {
        suggestionList.setVisibility(visibility);
    }

}
