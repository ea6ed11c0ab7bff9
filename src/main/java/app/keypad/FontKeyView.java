/*
 * Builds a keypad key that shows one text label, using the subitem layout with its secondary label
 * hidden. getView inflates a layout or reuses the one passed in, then leaves labelView pointing at
 * the key-name view. setKey writes through labelView, so calling setKey before getView only stores
 * the string, and getView shows it later.
 */
package app.keypad;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.keys.KeypadKeyType;

public class FontKeyView extends AppCompatTextView implements KeyView {
    /**
     * Root of the inflated or recycled row; it stays null until getView has run.
     */
    View keyView = null;
    String key = "";
    String subKeys = "";
    /**
     * Holds whichever label was looked up last; subclasses reuse it for both lookups.
     */
    TextView labelView = null;


    FontKeyView(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getKeyType() {
        return KeypadKeyType.FONTKEY.getValue();
    }

    public String getSubKeys() {
        return subKeys;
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
                    
        labelView = keyView.findViewById(ViewIds.subkeys);
        // GONE rather than INVISIBLE, so the empty secondary label takes no space in the row.
        labelView.setVisibility(View.GONE);
        labelView = keyView.findViewById(ViewIds.keyname);
        // Applies the stored key through setKey, so the text and the content description are
        // always set together.
        setKey(key);
        return keyView;
    }

    public void setKey(String number) {
        key = number;
        // Null until getView has bound a label, so earlier calls only store the value.
        if (labelView != null) {
            labelView.setText(key);
            labelView.setContentDescription(key);
        }
    }
}
