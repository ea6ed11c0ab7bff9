/*
 * Builds a keypad key that shows a main label with an image in place of the secondary text, using
 * the sub-image layout. setSubImage stores a drawable resource and applies it at once if the image
 * view is already bound; otherwise getView applies it later. getView binds the key name directly,
 * and does not use the inherited refresh.
 */
package app.keypad;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.keys.KeypadKeyType;

public class SubImageKeyView extends FontSubKeyView {
    /**
     * Null until getView runs; setSubImage checks for this before applying.
     */
    private ImageView subImageView; 
    /**
     * A drawable resource id, kept so a recycled view gets the image again in getView.
     */
    private int subImageRes;

    SubImageKeyView(Context context) {
        super(context);
    }

    @Override
    public int getKeyType() {
        return KeypadKeyType.FONTKEY_WITH_SUBIMAGE.getValue();
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi == null)
                throw new InflateException();

            keyView = vi.inflate(LayoutIds.keypad_numpad_subimage, parent, false);
        }
        else
            keyView = convertView;
                    
        // Only the key name and the image are bound here; the sub-key text is not shown in this
        // layout.
        labelView = keyView.findViewById(ViewIds.keyname);
        labelView.setText(key);
        labelView.setContentDescription(key);
        
        subImageView = keyView.findViewById(ViewIds.subkeyimage);
        subImageView.setImageResource(subImageRes);
        return keyView;
    }
    
    public void setSubImage(int res) {
        subImageRes = res;
        if (subImageView != null)
            subImageView.setImageResource(res);
    }
}
