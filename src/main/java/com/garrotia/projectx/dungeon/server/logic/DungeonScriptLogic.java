package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.config.DungeonScriptConfig;
import com.garrotia.tudey.server.logic.ScriptLogic;

/**
 * Contains implementations of traditional ProjectX scripts.
 */
public abstract class DungeonScriptLogic extends ScriptLogic
{
    /**
     * Causes the actor to initiate an attack.
     */
    public static class Attack extends ScriptLogic
    {
        @Override // documentation inherited
        public void start (int timestamp)
        {
            ((MonsterLogic)_agent).attack(((DungeonScriptConfig.Attack)_config).attack, timestamp);
        }

        @Override // documentation inherited
        public boolean tick (int timestamp)
        {
            // The script finishes once the monster can attack again, meaning the attack started in
            // start has ended.
            return ((MonsterLogic)_agent).canAttack();
        }
    }
}
