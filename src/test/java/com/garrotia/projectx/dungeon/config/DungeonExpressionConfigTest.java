package com.garrotia.projectx.dungeon.config;

import org.junit.Test;

import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ExpressionLogic;

import static org.junit.Assert.assertTrue;

/**
 * The server builds each expression's logic from the name its config gives.
 */
public class DungeonExpressionConfigTest
{
    /** The party size expression names a logic class that the scene manager can build. */
    @Test
    public void partySizeNamesExpressionLogic ()
    {
        String name = new DungeonExpressionConfig.PartySize().getLogicClassName();
        assertTrue(name, new TudeySceneManager().createLogic(name) instanceof ExpressionLogic);
    }
}
