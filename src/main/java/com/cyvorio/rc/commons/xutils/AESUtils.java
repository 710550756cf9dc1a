package com.cyvorio.rc.commons.xutils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加解密，解密沿用英语端的 AESUtils，这里补上加密和随机密钥。
 */
public class AESUtils extends com.cyvorio.en.utils.AESUtils {

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * 加密
     *
     * @param key     密钥，16、24 或 32 字节
     * @param iv      初始向量，16 字节
     * @param content 明文，按 UTF-8 编码
     * @return 密文
     */
    public static byte[] encrypt(byte[] key, byte[] iv, String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(content.getBytes("UTF-8"));
    }

    /** 安全随机数生成的 length 个字节 */
    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        sRandom.nextBytes(bytes);
        return bytes;
    }

    /** length 个随机字母数字：调用方把密钥按 UTF-8 转成字符串发送，所以只取 ASCII 字符 */
    public static byte[] generateRandomKey(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) chars.charAt(sRandom.nextInt(chars.length()));
        }
        return bytes;
    }
}
