// Stand-in for a user account of the account database, written from this project's callers.
package com.garrotia.user;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class OOOUser extends PersistentRecord
{
    public static final Class<OOOUser> _R = OOOUser.class;
    public static final ColumnExp<Integer> USER_ID = colexp(_R, "userId");
    public static final ColumnExp<String> USERNAME = colexp(_R, "username");

    /** The tokens an account may hold. */
    public static final byte ADMIN = 1, SUPPORT = 2, BOUGHT_COINS = 5;

    @Id @GeneratedValue public int userId;

    /** The account name. */
    public String username;

    /** The encrypted password. */
    public String password;

    @Column(nullable=true)
    public String email;

    /** The site the account was made on. */
    public int siteId;

    /** The tokens held, one character (the token's code) each. */
    public String tokens = "";

    /** Whether the account is banned. */
    public boolean banned;

    public boolean holdsToken (byte token)
    {
        return tokens.indexOf((char)token) >= 0;
    }

    public boolean isAdmin ()
    {
        return holdsToken(ADMIN);
    }

    public boolean isSupport ()
    {
        return holdsToken(SUPPORT);
    }

    public boolean isSupportPlus ()
    {
        return isAdmin() || isSupport();
    }

    public boolean hasBoughtCoins ()
    {
        return holdsToken(BOUGHT_COINS);
    }

    public static Key<OOOUser> getKey (int userId)
    {
        return newKey(_R, userId);
    }

    static { registerKeyFields(USER_ID); }
}
