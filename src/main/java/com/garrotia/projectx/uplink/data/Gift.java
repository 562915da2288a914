package com.garrotia.projectx.uplink.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.presents.dobj.SimpleEntry;
import com.garrotia.projectx.uplink.config.GiftConfig;
import com.garrotia.util.Name;

/**
 * An instance of a gift sent to a particular recipient.
 */
public class Gift extends SimpleEntry<Integer>
{
    /** Creates a new gift. */
    public Gift (int knightId, ConfigReference<GiftConfig> ref, Name recipient)
    {
        // The knight id becomes the entry key, so each knight id appears once in a set keyed this
        // way.
        super(knightId);
        _config = ref;
        _recipient = recipient;
    }

    /**
     * Resolves the original referred to by this gift.
     */
    public final GiftConfig.Original resolve (ConfigManager cfgmgr)
    {
        GiftConfig cfg = cfgmgr.getConfig(GiftConfig.class, _config);
        GiftConfig.Original orig = (cfg == null) ? null : cfg.resolve(cfgmgr);
        // Falls back to the shared empty default, so callers never see null; the default must not
        // be modified.
        return (orig == null) ? GiftConfig.defaultConfig : orig;
    }

    /**
     * Returns the name of the recipient of this gift.
     */
    public final Name getRecipient ()
    {
        return _recipient;
    }

    /** The reference to the original gift configuration. */
    protected ConfigReference<GiftConfig> _config;

    /** The name of the recipient of the gift. */
    protected Name _recipient;
}
