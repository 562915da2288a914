/*
 * Runs the knight-targeted actions that ProjectXActionConfig describes, on the server. Each action
 * resolves its target config into scene logics, keeps only those that are KnightLogic instances
 * with a player object, and calls the subclass's apply once for each such knight. Subclasses pass
 * the work to the injected knight, item, zone or mail managers, or to a conversation logic.
 * didInit must run before execute, because it builds the target logic and, in some subclasses, the
 * nested actions, conversation or actionable target. Scratch lists are reused across calls and
 * emptied after each use.
 */
package com.garrotia.projectx.server.logic;

import com.google.inject.Inject;
import com.samskivert.util.ResultListener;

import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.TargetLogic;

import com.garrotia.projectx.Log;
import com.garrotia.projectx.config.ConversationConfig;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ProjectXZoneRegistry;
import com.garrotia.projectx.uplink.server.UplinkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the server-side logic of the game's actions: those of {@link ProjectXActionConfig} are
 * nested here, and each package's other action logics in a subclass of this one. Each applies
 * to the knights among its targets.
 */
public abstract class ProjectXActionLogic extends ActionLogic
{
    /** Base of the actions that apply to each knight target. */
    public static abstract class KnightAction extends ActionLogic.Targeted
    {
        /**
         * Reports success if apply returned true for at least one knight; with no knight among the
         * targets it returns false.
         */
        @Override
        public boolean execute (int timestamp, Logic activator)
        {
            boolean success = false;
            // Fills the shared _targets list from the activator's point of view; it is cleared at
            // the end so the next execution starts empty.
            _target.resolve(activator, _targets);
            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                Logic target = _targets.get(ii);
                // Targets that are not knights, or knights with no player object, are skipped and
                // count as neither success nor failure.
                PlayerObject plobj = (target instanceof KnightLogic) ?
                    ((KnightLogic)target).getPlayerObject() : null;
                if (plobj != null) {
                    // The non-short-circuit |= makes apply run for every knight, even after an
                    // earlier one has succeeded.
                    success |= apply(timestamp, (KnightLogic)target, plobj);
                }
            }
            _targets.clear();
            return success;
        }

        /**
         * Applies the action to a knight.
         */
        protected abstract boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj);

        @Override
        protected void didInit ()
        {
            // Depends on _config already being set, since getTargetConfig casts and reads it;
            // subclasses call super.didInit() before building their own parts.
            _target = createTarget(getTargetConfig(), _source);
        }

        /**
         * Returns the config of the action's targets.
         */
        protected abstract TargetConfig getTargetConfig ();

        @Inject protected KnightManager _knightmgr;
        @Inject protected ItemManager _itemmgr;
    }

    /** Gives the knights an item. */
    public static class CreateItem extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.CreateItem config = (ProjectXActionConfig.CreateItem)_config;
            // Without a configured item no manager call happens and the knight counts as a
            // failure; otherwise the result is whatever createItem reports.
            return config.item != null && _itemmgr.createItem(plobj, config.item);
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.CreateItem)_config).target;
        }
    }

    /** Gives the knights crowns. */
    public static class GrantCrowns extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            // Always counts as a success; any check on the number is left to the knight manager.
            _knightmgr.grantCrowns(plobj, ((ProjectXActionConfig.GrantCrowns)_config).number);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.GrantCrowns)_config).target;
        }
    }

    /** Shows the knights a help tip. */
    public static class HelpTip extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ((Knight)knight.getActor()).setHelpTip(((ProjectXActionConfig.HelpTip)_config).tip);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.HelpTip)_config).target;
        }
    }

    /** Spends the knights' energy, then executes the action (or the fail action). */
    public static class UseEnergy extends KnightAction
    {
        @Override
        protected boolean apply (
            final int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.UseEnergy config = (ProjectXActionConfig.UseEnergy)_config;
            final Logic fknight = knight;
            // Spending is asynchronous: apply returns true at once, before the outcome is known,
            // and the nested action or fail action runs later from the listener.
            _knightmgr.useEnergy(plobj, config.amount, config.useType.ordinal(),
                config.useType.name(), new ResultListener<Void>() {
                    public void requestCompleted (Void result) {
                        if (_action != null) {
                            // Uses the scene's timestamp at completion time rather than the
                            // timestamp of the original execution, and the knight, not the
                            // original activator, becomes the nested action's activator.
                            _action.execute(_scenemgr.getTimestamp(), fknight);
                        }
                    }
                    public void requestFailed (Exception cause) {
                        if (_failAction != null) {
                            _failAction.execute(_scenemgr.getTimestamp(), fknight);
                        }
                    }
                });
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.UseEnergy)_config).target;
        }

        @Override
        protected void didInit ()
        {
            super.didInit();
            ProjectXActionConfig.UseEnergy config = (ProjectXActionConfig.UseEnergy)_config;
            // Both nested actions are built from this action's source, so they resolve their own
            // targets relative to the same logic.
            _action = createAction(config.action, _source);
            _failAction = createAction(config.failAction, _source);
        }

        protected ActionLogic _action, _failAction;
    }

    /** Heats the knights' equipment. */
    public static class GrantHeat extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            _itemmgr.applyHeat(plobj, ((ProjectXActionConfig.GrantHeat)_config).amount);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.GrantHeat)_config).target;
        }
    }

    /** Sends the knights to their home towns. */
    public static class ReturnHome extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            // A knight with no home town fails without any zone lookup.
            if (plobj.homeTown == null) {
                return false;
            }
            // moveBody returns null on success and a message otherwise; the knight goes to the
            // default scene of its home town's zone.
            String result = _zonereg.moveBody(
                plobj, plobj.homeTown.getZoneId(), plobj.homeTown.defaultSceneId);
            if (result != null) {
                Log.log.warning("Failed to return knight home.", "who", plobj.who(),
                    "result", result);
            }
            return result == null;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.ReturnHome)_config).target;
        }

        @Inject protected ProjectXZoneRegistry _zonereg;
    }

    /** Uses the knights' item of the configured kind. */
    public static class UseItem extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.UseItem config = (ProjectXActionConfig.UseItem)_config;
            // A missing item config and a knight that lacks the item both count as failure, and
            // the item manager is not called.
            Item item = (config.item == null) ? null : plobj.getItem(config.item);
            if (item == null) {
                return false;
            }
            _itemmgr.useItem(plobj, item.getItemId());
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.UseItem)_config).target;
        }
    }

    /** Sets or clears the knights' progress flags. */
    public static class SetProgress extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.SetProgress config = (ProjectXActionConfig.SetProgress)_config;
            // Walks every bit of the int: flag starts at 1 and reaches 0 after 32 left shifts,
            // once 1<<31 overflows. With flags 5 (binary 101) it calls setProgressFlag for flag 1
            // and flag 4, with the same set value.
            for (int flag = 1; flag != 0; flag <<= 1) {
                if ((config.flags & flag) != 0) {
                    _knightmgr.setProgressFlag(plobj, flag, config.set);
                }
            }
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.SetProgress)_config).target;
        }
    }

    /** Sets (or clears) one of the knights' objectives. */
    public static class SetObjective extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.SetObjective config = (ProjectXActionConfig.SetObjective)_config;
            _knightmgr.setObjective(plobj, config.name, config.objective, config.persistence);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.SetObjective)_config).target;
        }
    }

    /** Sets (or, with no persistence, clears) one of the knights' memories. */
    public static class SetMemory extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.SetMemory config = (ProjectXActionConfig.SetMemory)_config;
            _knightmgr.setMemory(plobj, config.name, config.persistence);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.SetMemory)_config).target;
        }
    }

    /** Starts the conversation with the knights. */
    public static class StartConversation extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            // With no conversation built in didInit, this always fails.
            return _conversation != null && _conversation.start(timestamp, knight);
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.StartConversation)_config).target;
        }

        @Override
        protected void didInit ()
        {
            super.didInit();
            ProjectXActionConfig.StartConversation config =
                (ProjectXActionConfig.StartConversation)_config;
            // The conversation is resolved through the scene's config manager; if there is no
            // original config, _conversation stays null and apply always returns false.
            ConversationConfig.Original original = config.getOriginal(
                _scenemgr.getConfigManager());
            _conversation = (original == null) ? null :
                (ConversationLogic)_scenemgr.createLogic(original.getLogicClassName());
            if (_conversation != null) {
                // The conversation receives this action's config and source, so it runs in the
                // scene that owns the action.
                _conversation.init(_scenemgr, config, original, _source);
            }
        }

        @Override
        protected void wasRemoved ()
        {
            // Forwards this action's removal to the conversation it created, which this action
            // alone holds.
            if (_conversation != null) {
                _conversation.removed();
            }
        }

        protected ConversationLogic _conversation;
    }

    /** Moves the knights' conversation (the one running this action) to another node. */
    public static class ConversationJump extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            // Works only when the action is run by a conversation logic; anywhere else it returns
            // false without jumping.
            return (_source instanceof ConversationLogic) && ((ConversationLogic)_source).jump(
                timestamp, knight, ((ProjectXActionConfig.ConversationJump)_config).node);
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.ConversationJump)_config).target;
        }
    }

    /** Clears the knights' dialogs. */
    public static class ClearDialog extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            // A knight with no open scene dialog counts as a failure, so success means a dialog
            // was actually cleared.
            if (plobj.sceneDialog == null) {
                return false;
            }
            plobj.setSceneDialog(null);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.ClearDialog)_config).target;
        }
    }

    /** Sends the knights a system mail (subject "s." and body "m." plus the mail's name). */
    public static class SendMail extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.SendMail config = (ProjectXActionConfig.SendMail)_config;
            // Subject and body are message keys built from the mail name, so mail "welcome" gives
            // "s.welcome" and "m.welcome".
            _uplinkmgr.deliverSystem(config.sender, plobj.knightId, plobj.knight,
                "s." + config.mail, "m." + config.mail, null, null);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.SendMail)_config).target;
        }

        @Inject protected UplinkManager _uplinkmgr;
    }

    /** Sets what the knights act on when they interact (the first logic the actionable names). */
    public static class SetActionable extends KnightAction
    {
        @Override
        protected boolean apply (int timestamp, KnightLogic knight, PlayerObject plobj)
        {
            ProjectXActionConfig.SetActionable config =
                (ProjectXActionConfig.SetActionable)_config;
            Logic actionable = null;
            if (_actionable != null) {
                // The actionable target is resolved from the knight's point of view, not from the
                // activator's.
                _actionable.resolve(knight, _actionables);
                // Only the first resolved logic is used; if none resolve, null is passed, which
                // sets no actionable on the knight.
                actionable = _actionables.isEmpty() ? null : _actionables.get(0);
                _actionables.clear();
            }
            // Always reports success, including when the actionable resolved to null.
            knight.setActionable(actionable, config.signal, config.actionDesc);
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((ProjectXActionConfig.SetActionable)_config).target;
        }

        @Override
        protected void didInit ()
        {
            super.didInit();
            _actionable = createTarget(
                ((ProjectXActionConfig.SetActionable)_config).actionable, _source);
        }

        protected TargetLogic _actionable;
        /**
         * Reused scratch list, cleared after each resolve so results never leak between knights.
         */
        protected List<Logic> _actionables = new ArrayList<Logic>();
    }
}
