package com.samsung.android.sdk.accessory;

/*
 * Stand-in for the Samsung Accessory SDK's SAAuthenticationToken: a peer's authentication, unused here.
 */
public class SAAuthenticationToken {
}
