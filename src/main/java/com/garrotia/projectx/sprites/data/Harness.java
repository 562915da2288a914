package com.garrotia.projectx.sprites.data;

import com.google.common.base.Objects;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.Exportable;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.sprites.config.HarnessConfig;

import java.util.Arrays;

/**
 * Contains the data for harnesses, the equipment for battle sprites.
 */
public class Harness
    extends SimpleStreamableObject
    implements Exportable, DSet.Entry
{
    /** The default iron harness. */
    public static Harness IRON_HARNESS = new Harness(new ConfigReference<HarnessConfig>("Iron Harness"));

    /** The id of this harness. */
    protected Long _harnessId = 0L;

    /** Config reference for HarnessConfig lookup. */
    protected ConfigReference<HarnessConfig> _config;

    /**
     * Constructs an entry for the provided reference.
     */
    public Harness (ConfigReference<HarnessConfig> ref)
    {
        // A harness made this way keeps the id 0 until another id is streamed in.
        _config = ref;
    }

    /** Constructor for deserialization. */
    public Harness ()
    {
    }

    /**
     * Returns the id of the harness.
     */
    public final long getHarnessId ()
    {
        // Unboxes the id, which starts as 0L.
        return _harnessId;
    }

    /**
     * Returns the config reference in the entry.
     */
    public final ConfigReference<HarnessConfig> getConfigReference ()
    {
        return _config;
    }

    /**
     * Returns the original details for this harness, or null if the config is not found.
     */
    public final HarnessConfig.Original getOriginal (ConfigManager cfgmgr)
    {
        HarnessConfig config = cfgmgr.getConfig(HarnessConfig.class, _config);
        // Unlike BattleSprite.getHarnessOriginal, this returns null when the config cannot be
        // resolved.
        return (config == null) ? null : config.getOriginal(cfgmgr);
    }

    @Override // from DSet.Entry
    public final Comparable<?> getKey ()
    {
        // Harnesses are keyed by id in distributed sets.
        return _harnessId;
    }

    @Override
    public boolean equals (Object other)
    {
        if (!(other instanceof Harness)) {
            return false;
        }
        Harness harness = (Harness) other;
        // Equality needs both the id and the config reference to match.
        return Objects.equal(_harnessId, harness._harnessId) && Objects.equal(_config, harness._config);
    }

    @Override
    public int hashCode ()
    {
        // Hashes the same two fields that equals compares, so equal harnesses hash equally.
        return Arrays.hashCode(new Object[] { _harnessId, _config });
    }

    @Override
    public String toString ()
    {
        return _config.toString();
    }
}
