/*
 * Adapts the dungeon place view to arena play, with most choices keyed off the arena party object
 * that getPartyObject looks up through the party director and then caches. The game type in that
 * object's key decides whether input is blocked and which HUD is built: the three lockdown
 * variants block input and get LockdownArenaHud, Blast Network gets BlastArenaHud, and any other
 * type logs a warning and falls back to ArenaHud. Chat routing is handed back to the owning
 * ArenaScene. The scene view is a GameView whose HUD panel and map scene are both ArenaHudPanel
 * instances.
 */
package com.garrotia.projectx.dungeon.arena.hud;

import com.garrotia.crowd.chat.client.SpeakService;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.GameView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.dungeon.DungeonLog;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.arena.logic.GladiatorLogic.GladiatorLogicHost;
import com.garrotia.projectx.dungeon.client.DungeonPlaceView;
import com.garrotia.projectx.map.client.VisibilityMapComponent;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A controller class that interfaces with the networked-arena logic.
 */
public final class ArenaSceneController
    extends DungeonPlaceView
    implements GladiatorLogicHost
{    
    /**
     * Creates a new controller.
     */
    public ArenaSceneController (ProjectXContext ctx, ArenaScene scene)
    {
        super(ctx, scene);
    }
    
    public boolean checkReady ()
    {
        // Readiness is just the party's autotarget flag; no other state is checked.
        return getPartyObject().autotarget;
    }
    
    @Override // documentation inherited
    public SpeakService getChatService ()
    {
        // The cast requires the scene to be an ArenaScene, and the returned service can be null,
        // for example for a spectator with no watch chat object yet.
        return ((ArenaScene)scene).getChatService();
    }
    
    @Override // documentation inherited
    public Minimap createMinimap ()
    {
        return new ArenaMinimap(_ctx, this, null);
    }
    
    @Override // documentation inherited
    public boolean isInputBlocked ()
    {
        switch(getPartyObject().key.getGameType()) {
            case LOCKDOWN:
            case LOCKDOWN_OPEN:
            case LOCKDOWN_OPEN_NO_COSTUME:
                return true;
            default:
                // Non-lockdown game types, Blast Network included, keep whatever blocking rule the
                // superclass applies.
                return super.isInputBlocked();
        }
    }
    
    @Override // documentation inherited
    protected GameView createSceneView ()
    {
        return new GameView(_ctx, this) {
            @Override
            public HudPanel createHudPanel (
                com.garrotia.tudey.util.TudeyContext ctx, com.garrotia.tudey.a.k scene) {
                return new ArenaHudPanel((ProjectXContext)ctx, (SceneView)scene);
            }
            
            @Override
            public VisibilityMapComponent createMapScene (
                com.garrotia.tudey.util.TudeyContext ctx, com.garrotia.tudey.a.k scene) {
                // Reuses createHudPanel, so each call builds a fresh ArenaHudPanel that also
                // serves as the visibility map component.
                return createHudPanel(ctx, scene);
            }
        };
    }

    @Override // documentation inherited
    protected ClientController createHud ()
    {
        // get the right type of HUD for the game type
        switch(getPartyObject().key.getGameType()) {
            case LOCKDOWN:
            case LOCKDOWN_OPEN:
            case LOCKDOWN_OPEN_NO_COSTUME:
                return new LockdownArenaHud(_ctx, this);
            case BLAST_NETWORK:
                return new BlastArenaHud(_ctx, this);
            default:
                DungeonLog.log.warning("Unknown game type, using default arena HUD", "game",
                    getPartyObject().key.getGameType());
                return new ArenaHud(_ctx, this);
        }
    }
    
    /**
     * Retrieve the arena party object and cache it.
     */
    private ArenaPartyObject getPartyObject ()
    {
        // The lookup happens on first use rather than in the constructor; if the director returns
        // null, the lookup is simply retried on the next call.
        if (arenaParty == null) {
            arenaParty = _ctx.getPartyDirector().getParty(ArenaPartyObject.class);
        }
        return arenaParty;
    }
    
    /** The party object. */
    private ArenaPartyObject arenaParty;
}
