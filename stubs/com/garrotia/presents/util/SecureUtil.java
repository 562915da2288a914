// Stand-in for the framework's crypto helpers, written from this project's callers.
package com.garrotia.presents.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtil
{
    /** Makes an AES cipher in the given mode with the given key, or null if that fails. */
    public static Cipher getAESCipher (int mode, byte[] key)
    {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher;
        } catch (Exception e) {
            System.err.println("Failed to make AES cipher: " + e);
            return null;
        }
    }
}
