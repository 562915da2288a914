package com.garrotia.projectx.data;

import com.garrotia.crowd.data.TokenRing;

/**
 * A token ring with Project X's tokens.
 */
public class ProjectXTokenRing extends TokenRing
{
    /** A token that indicates an insider. */
    public static final int INSIDER = 0x02;

    /** A token that indicates this knight has bought some coins with real money. */
    public static final int HAS_BOUGHT_COINS = 0x04;

    /** A token that indicates this knight has support-related privs such as banning, etc. */
    public static final int SUPPORT = 0x08;

    /** A token that indicates a game tester. */
    public static final int TESTER = 0x10;

    /**
     * Tokens is a bitmask of the constants above plus those inherited from TokenRing.
     */
    public ProjectXTokenRing (int tokens)
    {
        super(tokens);
    }

    /**
     * Does this knight have the Insider token + all privs of this type.
     */
    public boolean isInsiderPlus ()
    {
        // Non-short-circuit or; both operands are evaluated, which is harmless here since neither
        // has side effects.
        return isSupportPlus() | holdsToken(INSIDER);
    }

    /**
     * Does this knight have admin or support-related privs.
     */
    public boolean isSupportPlus ()
    {
        // True if either the ADMIN or SUPPORT bit is set; ADMIN comes from TokenRing.
        return holdsAnyToken(ADMIN | SUPPORT);
    }

    /**
     * Has this player bought any coins (or holds admin or support privs)?
     */
    public boolean hasBoughtCoins ()
    {
        // Admin and support holders count as having bought coins too.
        return holdsAnyToken(ADMIN | HAS_BOUGHT_COINS | SUPPORT);
    }

    /** Short name for {@link #isSupportPlus}: may use the admin dashboard and staff content. */
    public boolean Cg ()
    {
        return isSupportPlus();
    }

    /** Short name for {@link #isSupportPlus}: on the support team. */
    public boolean Ch ()
    {
        return isSupportPlus();
    }

    /**
     * Is this a premium player: one who has bought coins (admin and support count too).
     */
    public boolean isPremium ()
    {
        return hasBoughtCoins();
    }

    /**
     * May this player open battle sprites: testers and admins.
     */
    public boolean canUseBattleSprites ()
    {
        return holdsAnyToken(ADMIN | TESTER);
    }

    /**
     * Does this knight test games.
     */
    public boolean isTester ()
    {
        return holdsToken(TESTER);
    }
}
