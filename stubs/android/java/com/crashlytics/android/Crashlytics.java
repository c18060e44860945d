// Stand-in for the Crashlytics kit, which no registry serves: a kit that Fabric.with is started
// with. It reports nothing.
package com.crashlytics.android;

/**
 * The crash-reporting kit handed to Fabric.with.
 */
public class Crashlytics {
}
