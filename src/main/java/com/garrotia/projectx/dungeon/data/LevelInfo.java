package com.garrotia.projectx.dungeon.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Provides information about a dungeon level.
 */
public interface LevelInfo
{
	/**
	 * Gets the level of this dungeon. 
	 */
	public abstract int getLevel ();

	/**
	 * Gets the difficulty multiplier.
	 */
	public abstract float getDifficultyMultiplier ();

	/**
	 * Scales a given base value using the given config manager.
	 */
	public abstract float scaleByConfig (ConfigManager cfgmgr, float baseValue);
	
	/**
	 * Gets the icon with the given size.
	 */
	public abstract b_2 getIcon (ProjectXContext ctx, int height);
	
	/**
	 * Gets the scene's display name.
	 */
	public abstract String getDisplayName (ProjectXContext ctx);

}
