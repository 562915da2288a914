/*
 * A laser actor that adds a color, which init copies from its DungeonActorConfig.PrismLaser config
 * after the superclass init has run.
 */
package com.garrotia.projectx.dungeon.data.actor;

import com.google.common.base.CaseFormat;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.tudey.config.ActorConfig;

public class PrismLaser extends Laser
{
    public enum Color
    {
        RED, GREEN, BLUE, CYAN, YELLOW, PURPLE, WHITE;

        public final String camelName ()
        {
            // Converts the constant name to upper camel case with Guava's CaseFormat, so PURPLE
            // becomes Purple.
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
        }
    }

    @Override
    public final void init (ConfigManager cfgmgr)
    {
        super.init(cfgmgr);

        // The cast requires bbC to hold a DungeonActorConfig.PrismLaser; any other config type
        // throws ClassCastException here.
        _color = ((DungeonActorConfig.PrismLaser)this.bbC).color;
    }

    public final Color getColor ()
    {
        return _color;
    }

    /**
     * Constructs a mirror.
     */
    public PrismLaser ()
    {
    }

    /**
     * Constructs a laser with the specified reference config, base tile coordinates,
     * position, and rotation.
     */
    public PrismLaser (ConfigReference<ActorConfig> ref, int tx, int ty,
        Vector2f translation, float rotation)
    {
        // Constructs a prism laser with the specified reference config, base tile coordinates,
        // position, and rotation.
        super(ref, tx, ty, translation, rotation);
    }

    /** the color of the laser. */
    protected Color _color;

}
