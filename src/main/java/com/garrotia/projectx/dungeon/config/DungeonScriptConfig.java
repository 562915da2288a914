package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.tudey.config.ScriptConfig;

/**
 * An extension to #ScriptConfig for dungeons.
 */
@EditorTypes({ DungeonScriptConfig.Attack.class })
public abstract class DungeonScriptConfig extends ScriptConfig
{
    /**
     * Sets the actor's attack target.
     */
    public static class Attack extends ScriptConfig
    {
        /** The attack slot to use. */
        @Editable
        public int attack = 0;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Attack extends ScriptConfig directly, not DungeonScriptConfig.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonScriptLogic$Attack";
        }
    }
}
