/*
 * Opens the adventuring board dialog for the players that a configured action targets. On execute
 * it builds one BoardDialogInfo holding the chosen gate's id, the population of every visible
 * gate, and the source entity's key, translation and rotation. It then resolves the targets and
 * hands that same info to each active knight whose player object is active. didInit must run
 * before execute, because it creates the target that execute resolves.
 */
package com.garrotia.projectx.board.server.logic;

import com.google.inject.Inject;
import com.garrotia.projectx.board.config.BoardActionConfig;
import com.garrotia.projectx.board.data.BoardDialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.dungeon.server.Gate;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXActionLogic;
import com.garrotia.projectx.town.server.TownSceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Actions involving the adventuring board.
 */
public abstract class BoardActionLogic extends ProjectXActionLogic
{
    /**
     * Opens the board dialog, on the configured gate if any (else on the world map).
     */
    public static class OpenBoard extends ActionLogic.Targeted
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            // the gate of interest and the population of each visible gate
            BoardDialogInfo info = new BoardDialogInfo();
            // A null gate, meaning no destination or one that could not be resolved, is sent as
            // gate id 0.
            Gate gate = getGate();
            info.gateId = (gate == null) ? 0 : gate.getData().getGateId();
            // Populations are keyed by gate id, so two visible gates with the same id would leave
            // only the later count.
            for (Gate vgate : _dungeonmgr.getVisibleGates()) {
                info.populations.put(vgate.getData().getGateId(), vgate.getPopulation());
            }
            info.sourceKey = _source.getEntityKey();
            info.sourceTranslation = _source.getTranslation();
            info.sourceRotation = _source.getRotation();

            // _targets is a reused list that resolve fills; it is cleared after the loop so the
            // next execution starts empty.
            _target.resolve(activator, _targets);
            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                Logic target = _targets.get(ii);
                // Only active knights carry a player object that can receive the dialog, so every
                // other target is skipped.
                if (!(target instanceof KnightLogic) || !target.isActive()) {
                    continue;
                }
                PlayerObject plobj = ((KnightLogic)target).getPlayerObject();
                if (plobj != null && plobj.isActive()) {
                    plobj.setSceneDialog(info);
                }
            }
            _targets.clear();
            // Returns true even when no target received the dialog.
            return true;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            _target = createTarget(((BoardActionConfig.OpenBoard)_config).target, _source);
        }

        /**
         * Returns the gate that the destination names, or null for none.
         */
        protected Gate getGate ()
        {
            BoardActionConfig.Destination dest = ((BoardActionConfig.OpenBoard)_config).destination;
            // A FixedGate is looked up by internal id. A RotatingGate resolves only in a town
            // scene, through that scene manager's rotating gate at the configured index. Any other
            // case gives null: for example, a RotatingGate outside a town is sent as gate id 0.
            if (dest instanceof BoardActionConfig.FixedGate) {
                return _dungeonmgr.getGate(((BoardActionConfig.FixedGate)dest).internalId);
            } else if (dest instanceof BoardActionConfig.RotatingGate &&
                    _scenemgr instanceof TownSceneManager) {
                return ((TownSceneManager)_scenemgr).getRotatingGate(
                    ((BoardActionConfig.RotatingGate)dest).index);
            }
            return null;
        }

        @Inject protected DungeonManager _dungeonmgr;
    }
}
