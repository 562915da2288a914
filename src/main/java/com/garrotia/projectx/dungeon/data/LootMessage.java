package com.garrotia.projectx.dungeon.data;

import com.garrotia.crowd.chat.data.SystemMessage;

/**
 * Represents a message notifying party members of loot awards.
 */
public class LootMessage extends SystemMessage
    implements DungeonCodes
{
    public LootMessage (String message)
    {
        // The message is localized through the "dungeon" bundle; the level argument must be a
        // byte, hence the cast.
        super(message, "dungeon", (byte) 0);
    }
}
