package com.garrotia.projectx.util;

import com.garrotia.util.Name;
import com.garrotia.util.NameUtil;

/**
 * Handles the validity checking of English names.
 */
public class EnglishNameValidator extends NameValidator
{
    /** Minimum name length. */
    protected static final int MIN_NAME_LENGTH = 4;

    /** Maximum player name length. */
    protected static final int MAX_PLAYER_NAME_LENGTH = 18;

    /** The maximum number of dashes in a name. */
    protected static final int MAX_NAME_DASH = 2;

    /** The minimum number of characters between dashes in a name. */
    protected static final int MIN_DASH_BOUNDS = 2;

    /** Defines the maximum number of consecutive repeated letters allowed. */
    protected static final int MAX_CONSECUTIVE_LETTER = 2;

    /** Maximum guild name length. */
    protected static final int MAX_GUILD_NAME_LENGTH = 20;

    /** Maximum number of spaces allowed when creating a guild name. */
    protected static final int MAX_GUILD_SPACES = 2;

    @Override
    public boolean isValidName (Name name, boolean guild)
    {
        // Surrounding whitespace does not count toward the length limits.
        String nstr = name.toString().trim();
        int len = nstr.length();

        // Passes finished=true so a trailing dash fails here but not while the name is still being
        // typed.
        return (len >= MIN_NAME_LENGTH && len <= getMaxNameLength(guild) &&
                allCharactersValid(nstr, guild, true));
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isVulgarName (Name name)
    {
        // Spaces and dashes are removed first so a split-up word is still checked as a whole.
        return NameUtil.isVulgarName(name.getNormal().replaceAll("[ -]", ""));
    }

    @Override
    public boolean allCharactersValid (String text, boolean guild)
    {
        return allCharactersValid(text, guild, false);
    }

    @Override
    public Name makeCasedName (String text)
    {
        return new Name(capitalizeName(text));
    }

    @Override
    public int getMinNameLength ()
    {
        return MIN_NAME_LENGTH;
    }

    @Override
    public int getMaxNameLength (boolean guild)
    {
        return guild ? MAX_GUILD_NAME_LENGTH : MAX_PLAYER_NAME_LENGTH;
    }

    protected String capitalizeName (String text)
    {
        StringBuilder buf = new StringBuilder();
        boolean capitalize = true;
        for (int ii = 0, nn = text.length(); ii < nn; ii++) {
            char c = text.charAt(ii);
            buf.append(capitalize ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Capitalizes the first letter and each letter after a space, dash or tilde; for
            // example, "ann-lee" becomes "Ann-Lee".
            capitalize = capitalizeAll() && (c == ' ' || c == '-' || c == '~');
        }
        return buf.toString();
    }

    public boolean allCharactersValid (String text, boolean guild, boolean finished)
    {
        text = text.toLowerCase();

        // consec starts at 1 because the first letter is already a run of one, and lastdash counts
        // the letters since the start or the last dash.
        int spaces = 0, lastdash = 0, consec = 1;
        for (int ii = 0, nn = text.length(); ii < nn; ii++) {
            char c = text.charAt(ii);
            if (!isValidCharacter(c)) {
                // extra checks for spaces and dash within the name
                if (guild) {
                    // A guild name allows at most two spaces, none at the start and none doubled.
                    // A trailing space is still allowed, though isValidName trims it first.
                    if (!(c == ' ' && ++spaces <= MAX_GUILD_SPACES && ii != 0 &&
                          text.charAt(ii-1) != ' ')) {
                        return false;
                    }
                } else if (c == '-') {
                    // we shall allow a maximum of 2 dashes, with least 2 alphabetic characters in
                    // between and cannot start or end with a dash
                    // When 'finished' we have the full name so we can make sure the dash is not
                    // at the end. Only a partial name is entered we don't want to flag any
                    // potentially valid name at the creation dialog.
                    if (++spaces <= MAX_NAME_DASH && lastdash >= MIN_DASH_BOUNDS &&
                        (!finished || ii+MIN_DASH_BOUNDS < nn)) {
                        lastdash = 0;
                        // Skips the lastdash++ so the count after a dash starts at zero.
                        continue;
                    }
                    return false;
                } else {
                    return false;
                }

            } else if (ii != 0 && c == text.charAt(ii-1)) {
                // if the consecutive letter count is exceeded then name is invalid
                if (++consec > MAX_CONSECUTIVE_LETTER) {
                    // With a limit of 2, "aab" passes but "aaab" fails; the check runs on
                    // lowercased text, so case differences don't break a run.
                    return false;
                }

            } else {
                // A dash never reaches this reset, so a letter run can continue across one; "aa-a"
                // fails.
                consec = 1;
            }
            lastdash++;
        }
        return true;
    }

    /**
     * Ensures that the supplied character is valid in a name. The default implementation only
     * allows English alphabetic characters (no special punctuation or diacritical marks).
     */
    protected boolean isValidCharacter (char c)
    {
        // The ASCII bound rules out accented and non-Latin letters even though Character.isLetter
        // accepts them.
        return Character.isLetter(c) && c < 0x80;
    }

    protected boolean capitalizeAll ()
    {
        return true;
    }
}
