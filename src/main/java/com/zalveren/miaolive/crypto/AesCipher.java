package com.zalveren.miaolive.crypto;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with PKCS5 padding. The key bytes are used as given (16, 24 or 32 bytes) and no
 * IV travels with the output, so callers send or store the raw cipher bytes (request bodies) or
 * their Base64 (saved password, ad links).
 */
public class AesCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static AesCipher instance;

    private AesCipher() {
    }

    public static AesCipher getInstance() {
        if (instance == null)
            synchronized (AesCipher.class) {
                if (instance == null)
                    instance = new AesCipher();
            }
        return instance;
    }

    public byte[] encrypt(byte[] key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(content.getBytes(UTF_8));
    }

    public String decrypt(byte[] key, byte[] content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(content), UTF_8);
    }
}
