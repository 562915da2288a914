package com.garrotia.projectx.data;

import com.garrotia.tudey.data.TudeySceneConfig;

/**
 * The base of the game's scene configs.
 */
public abstract class ProjectXSceneConfig extends TudeySceneConfig
{
    /** The background image shown while the scene loads, or null for the default. */
    public String background;

    /** Whether each group entering the scene gets its own copy of it. */
    public boolean instanced;

    /**
     * Returns the type of the scene ("town", "level" and so on).
     */
    public abstract String getType ();

    /**
     * Returns the background image shown while the scene loads, or null for the default.
     */
    public String getBackground ()
    {
        // Returns the field unchanged, so null means the default image.
        return background;
    }

    /**
     * Returns whether each group entering the scene gets its own copy of it.
     */
    public boolean isInstanced ()
    {
        // Returns the field unchanged.
        return instanced;
    }
}
