package com.samsung.android.sdk;

import android.os.Build;

/*
 * Stand-in for the Samsung Accessory SDK's SsdkVendorCheck (a device link library, not served):
 * a Samsung device is one whose manufacturer setting (Build.MANUFACTURER) says so.
 */
public class SsdkVendorCheck {
    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
