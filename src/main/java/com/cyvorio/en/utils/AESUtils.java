/*
 * Decrypts AES-CBC ciphertext with PKCS7 padding, using a key and initialization vector supplied
 * by the caller, and returns the plaintext bytes as a String.
 */
package com.cyvorio.en.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 * 
 */
public class AESUtils {

    /**
     * 解密
     * 
     * @param key
     *            解密密钥
     * @param iv
     *            初始向量
     * @param content
     *            待解密内容
     * @return 明文内容
     */
    public static String decrypt(byte[] key, byte[] iv, byte[] content) throws Exception {
        // The key must be 16, 24 or 32 bytes for AES and the IV 16 bytes for CBC, or init throws.
        SecretKeySpec deskey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(iv));
        byte[] bytes = cipher.doFinal(content);
        // Decodes the bytes with the platform default charset.
        return new String(bytes);
    }

}
