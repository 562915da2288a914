package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * An achievement that a player has earned, keyed by its type.
 */
public class Achievement extends SimpleStreamableObject
    implements DSet.Entry
{
    /**
     * The kinds of achievement. Names, descriptions and icons are found by the constant's name.
     */
    public enum Type
    {
        /** A placeholder that is never awarded or shown. */
        UNUSED;

        /** Returns the translation key of the achievement's name. */
        public String key ()
        {
            // Lower-cased constant names form the keys: UNUSED gives "m.achievement_unused" and,
            // for the description, "m.achievement_unused_desc".
            return "m.achievement_" + name().toLowerCase();
        }

        /** Returns the translation key of the achievement's description. */
        public String description ()
        {
            return key() + "_desc";
        }

        /** Returns the path of the achievement's icon. */
        public String icon ()
        {
            // UNUSED maps to "ui/icon/cheevos/unused.png"; renaming a constant changes its keys
            // and icon path.
            return "ui/icon/cheevos/" + name().toLowerCase() + ".png";
        }

        /** Returns whether the achievement is shown only once earned. */
        public boolean isHidden ()
        {
            return false;
        }

        /** Returns whether the achievement can no longer be earned. */
        public boolean isObsolete ()
        {
            // Only UNUSED is obsolete.
            return this == UNUSED;
        }
    }

    /** The kind of achievement. */
    public Type type;

    public Achievement (Type type)
    {
        this.type = type;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public Achievement ()
    {
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // Entries are keyed by type, so two achievements of one type share a key.
        return type;
    }
}
