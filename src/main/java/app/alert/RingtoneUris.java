/*
 * Static string helpers that turn a ringtone file name or resource URI into an android.resource
 * URI under this app's raw resources, and split names from paths and extensions.
 */
package app.alert;

import android.content.Context;

public class RingtoneUris {
    public static String buildRingtoneUri(Context context, String filename) {
        StringBuilder uri = new StringBuilder();
        if (filename.startsWith("android.resource")) {
            //remove the name space
            int slash = filename.lastIndexOf('/');
            if (slash != -1) {
                filename = filename.substring(slash + 1);
            }
        }

        if (filename.length() > 0) {
            uri.append("android.resource://");
            uri.append(context.getPackageName());
            uri.append("/raw/");
            //remove the extension
            int dot = filename.lastIndexOf('.');
            uri.append((dot != -1) ? filename.substring(0, dot) : filename);
        }
        return uri.toString();
    }

    public static String getFileName(String uri) {
        //extract the file name only
        int slash = uri.lastIndexOf('/');
        if (slash != -1) {
            uri = uri.substring(slash + 1);
        }
        return uri;
    }

    public static String stripExtension(String filename) {
        // Only the last dot counts, so "a.b.wav" gives "a.b".
        int dot = filename.lastIndexOf('.');
        return (dot != -1) ? filename.substring(0, dot) : filename;
    }
}
