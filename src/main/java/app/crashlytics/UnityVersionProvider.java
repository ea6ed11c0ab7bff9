/*
 * Supplies the Unity Editor version string, read from a string resource and cached in static
 * fields shared by every instance.
 */
package app.crashlytics;

import android.content.Context;

import app.label.ResourceUtils;

import app.logging.Logger;

public class UnityVersionProvider implements VersionProvider {
    private static boolean unityVersionLoaded;
    private static String unityVersion;
    private final Context context;

    public UnityVersionProvider(Context context) {
        super();
        this.context = context;
    }

    public static synchronized String getUnityVersion(Context context) {
        // The loaded flag is set only when the resource exists, so without it the method returns
        // null and repeats the lookup on each call.
        if(!UnityVersionProvider.unityVersionLoaded) {
            int resourceId = ResourceUtils.getResourceId(context, "com.google.firebase.crashlytics.unity_version", "string");
            if(resourceId != 0) {
                UnityVersionProvider.unityVersion = context.getResources().getString(resourceId);
                UnityVersionProvider.unityVersionLoaded = true;
                Logger.getLogger().info("Unity Editor version is: " + UnityVersionProvider.unityVersion);
            }
        }

        return UnityVersionProvider.unityVersion;
    }

    @Override
    public String getVersion() {
        return getUnityVersion(this.context);
    }
}
