/*
 * Implements two town-scene actions. MoveToTown sends the player behind each resolved knight
 * target to a configured town through the town manager. OpenMineralAdding shows one shared
 * mineral-adding dialog for a rotating gate and also serves that dialog's requests. It registers
 * itself as the invocation provider at init and clears that dispatcher on removal. Every request
 * first passes getGate(PlayerObject), which demands that the caller has this action's dialog open
 * and that the gate still counts down.
 */
package com.garrotia.projectx.town.server.logic;

import com.google.inject.Inject;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.server.RotatingGate;
import com.garrotia.projectx.dungeon.server.data.RotatingGateData;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXActionLogic;
import com.garrotia.projectx.town.Log;
import com.garrotia.projectx.town.config.TownActionConfig;
import com.garrotia.projectx.town.data.MineralAddingDialogInfo;
import com.garrotia.projectx.town.data.MineralAddingMarshaller;
import com.garrotia.projectx.town.server.MineralAddingProvider;
import com.garrotia.projectx.town.server.TownManager;
import com.garrotia.projectx.town.server.TownSceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Contains the town action implementations.
 */
public abstract class TownActionLogic extends ProjectXActionLogic
{
    /**
     * Handles moving players to a town.
     */
    public static class MoveToTown extends ActionLogic.Targeted
    {
        /**
         * Returns true if at least one move succeeded, since moveToTown signals success by
         * returning null. For example, with three targets of which one move returns null, the
         * result is true. Non-knight targets and knights without a player object are skipped.
         */
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            boolean success = false;
            _target.resolve(activator, _targets);
            TownActionConfig.MoveToTown config = (TownActionConfig.MoveToTown)_config;
            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                Logic target = _targets.get(ii);
                if (!(target instanceof KnightLogic)) {
                    continue;
                }
                PlayerObject plobj = ((KnightLogic)target).getPlayerObject();
                if (plobj != null) {
                    String result = _townmgr.moveToTown(plobj, config.townName,
                        config.sceneId, config.portal.getKey());
                    success |= (result == null);
                }
            }
            // The targets list is reused on every execution, so it is emptied here to keep
            // resolved targets from leaking into the next run.
            _targets.clear();
            return success;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // The target must be built here, before any execute call, because execute resolves
            // through _target.
            _target = createTarget(((TownActionConfig.MoveToTown)_config).target, _source);
        }

        @Inject protected TownManager _townmgr;
    }

    /**
     * Opens the dialog for adding minerals to a rotating gate.
     */
    public static class OpenMineralAdding extends ActionLogic.Targeted
        implements MineralAddingProvider
    {
        // documentation inherited from interface MineralAddingProvider
        public void addMinerals (
            ClientObject caller, int subtier, int approvedCost, long[] itemIds, int[] itemCounts,
            InvocationService.ResultListener rl)
            throws InvocationException
        {
            PlayerObject plobj = (PlayerObject)caller;
            // The caller must have this action's dialog open and the gate must have a positive
            // countdown, or getGate throws before any gate method runs. The same check guards the
            // two methods below.
            getGate(plobj).addMinerals(plobj, subtier, approvedCost, itemIds, itemCounts, rl);
        }

        // documentation inherited from interface MineralAddingProvider
        public void optimizeAddMinerals (ClientObject caller, InvocationService.ResultListener rl)
            throws InvocationException
        {
            PlayerObject plobj = (PlayerObject)caller;
            getGate(plobj).optimizeAddMinerals(plobj, false, rl);
        }

        // documentation inherited from interface MineralAddingProvider
        public void addSubsidies (
            ClientObject caller, int subtier, int[] crowns, InvocationService.ConfirmListener cl)
            throws InvocationException
        {
            PlayerObject plobj = (PlayerObject)caller;
            getGate(plobj).addSubsidies(plobj, subtier, crowns, cl);
        }

        @Override // documentation inherited
        public boolean shouldExecute (Logic activator)
        {
            // execute repeats this check, so if the gate becomes null between the two calls,
            // execute simply returns false.
            return (getGate() != null);
        }

        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            RotatingGate gate = getGate();
            if (gate == null) {
                return false;
            }
            // The gate id is written into the single dialog info that all targeted players share.
            // Each execution therefore updates it for every player already holding this dialog.
            _info.gateId = gate.getData().getGateId();

            _target.resolve(activator, _targets);
            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                Logic target = _targets.get(ii);
                // Only active knights whose player object is also active receive the dialog. The
                // method still returns true when no player qualified.
                if (!(target instanceof KnightLogic && target.isActive())) {
                    continue;
                }
                PlayerObject plobj = ((KnightLogic)target).getPlayerObject();
                if (plobj != null && plobj.isActive()) {
                    plobj.setSceneDialog(_info);
                }
            }
            _targets.clear();
            return true;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            TownActionConfig.OpenMineralAdding config =
                (TownActionConfig.OpenMineralAdding)_config;
            _target = createTarget(config.target, _source);
            // The marshaller returned by registration is stored in the dialog info so that clients
            // can send their requests back to this action. wasRemoved clears it so the dispatcher
            // does not outlive the action.
            _info.mineralAddingService = _invmgr.registerProvider(
                this, MineralAddingMarshaller.class);
        }

        @Override // documentation inherited
        protected void wasRemoved ()
        {
            _invmgr.clearDispatcher(_info.mineralAddingService);
        }

        /**
         * Retrieves the gate for a request from the given player and verifies that the
         * player has the dialog open.
         */
        protected RotatingGate getGate (PlayerObject plobj)
            throws InvocationException
        {
            // This is an identity check, so a dialog opened by a different OpenMineralAdding
            // action is rejected.
            if (plobj.sceneDialog != _info) {
                Log.log.warning("Received request from player without dialog.",
                    "who", plobj.who());
                throw new InvocationException("m.internal_error");
            }
            RotatingGate gate = getGate();
            if (gate == null) {
                throw new InvocationException("m.invalid_gate");
            }
            return gate;
        }

        /**
         * Returns the gate for which to open the dialog.
         */
        protected RotatingGate getGate ()
        {
            if (_scenemgr instanceof TownSceneManager) {
                RotatingGate gate = ((TownSceneManager)_scenemgr).getRotatingGate(
                    ((TownActionConfig.OpenMineralAdding)_config).gateIndex);
                // A gate is returned only in a town scene, only when the configured index is in
                // range (getRotatingGate logs and returns null otherwise), and only when its
                // countdown is positive. A countdown of 0 gives null, which stops shouldExecute
                // and makes requests fail with m.invalid_gate.
                if (gate != null && ((RotatingGateData)gate.getData()).getCountdown() > 0) {
                    return gate;
                }
            }
            return null;
        }

        /** The dialog info. */
        protected MineralAddingDialogInfo _info = new MineralAddingDialogInfo();

        @Inject protected InvocationManager _invmgr;
    }
}
