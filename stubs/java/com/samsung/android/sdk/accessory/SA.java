package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

/*
 * Stand-in for the Samsung Accessory SDK's SA: the SDK runs on Samsung devices only.
 */
public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!SsdkVendorCheck.isSamsungDevice()) {
            throw new SsdkUnsupportedException("Not a Samsung device", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }
    }
}
