/*
 * Holds the settings for building a dialog: a context, icon id, title, message, cancel behaviour
 * and up to three button click listeners. It only stores values, and the code that builds the
 * dialog reads them back through the getters.
 */
package com.ixsarix.uniphone;

import android.content.Context;
import android.content.DialogInterface;

public class DialogParams {

    private final Context context;
    private int iconId;
    private String title;
    private String message;
    private boolean cancelable;
    private boolean showIcon;
    private boolean cancelOnTouchOutside;
    private DialogInterface.OnClickListener positiveButtonListener;
    private DialogInterface.OnClickListener negativeButtonListener;
    private DialogInterface.OnClickListener neutralButtonListener;

    /**
     * Defaults are iconId -1, an empty title and message, every flag false and no button
     * listeners, and the getters return these until a setter runs; only title, message and
     * cancelOnTouchOutside have setters here.
     */
    public DialogParams(final Context context) {
        this.context = context;
        this.iconId = -1;
        this.title = "";
        this.message = "";
        this.cancelable = false;
        this.showIcon = false;
        this.cancelOnTouchOutside = false;
        this.positiveButtonListener = null;
        this.negativeButtonListener = null;
        this.neutralButtonListener = null;
    }

    public final Context getContext() {
        return context;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public DialogInterface.OnClickListener getNegativeButtonListener() {
        return negativeButtonListener;
    }

    public DialogInterface.OnClickListener getNeutralButtonListener() {
        return neutralButtonListener;
    }

    public DialogInterface.OnClickListener getPositiveButtonListener() {
        return positiveButtonListener;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCancelOnTouchOutside() {
        return cancelOnTouchOutside;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    /**
     * The value is stored with no check, so a null here replaces the empty default and getMessage
     * then returns null.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelOnTouchOutside(final boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
