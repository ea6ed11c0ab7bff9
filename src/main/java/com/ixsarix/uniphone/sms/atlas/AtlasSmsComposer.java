/*
 * Hosts an SMS message editor, a remaining-length counter and a send button, and keeps the draft
 * within a configurable number of SMS segments. The constructor reads style attributes and the
 * segment limit. setUpViews must run next, because it inflates the layout and assigns the views
 * that the other methods and listeners dereference. An input filter measures each edit with
 * SmsMessage.calculateLength, then trims or rejects insertions past the limit and updates the
 * counter, carrying its verdict between edits in withinLimit. Sending queues the text on a
 * background thread and resets the editor.
 */
package com.ixsarix.uniphone.sms.atlas;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.ConfigIds;
import com.ixsarix.uniphone.Dimen;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.StyleResources;
import com.ixsarix.uniphone.StyleableResources;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.sms.Conversation;
import com.ixsarix.uniphone.sms.QueuedSmsSender;

import app.settings.SettingsStore;

/**
 * The Composer allows the user to write and send SMS messages.
 */
public class AtlasSmsComposer extends FrameLayout {

    /**
     * Largest number of SMS segments a draft may use, compared with element 0 of calculateLength.
     */
    private final int maxBundleSize;
    /**
     * Remaining-unit threshold above which the counter is hidden while the draft fits in one
     * segment.
     */
    private final int counterDisplayBoundary;
    /**
     * Read from android:enabled and only ever applied to the send button, through the overridden
     * setEnabled.
     */
    private boolean inputEnabled;
    private int inputTextColor;
    private float inputTextSize;
    private int inputTextStyle;
    private Typeface inputTypeface;
    private EditText messageEditText;
    private TextView messageCounter;
    private ImageView sendButton;
    private int normalCounterColor;
    private int errorCounterColor;
    private Conversation conversation;
    /**
     * Carries the filter's verdict from one edit to the next. Once it is false, insertions are
     * rejected until a deletion sets it back to true.
     */
    private boolean withinLimit;

    public AtlasSmsComposer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtlasSmsComposer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read first so the style fields are ready when setUpViews later calls
        // applyInputStyle.
        readAttributes(context, attrs, defStyleAttr);
        Resources resources = context.getResources();
        // The configured resource value is passed into the settings slot lookup, which yields the
        // segment limit used by every filter pass.
        maxBundleSize = SettingsStore.getInstance().getSlot().getSmsMaxBundleSize(
                resources.getInteger(ConfigIds.settings_sms_message_max_bundle_size)
        );
        counterDisplayBoundary = resources.getInteger(ConfigIds.settings_sms_message_counter_display_boundary);
    }

    private void applyInputStyle() {
        setEnabled(inputEnabled);
        messageEditText.setTextColor(inputTextColor);
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        applyTypeface();
    }

    private void applyTypeface() {
        messageEditText.setTypeface(inputTypeface, inputTextStyle);
    }

    /**
     * Measures the message with one extra space, so it answers whether one more character would
     * still fit. With a limit of 1 segment, 160 GSM characters need one segment, but with the
     * space 161 need two, so this returns false.
     */
    private boolean fitsInBundle(String message) {
        return SmsMessage.calculateLength(message.concat(" "), false)[0] <= maxBundleSize;
    }

    /**
     * Reads from the theme with the AtlasSmsComposer style as the default. The TypedArray is
     * recycled after the last read.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.AtlasSmsComposer, StyleResources.AtlasSmsComposer, defStyleAttr);
        inputEnabled = ta.getBoolean(StyleableResources.AtlasSmsComposer_android_enabled, true);
        inputTextColor = ta.getColor(StyleableResources.AtlasSmsComposer_inputTextColor, ContextCompat.getColor(context, ColorResources.backgroundContentColor));
        // The text size always comes from the dimension resource, not from the styled attributes.
        inputTextSize = context.getResources().getDimensionPixelSize(Dimen.atlas_text_size_input);
        inputTextStyle = ta.getInt(StyleableResources.AtlasSmsComposer_inputTextStyle, Typeface.NORMAL);
        String typefaceName = ta.getString(StyleableResources.AtlasSmsComposer_inputTextTypeface);
        // With no typeface name the field stays null, and TextView.setTypeface then uses the
        // default family with inputTextStyle applied.
        inputTypeface = typefaceName == null ? null : Typeface.create(typefaceName, inputTextStyle);
        normalCounterColor = ContextCompat.getColor(context, ColorResources.backgroundContentColor);
        errorCounterColor = ContextCompat.getColor(context, ColorResources.negativeColor);
        ta.recycle();
    }

    public void clearDraft() {
        messageEditText.setText("");
    }

    /**
     * Returns the trimmed text, or null when the editor is empty or holds only whitespace.
     */
    public String getDraftMessage() {
        String message = messageEditText.getText().toString().trim();
        if (message.length() == 0) message = null;
        return message;
    }

    /**
     * Only SavedState instances are unwrapped; any other state goes straight to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    /**
     * Wraps the superclass state in a SavedState whose bundle is left empty here.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState());
    }

    /**
     * Must run once before clearDraft, getDraftMessage, setConversation or the focus-listener
     * setter, because the view fields stay null until it assigns them.
     */
    public void setUpViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.atlas_sms_composer, this);

        messageEditText = findViewById(ViewIds.message_edit_text);

        // Keeps the send button in step with the text. Until setConversation supplies a
        // conversation, edits leave the button as it is.
        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (conversation == null) return;
                if (s.length() > 0) {
                    sendButton.setEnabled(UniPhoneService.isSmsEnabled());
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Each setup starts with input allowed, since no draft has been measured yet.
        withinLimit = true;
        messageEditText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
                        boolean showCounter = false;
                        CharSequence replacement = null;
                        // Builds the text as it would read after the edit: dest from destStart to
                        // destEnd is replaced by the inserted slice of source. Every check below
                        // therefore sees the result of the edit, not the current text.
                        String draft = new StringBuilder(dest).replace(destStart, destEnd, source.subSequence(sourceStart, sourceEnd).toString()).toString();

                        /*
                        * calculateLength(CharSequence messageBody, boolean use7bitOnly) returns an int[] with four elements:
                        *   element 0, the number of SMS segments required;
                        *   element 1, the number of code units used;
                        *   element 2, the number of code units remaining until the next segment;
                        *   element 3, the encoding type.
                        */
                        int[] segmentInfo = SmsMessage.calculateLength(draft, false);

                        // An edit counts as a deletion when nothing is inserted, as with
                        // backspace, or when the inserted text is shorter than the range it
                        // replaces. For example, typing one character over positions 2 to 5 gives
                        // 1 + 2 < 5. Such edits are always accepted and reopen input.
                        if (sourceStart == 0 && (sourceEnd == 0 || sourceEnd + destStart < destEnd)) { // Deleting characters
                            showCounter = true;
                            withinLimit = true;
                        } else if (!withinLimit) { // Disable input
                            // Returning the replaced part of dest unchanged makes the edit a
                            // no-op, so the text cannot grow once the limit has been reached.
                            replacement = dest.subSequence(destStart, destEnd);
                        } else if (segmentInfo[0] > maxBundleSize) { // More than the maximum number of allowed segments
                            showCounter = true;
                            // Estimates how many code units fit in maxBundleSize segments from the
                            // per-segment capacity of the current draft. For 7-bit text that needs
                            // 4 segments with 500 units used and 112 remaining, a limit of 3 gives
                            // 3 * (500 + 112) / 4 = 459. Multiplying before dividing keeps integer
                            // division from dropping the fraction.
                            int slice = maxBundleSize * (segmentInfo[1] + segmentInfo[2]) / segmentInfo[0];
                            // Code units and characters can differ, so the estimate is clamped to
                            // the draft's length before it is used as an index.
                            if (slice > draft.length()) slice = draft.length();
                            // Trims one character per pass and re-measures until the draft fits,
                            // covering estimates that are still too long, such as with characters
                            // that take two units.
                            do {
                                draft = draft.substring(0, slice);
                                segmentInfo = SmsMessage.calculateLength(draft, false);
                                slice--;
                            } while (segmentInfo[0] > maxBundleSize);
                            // Widens the replaced range so the returned slice covers the kept part
                            // of the insertion; the slice ends where the cut draft ends.
                            if (destEnd < draft.length()) destEnd = draft.length();
                            replacement = destStart < draft.length() ? draft.subSequence(destStart, draft.length()) : dest.subSequence(destStart, destEnd);
                            // Input stays open only if the cut draft has room left. An exact fill,
                            // with zero units remaining, blocks the next insertion.
                            withinLimit = segmentInfo[2] > 0;
                        } else {
                            showCounter = true;
                            // The edit fits, so it is accepted unchanged; withinLimit decides
                            // whether the following insertion will be.
                            withinLimit = fitsInBundle(draft);
                        }

                        // Update counter UI
                        if (showCounter) {
                            // Hides the counter while the draft uses one segment or less and has
                            // more than counterDisplayBoundary units left. With a boundary of 10,
                            // 150 GSM characters leave 10 and show "10/1", while 100 leave 60 and
                            // hide it. Two or more segments always show it.
                            if (!(segmentInfo[0] <= 1 && segmentInfo[2] > counterDisplayBoundary)) {
                                // Shows the units remaining in the current segment over the
                                // segment count.
                                String sb = segmentInfo[2] + "/" + segmentInfo[0];
                                messageCounter.setText(sb);
                                messageCounter.setVisibility(View.VISIBLE);
                            }
                            else {
                                messageCounter.setVisibility(View.GONE);
                            }
                            // Colors the counter as an error once withinLimit is false, including
                            // right after a trim that filled the limit exactly.
                            messageCounter.setTextColor(withinLimit ? normalCounterColor : errorCounterColor);
                        }

                        // Null accepts the source as typed; any other value replaces it in the
                        // editor.
                        return replacement;
                    }
                }
        });

        // Looked up after the filter is attached, which is fine because the filter only reads it
        // when an edit happens later.
        messageCounter = findViewById(ViewIds.message_counter);

        sendButton = findViewById(ViewIds.send_button);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the SMS service, only a hint toast is shown and the draft is kept.
                if (UniPhoneService.isSmsEnabled()) {
                    final Context c = getContext();
                    // The untrimmed text is captured on the UI thread before the editor is cleared
                    // below.
                    final String message = messageEditText.getText().toString();
                    // The try covers only creating and starting the thread. Anything queueSms
                    // throws happens on the new thread, outside this catch.
                    try {
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {

                                QueuedSmsSender.queueSms(c, conversation, message);
                            }
                        });

                        thread.start();
                    } catch (Exception ex) {
                        UniPhoneLog.e(getClass().getSimpleName(), ex.getMessage());
                    }
                    // Clearing runs the filter's deletion path and the text watcher, which
                    // disables the button. The counter the filter may show is hidden a few lines
                    // below.
                    messageEditText.setText("");
                    messageEditText.requestFocus();
                    sendButton.setEnabled(false);
                    messageCounter.setVisibility(View.GONE);
                } else {
                    UiUtilities.showToast(getContext(), StringResourceIds.sms_offline_hint);
                }
            }
        });

        // The button starts disabled because the editor is empty at this point.
        sendButton.setEnabled(false);
        // Applied last, once messageEditText exists; it also sets the send button through
        // setEnabled.
        applyInputStyle();
    }

    /**
     * The conversation is stored before the text, so the text watcher fired by setText can enable
     * the send button. The new text also passes through the input filter, like typed text.
     */
    public void setConversation(Conversation conversation,String draftMessage) {
        this.conversation = conversation;
        messageEditText.setText(draftMessage);
    }

    /**
     * Changes only the send button, which is enabled when the flag is true and the editor holds
     * text; the flag is not passed to the superclass. The null check lets this run before
     * setUpViews.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (messageEditText != null && sendButton != null) {
            sendButton.setEnabled(enabled && messageEditText.getText().length() > 0);
        }
    }

    /**
     * Requires setUpViews to have run, since it dereferences messageEditText.
     */
    public void setOnMessageEditTextFocusChangeListener(OnFocusChangeListener listener) {
        messageEditText.setOnFocusChangeListener(listener);
    }

    /**
     * Carries the superclass view state plus a Bundle, written and read in the same order with the
     * super state first.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        /**
         * Stays empty unless it is read from a parcel; nothing in this class adds entries to it.
         */
        Bundle bundle = new Bundle();

        private SavedState(Parcel source) {
            super(source);
            // Read with this class's loader, matching the writeBundle in writeToParcel.
            bundle = source.readBundle(SavedState.class.getClassLoader());
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBundle(bundle);
        }
    }
}
