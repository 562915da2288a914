package com.garrotia.projectx.server;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.crowd.chat.server.SpeakHandler;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.server.CrowdSession;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.data.PlaceSummary;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.data.PlaceUserMessage;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXSceneMarshaller;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.social.server.SocialManager;
import com.garrotia.projectx.trade.server.TradeManager;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.server.ClientLiaison;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.EntryLogic;
import com.garrotia.tudey.server.logic.PawnLogic;
import com.garrotia.tudey.server.util.SceneTicker;
import com.garrotia.tudey.shape.Circle;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;
import com.garrotia.util.Name;
import com.garrotia.whirled.data.Scene;
import com.garrotia.whirled.util.UpdateList;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Extends the standard scene manager with a service to handle item dropping, emotes, and inspection
 * requests.
 */
public class ProjectXSceneManager extends TudeySceneManager
    implements ProjectXSceneProvider, ProjectXCodes
{
    /**
     * A sensor that opens dialogs when knights activate it.
     */
    public static interface InteractionSensor extends Sensor
    {
        /**
         * Attempts to retrieve an action descriptor for this sensor.
         *
         * @param knight the knight attempting to activate, which may be null
         * @return the action descriptor, or <code>null</code> to fail immediately
         */
        public ActionDesc getActionDesc (KnightLogic knight);
    }

    /**
     * Returns the scene's ticker.
     */
    @Override
    public SceneTicker getTicker ()
    {
        // Each call may hand back a different ticker from the registry's base pool instead of one
        // fixed per scene, so callers should not cache the result as this scene's own.
        return ((ProjectXSceneRegistry)_screg).getNextBaseTicker();
    }

    /**
     * Returns the instance that this scene manager is associated with.
     */
    public ProjectXSceneRegistry.Instance getInstance ()
    {
        return _instance;
    }

    /**
     * Returns a reference to the scene's "whereabouts" record.
     */
    public Whereabouts.Online getWhereabouts ()
    {
        return _whereabouts;
    }

    /**
     * Returns the number of actors in the scene.
     */
    public int getActorCount ()
    {
        return _actors.size();
    }

    /**
     * Returns the number of tick participants in the scene.
     */
    public int getTickParticipantCount ()
    {
        return _tickParticipants.size();
    }

    /**
     * Returns a reference to the scene's update list.
     */
    public UpdateList getUpdates ()
    {
        return _updates;
    }

    /**
     * Returns the value of the debug-regions flag.
     */
    @Override
    public boolean getDebugRegions ()
    {
        return _adminmgr.getDebugConfigObject().debugRegions;
    }

    /**
     * Returns the configuration reference for instantiating pawns.
     */
    @Override
    public ConfigReference<ActorConfig> getPawnConfig (BodyObject body)
    {
        // The pawn is always built from the same default player-character config, with the "Model"
        // parameter filled from the player's own model, so every pawn differs only in that model.
        return new ConfigReference<ActorConfig>(
            "Character/PC/Default", "Model",
            ((PlayerObject)body).createPlayerModel(_cfgmgr, true, true, -1));
    }

    /**
     * Checks whether this scene is transferring from another.
     */
    public boolean isTransferring ()
    {
        // The previous manager is kept only until the entry logics are created, so this reports
        // true only between setting the scene data and the transfer of state.
        return _original != null;
    }

    /**
     * Checks whether the player is able to drop an item.
     */
    public boolean canDropItem (PlayerObject plobj, Item item)
    {
        // Only admins with a pawn here may drop items; the item itself is not examined.
        return plobj.tokens.isAdmin() && hasPawn(plobj);
    }

    /**
     * Checks whether the player has a pawn in the scene.
     */
    public boolean hasPawn (PlayerObject plobj)
    {
        // A pawn id above zero means the player has a pawn; zero or below means none.
        return _tsobj.getPawnId(plobj.getOid()) > 0;
    }

    /**
     * Attempts to drop an item on the ground.
     */
    public void dropItem (PlayerObject plobj, Item item)
    {
        // Drops the whole stack, one actor for each unit of the item's count.
        dropItem(plobj, item, item.getCount());
    }

    /**
     * Attempts to drop an item on the ground.
     */
    public void dropItem (PlayerObject plobj, Item item, int count)
    {
        // get the associated actor logic
        int pawnId = _tsobj.getPawnId(plobj.getOid());
        ActorLogic logic = _actors.get(pawnId);
        // Without a pawn there is no position to drop at, so the drop is logged and abandoned.
        if (logic == null) {
            Log.log.warning("Missing pawn for item drop.", "who", plobj.who(), "item", item);
            return;
        }

        // generate the timestamp, position, and rotation
        int timestamp = getNextTimestamp();
        Vector2f translation = logic.getTranslation();
        float rotation = logic.getRotation();

        // get the item's drop configuration
        ConfigReference<ActorConfig> ref = item.getOriginal(_cfgmgr).getDropConfig(
            item, false, true);

        // create and add the actors
        for (int ii = 0; ii < count; ii++) {
            ActorLogic ilogic = spawnActor(timestamp, translation, rotation, ref);
            // A spawn that fails is skipped without aborting the remaining copies.
            if (ilogic != null) {
                ilogic.setSource(logic);
            }
        }
    }

    /**
     * Responds to a previous request to trade items with another player.
     */
    public void respondToTradeRequest (
        PlayerObject player, Name name, boolean accept, InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        // A refusal does nothing but confirm; the trade checks apply only when accepting.
        if (accept) {
            // make sure the player is still in the scene
            PlayerObject oplayer = getPlayer(name);
            if (oplayer == null) {
                throw new InvocationException("m.trader_left");
            }
            // make sure the other player isn't busy with a blocking scene dialog
            if (oplayer.sceneDialog != null && oplayer.sceneDialog.blocksMovement()) {
                throw new InvocationException("m.trader_busy");
            }
            // start up the trade between the two players
            TradeManager trademgr = _injector.getInstance(TradeManager.class);
            trademgr.init(player, oplayer);
        }
        // Reached only when no exception was thrown, so the listener hears of success once.
        cl.requestProcessed();
    }

    /**
     * Attempts to initiate trade between the caller and another player.
     */
    public void tradeWithKnight (ClientObject caller, Name name, InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInScene(player);

        // make sure it's not the caller
        if (player.knight.equals(name)) {
            // Trading with oneself is treated as a bad client request, not a user error, so the
            // reply is a generic internal error.
            Log.log.warning("Player tried to trade with self.", "who", player.who());
            throw new InvocationException("m.internal_error");
        }

        // see if there's a trade request from that player
        Comparable<?> key = Notification.TradeRequest.getKey(name);
        // If the other player has already asked to trade with the caller, the request becomes an
        // acceptance of theirs, and the notification response answers the listener.
        if (player.notifications.containsKey(key)) {
            // accept it
            _socialmgr.respondToNotification(caller, key, 0, cl);
            return;
        }

        PlayerObject oplayer = getPlayer(name);
        if (oplayer == null) {
            throw new InvocationException(MessageBundle.tcompose("m.not_here", name));
        }

        // make sure the other player doesn't already have a pending request
        key = Notification.TradeRequest.getKey(player.knight);
        // The key is built from the caller's name, so this refuses a second request from the
        // caller while the first is still unanswered.
        if (oplayer.notifications.containsKey(key)) {
            throw new InvocationException(
                MessageBundle.tcompose("m.trade_request_pending", name));
        }

        // request the trade
        oplayer.addToNotifications(new Notification.TradeRequest(player.knight));
        cl.requestProcessed();
    }

    /**
     * Attempts to inspect a player.
     */
    public void inspectKnight (ClientObject caller, Name name, InvocationService.ResultListener rl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInScene(player);

        // make sure there is such a player and it's not the caller
        if (player.knight.equals(name)) {
            Log.log.warning("Player tried to inspect themself.", "who", player.who());
            throw new InvocationException("m.internal_error");
        }
        PlayerObject oplayer = getPlayer(name);
        if (oplayer == null) {
            throw new InvocationException(MessageBundle.tcompose("m.not_here", name));
        }

        // return their player equipment
        PlayerEquipment pe = oplayer.createPlayerEquipment(player.tokens.isSupportPlus());
        rl.requestProcessed(pe);
    }

    /**
     * Clears the caller's scene dialog.
     */
    public void clearSceneDialog (ClientObject caller)
    {
        ((PlayerObject)caller).setSceneDialog(null);
    }

    /**
     * Attempts to perform an emote.
     */
    public void performEmote (ClientObject caller, String emote, Name target,
        InvocationService.ConfirmListener cl) throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInScene(player);

        // make sure it's a valid emote
        EmoteConfig config = _cfgmgr.getConfig(EmoteConfig.class, emote);
        if (config == null) {
            Log.log.warning("Tried to perform invalid emote.", "who", caller.who(), "emote", emote);
            throw new InvocationException("m.internal_error");
        }

        // determine the message to display
        String format = "m." + StringUtil.toUSLowerCase(emote) + "_format";
        String msg;
        if (config.targetable && target != null) {
            PlayerObject tobj = getEmoteTarget(target);
            // A target with flag 2 set is reported as missing unless the caller is support-plus,
            // so a hidden player cannot be found this way.
            if (tobj == null || (tobj.isSet(2) && !player.tokens.isSupportPlus())) {
                throw new InvocationException("m.no_such_player");
            }
            if (tobj == player) {
                throw new InvocationException("m.emote_self");
            }
            String key = format + "_targeted";
            // An emote with no message key in the chat bundle shows no text but still plays its
            // animation.
            msg = _chatmsgs.exists(key) ?
                MessageBundle.tcompose(key, player.knight, tobj.knight) :
                    null;

        } else {
            msg = _chatmsgs.exists(format) ?
                MessageBundle.tcompose(format, player.knight) :
                    null;
        }
        if (msg != null) {
            // Mode 6 is used for balloonless emotes and mode 5 otherwise.
            sendEmote(player, "chat", msg,
                config.balloonless ? (byte)6 : (byte)5);
        }

        // perform the animation
        if (config.animation == null) {
            cl.requestProcessed();
            return;
        }
        int pawnId = _tsobj.getPawnId(player.getOid());
        ActorLogic logic = _actors.get(pawnId);
        // Only knight pawns can animate; any other pawn, or none, still gets a confirmation.
        if (logic instanceof KnightLogic) {
            ((KnightLogic)logic).performEmote(config.getAnimatedIndex(_cfgmgr));
        }
        cl.requestProcessed();
    }

    @Override // documentation inherited
    protected PlaceObject createPlaceObject ()
    {
        // The field is assigned here so the typed scene object is ready before any later setup
        // uses it.
        return _tsobj = new ProjectXSceneObject();
    }

    @Override // documentation inherited
    protected SpeakHandler createSpeakHandler (PlaceObject plobj)
    {
        return new SpeakHandler(_plobj, this) {
            @Override
            public void speak (ClientObject caller, String message, byte mode) {
                PlayerObject source = (PlayerObject)caller;
                String errmsg = source.checkAccess(ChatCodes.CHAT_ACCESS, null);
                if (errmsg != null) {
                    SpeakUtil.sendFeedback(source, "global", errmsg);
                    return;
                }
                // Mode 4 is always refused from clients, as are modes the validator rejects, and
                // accepted speech goes through the proximity-based speak below.
                if (mode != 4 && (_validator == null ||
                        _validator.isValidSpeaker(_speakObj, caller, mode))) {
                    ProjectXSceneManager.this.speak(source, null, message, mode);
                } else {
                    Log.log.warning("Refusing invalid speak request", "caller", caller.who(),
                        "speakObj", _speakObj.which(), "message", message, "mode", mode);
                }
            }
        };
    }

    @Override // documentation inherited
    protected ClientLiaison createClientLiaison (BodyObject bodyobj, CrowdSession session)
    {
        return new ProjectXClientLiaison(this, bodyobj, session);
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        // The chat bundle must be loaded here, before any emote or speech can look up its
        // messages.
        _chatmsgs = _msgmgr.getBundle("chat");
    }

    @Override // documentation inherited
    protected void didStartup ()
    {
        super.didStartup();

        // register the scene service
        ((ProjectXSceneObject)_tsobj).setProjectXSceneService(
            addProvider(this, ProjectXSceneMarshaller.class));

        // set up the whereabouts record
        _whereabouts.location = _scene.getName();
        if (_instance != null) {
            _whereabouts.zoneId = _instance.getZoneId();
            _whereabouts.instanceId = _instance.getInstanceId();

            // add to place directory if it's an instance
            if (_whereabouts.instanceId > 0) {
                _peermgr.placeCreated(_summary = new PlaceSummary(
                    _whereabouts.zoneId, _whereabouts.instanceId, _scene.getId(),
                    ServerConfig.getServerNode(), getSummaryName(), _instance.getLanguage()));
            }
        }

        // clear out any cleared references
        for (int ii = _mgrrefs.size() - 1; ii >= 0; ii--) {
            if (_mgrrefs.get(ii).get() == null) {
                _mgrrefs.remove(ii);
            }
        }

        // add a reference to ourselves
        _mgrrefs.add(new WeakReference<ProjectXSceneManager>(this));
        _mgrcount++;
        int nrefs = _mgrrefs.size();
        // Live managers should be about equal to the count; more than 20 extra references means
        // shut-down managers are still reachable and cannot be collected.
        if (nrefs > _mgrcount + 20) {
            Log.log.warning(
                "References to old scene managers not cleared.", "refs", nrefs, "mgrs", _mgrcount);
        }
    }

    @Override // documentation inherited
    protected void didShutdown ()
    {
        super.didShutdown();

        // Pairs with the increment at startup so the count tracks live managers only.
        _mgrcount--;
        if (_summary != null) {
            _peermgr.placeDestroyed(_summary.getKey());
        }
    }

    @Override // documentation inherited
    protected void bodyEntered (int bodyOid)
    {
        super.bodyEntered(bodyOid);

        // update whereabouts and add to place summary occupants
        PlayerObject plobj = (PlayerObject)_omgr.getObject(bodyOid);
        if (plobj != null) {
            _socialmgr.updateWhereabouts(plobj);
            if (_summary != null) {
                // The summary is shared with peers, so each change to occupants is published right
                // away.
                _summary.occupants.add(plobj.knight);
                _peermgr.placeUpdated(_summary);
            }
        }
    }

    @Override // documentation inherited
    protected void bodyLeft (int bodyOid)
    {
        // The occupant info is read before the superclass removes it, since the leaver's name is
        // needed afterwards.
        OccupantInfo leaver = _occInfo.get(bodyOid);
        super.bodyLeft(bodyOid);

        // remove from place summary occupants
        if (_summary != null && _summary.occupants.remove(leaver.username)) {
            _peermgr.placeUpdated(_summary);
        }

        PlayerObject plobj = (PlayerObject)_omgr.getObject(bodyOid);
        if (plobj != null) {
            // note that the knight is no longer here
            _socialmgr.updateWhereabouts(plobj);

            // remove any place-bound notifications
            plobj.removePlaceBoundNotifications();

            // clear up any pending interactions/dialogs
            plobj.setSceneDialog(null);
        }

        // remove any notifications the leaver previously sent
        int nn = _plobj.occupants.size();
        // Every remaining occupant is assumed to be a player object still registered with the
        // object manager.
        for (int ii = 0; ii < nn; ii++) {
            PlayerObject occupant =
                (PlayerObject)_omgr.getObject(_plobj.occupants.get(ii));
            occupant.removePlaceBoundNotifications(leaver.username);
        }
    }

    @Override // documentation inherited
    protected void createEntryLogics (TudeySceneModel sceneModel)
    {
        // only create entries if this is not a transfer
        if (_original == null) {
            super.createEntryLogics(sceneModel);
            return;
        }
        // Timing and id counters are copied before any actor is spawned, so the copies get ids and
        // timestamps that continue from the original's.
        _lastTick = _original._lastTick;
        _tickDuration = _original._tickDuration;
        _timestamp = _original._timestamp;
        _previousTimestamp = _original._previousTimestamp;
        _lastActorId = _original._lastActorId;
        _defaultLocalInterest = _original._defaultLocalInterest;

        // map the original entries and actors to the copies
        Map<Object, Object> refs = Maps.newIdentityHashMap();
        for (EntryLogic logic : _original._entries.values()) {
            refs.put(logic, addLogic(logic.getEntry(), false));
        }
        for (ActorLogic logic : _original._actors.values()) {
            // don't duplicate pawns
            if (logic instanceof PawnLogic) {
                continue;
            }
            Actor actor = logic.getActor();
            refs.put(logic, spawnActor(
                actor.getCreated(), actor.getTranslation(), actor.getRotation(),
                actor.getConfig(), actor));
        }

        // transfer the states
        for (EntryLogic source : _original._entries.values()) {
            ((EntryLogic)refs.get(source)).transfer(source, refs);
        }
        for (ActorLogic source : _original._actors.values()) {
            if (!(source instanceof PawnLogic)) {
                ((ActorLogic)refs.get(source)).transfer(source, refs);
            }
        }

        // get rid of the reference to the original as it's no longer needed
        _original = null;
    }

    /**
     * Updates the scene data.
     *
     * @param original the scene manager for this scene's previous instance, if transferring
     */
    protected void setSceneData (Scene scene, UpdateList updates, Object extras,
        ProjectXSceneRegistry screg, ProjectXSceneRegistry.Instance instance,
        ProjectXSceneManager original)
    {
        super.setSceneData(scene, updates, extras, screg);
        _instance = instance;
        _original = original;
    }

    /**
     * Returns the name to use for the place summary.
     */
    protected String getSummaryName ()
    {
        return _scene.getName();
    }

    /**
     * Makes sure that the specified player is in the scene.
     */
    protected void ensureInScene (PlayerObject player)
        throws InvocationException
    {
        // Requests from players outside this scene are rejected as internal errors.
        if (!_plobj.occupants.contains(player.getOid())) {
            Log.log.warning("Player not in scene.", "who", player.who());
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Returns the object of a valid emote target, or <code>null</code> if there is none.
     * By default this simply calls {@link #getPlayer}.
     */
    protected PlayerObject getEmoteTarget (Name name)
    {
        return getPlayer(name);
    }

    /**
     * Returns a reference to the player with the specified name, or <code>null</code> if there is
     * none.
     */
    protected PlayerObject getPlayer (Name name)
    {
        OccupantInfo info = _plobj.getOccupantInfo(name);
        // Returns null when no occupant has that name.
        return (info == null) ? null : (PlayerObject)_omgr.getObject(info.getBodyOid());
    }

    /**
     * Sends the specified emote message.
     */
    protected void sendEmote (PlayerObject plobj, String bundle, String message, byte mode)
    {
        speak(plobj, bundle, message, mode);
    }

    /**
     * Delivers a chat message.
     */
    protected void speak (PlayerObject plobj, String bundle, String message, byte mode)
    {
        PlaceUserMessage msg = new PlaceUserMessage(
            plobj.getVisibleName(), bundle, message, mode);
        ActorLogic source = _actors.get(_tsobj.getPawnId(plobj.getOid()));
        // A speaker with no pawn has no position, so the message goes to the whole place.
        if (source == null) {
            SpeakUtil.sendMessage(_plobj, msg);
            return;
        }
        Circle shape = new Circle(
            source.getTranslation(), (mode == 3) ? SHOUT_RADIUS : SPEAK_RADIUS);
        // The shared element list is filled here and must be cleared after use, as it is reused by
        // the next query.
        _actorSpace.getIntersecting(shape, _elements);
        for (int ii = 0, nn = _elements.size(); ii < nn; ii++) {
            ActorLogic logic = (ActorLogic)_elements.get(ii).getUserObject();
            if (logic instanceof KnightLogic) {
                PlayerObject oplayer = ((KnightLogic)logic).getPlayerObject();
                if (oplayer != null) {
                    // The speaker's own knight is within the circle, so the speaker also receives
                    // the message.
                    SpeakUtil.sendMessage(oplayer, msg);
                }
            }
        }
        _elements.clear();
        // The speaker is told only after delivery to everyone in range.
        if (source instanceof KnightLogic) {
            ((KnightLogic)source).didSpeak(msg);
        }
    }

    /** The bundle used to translate in-place chat. */
    protected MessageBundle _chatmsgs;

    /** The instance that this scene is associated with. */
    protected ProjectXSceneRegistry.Instance _instance;

    /** The scene's "whereabouts" record. */
    protected Whereabouts.Online _whereabouts = new Whereabouts.Online();

    /** The summary of the place currently reported to the peer manager. */
    protected PlaceSummary _summary;

    /** The scene manager of the previous instance, if this is a transfer. */
    protected ProjectXSceneManager _original;

    /** The message manager. */
    @Inject protected MessageManager _msgmgr;

    /** The social manager. */
    @Inject protected SocialManager _socialmgr;

    /** The admin manager. */
    @Inject protected ProjectXAdminManager _adminmgr;

    /** The peer manager. */
    @Inject protected ProjectXPeerManager _peermgr;

    /** Weak references to existing managers, for debugging. */
    protected static List<WeakReference<ProjectXSceneManager>> _mgrrefs = Lists.newArrayList();

    /** Keeps a count of managers to detect those validly garbage-collected. */
    protected static int _mgrcount;

    /** The radius of a speak. */
    protected static final float SPEAK_RADIUS = 15f;

    /** The radius of a shout. */
    protected static final float SHOUT_RADIUS = 20f;
}
