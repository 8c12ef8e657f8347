/*
 * Derives a 128-bit AES key from any text by hashing its UTF-8 bytes with SHA-256 and keeping the
 * first 16 bytes. encrypt seals UTF-8 text in ECB mode with PKCS5 padding and writes it as
 * URL-safe Base64 without padding or line breaks, and decrypt undoes each step in reverse order.
 */
package com.obdafen.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES under a key made from the given text, written as URL-safe Base64. The app keeps the login
 * credentials encrypted with the device key.
 */
public class Cipher {
    private static final int FORM = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private final javax.crypto.Cipher cipher;
    private final SecretKeySpec key;

    public Cipher(String keyText) throws NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        // The digest is always 32 bytes, and bytes 0 to 15 become the key, so equal key texts
        // always give equal keys.
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
    }

    public String encrypt(String text) throws Exception {
        // The one cipher object is re-initialised on every call, so an instance must not be shared
        // by two threads at once.
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // A 5-byte text pads to one 16-byte block, which this form writes as 22 characters instead
        // of 24.
        return Base64.encodeToString(sealed, FORM);
    }

    public String decrypt(String text) throws Exception {
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
        // A wrong key or altered text makes doFinal throw, usually as a padding error, and the
        // Base64 decode throws on characters outside the URL-safe set; callers see either as
        // Exception.
        return new String(cipher.doFinal(Base64.decode(text, FORM)), StandardCharsets.UTF_8);
    }
}
