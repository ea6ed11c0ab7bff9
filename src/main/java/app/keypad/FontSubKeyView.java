/*
 * Builds a keypad key that shows a main label above a secondary sub-key label, using the subitem
 * layout. Unlike the parent class, refreshViews looks both labels up again from keyView on every
 * call. This way setKey and setKeyWithSubKey update the screen as soon as a view exists. setSubKey
 * only stores its value, which appears on the next setKey or getView.
 */
package app.keypad;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.keys.KeypadKeyType;

public class FontSubKeyView extends FontKeyView {

    FontSubKeyView(Context context) {
        super(context);
    }

    @Override
    public int getKeyType() {
        return KeypadKeyType.FONTKEY_WITH_SUBKEY.getValue();
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi == null)
                throw new InflateException();

            keyView = vi.inflate(LayoutIds.keypad_numpad_subitem, parent, false);
        }
        else
            keyView = convertView;
                    
        refreshViews();
        return keyView;
    }
    
    private void refreshViews() {
        // Before the first getView, keyView is null, so values are stored and shown later.
        if (keyView != null) {
            labelView = keyView.findViewById(ViewIds.subkeys);
            labelView.setText(subKeys);
            labelView.setContentDescription(subKeys);
            
            labelView = keyView.findViewById(ViewIds.keyname);
            labelView.setText(key);
            labelView.setContentDescription(key);
        }
    }
    
    /**
     * Stores only; unlike setKey it does not refresh the labels.
     */
    public void setSubKey(String number) {
        subKeys = number;
    }
    
    public void setKeyWithSubKey(String k, String subk) {
        // Sets subKeys before setKey because setKey triggers the refresh that reads it.
        subKeys = subk;
        setKey(k);
    }
   
    @Override
    public void setKey(String number) {
        key = number;
        refreshViews();
    }
}
