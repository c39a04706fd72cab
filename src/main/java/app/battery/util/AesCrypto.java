/*
 * Decrypts AES/CBC/PKCS5Padding text: the input string is turned into bytes by TextCodec,
 * decrypted with a 16-byte key built from a password string and a fixed IV, and the plaintext
 * bytes become a String again.
 */
package app.battery.util;

import com.blankj.utilcode.util.StringUtils;

import app.codec.TextCodec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {


    private static final byte[] key = new byte[16];

    /**
     * Blank input raises no exception, so it comes back from decrypt as null rather than the empty
     * string.
     */
    public static String decryptWithDefaultKey(String encodeData) {
        try {
            return decrypt(encodeData, "YOUR_AES_KEY");
        } catch (Exception e) {
            // decryption failures yield an empty string
        }
        return "";
    }

    public static String decrypt(String encodeData, String key) throws Exception {
        if (StringUtils.isSpace(encodeData)) {
            return null;
        }
        byte[] encryptedData = decodeToBytes(encodeData);
        return aesDecrypt(encryptedData, key);
    }


    private static String aesDecrypt(byte[] encryptData, String decryptPassword) throws Exception {
        // The password's bytes fill the start of the key, so a shorter password leaves trailing
        // zero bytes and one longer than 16 bytes makes arraycopy throw.
        byte[] key = new byte[16];
        byte[] temp = decryptPassword.getBytes();
        System.arraycopy(temp, 0, key, 0, temp.length);
        SecretKeySpec skey = new SecretKeySpec(key, "AES");
        byte[] ivByte = "YOUR_IV_16_BYTES".getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivByte);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skey, iv);
        byte[] decryptBytes = cipher.doFinal(encryptData);
        // Both getBytes above and this constructor use the platform default charset.
        return new String(decryptBytes);
    }

    private static byte[] decodeToBytes(String sourceString) {
        if (StringUtils.isSpace(sourceString)) {
            return null;
        }

        return new TextCodec().decode(sourceString);
    }
}
