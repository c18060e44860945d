// Stand-in for Fabric's crash-reporting setup, which no registry serves: it only records the kits
// it is started with, so that the app's start runs as it would with the real one.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the given kits once for the application.
 */
public class Fabric {

    private static Fabric singleton;
    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        Log.i("Fabric", "Initialized " + singleton.kits.length + " kit(s) for " + context.getPackageName());
        return singleton;
    }
}
