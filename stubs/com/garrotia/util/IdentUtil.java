// Stand-in for the framework's machine identifier helper, written from this project's callers:
// an identifier travels encoded as its text plus a check of four hex digits; an identifier whose
// check fails is bogus. The client keeps its identifier (the encoded text, or the one the server
// gave it) in the user preferences.
package com.garrotia.util;

import java.util.UUID;
import java.util.prefs.Preferences;

import com.samskivert.util.StringUtil;

public class IdentUtil
{
    public static String encodeIdent (String ident)
    {
        return ident + check(ident);
    }

    /** The identifier without its check; throws if the check fails. */
    public static String decodeIdent (String encoded)
    {
        if (encoded == null || encoded.length() <= CHECK_LENGTH) {
            throw new IllegalArgumentException("Ident too short");
        }
        String ident = encoded.substring(0, encoded.length() - CHECK_LENGTH);
        if (!check(ident).equals(encoded.substring(ident.length()))) {
            throw new IllegalArgumentException("Ident check failed");
        }
        return ident;
    }

    public static boolean isBogusIdent (String encoded)
    {
        try {
            decodeIdent(encoded);
            return false;
        } catch (IllegalArgumentException iae) {
            return true;
        }
    }

    /** This machine's identifier, made (a random encoded identifier) on first use; the caller
     * adds its prefix letter. */
    public static String getMachineIdentifier ()
    {
        String ident = PREFS.get(IDENT_KEY, null);
        if (ident == null) {
            ident = encodeIdent(StringUtil.md5hex(UUID.randomUUID().toString()));
            setMachineIdentifier(ident);
        }
        return ident;
    }

    public static void setMachineIdentifier (String ident)
    {
        PREFS.put(IDENT_KEY, ident);
    }

    protected static String check (String ident)
    {
        return StringUtil.md5hex("ident:" + ident).substring(0, CHECK_LENGTH);
    }

    protected static final int CHECK_LENGTH = 4;
    protected static final String IDENT_KEY = "ident";
    protected static final Preferences PREFS = Preferences.userNodeForPackage(IdentUtil.class);
}
