package com.garrotia.projectx.dungeon.arena.hud;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.samskivert.util.Interval;
import com.samskivert.util.Randoms;
import com.samskivert.util.ac;
import com.garrotia.crowd.chat.client.SpeakService;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.presents.b.c_2;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.MessageEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.dobj.s;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.ChatObject;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.arena.ArenaLog;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.arena.data.GameState;
import com.garrotia.projectx.dungeon.arena.sprite.GladiatorSprite;
import com.garrotia.projectx.dungeon.client.DungeonInputController;
import com.garrotia.projectx.dungeon.client.DungeonPlaceView;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.TudeyOccupantInfo;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.util.Name;

import java.util.List;

/**
 * A scene class that interfaces with the networked-arena logic.
 */
public final class ArenaScene extends DungeonInputController
{    
    /**
     * Arena setup runs only for an arena party. Spectators (ownPawnId <= 0) also get the
     * watch-target cycling and watch chat set up here.
     */
    @Override // documentation inherited
    public void willEnterPlace (PlaceObject plobj)
    {
        super.willEnterPlace(plobj);

        // check if we're on an arena team
        if (partyObject instanceof ArenaPartyObject) {
            // Only an arena party sets arenaParty; for any other party it stays null.
            arenaParty = (ArenaPartyObject)partyObject;
            
            // get our body oid
            localOid = app.getUserObject().getOid();
            
            // subscribe to the team chat object
            if (ownPawnId > 0 && arenaParty.teamInfo != null) {
                // A negative or out-of-range team id leaves team chat unsubscribed, and so does a
                // team oid of 0.
                byte team = arenaParty.getTeamId(app.getUserObject().getOid());
                if (team >= 0 && team < arenaParty.teamInfo.length) {
                    int oid = arenaParty.teamInfo[team].teamOid;
                    if (oid != 0) {
                        // The same object is passed for both listener roles, since
                        // TeamChatSubscriber implements both interfaces.
                        teamSubscription = new c_2<ChatObject>(
                            oid, teamChatSubscriber, teamChatSubscriber);
                        teamSubscription.subscribe(ctx.getDObjectManager());
                    }
                }
            }
        }
        
        // set up %watch support
        if (ownPawnId <= 0) {
            // Admins don't get this listener, so they keep watching a target even after it should
            // be hidden. Everyone else drops such a target and cycles forward after 1400 ms.
            if (!app.getUserObject().tokens.isAdmin()) {
                // make sure to cycle if we die
                sceneView.a(new com.garrotia.tudey.a.k.b_2() {
                    public boolean ca (int pawnId) {
                        com.garrotia.tudey.a.b.a_2 sprite = sceneView.Eq();
                        if (sprite != null) {
                            // This cast requires every sprite here to carry a GladiatorSprite. Any
                            // other type throws ClassCastException.
                            GladiatorSprite gladiator = (GladiatorSprite)sprite.OJ();
                            if (gladiator.shouldHide(sprite.OK())) {
                                setTarget(0);
                                scheduleCycle(true, 1400);
                            }
                        }
                        return true;
                    }
                });
            }
            // subscribe to watch chat
            subscribeWatchChat();
            
            // set initial target (and make sure we're in sync)
            List<Integer> targets = Lists.newArrayList();
            // Only occupants with a positive pawn id can be targeted.
            for (Object occupant : placeObject.occupantInfo) {
                TudeyOccupantInfo info = (TudeyOccupantInfo)occupant;
                if (info.pawnId > 0) {
                    targets.add(info.pawnId);
                }
            }
            setTarget(Randoms.threadLocal().a(targets, 0));
            // Cycling starts just after the pick, at the next living, visible pawn. If there are
            // no pawns at all, cycleTarget returns without setting anything.
            cycleTarget(true);
        }
        
        // handle the game state
        handleGameState();
    }
    
    @Override // documentation inherited
    public void didLeavePlace (PlaceObject plobj)
    {
        // clear our kill cam
        if (killCamTimer != null) {
            // This must run before arenaParty is cleared below, because endKillCam removes the
            // health listener from it.
            endKillCam();
        }
        
        // unsubscribe from the team chat object if any
        if (teamSubscription != null) {
            // teamChat is only set once the subscriber has received the object, so it can still be
            // null while the subscription exists.
            if (teamChat != null) {
                app.getChatDirector().removeAuxiliarySource(teamChat);
            }
            teamSubscription.unsubscribe(ctx.getDObjectManager());
        }
        // These are cleared unconditionally, so a later willEnterPlace starts without stale chat
        // objects.
        teamSubscription = null;
        teamChat = null;
        
        // unsubscribe from the watch chat object if any
        if (watchSubscription != null) {
            if (watchChat != null) {
                app.getChatDirector().removeAuxiliarySource(watchChat);
            }
            watchSubscription.unsubscribe(ctx.getDObjectManager());
        }
        
        watchSubscription = null;
        watchChat = null;
        
        // cancel any pending target cycle
        if (cycleTimer != null) {
            cycleTimer.cancel();
            cycleTimer = null;
        }
        
        // clear the arena object
        arenaParty = null;
        
        super.didLeavePlace(plobj);
    }
    
    @Override // documentation inherited
    public void messageReceived (MessageEvent event)
    {
        if ("killCam".equals(event.getName())) {
            Object[] args = event.getArgs();
            // The killCam message carries the victim pawn id, the killer pawn id and the cause, in
            // that order.
            int pawnId = (Integer)args[0], killerPawnId = (Integer)args[1];
            String cause = (String)args[2];
            
            // is it us?
            int watchedId = (ownPawnId > 0) ? ownPawnId : watchedPawnId;
            // Players react to their own death. Spectators react to the death of the pawn they are
            // watching.
            if (pawnId == watchedId) {
                // A killer of 0 means there is no kill cam. Spectators move on after 1400 ms, and
                // players simply wait.
                if (killerPawnId == 0) {
                    if (ownPawnId <= 0) {
                        scheduleCycle(true, 1400);
                    }
                    return;
                }
                showKillCam(killerPawnId, pawnId, cause);
            }
            
        } else {
            super.messageReceived(event);
        }
    }
    
    @Override // documentation inherited
    public void attributeChanged (AttributeChangedEvent event)
    {
        // Only the "state" attribute is handled here. Everything else goes to super.
        if ("state".equals(event.getName())) {
            handleGameState();
            
        } else {
            super.attributeChanged(event);
        }
    }
    
    @Override // documentation inherited
    public boolean handleAction (Object source, String action, Object argument)
    {
        // watch_next and watch_prev are handled only for spectators. For players they fall through
        // to super.
        if (ownPawnId <= 0) {
            if ("watch_next".equals(action)) {
                cycleTarget(true);
                return true;
                
            } else if ("watch_prev".equals(action)) {
                cycleTarget(false);
                return true;
            }
        }

        return super.handleAction(source, action, argument);
    }
    
    @Override // documentation inherited
    public void actorEntered (int pawnId, Actor actor)
    {
        super.actorEntered(pawnId, actor);
        hud.updateHud();
    }
    
    @Override // documentation inherited
    public void actorExited (int pawnId, Actor actor)
    {
        super.actorExited(pawnId, actor);
        hud.updateHud();
    }
    
    @Override // documentation inherited
    public void tick (long timestamp)
    {
        super.tick(timestamp);
        // Refreshing every tick keeps the hud in step with the current target. The Blast hud
        // reassigns its buff panel target on each call.
        hud.updateHud();
    }
    
    /**
     * Returns null outside an arena party, and for a spectator who is not an admin.
     */
    public SpeakService getPartyChatService ()
    {
        // chat during game if we're on the team, or if they're an admin
        return (arenaParty != null &&
            (ownPawnId > 0 || app.getUserObject().tokens.isAdmin())) ?
            arenaParty.speakService : null;
    }
    
    public SpeakService getTeamChatService ()
    {
        return (teamChat != null) ? teamChat.speakService : null;
    }
    
    @Override // documentation inherited
    public void toggleZoom ()
    {
        SceneView sview = (SceneView)sceneView;
        // Zoom toggles only when the state is COUNTDOWN or later, in GameState's declaration
        // order.
        if (sview.isZoomable() && arenaParty != null &&
            GameState.COUNTDOWN.compareTo(arenaParty.state) <= 0) {
            // toggleState alternates the zoom level between 0 and 1.
            toggleState = !toggleState;
            int state = toggleState ? 1 : 0;
            sceneView.a(state, 1.5f, zoomEasing);
            // The hud's zoom display is set to the same level as the view.
            sview.getHudPanel().getZoomDisplay().setZoomLevel(state);
        }
    }
    
    /**
     * Checks the state of the game and performs any appropriate actions.
     */
    private void handleGameState ()
    {
        // if the game has ended, go back to chat_all and allow %watch
        if (arenaParty != null && arenaParty.state == GameState.POST_GAME) {
            // Spectators already subscribed to watch chat in willEnterPlace. Only team members
            // subscribe here, once the game is over.
            if (ownPawnId > 0) {
                // if we're alive, make sure we're subscribed to %watch
                subscribeWatchChat();
            }
            app.getChatDirector().displayInfo("arena", "m.chat_all");
        }
    }
    
    @Override // documentation inherited
    protected void cycleTarget (boolean forward)
    {
        // remove any existing cycle timer
        if (cycleTimer != null) {
            // Cancel first, so a manual cycle isn't followed by a stale scheduled one.
            cycleTimer.cancel();
            cycleTimer = null;
        }
        
        // sort the occupants by team and pawn id
        class TargetInfo implements Comparable<Object> {
            public final int pawnId;
            public final int oid;
            private byte teamId;
            
            public TargetInfo (TudeyOccupantInfo occInfo) {
                teamId = arenaParty.getTeamId(occInfo.getBodyOid());    
                pawnId = occInfo.pawnId;
                oid = occInfo.getBodyOid();
            }
            
            // documentation inherited from interface Comparable
            public int compareTo (Object other) {
                // Order by team, then by pawn id, so cycling walks through one team before the
                // next.
                TargetInfo oinfo = (TargetInfo)other;
                return ComparisonChain.start()
                    .compare(teamId, oinfo.teamId)
                    .compare(pawnId, oinfo.pawnId)
                    .result();
            }
        }
        List<TargetInfo> targets = Lists.newArrayList();
        TargetInfo ownTarget = null;
        for (OccupantInfo info : placeObject.occupantInfo) {
            TudeyOccupantInfo occInfo = (TudeyOccupantInfo)info;
            if (occInfo.pawnId > 0) {
                TargetInfo tinfo = new TargetInfo(occInfo);
                // Remember the entry for the last target, so cycling continues from it.
                if (tinfo.pawnId == targetPawnId) {
                    ownTarget = tinfo;
                }
                targets.add(tinfo);
            }
        }
        ac.sort(targets);
        
        // find out where in the list we're positioned
        int sz = targets.size();
        // With no pawns there is nothing to target, and unlike the no-living case below, no retry
        // is scheduled.
        if (sz == 0) {
            return;
        }
        // Without a previous target the search starts from index 0. Going forward, the first
        // candidate is therefore index 1.
        int pos = (ownTarget == null) ? 0 : targets.indexOf(ownTarget);
        
        // loop through the list starting with the next element
        // until we find somebody who's alive or we are back where we started
        int inc = (forward ? 1 : (sz - 1));
        boolean found = false;
        pos = (pos + inc) % sz;
        // The loop visits every entry exactly once, and the current target is tried last.
        int start = pos;
        do {
            int pawnId = targets.get(pos).pawnId;
            int oid = targets.get(pos).oid;

            com.garrotia.tudey.a.b.a_2 actor = sceneView.dV(pawnId);
            // Pawns without a sprite in the view are skipped.
            if (actor != null) {
                GladiatorSprite gladiator =
                    (GladiatorSprite)actor.OJ();
                // Admins may land on any pawn with a sprite, even a dead or hidden one. Others
                // need positive health and a visible gladiator.
                if ((arenaParty.health.get(oid).current > 0 &&
                    !gladiator.shouldHide(actor.OK())) ||
                    app.getUserObject().tokens.isAdmin()) {
                    setTarget(pawnId);
                    found = true;
                    break;
                }
            }
            pos = (pos + inc) % sz;
            
        } while (pos != start);
        
        // if we didn't get anyone, untarget and try again in 1 sec
        // this protects against nobody being spawned
        if (!found) {
            setTarget(0);
            scheduleCycle(forward, 1000);
        }
    }
    
    @Override // documentation inherited
    protected void setTarget (int pawnId)
    {
        // remove other target if we're going back to 0 from non-0
        TudeyOccupantInfo occInfo = null;
        // Only a nonzero target goes to super and updates targetPawnId. Passing 0 leaves
        // targetPawnId unchanged, so the next cycle continues from the last real target.
        if (pawnId != 0) {
            super.setTarget(pawnId);
            targetPawnId = pawnId;
            occInfo = placeObject.ej(pawnId);
            
        } else if (watchedPawnId != pawnId) {
            // Clearing happens only when watchedPawnId was nonzero.
            watchedPawnId = pawnId;
            sceneView.Ov();
        }
        
        // set the hud
        hud.setWatchedName(occInfo != null ? occInfo.username : null);
    }
    
    @Override // documentation inherited
    protected void updateCursor ()
    {
        // if we're not playing, don't change the cursor
        if (ownPawnId <= 0) {
            return;
        }
        
        super.updateCursor();
    }
    
    @Override // documentation inherited
    protected DungeonPlaceView createView (
        ProjectXContext ctx, PartyObject partyObj)
    {
        if (partyObj instanceof ArenaPartyObject) {
            ArenaSceneController view =
                new ArenaSceneController(ctx, this);
            // hud is only assigned for arena parties.
            hud = (ArenaHud)view.getHud();
            return view;
        }
        return super.createView(ctx, partyObj);
    }
    
    /**
     * Returns the chat service to use to send chat.
     */
    protected SpeakService getChatService ()
    {
        // spectators chat on the watch channel
        if (ownPawnId <= 0) {
            return (watchChat == null) ? null : watchChat.speakService;
        }
        
        // chat to team during game if we're on a team oid
        if (teamChat != null && arenaParty.state.isPlaying()) {
            return teamChat.speakService;
        }
        // otherwise chat normally in the party
        return partyObject.speakService;
    }
    
    /**
     * Schedules a timer to cycle the target after the specified delay.
     */
    protected void scheduleCycle (boolean forward, int delay)
    {
        // cancel any existing timer
        if (cycleTimer != null) {
            // A newer schedule replaces any pending one, so at most one cycle timer is live.
            cycleTimer.cancel();
        }
        
        cycleTimer =
            new TargetCycleTimer(this, app.getClient().getRunQueue(), forward);
        // delay is in milliseconds, as Interval.schedule expects.
        cycleTimer.schedule(delay);
    }
    
    /**
     * Starts the delay before showing the kill cam.
     */
    protected void showKillCam (
        int killerPawnId, int victimPawnId, String cause)
    {
        // find out the killer oid and name
        ProjectXOccupantInfo victimInfo =
            (ProjectXOccupantInfo)placeObject.ej(victimPawnId);
        ProjectXOccupantInfo info =
            (ProjectXOccupantInfo)placeObject.ej(killerPawnId);
        
        // if found, start the kill cam
        if (info != null) {
            // ensure we don't have an old kill cam
            endKillCam();
            
            // endKillCam above cancels any pending timer and removes the listener, so a second
            // kill does not stack timers or listeners.
            killCamPawnId = killerPawnId;
            killCamOid = info.getBodyOid();
            Name killer = info.username;
            Name victim = (victimInfo == null) ? null : victimInfo.username;
            killCamTimer =
                new KillCamTimer(this, app.getClient().getRunQueue(),
                    victim, killer, cause);
            // The names are captured now. After 1400 ms the kill cam shows, and then it lasts 9000
            // ms.
            killCamTimer.schedule(1400L);
            
            // if we're playing, listen for health changes in order to
            // end or clear the kill cam
            if (ownPawnId > 0) {
                // Spectators get no health listener, so for them the kill cam ends only when the
                // 9000 ms timer fires.
                arenaParty.addListener(healthListener);
            }
        }
    }
    
    /**
     * Shows the kill cam.
     */
    protected void showKillCam (Name victim, Name killer, String cause)
    {
        hud.setKillCam(victim, killer, cause);
        // Watch the killer. killCamTimer now holds the end timer, so endKillCam cancels whichever
        // stage is pending.
        setTarget(killCamPawnId);
        killCamTimer =
            new KillCamEndTimer(this, app.getClient().getRunQueue());
        killCamTimer.schedule(9000L);
    }
    
    /**
     * Clears the kill cam.
     */
    protected void clearKillCam ()
    {
        // This drops the killer as target but keeps the hud text and the end timer running.
        killCamPawnId = 0;
        setTarget(0);
    }
    
    /**
     * Removes the kill cam.
     */
    protected void endKillCam ()
    {
        if (killCamTimer != null) {
            killCamTimer.cancel();
            killCamTimer = null;
        }
        
        hud.setKillCam((Name)null, (Name)null, (String)null);
        // Players return to their own pawn. Spectators pick a new target only when nothing is
        // watched.
        if (ownPawnId > 0) {
            setTarget(ownPawnId);
        } else if (watchedPawnId <= 0) {
            cycleTarget(true);
        }
            
        arenaParty.removeListener(healthListener);
    }
    
    /**
     * Subscribes to the watch chat object.
     */
    private void subscribeWatchChat ()
    {
        watchSubscription = new c_2<ChatObject>(
            arenaParty.watchChatOid,
            watchChatSubscriber, watchChatSubscriber);
        watchSubscription.subscribe(ctx.getDObjectManager());
    }
    
    /**
     * Used to subscribe to the team chat object.
     */
    public class TeamChatSubscriber
        implements com.garrotia.presents.dobj.ChangeListener , s
    {
        protected TeamChatSubscriber () {
        }

        // reports a failed subscription
        public void a (int oid, ObjectAccessException cause) {
            ArenaLog.log.warning("Could not subscribe to ChatObject", cause);
        }
        
        /**
         * setChat is the only override in WatchChatSubscriber, so both subscribers share the
         * registration below.
         */
        protected void setChat (ChatObject dobj) {
            teamChat = dobj;
        }

        // stores the chat object and registers it with the chat director
        public void a (DObject object) {
            ChatObject chatObj = (ChatObject)object;
            setChat(chatObj);
            String type = chatObj.speakType.toString();
            app.getChatDirector().addAuxiliarySource(chatObj, type);
        }
    }
    
    /**
     * Used to subscribe to the watch chat object.
     */
    public final class WatchChatSubscriber extends TeamChatSubscriber
    {
        protected WatchChatSubscriber () {
        }

        @Override // documentation inherited
        protected void setChat (ChatObject dobj) {
            watchChat = dobj;
        }
    }

    /**
     * Clears the kill cam when the killer dies or leaves, and ends it
     * when we come back to life.
     */
    private SetListener<Health> healthListener =
        new SetListener<Health>() {
        
        public void entryUpdated (EntryUpdatedEvent<Health> event) {
            // Only entries of the "health" set are handled.
            if ("health".equals(event.getName())) {
                Health health = event.getEntry();

                // if it's our killcam target and they have died, clear it
                int oid = health.getPlayerOid();
                if (oid == killCamOid) {
                    // The killer dying clears the target, but the kill cam text stays until the
                    // end timer fires or we respawn.
                    if (health.current == 0) {
                        clearKillCam();
                    }
                
                // if it's our own health and we are alive, end the killcam
                } else if (oid == localOid && health.current > 0) {
                    // Our own respawn ends the kill cam before its 9000 ms timer.
                    endKillCam();
                }
            }
        }
        
        public void entryRemoved (EntryRemovedEvent<Health> event) {
            if ("health".equals(event.getName()) &&
                event.getKey().equals(killCamOid)) {
                // The killer leaving the health set is treated like the killer dying.
                clearKillCam();
            }
        }
        
        public void entryAdded (EntryAddedEvent<Health> event) {
            // do nothing
        }
    };
    
    /** The hud. */
    private ArenaHud hud;
    
    /** The party object. */
    protected ArenaPartyObject arenaParty;
    
    /** Subscriptions to the team and watch chat objects. */
    private c_2 teamSubscription, watchSubscription;
    
    /** Used to subscribe to the team chat object. */
    private TeamChatSubscriber teamChatSubscriber =
        new TeamChatSubscriber();
    
    /** Used to subscribe to the watch chat object. */
    private WatchChatSubscriber watchChatSubscriber =
        new WatchChatSubscriber();
    
    /** The team chat object. */
    protected ChatObject teamChat;
    
    /** The watch chat object. */
    protected ChatObject watchChat;
    
    /** Our oid. */
    protected int localOid;
    
    /** The pawn id of the player in kill cam mode. */
    private int killCamPawnId;

    /** The oid of the player in kill cam mode. */
    protected int killCamOid;
    
    /**
     * The pawn id of the most recent target.
     */
    private int targetPawnId;
    
    /** The timer used to delay before going into kill cam mode. */
    private Interval killCamTimer;
    
    /** The timer used to delay before cycling. */
    private Interval cycleTimer;
    
    /** While true, indicates that we're in "wide" mode. */
    private boolean toggleState;
}
