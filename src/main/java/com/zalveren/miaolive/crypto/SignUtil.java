package com.zalveren.miaolive.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests in hex. sign gives upper-case hex for request signatures and keys (callers that
 * need lower case convert it); encode gives lower-case hex for the account password sent at
 * log-in.
 */
public class SignUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String sign(String content) {
        byte[] digest = md5(content);
        char[] chars = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(chars);
    }

    public static String encode(String password) {
        return sign(password).toLowerCase();
    }

    private static byte[] md5(String content) {
        try {
            return MessageDigest.getInstance("MD5").digest(content.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
