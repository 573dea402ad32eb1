// Stand-in for io.fabric.sdk.android.Fabric, the Fabric/Crashlytics crash-reporting SDK,
// which no registry serves. Nothing is reported: it only logs that crash reporting is off.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "Crash reporting is off (stand-in, no service).");
    }
}
