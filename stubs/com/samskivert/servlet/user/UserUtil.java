// Stand-in for the maker's user helper, written from this project's callers: passwords travel
// and are stored as the hex MD5 of the clear text.
package com.samskivert.servlet.user;

import com.samskivert.util.StringUtil;

public class UserUtil
{
    public static String encryptPassword (String clear)
    {
        return StringUtil.md5hex(clear);
    }
}
