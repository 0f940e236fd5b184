package com.alnonix.lmiotappv4.util;

import android.text.TextUtils;
import android.util.Base64;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES as the stored data uses it.
 * - The USER_ID preference: encrypt/decrypt with a text key (host mark + its hashCode),
 *   DES/ECB/PKCS5Padding, the cipher text in Base64. A key shorter than the 8 bytes DES takes is
 *   padded with zero bytes; only the first 8 bytes count.
 * - The server-change QR code: decryptWithIv, DES/CBC with the key and the IV as UTF-8 text.
 * A value that can't be decrypted gives "" (as an unset USER_ID does).
 */
public class DesCryptoUtils {

    private static SecretKey makeKey(String key) throws Exception {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), Math.max(8, key.getBytes(StandardCharsets.UTF_8).length));
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
    }

    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
            byte[] result = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e(e, "DesCryptoUtils.encrypt");
            return "";
        }
    }

    public static String decrypt(String data, String key) {
        if (TextUtils.isEmpty(data) || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
            byte[] result = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(e, "DesCryptoUtils.decrypt");
            return "";
        }
    }

    /**
     * @param base64 the cipher text is Base64 (else hex digits)
     * @param padded PKCS5/PKCS7 padding (else none: the text was zero-filled to a whole block,
     *               and trailing zero bytes are dropped)
     */
    public static String decryptWithIv(String data, String key, String iv, boolean base64, boolean padded) {
        if (TextUtils.isEmpty(data) || key == null || iv == null) {
            return "";
        }
        try {
            byte[] input;
            if (base64) {
                input = Base64.decode(data, Base64.DEFAULT);
            } else {
                input = new byte[data.length() / 2];
                for (int i = 0; i < input.length; i++) {
                    input[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
                }
            }
            Cipher cipher = Cipher.getInstance(padded ? "DES/CBC/PKCS5Padding" : "DES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, makeKey(key),
                    new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 8)));
            byte[] result = cipher.doFinal(input);
            int end = result.length;
            if (!padded) {
                while (end > 0 && result[end - 1] == 0) {
                    end--;
                }
            }
            return new String(result, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(e, "DesCryptoUtils.decryptWithIv");
            return "";
        }
    }
}
