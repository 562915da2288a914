package com.garrotia.projectx.server.logic;

import com.google.inject.Inject;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.NamedSetAdapter;
import com.garrotia.projectx.config.ObjectiveConfig;
import com.garrotia.projectx.data.Objective;
import com.garrotia.projectx.server.ProjectXEvent;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.town.server.TownEvent;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Handles the server-side elements of the objective system.
 */
public abstract class ObjectiveLogic extends Logic
{
    /**
     * Runs the objective's action when mail from the configured system sender is read.
     */
    public static class ReadSystemMail extends ObjectiveLogic
    {
        /**
         * Undoes both steps of didInit. Without removing the listener, the player object would
         * keep calling into this logic after shutdown.
         */
        @Override
        public void shutdown ()
        {
            _action.removed();
            _knight.getPlayerObject().removeListener(_mailListener);
        }

        @Override
        protected void didInit ()
        {
            // The action is created before the listener is attached, so a mail event can never
            // reach a null _action.
            _action = createAction(((ObjectiveConfig.ReadSystemMail)_objective.config).action,
                _knight);
            _knight.getPlayerObject().addListener(_mailListener);
        }

        /**
         * Reacts only to removal of a newMailInfo entry. The removed entry's name is matched
         * against the configured sender.
         */
        protected NamedSetAdapter<NewMailInfo> _mailListener =
                new NamedSetAdapter<NewMailInfo>("newMailInfo") {
            @Override
            public void namedEntryRemoved (EntryRemovedEvent<NewMailInfo> event) {
                NewMailInfo info = event.getOldEntry();
                ObjectiveConfig.ReadSystemMail config = (ObjectiveConfig.ReadSystemMail)
                        _objective.config;
                // Compared by identity, so config.sender must be the same constant that valueOf
                // returns for the entry's name.
                if (SystemSender.valueOf(info.name) == config.sender) {
                    _action.execute(_scenemgr.getNextTimestamp(), _knight);
                }
            }
        };

        /** The action to run. */
        protected ActionLogic _action;
    }

    /**
     * Runs the objective's action when the player adds minerals in town.
     */
    public static class AddMinerals extends ObjectiveLogic implements ProjectXEventLogger.Observer
    {
        // documentation inherited from interface
        public void eventLogged (ProjectXEvent event)
        {
            // Every observer receives every logged event. Only mineral additions by this knight's
            // own player trigger the action.
            if (event instanceof TownEvent.AddMinerals) {
                TownEvent.AddMinerals ev = (TownEvent.AddMinerals)event;
                if (ev.playerId == _knight.getPlayerObject().playerId) {
                    _action.execute(_scenemgr.getNextTimestamp(), _knight);
                }
            }
        }

        @Override
        public void shutdown ()
        {
            _action.removed();
            _evlog.removeObserver(this);
        }

        @Override
        protected void didInit ()
        {
            // The action is created before registering as an observer, so eventLogged never sees a
            // null _action.
            _action = createAction(((ObjectiveConfig.AddMinerals)_objective.config).action,
                _knight);
            _evlog.addObserver(this);
        }

        /** Provides events logged on the server. */
        @Inject protected ProjectXEventLogger _evlog;

        /** The action to run. */
        protected ActionLogic _action;
    }

    /**
     * Initializes the objective logic instance.
     */
    public void init (TudeySceneManager scenemgr, Objective objective, KnightLogic knight)
    {
        // The fields are assigned before didInit because subclass didInit methods read _objective
        // and _knight.
        super.init(scenemgr);
        _objective = objective;
        _knight = knight;
        didInit();
    }

    /**
     * Shuts down the objective logic instance.
     */
    public void shutdown ()
    {
    }

    /**
     * Performs initialization once the basics are set.
     */
    protected void didInit ()
    {
    }

    /** The objective that we're supporting. */
    protected Objective _objective;

    /** A reference to the knight. */
    protected KnightLogic _knight;
}
