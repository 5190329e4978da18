/*
 * Exposes the device's Android API level, read once at class initialization.
 */
package pl.calmetix.iqtest;

import android.os.Build;

public final class SdkVersion {

    public static final int sdkVersion = Build.VERSION.SDK_INT;
}
