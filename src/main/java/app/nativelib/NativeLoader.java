package app.nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.File;

/**
 * Loads the app's native libraries. The file lib<name>.so is looked up in the app's native
 * library folder first; when it is not there (libraries kept uncompressed inside the APK), the
 * system linker is asked for it by name. A library that cannot be loaded either way raises
 * UnsatisfiedLinkError, which the caller treats as an incorrect build.
 */
public class NativeLoader {
    private static final String LOG_TAG = "NativeLoader";

    private NativeLoader() {
    }

    public static void loadLibrary(Context context, String name) throws UnsatisfiedLinkError {
        final String fileName = System.mapLibraryName(name);
        final ApplicationInfo applicationInfo = context != null ? context.getApplicationInfo() : null;
        if (applicationInfo != null && applicationInfo.nativeLibraryDir != null) {
            final File library = new File(applicationInfo.nativeLibraryDir, fileName);
            if (library.isFile()) {
                UniPhoneLog.d(LOG_TAG, "Loading " + library.getAbsolutePath());
                System.load(library.getAbsolutePath());
                return;
            }
        }
        UniPhoneLog.d(LOG_TAG, "Loading " + fileName + " by name");
        System.loadLibrary(name);
    }
}
