/*
 * A title bar that inflates its own layout into itself and keeps references to the title text,
 * back button and settings button. The other methods change the visibility of the bar or its
 * buttons, attach click listeners, expose the back button and set the title from a string
 * resource.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;

public class TitleToolbar extends RelativeLayout {

    private final TextView titleView;
    private final View backButton;
    private final View settingsButton;


    public TitleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly to the toolbar. The
        // layout must contain all three ids, or later calls on a missing view fail with a null
        // reference.
        inflater.inflate(LayoutIds.titletoolbar, this);

        titleView = (TextView) findViewById(ViewIds.Title);
        backButton= findViewById(ViewIds.backButton);
        settingsButton = findViewById(ViewIds.settings);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void hideSettings() {
        settingsButton.setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    public void showSettings() {
        settingsButton.setVisibility(VISIBLE);
    }

    public View getBackButton() {
        return backButton;
    }

    public void setBackButtonOnClickListener(OnClickListener l) {
        backButton.setOnClickListener(l);
    }

    public void setOnSettingClickListener(OnClickListener l) {
        settingsButton.setOnClickListener(l);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }
}
