package profile;

import app.shortcut.DefaultFontConfig;

/**
 * Profile for customization 7. No font or shortcut specific to this customization ships in the
 * tree, so it behaves as the default profile.
 */
public class Customization7FontConfig extends DefaultFontConfig {
}
