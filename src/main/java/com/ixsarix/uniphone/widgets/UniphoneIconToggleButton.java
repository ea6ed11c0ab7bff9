/*
 * An icon-and-text button built on ToggleLayout, whose colors show its state. initAttributes reads
 * the XML attributes, inflates the button layout, fills the base container and textView fields,
 * and ends by disabling the button. The enabled flag decides whether setChecked draws the on/off
 * colors or the disabled color; the checked flag is stored either way. Only toggleable buttons
 * save and restore their checked flag across instance state.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StyleableResources;
import com.ixsarix.uniphone.ViewIds;

public class UniphoneIconToggleButton extends ToggleLayout{

    private ImageView iconView;



    /**
     * Resolved to color ints once during initialization, so later resource changes do not reach an
     * existing button.
     */
    private int colorOn, colorOff,colorDisabled;

    public UniphoneIconToggleButton(final Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(final Context context, final AttributeSet attrs) {

        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.UniphoneIconToggleButton);
        Drawable iconDrawable;
        String buttonText;

        int textStyle;

        // Recycling in finally releases the typed array even if reading an attribute throws.
        try {
            iconDrawable = attributes.getDrawable(StyleableResources.UniphoneIconToggleButton_Icon);
            buttonText = attributes.getString(StyleableResources.UniphoneIconToggleButton_Text);
            textOffRes = attributes.getResourceId(StyleableResources.UniphoneIconToggleButton_TextOff, 0);
            textOnRes = attributes.getResourceId(StyleableResources.UniphoneIconToggleButton_TextOn, 0);
            textStyle = attributes.getResourceId(StyleableResources.UniphoneIconToggleButton_TextStyle,0);
            toggleable = attributes.getBoolean(StyleableResources.UniphoneIconToggleButton_IsToggleButton, false);
        }
        finally {
            attributes.recycle();
        }

        // Ties state saving to toggleable, matching onSaveInstanceState, which wraps the state
        // only for toggleable buttons.
        setSaveEnabled(toggleable);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.uniphone_iconbutton, this);

        colorOn = ContextCompat.getColor(context, ColorResources.ToggleButtonColorOn);
        colorOff = ContextCompat.getColor(context, ColorResources.ToggleButtonColorOff);
        colorDisabled = ContextCompat.getColor(context,ColorResources.ToggleButtonColorDis);

        container = (RelativeLayout)findViewById(ViewIds.UniphoneIconButton);

        iconView = (ImageView)findViewById(ViewIds.ButtonIconView);
        if(iconView != null){
            iconView.setImageDrawable(iconDrawable);
        }
        textView = (TextView)findViewById(ViewIds.ButtonTextView);
        // A non-zero off-text resource wins over the plain Text attribute for the initial label.
        if ( textOffRes!=0 ) {
            textView.setText(textOffRes);
        }
        else {
            textView.setText(buttonText);
        }

        if(textStyle > 0){
            textView.setTextAppearance(context,textStyle);
        }
        // Every button starts disabled. Because setEnabled calls setChecked, the disabled color is
        // applied right away.
        setEnabled(false);
    }

    /**
     * Carries only the checked flag, written as 1 or 0 and read back as true for any positive
     * value.
     */
    private static class SavedState extends BaseSavedState {

        public boolean checked = false;

        private SavedState(Parcel input) {
            super(input);
            int i = input.readInt();
            checked = (i>0);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked? 1:0);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast holds because saving is enabled only for toggleable buttons, and those always
        // save a SavedState.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setChecked(savedState.checked);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (toggleable) {
            SavedState ss = new SavedState(superState);
            ss.checked = checked;
            return ss;
        }
        return superState;
    }

    @Override
    public void setChecked(boolean check) {
        // Unlike the base class, the flag is stored even when the button is not toggleable, and
        // the view is recolored on every call.
        checked = check;
        // While disabled, only the disabled color is applied; re-enabling shows the flag.
        if (isEnabled()) {
            if (checked) {
                if ( textOnRes!=0 ) {
                    textView.setText(textOnRes);
                }
                iconView.setColorFilter(colorOn, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(colorOn);
            }
            else {
                if ( textOffRes!=0 ) {
                    textView.setText(textOffRes);
                }
                iconView.setColorFilter(colorOff, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(colorOff);
            }
        }
        else {
            iconView.setColorFilter(colorDisabled, PorterDuff.Mode.SRC_ATOP);
            textView.setTextColor(colorDisabled);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Reapplies the current checked flag so the colors match the new enabled state.
        setChecked(checked);
    }

    public void setIcon(int i) {
        iconView.setImageResource(i);
    }

    public void setText(int i) {
        // Replaces whichever text resource matches the current state. Example: while checked, the
        // new id becomes the on text, and the old off text returns when the button is unchecked.
        if(isChecked()) {
            textOnRes = i;
        }else{
            textOffRes = i;
        }

        textView.setText(i);
    }

}
