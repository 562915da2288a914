/*
 * Marks arena scenes with the type "arena" and an ArenaSceneController on the client, and names
 * their server-side manager by string.
 */
package com.garrotia.projectx.dungeon.arena.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.dungeon.arena.client.ArenaSceneController;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;

/**
 * Arena config.
 */
public class ArenaSceneConfig extends LevelSceneConfig
{
    @Override // documentation inherited
    public String getType ()
    {
        return "arena";
    }

    @Override // documentation inherited
    public PlaceController createController ()
    {
        return new ArenaSceneController();
    }

    @Override // documentation inherited
    public String getManagerClassName ()
    {
        // A plain string, so this class name is not checked at compile time.
        return "com.garrotia.projectx.dungeon.arena.server.ArenaSceneManager";
    }
}
