package com.garrotia.projectx.util;

import com.garrotia.util.Name;

/**
 * Name validator
 */
public abstract class NameValidator
{
    /**
     * Validates that the specified name is a valid player-chosen name.
     */
    public boolean isValidName (Name name)
    {
        // Applies the non-GPSI rules. Subclasses supply only the two-argument form.
        return isValidName(name, false);
    }

    /**
     * Validates that the specified name is a valid player-chosen name. Also
     * checks to make sure it doesn't contain any punctuation or numbers,
     * preventing such things in GPSI avatar names.
     */
    public abstract boolean isValidName (Name name, boolean gpsi);

    /**
     * Returns whether we consider this a vulgar
     * (or at least inappropriate) name.
     */
    public abstract boolean isVulgarName (Name name);

    /**
     * Returns true if all the characters in the supplied name are valid name characters.
     */
    public boolean allCharactersValid (String text)
    {
        // Applies the non-GPSI character rules through the abstract two-argument form.
        return allCharactersValid(text, false);
    }

    /**
     * Returns true if all the characters in the supplied name are valid name characters. If
     * isGpsi, makes sure there's no spaces or punctuation.
     */
    public abstract boolean allCharactersValid (String text, boolean isGpsi);

    /*
     * Creates a name with the proper case handling.
     */
    public abstract Name makeCasedName (String name);

    /**
     * Returns the translation key of what is wrong with the name, or null if it is valid. A guild
     * name is checked by the rules for guild names.
     */
    public String validateName (Name name, boolean guild)
    {
        int length = name.toString().trim().length();
        if (length < getMinNameLength()) {
            return "e.name_too_short";
        } else if (length > getMaxNameLength(guild)) {
            return "e.name_too_long";
        } else if (!isValidName(name, guild)) {
            return "m.invalid_name";
        } else if (isVulgarName(name)) {
            return "m.vulgar_name";
        }
        return null;
    }

    /**
     * The short name callers use for {@link #makeCasedName}.
     */
    public Name dn (String name)
    {
        return makeCasedName(name);
    }

    /**
     * Returns the minimum number of characters to allow in a player
     * name.  Does not count leading/trailing whitespace.
     */
    public abstract int getMinNameLength ();

    /**
     * Returns the maximum number of characters to allow in a player
     * name.  Does not count leading/trailing whitespace.
     */
    public abstract int getMaxNameLength (boolean isGpsi);
}
