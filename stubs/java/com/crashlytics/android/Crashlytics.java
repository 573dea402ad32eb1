// Stand-in for com.crashlytics.android.Crashlytics, the crash-reporting kit handed to
// Fabric.with; the service is not served, so this kit does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
