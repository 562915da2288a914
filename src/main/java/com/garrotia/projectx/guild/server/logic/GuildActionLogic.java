/*
 * Holds the guild actions. MoveToGuildhall resolves its configured target into logics and asks the
 * guild hall manager to move each knight that belongs to a guild to that guild's hall.
 */
package com.garrotia.projectx.guild.server.logic;

import com.google.inject.Inject;
import com.garrotia.projectx.building.guildhall.server.GuildhallManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.Log;
import com.garrotia.projectx.guild.config.GuildActionConfig;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXActionLogic;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Contains the guild action implementations.
 */
public abstract class GuildActionLogic extends ProjectXActionLogic
{
    /**
     * Sends the knights of guild members to their guild hall.
     */
    public static class MoveToGuildhall extends ActionLogic.Targeted
    {
        /**
         * Returns true if at least one knight was moved. Targets that are not knights, have no
         * player object or have guild id 0 are skipped. A non-null result from moveToGuildhall
         * counts as a failure and is logged.
         */
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            GuildActionConfig.MoveToGuildhall config = (GuildActionConfig.MoveToGuildhall)_config;
            // With no portal configured, moveToGuildhall receives a null key.
            Object portalKey = (config.portal == null) ? null : config.portal.getKey();
            boolean success = false;
            _target.resolve(activator, _targets);
            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                Logic target = _targets.get(ii);
                PlayerObject plobj = (target instanceof KnightLogic) ?
                    ((KnightLogic)target).getPlayerObject() : null;
                if (plobj == null || plobj.guildId == 0) {
                    continue;
                }
                String result = _guildhallmgr.moveToGuildhall(plobj, plobj.guildId, portalKey);
                if (result != null) {
                    Log.log.warning("Failed to move knight to guild hall.", "who", plobj.who(),
                        "result", result);
                }
                success |= (result == null);
            }
            // _targets is a field filled by resolve, so it is emptied here and the next call
            // starts from an empty list.
            _targets.clear();
            return success;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // Builds the resolver that execute uses, from the config's target and this action's
            // source.
            _target = createTarget(((GuildActionConfig.MoveToGuildhall)_config).target, _source);
        }

        @Inject protected GuildhallManager _guildhallmgr;
    }
}
