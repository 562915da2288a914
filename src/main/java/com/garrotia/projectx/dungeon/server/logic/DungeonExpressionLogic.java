package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.tudey.server.logic.ExpressionLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Contains expression logic specific to the dungeons.
 */
public abstract class DungeonExpressionLogic extends ExpressionLogic
{
    /**
     * Returns the size of the current party.
     */
    public static class PartySize extends ExpressionLogic
    {
        @Override // documentation inherited
        public Object evaluate (Logic activator, Object previous)
        {
            // Scenes without a party report a size of 0 instead of null.
            Party party = Party.getParty(_scenemgr);
            return (party == null) ? 0 : party.getMemberCount();
        }
    }
}
