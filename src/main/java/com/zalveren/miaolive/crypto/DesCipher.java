package com.zalveren.miaolive.crypto;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES in ECB mode with PKCS5 padding, keyed by the first 8 bytes of the key string. The result
 * is upper-case hex so it can be appended to a URL as it is.
 */
public class DesCipher {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encrypt(String key, String content) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes(Charset.forName("UTF-8")))));
        byte[] bytes = cipher.doFinal(content.getBytes(Charset.forName("UTF-8")));
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
