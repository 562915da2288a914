// Short name callers use for the crypto helpers (see SecureUtil).
package com.garrotia.presents.b;

import javax.crypto.Cipher;

import com.garrotia.presents.util.SecureUtil;

public class d extends SecureUtil
{
    public static Cipher b (int mode, byte[] key)
    {
        return getAESCipher(mode, key);
    }
}
