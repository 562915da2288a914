package com.garrotia.projectx.dungeon.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Something that gains heat in the dungeon and levels up with it, as the end-of-level report
 * shows it: its icon, name and level, its progress toward the next level, and the progress it
 * would have with more heat.
 */
public interface HeatItem
{
    /**
     * Returns the icon at the given size.
     */
    public Icon getIcon (ProjectXContext ctx, int size);

    /**
     * Returns the translated name.
     */
    public String getDisplayName (ProjectXContext ctx);

    /**
     * Returns the current level, counting from zero.
     */
    public int getLevel ();

    /**
     * Returns the progress toward the next level, from 0 to 1.
     */
    public float getHeatProgress ();

    /**
     * Returns the progress toward the next level, from 0 to 1, once the given heat is added.
     */
    public float getProgress (ConfigManager cfgmgr, float heat);
}
