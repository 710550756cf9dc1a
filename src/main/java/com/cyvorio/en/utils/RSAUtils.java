/*
 * Loads an RSA public key from an app asset chosen by the current API environment and encrypts
 * bytes with it. getPublicKey picks the asset name, reads it fully through readStream and
 * copyStream, and parses the bytes with loadPublicKey. encrypt then uses PKCS#1 v1.5 padding.
 */
package com.cyvorio.en.utils;

import com.hyena.framework.utils.BaseApp;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    public static PublicKey getPublicKey() throws Exception {
        CommonOnlineServices.OnlineApiEnv apiEnv = CommonOnlineServices.getCurrentEnv();
        String pubKeyPath = null;
        // Only the debug environment selects a different key asset; online, preview and any other
        // value use the same one.
        switch (apiEnv) {
            case mode_online:
                pubKeyPath = "id_rsa_pub.key";
                break;
            case mode_preview:
                pubKeyPath = "id_rsa_pub.key";
                break;
            case mode_debug:
                pubKeyPath = "id_rsa_test_pub.key";
                break;
            default:
                pubKeyPath = "id_rsa_pub.key";
                break;
        }
        InputStream inputStream = BaseApp.getAppContext().getResources()
                .getAssets().open(pubKeyPath);
        byte[] pubKeyBytes;
        try {
            pubKeyBytes = readStream(inputStream);
        } finally {
            // The asset stream is closed even if reading fails.
            inputStream.close();
        }
        return loadPublicKey(pubKeyBytes);

    }

    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream();
            copyStream(inputStream, bout);
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray after the finally
            // block still returns the copied bytes.
            bout.close();
        }
        return bout.toByteArray();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        int readCount = 0;
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1. Neither stream is closed here.
        while ((readCount = in.read(buffer, 0, 1024)) != -1) {
            out.write(buffer, 0, readCount);
        }
    }

    public static PublicKey loadPublicKey(byte[] keyBytes) throws Exception {
        // The bytes must be a DER-encoded X.509 SubjectPublicKeyInfo rather than PEM text, or
        // generatePublic throws.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }


    /**
     * 公钥加密
     *
     * @return 密文，失败时为null
     */
    public static byte[] encrypt(byte[] raw, PublicKey publicKey) {
        byte[] encOut = null;
        try {
            // With PKCS#1 padding, the input can be at most the key size in bytes minus 11, for
            // example 245 bytes for a 2048-bit key. Any failure is printed and null is returned.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encOut = cipher.doFinal(raw);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encOut;
    }
}
