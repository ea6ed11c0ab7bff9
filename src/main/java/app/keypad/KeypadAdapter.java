package app.keypad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.keys.KeypadKeyType;

import java.util.ArrayList;

/**
 * Grid adapter over the twelve touch tone keys. Each key view gets the id keyitem and its KeyView
 * as tag, so the key listener can read the key from the clicked view.
 */
public class KeypadAdapter extends BaseAdapter {
    /**
     * KEYS and SUB_KEYS are parallel arrays of twelve; index i pairs a digit with its letters. The
     * star is U+2217, which DtmfPlayer maps to the star tone.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u2217", "0", "#"};
    /**
     * An empty string means the key shows no letters.
     */
    private static final String[] SUB_KEYS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};

    private final Context context;
    private final ArrayList<KeyView> keys = new ArrayList<>();
    private View.OnClickListener keyListener = null;

    /**
     * With showSubKeys the keys carry their letters below the digit; otherwise only the digit is
     * shown.
     */
    public KeypadAdapter(Context context, boolean showSubKeys) {
        this.context = context;
        for (int i = 0; i < KEYS.length; i++) {
            if (showSubKeys) {
                FontSubKeyView key = new FontSubKeyView(context);
                key.setKeyWithSubKey(KEYS[i], SUB_KEYS[i]);
                keys.add(key);
            } else {
                FontKeyView key = new FontKeyView(context);
                key.setKey(KEYS[i]);
                keys.add(key);
            }
        }
    }

    public void setKeyListener(View.OnClickListener listener) {
        keyListener = listener;
        // Forces visible key views to be rebound so they pick up the new listener.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter needs every getItemViewType result within 0 to count() - 1, so
        // KeypadKeyType.count must cover all key types.
        return KeypadKeyType.count();
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position).getKeyType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyView key = keys.get(position);
        View view = key.getView(context, convertView, parent);
        // All key views share this id; the KeyView tag is what tells them apart.
        view.setId(ViewIds.keyitem);
        view.setTag(key);
        view.setOnClickListener(keyListener);
        return view;
    }
}
