package com.motorola.motosync.engine.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored account password with AES under a key derived from a seed; the
 * result is hex text. No password stays none.
 */
public class SimpleCrypto {

    public static String encrypt(String seed, String cleartext) throws Exception {
        if (cleartext == null)
            return null;
        byte[] enc = Crypt(Cipher.ENCRYPT_MODE, seed, cleartext.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : enc)
            sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        if (encrypted == null)
            return null;
        byte[] raw = new byte[encrypted.length() / 2];
        for (int i = 0; i < raw.length; i++)
            raw[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
        return new String(Crypt(Cipher.DECRYPT_MODE, seed, raw), "UTF-8");
    }

    private static byte[] Crypt(int mode, String seed, byte[] data) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
