package com.garrotia.projectx.util;

import org.junit.Test;

import com.garrotia.util.Name;

import static org.junit.Assert.*;

/**
 * The name rules that the knight creation, chat and mail checks share (through
 * {@link NameFactory#getValidator}).
 */
public class NameValidatorTest
{
    /** A knight name: 4 to 18 ASCII letters after trimming, up to two dashes with two letters
     * around each, no letter three times running. */
    @Test
    public void knightNames ()
    {
        NameValidator validator = NameFactory.getValidator();
        // "  Anna  " is trimmed; "Aabb" shows a doubled letter is allowed; the last name has 18
        // letters, the most allowed.
        String[] valid = { "Anna", "  Anna  ", "Ab-Cd-Ef", "Aabc", "Aabb", "Abcdefghijklmnopqr" };
        // These fail: 3 letters, 19 letters, a space, a digit, a non-ASCII letter, a letter three
        // times running in either case, three dashes, one letter beside a dash, an end dash and a
        // double dash.
        String[] invalid = { "Abc", "Abcdefghijklmnopqrs", "Anna Lee", "Ann3", "Ännabel",
            "Aaab", "AAab", "Ab-Cd-Ef-Gh", "A-Bcde", "Abcd-E", "Abcd-", "-Abcd", "Ab--Cd" };
        for (String name : valid) {
            assertTrue(name, validator.isValidName(new Name(name)));
        }
        for (String name : invalid) {
            assertFalse(name, validator.isValidName(new Name(name)));
        }
    }

    /** While a name is typed (not yet finished), a trailing dash is allowed; guild names allow up
     * to two single spaces but no dash, and up to 20 letters. */
    @Test
    public void typedAndGuildNames ()
    {
        NameValidator validator = NameFactory.getValidator();
        // A trailing dash passes while typing, though "Abcd-" fails as a finished name.
        assertTrue(validator.allCharactersValid("Abcd-"));
        // true selects the guild rules, as in isValidName(name, true).
        assertTrue(validator.allCharactersValid("The Iron Guard", true));
        // Three spaces, a double space, a leading space and a dash all fail for a guild.
        assertFalse(validator.allCharactersValid("The Iron Guard Hq", true));
        assertFalse(validator.allCharactersValid("The  Guard", true));
        assertFalse(validator.allCharactersValid(" Guard", true));
        assertFalse(validator.allCharactersValid("Iron-Guard", true));
        // 20 letters pass for a guild name, 21 fail.
        assertTrue(validator.isValidName(new Name("Twentyletterguildxyz"), true));
        assertFalse(validator.isValidName(new Name("Twentyoneletterguildx"), true));
    }

    /** Names are cased as the game shows them: each word and each part after a dash capitalized. */
    @Test
    public void casedNames ()
    {
        NameValidator validator = NameFactory.getValidator();
        // Case is normalized per word and per dash part: "ann-LEE" becomes "Ann-Lee".
        assertEquals("Ann-Lee", validator.makeCasedName("ann-LEE").toString());
        assertEquals("The Iron Guard", validator.makeCasedName("the iRON guard").toString());
    }
}
