package com.garrotia.projectx.dungeon.data;

/**
 * Definitions for aspects of status conditions.  Serves to manage differences between string
 * keys used for values, values themselves, and provides basic enablement flags.
 */
public enum StatusCondition
{
    /**
     * Each mask is a distinct single bit, so conditions can be combined in one int; a new
     * condition needs the next unused bit and an entry in the status map.
     */
    STUN(0x0001), POISON(0x0002), FIRE(0x0004),
    FREEZE(0x0008), SHOCK(0x0010), CURSE(0x0020),
    BLIND(0x0040, false), MUDDLE(0x0080), SLEEP(0x0100),
    PETRIFY(0x0200, false), JELLY(0x0400, false),
    DOOM(0x0800), CHARM(0x1000, false);

    StatusCondition (int mask)
    {
        this(mask, true);
    }

    /**
     * Disabled conditions still have masks and appear in the status map; only isEnabled tells
     * callers to leave them out of full status use.
     */
    StatusCondition (int mask, boolean enabled)
    {
        _mask = mask;
        _enabled = enabled;
    }

    /**
     * Returns the mask used to set status details.
     */
    public int mask ()
    {
        return _mask;
    }

    /**
     * Indicates if the mask is enabled for full status use.
     */
    public boolean isEnabled ()
    {
        return _enabled;
    }

    /**
     * Returns a successive text key suitable for looking up in the manifest bundle.
     */
    public String key ()
    {
        return "m." + name().toLowerCase();
    }

    /**
     * Returns an icon representing the status.
     */
    public String icon ()
    {
        // The icon path is built from the constant name, so renaming a constant also changes its
        // icon file and text key.
        return "ui/icon/debuff/" + name().toLowerCase() + ".png";
    }

    /** The mask used to set status details. */
    protected int _mask;

    /** If the mask is enabled. */
    protected boolean _enabled;
}
