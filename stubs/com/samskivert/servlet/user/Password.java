// Stand-in for the maker's password value, written from this project's callers.
package com.samskivert.servlet.user;

public class Password
{
    public static Password makeFromClear (String clear)
    {
        return new Password(UserUtil.encryptPassword(clear), clear);
    }

    public static Password makeFromCrypto (String encrypted)
    {
        return new Password(encrypted, null);
    }

    protected Password (String encrypted, String clear)
    {
        _encrypted = encrypted;
        _clear = clear;
    }

    public String getEncrypted ()
    {
        return _encrypted;
    }

    public String getCleartext ()
    {
        return _clear;
    }

    protected final String _encrypted, _clear;
}
