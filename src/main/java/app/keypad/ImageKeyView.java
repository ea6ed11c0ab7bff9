/*
 * Builds an image-only keypad key. getView inflates the image layout, or returns the recycled view
 * unchanged, and binds no key data to it. The key string is kept only for getKey.
 */
package app.keypad;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.keys.KeypadKeyType;

public class ImageKeyView extends AppCompatImageView implements KeyView {
    private String key = "";

    ImageKeyView(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getKeyType() {
        return KeypadKeyType.IMAGEKEY.getValue();
    }

    /**
     * Image keys have no secondary label, so this is always empty.
     */
    public String getSubKeys() {
        return "";
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi == null)
                throw new InflateException();
            // Unlike the font keys, the view is not stored in a field; it is only returned to the
            // caller.
            convertView = vi.inflate(LayoutIds.keypad_numpad_image, parent, false);
        }
        return convertView;
    }

    public void setKey(String number) {
        key = number;
    }
}
