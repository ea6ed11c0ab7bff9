/*
 * Passes each content-change notification on to the registered listeners, adding the slot number
 * fixed at construction so one listener can tell several observers apart. The list's own monitor
 * guards adding, removing, clearing and dispatch, and both onChange overloads end in the same
 * dispatch loop.
 */
package com.ixsarix.uniphone;

import android.database.ContentObserver;
import android.net.Uri;

import java.util.ArrayList;

public class DatabaseContentObserver extends ContentObserver {

    private final int slot;
    private final ArrayList<ContentChangeListener> listeners = new ArrayList<>();

    protected DatabaseContentObserver(int slot) {
        // No Handler is given, so onChange runs on whichever thread delivers the change.
        super(null);
        this.slot = slot;
    }

    protected void addListener(ContentChangeListener listener) {
        synchronized (listeners) {
            // Duplicates by equals are ignored, so a listener added twice is still called once per
            // change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    protected void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    protected boolean removeListener(ContentChangeListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        UniPhoneLog.v("DatabaseContentObserver", "Calling onChange: " + uri);

        // The lock is held while listeners run, so a listener that adds or removes listeners from
        // its callback changes the list mid-iteration and gets ConcurrentModificationException.
        synchronized (listeners) {
            for (ContentChangeListener listener : listeners) {
                listener.onContentChanged(slot, selfChange, uri);
            }
        }
    }
}
