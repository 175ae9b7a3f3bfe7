/*
 * Encrypts and decrypts strings with AES, using a key derived from a passphrase, and carries the
 * ciphertext as uppercase hex. The string methods hash the passphrase with md5Key, call encrypt or
 * decrypt, and convert with bytesToHex or hexToBytes. Both directions must therefore use the same
 * passphrase and the same default charset for getBytes and new String.
 */
package com.welleza.app.model;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

// AES encryption
public class AesUtil {

    public static String encryptString(String secretKeyString, String cleartext)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] secretKeyMD5= md5Key(secretKeyString.getBytes());
        byte[] encrypted = encrypt(secretKeyMD5, cleartext.getBytes());
        return AesUtil.bytesToHex(encrypted);
    }

    public static String decryptString(String secretKeyString, String encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] secretKeyMD5= md5Key(secretKeyString.getBytes());
        byte[] enc = AesUtil.hexToBytes(encrypted);
        byte[]result = decrypt(secretKeyMD5, enc);
        return new String(result);
    }

    /**
     * MD5 always yields 16 bytes, so the returned key has AES-128 length whatever the length of
     * raw.
     */
    public static byte[] md5Key(byte[] raw)
        throws NoSuchAlgorithmException
    {
        MessageDigest digest= MessageDigest.getInstance("MD5");
        byte[] keymd5= digest.digest(raw);
        SecretKeySpec skeyspec= new SecretKeySpec(keymd5,"AES");
        return skeyspec.getEncoded();
    }

    public static byte[] encrypt(byte[] raw, byte[] clear)
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec skeySpec= new SecretKeySpec(raw, "AES");
        // Only the algorithm is named, so mode and padding come from the provider default; decrypt
        // names the same transformation so the two sides match.
        Cipher cipher= Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted= cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] decrypt(byte[] raw, byte[] encrypted)
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec skeySpec= new SecretKeySpec(raw, "AES");
        Cipher cipher= Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted= cipher.doFinal(encrypted);
        return decrypted;
    }

    public static byte[] hexToBytes(String str) {
        // An odd-length string drops its last character. Each pair is parsed in base 16, so "FF"
        // gives 255 and the byte cast turns it into -1. A non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i= 0; i < bytes.length; i++) {
            bytes[i]= (byte)Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).intValue();
        }
        return bytes;
    }

    private static final String hexDigits = "0123456789ABCDEF";
    public static String bytesToHex(byte[] data) {
        if (data==null) {
            return "";
        } else {
            int len = data.length;
            StringBuffer buf = new StringBuffer(len * 2);
            for (int i = 0; i < data.length; i++) {
                appendHex(buf, data[i]);
            }
            return buf.toString();
        }
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift keeps the sign of b, so the 0x0f mask is what limits each index to 0..15; byte
        // -1 appends "FF".
        sb.append(hexDigits.charAt((b>>4)&0x0f)).append(hexDigits.charAt(b&0x0f));
    }
}
