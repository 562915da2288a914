package com.garrotia.projectx.util;

/**
 * Supplies the name validator that the client and server share.
 */
public final class NameFactory
{
    /**
     * Returns the name validator.
     */
    public static NameValidator getValidator ()
    {
        return _validator;
    }

    private NameFactory ()
    {
    }

    /** The one validator: names are English. */
    protected static final NameValidator _validator = new EnglishNameValidator();
}
