package com.garrotia.projectx.util;

/**
 * The other name under which callers reach the shared name validator (see {@link NameFactory}).
 */
public final class NameResolver
{
    /**
     * Returns the name validator.
     */
    public static NameValidator getInstance ()
    {
        return NameFactory.getValidator();
    }

    /**
     * The short name callers use for {@link #getInstance}.
     */
    public static NameValidator NB ()
    {
        // Returns the same instance as getInstance and NameFactory.getValidator.
        return getInstance();
    }

    private NameResolver ()
    {
    }
}
