package com.garrotia.projectx.pvp.data;

import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.garrotia.io.SimpleStreamableObject;

/**
 * A pvp game and mode as played among players of one language: players are matched only with
 * others signed up under the same key.
 */
public class PvpLanguageKey extends SimpleStreamableObject
    implements Comparable<PvpLanguageKey>
{
    /** The game and mode. */
    public PvpKey pvpKey;

    /** The players' language. */
    public String language;

    public PvpLanguageKey (PvpKey key, String language)
    {
        this.pvpKey = key;
        this.language = language;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public PvpLanguageKey ()
    {
    }

    // from interface Comparable
    public int compareTo (PvpLanguageKey other)
    {
        // Orders by pvpKey, which must not be null, then by language, with a null language sorting
        // before all others.
        return ComparisonChain.start().compare(pvpKey, other.pvpKey)
            .compare(language, other.language, Ordering.natural().nullsFirst()).result();
    }

    @Override
    public int hashCode ()
    {
        // Both hashCode and equals accept null fields and use the same two fields, so they agree.
        return Objects.hashCode(pvpKey, language);
    }

    @Override
    public boolean equals (Object other)
    {
        return (other instanceof PvpLanguageKey) &&
            Objects.equal(pvpKey, ((PvpLanguageKey)other).pvpKey) &&
            Objects.equal(language, ((PvpLanguageKey)other).language);
    }

    @Override
    public String toString ()
    {
        // Gives the key followed by "/" and the language. A null language prints as "null".
        return pvpKey + "/" + language;
    }
}
