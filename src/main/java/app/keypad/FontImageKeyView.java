/*
 * Builds a keypad key that shows both its key name and its secondary text, using the
 * sub-font-image layout. It reuses the key and sub-key state held by its parent classes, and
 * changes only the layout it inflates, the key type it reports and how it binds the labels.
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

public class FontImageKeyView extends FontSubKeyView {
    
    FontImageKeyView(Context context) {
        super(context);
    }

    @Override
    public int getKeyType() {
        return KeypadKeyType.FONTKEY_WITH_FONTSUBIMAGE.getValue();
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Throws instead of returning null when the system gives no inflater, so a caller
            // never receives a view without the layout.
            if (vi == null)
                throw new InflateException();

            keyView = vi.inflate(LayoutIds.keypad_numpad_subfontimage, parent, false);
        }
        else
            keyView = convertView;
                    
        labelView = keyView.findViewById(ViewIds.subkeys);
        labelView.setText(subKeys);
        // labelView is left on the key-name view after this lookup, but the inherited setKey looks
        // both labels up again from keyView.
        labelView = keyView.findViewById(ViewIds.keyname);
        labelView.setText(key);
        labelView.setContentDescription(key);
        return keyView;
    }
}
