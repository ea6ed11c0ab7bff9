package app.tabbar;

import androidx.fragment.app.Fragment;

/**
 * Descriptor of a tab built by TabFactory: its page fragment, tab id, icon, label and spoken
 * description.
 */
public class TabSpec {
    /**
     * All fields are final and set once; the resource fields hold Android resource ids passed
     * through unchecked.
     */
    public final Fragment fragment;
    public final int id;
    public final int iconRes;
    public final int textRes;
    public final int contentDescRes;

    public TabSpec(Fragment fragment, int id, int iconRes, int textRes, int contentDescRes) {
        this.fragment = fragment;
        this.id = id;
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.contentDescRes = contentDescRes;
    }
}
