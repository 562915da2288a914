package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.tudey.config.ExpressionConfig;

/**
 * Contains dungeon-specific expressions.
 */
@EditorTypes({
    // PartySize is the only expression type offered in the editor.
    DungeonExpressionConfig.PartySize.class })
@Strippable
public abstract class DungeonExpressionConfig extends ExpressionConfig
{
    /**
     * Reads the size of the party for the sender.
     */
    public static class PartySize extends DungeonExpressionConfig
    {
        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonExpressionLogic$PartySize";
        }
    }
}
