/*
 * Runs a dialer keypad page. Key taps add characters to enteredNumber, and updateDisplay then
 * filters the number through the profile, shows it (trimmed from the left once it overflows),
 * looks up a matching contact and shows or hides the erase, add-contact and call buttons. onCreate
 * takes the host activity and builds the tone player. onCreateView inflates the layout, loads the
 * profile and wires every listener, restoring the number and name saved by onSaveInstanceState.
 * The call button passes the number to the host; when the number is empty it recalls the last
 * dialed number instead.
 */
package app.keypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.SettingsStore;
import app.settings.SimController;
import profile.IPhoneProfile;
import app.tabbar.StubFragment;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.jni.CcallLogDatabase;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.wrappers.Contact;

/**
 * A touch tone keypad page.
 */
public class KeypadFragment extends StubFragment {
    private View rootView = null;

    /**
     * 0 means no overflow has been seen yet; otherwise it is the count of trailing characters
     * shown in numberView.
     */
    private int shownLength = 0;
    private ImageView callView; 
    private ImageView addContactView;
    private View eraseView;
    private TextView numberView;
    private TextView contactNameView;
    /**
     * The raw typed text before profile filtering; the saved-state bundle holds it across
     * re-creation.
     */
    private String enteredNumber  = "";
    private String contactName = "";
    /**
     * Set in onCreate; most uses have no null check, so the fragment must be attached to a
     * BaseCallActivity.
     */
    private BaseCallActivity callHost;
    private IPhoneProfile settings;
    /**
     * Set when the slot keeps the number after dialing; onPageChanged then clears it.
     */
    private boolean dialPending = false;
    private DtmfPlayer tonePlayer;
    
    private void initSettings() {
        settings = FeatureManager.getProfile();
    }
    
    /**
     * Needs rootView already inflated and callHost set, since the key and call views are used
     * without null checks.
     */
    private void setupKeys(Bundle savedInstanceState) {
        // The bundle is null on first creation, so the number and name stay empty.
        if (savedInstanceState != null) {
            enteredNumber = savedInstanceState.getString("TypedPhoneNumber", "");
            contactName = savedInstanceState.getString("ContactName", "");
        }
        
        //display the typed number as being able to change orientation   
        numberView = (TextView)rootView.findViewById(ViewIds.CallNumberField);
        if (numberView != null)
            numberView.setText(enteredNumber);
        
        contactNameView = (TextView)rootView.findViewById(ViewIds.CallContactId);
        if (contactNameView != null)
            contactNameView.setText(contactName);
        
        View key0 = rootView.findViewById(ViewIds.Key0);
        key0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("0");
               
            }
        });
        // A long press on 0 enters "+" instead of "0"; returning true stops the normal click from
        // also adding "0".
        key0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                appendDigit("+");
                return true;
            }
        });

        View key1 = rootView.findViewById(ViewIds.Key1);
        key1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("1");
            }
        });
        // Without this feature, key 1 gets no long-click listener, and a long press behaves as a
        // normal tap.
        if (FeatureManager.isVoicemailButton()) {
            key1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callVoicemail();
                    return true;
                }
            });
        }
        rootView.findViewById(ViewIds.Key2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("2");
            }
        });
        rootView.findViewById(ViewIds.Key3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("3");
            }
        });
        rootView.findViewById(ViewIds.Key4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("4");
            }
        });
        rootView.findViewById(ViewIds.Key5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("5");
            }
        });
        rootView.findViewById(ViewIds.Key6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("6");
            }
        });
        rootView.findViewById(ViewIds.Key7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("7");
            }
        });
        rootView.findViewById(ViewIds.Key8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("8");
            }
        });
        rootView.findViewById(ViewIds.Key9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("9");
            }
        });
        rootView.findViewById(ViewIds.KeyStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the Unicode character U+2217, not the ASCII "*".
                appendDigit("\u2217");
            }
        });
        rootView.findViewById(ViewIds.KeyHash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("#");
            }
        });
        
        eraseView = rootView.findViewById(ViewIds.EraseNumberField);
        if (eraseView != null) {
            eraseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLastDigit();
                }
            });
            eraseView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Clears the whole number; deleteLastDigit then finds it empty and only
                    // refreshes the display.
                    enteredNumber = "";
                    deleteLastDigit();
                    return true;
                }
            });  
            // After a restore, the erase button shows only when a number survived.
            if(enteredNumber.length()>0){
                eraseView.setVisibility(View.VISIBLE);
            }else{
                eraseView.setVisibility(View.GONE);
            }
        }

        addContactView = (ImageView) rootView.findViewById(ViewIds.Keypad_AddContact);
        if (addContactView != null) {
            addContactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addContact();
                }
            });
        }

        callView = (ImageView) rootView.findViewById(ViewIds.Keypad_Call);
        callView.setOnClickListener(createCallListener());
        // The icon is always set; updateCallButton runs as well when a call state is non-zero.
        callHost.setCallButtonIcon(callView, enteredNumber);
        if (callHost.getCallState() != 0) {
            callHost.updateCallButton(callView, enteredNumber);
        }
    }

    @SuppressLint("MissingPermission")
    private void addContact() {
        // Does nothing while no number has been entered.
        if (enteredNumber.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            // A new task is needed because the intent may start from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, enteredNumber);
            final Context context = rootView.getContext();
            context.startActivity(intent);
        }
    }

    /**
     * A press with a number dials it. A press with no number loads the last dialed number, so a
     * second press dials that number.
     */
    private View.OnClickListener createCallListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredNumber.length() > 0) {
                    // When the slot clears on dial, the number is emptied at once; otherwise
                    // dialPending defers the clear to onPageChanged, and the number stays shown.
                    if (SettingsStore.getInstance().getSlot().clearsNumberOnDial()) {
                        callHost.onDialNumber(enteredNumber);
                        enteredNumber = "";
                        updateDisplay();
                    } else {
                        dialPending = true;
                        callHost.onDialNumber(enteredNumber);
                    }
                } else {
                    Context context = getContext();
                    if (context != null) {
                        String last = CcallLogDatabase.getLastDialedNumber(context);
                        // An empty call log leaves the number empty, so the press only refreshes
                        // the display.
                        if (! last.isEmpty()) {
                            enteredNumber = last;
                        }
                    }
                }
                // Runs on every path, so in the clear-on-dial branch the display refreshes twice.
                updateDisplay();
            }
        };
    }
    
    /**
     * Example: "1234" becomes "123"; on an empty number it still refreshes the buttons.
     */
    private void deleteLastDigit() {
        if (enteredNumber.length() > 0) {
            enteredNumber = enteredNumber.substring(0, enteredNumber.length() -1);
        }
        updateDisplay();
    }
    
    /**
     * Tries the slot's voicemail number first, then the line manager's in dual mode, and otherwise
     * shows a toast. Nothing happens unless the service exists and VoIP is usable.
     */
    private void callVoicemail() {
        UniPhoneService service = UniPhoneService.getInstance();
        SimController simController = SettingsStore.getInstance();
        if (service != null && simController.isVoipUsable()) {
            String number = simController.getVoicemailNumber();
            String name = service.getString(StringResourceIds.dialer_voicemail_name);
            Context context = rootView.getContext();
            if (number.length() > 0) {         
                // The slot's number uses dialCallIfReady and reports to the host, while the
                // line-manager path calls dialCall with the last argument true.
                Cphone.dialCallIfReady(context, number, name, "", false);
                callHost.onCallPlaced(name, number);
            }
            else if (FeatureManager.isDualMode()) {
                number = service.getLineManager().getVoicemailNumber();
                if (number.length() > 0)
                    Cphone.dialCall(context, number, name, "", true);
                else
                    UiUtilities.showToast(service, StringResourceIds.dialer_voicemail_number_not_set);
            }
            else
                UiUtilities.showToast(service, StringResourceIds.dialer_voicemail_number_not_set);
        }
    }

    /**
     * Example: a 20-character filtered number that ellipsizes sets the limit to 18 and shows
     * substring(2, 20). A later 25-character number shows its last 18 (substring(7, 25)), and
     * anything under 18 is shown whole. getLayout can be null right after setText; the limit then
     * stays 0, and detection is tried again on the next call.
     */
    private void updateDisplay() {
        try {
            final String displayString = settings.filterNumber(enteredNumber);
            // This local value hides the field; this.shownLength is the stored limit.
            final int shownLength = displayString.length();
            if (this.shownLength == 0) {
                numberView.setText(displayString);
                Layout layout = numberView.getLayout();
                if (layout != null)
                    if (layout.getEllipsisCount(0) > 0) {
                        this.shownLength = shownLength - 2;
                        // Ellipsizing is turned off so the trimmed tail is drawn without a marker.
                        numberView.setEllipsize(null);
                        numberView.setText(displayString.substring(shownLength - this.shownLength, shownLength));
                    }
            }
            else {
                // once the text overflowed, only the last digits that fit are shown
                if (shownLength < this.shownLength) {
                    numberView.setText(displayString);
                }
                else {
                    numberView.setText(displayString.substring(shownLength - this.shownLength, shownLength));
                }
            }
        }
        catch (Exception e) {
            // Any failure in filtering or trimming is logged, and the button and contact updates
            // below still run.
            UniPhoneLog.d("KEYPAD_FRAGMENT", e.getMessage());
        }
        // An empty number hides the erase and add-contact buttons and clears the contact name; the
        // call button is updated during a call, or simply enabled when idle.
        if (enteredNumber.length() <= 0) {
            if (callHost.getCallState() != 0) {
                callHost.updateCallButton(callView, enteredNumber);
            }
            else {
                callView.setEnabled(true);
            }
            contactName = "";
            if (addContactView != null)
                addContactView.setVisibility(View.GONE);

            eraseView.setVisibility(View.GONE);
        }
        else {
            // getContext is null once the fragment is detached; the buttons and contact lookup are
            // skipped then, but the previous contactName is still written below.
            if (getContext() != null) { 
                callHost.updateCallButton(callView, enteredNumber);

                Contact contact = ContactLookup.lookupContact(getContext(), enteredNumber);
                // A negative id means no match, so add-contact is shown only for numbers with no
                // known contact.
                if (contact.getContactId() >= 0)
                    contactName = contact.getName();
                else
                    contactName = "";
                if (addContactView != null) {
                    if (contactName.length() > 0)
                        addContactView.setVisibility(View.GONE);
                    else
                        addContactView.setVisibility(View.VISIBLE);
                }
                eraseView.setVisibility(View.VISIBLE);
            }
        }
        contactNameView.setText(contactName);
    }
    
    @Override
    public void onPageChanged(int index) {
        // callHost is null only when onCreate found no activity.
        if (callHost != null)
            callHost.setCallButtonIcon(callView, enteredNumber);
        // Completes the clear deferred by the call listener once the pager reports a page change.
        if (dialPending) {
            dialPending = false;
            enteredNumber = "";
            updateDisplay();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if the host activity is not a BaseCallActivity.
        callHost = (BaseCallActivity)getActivity();
        if (callHost != null)
            tonePlayer = new DtmfPlayer(callHost.getApplicationContext());
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_keypad, container, false);

        // The profile is loaded here because updateDisplay uses it for filtering.
        initSettings();
        setupKeys(savedInstanceState);
        // A new view can have a different width, so overflow detection starts over.
        shownLength = 0;
        return rootView;        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in setupKeys.
        outState.putString("TypedPhoneNumber", enteredNumber);
        outState.putString("ContactName", contactName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Public method to allow remote classes to append a digit to the number being entered.
     */
    public void appendDigit(String number) {
        // Taps that arrive before onCreateView has bound the number field are ignored.
        if (numberView == null)
            return;
        
        // The length is checked before appending, so the number can reach 101 characters.
        if (enteredNumber.length()<= 100) {  //max number length 100 
            enteredNumber = enteredNumber + number;
            // Local tones play only while no call is active.
            if (callHost.getCallState() == 0) {
                try {
                    //check if dial tones is enabled
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Without a default, getInt throws when the setting is missing; the catch
                        // below then skips the tone.
                        int dtmf = Settings.System.getInt(activity.getContentResolver(), 
                                Settings.System.DTMF_TONE_WHEN_DIALING);               
    
                        if (dtmf > 0) {
                            tonePlayer.playTone(number);
                        }
                    }
                }
                catch (Exception e) {
                    //dont perform Dtmf if failure to read dtmf tone setting
                }
            }
            updateDisplay();
            // Shows erase on the first character, even when updateDisplay skipped it because there
            // was no context.
            if (eraseView != null && enteredNumber.length() == 1)
                eraseView.setVisibility(View.VISIBLE);
        }
     }
}
