package com.daltalio.manestreemapi;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads values the server sends encrypted. The AES-128 key is the first 16 bytes of the SHA-256
 * of the key text; the Base64 cipher text is a 16-byte IV followed by AES/CBC/PKCS5Padding data.
 */
public class AESDecrypt {

    public static String decrypt(String key, String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
    }
}
