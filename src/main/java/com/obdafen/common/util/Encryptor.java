package com.obdafen.common.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * The cipher the app and the server share for user ids sent with isSecure=Y: AES under the app's
 * key, written as URL-safe Base64 so the value can stand in a query string as it is.
 */
public class Encryptor extends Cipher {
    private static final String APP_KEY = "obdafen-tv-app-key";

    public Encryptor() throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(APP_KEY);
    }
}
