/*
 * Builds the dungeon level's client interface for DungeonController: a SceneBox controller, a
 * DungeonMinimap, a GameView whose hud panel is a DungeonHud, and a HudBase window. That window
 * adapts floor numbering, Steam invites and the next-floor banner to the current LevelPartyObject.
 * Floor titles come from that party object, falling back to the gate name on Arsenal levels or
 * when no party object exists. The controller calls showEndOfLevel when a pending floor is set,
 * and placeChanged keeps the resulting EndOfLevelWindow refreshed.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.GameView;
import com.garrotia.projectx.client.HudBase;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.dungeon.client.dungeoneer.MonsterSprite;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.map.client.VisibilityMapComponent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Manages the dungeon level game interface.
 */
public final class DungeonLevelView extends DungeonPlaceView
{
    /**
     * Creates a new dungeon level view.
     */
    public DungeonLevelView (ProjectXContext ctx, DungeonController ctrl)
    {
        super(ctx, ctrl);
    }

    /**
     * Returns a title to display at the current level.
     */
    public String getLevelTitle ()
    {
        return getFloorTitle(true);
    }

    /**
     * Returns the title for the current floor, or possibly the gate we're in.
     */
    public String getFloorTitle (boolean allowGate)
    {
        // With allowGate false the gate name is never looked up, so the result is the translated
        // level label, or no name at all when no LevelPartyObject exists.
        String gateName = (allowGate) ? getGateName() : "";

        LevelPartyObject levelParty = _ctx.getDObjects().getObject(LevelPartyObject.class);
        // Arsenal levels show the gate name instead of a depth label, but only when the caller
        // allows gates.
        if (levelParty == null || (allowGate && levelParty.levelType.isArsenal()))
        {
            return gateName;

        } else {
            return _ctx.xlate("dungeon", levelParty.getLevelLabel(false));
        }
    }

    /**
     * Shows the end-of-level interface.
     */
    public void showEndOfLevel ()
    {
        // clear any pending window
        pendingWindow = null;
        
        // create and show the end-of-level window
        endOfLevelWindow = new EndOfLevelWindow(_ctx, this);

        // The isAdded check keeps this from removing a floor window that is not showing; its state
        // is saved while it is still attached.
        if (floorWindow.isAdded()) {
            floorWindow.saveState();
            _ctx.getWindowManager().removeWindow(floorWindow);
        }
    }

    /**
     * Get all active gates.
     */
    public Iterable<MonsterSprite> getActiveGates ()
    {
        // Guava's transform and filter return lazy views, so each iteration re-reads the current
        // actors map. Sprites whose implementation is a MonsterSprite that is active under
        // isActive(false) map to that MonsterSprite; everything else maps to null and is filtered
        // out.
        Iterable<MonsterSprite> iter = Iterables.transform(
            actors.values(),
            new Function() {
                public Object apply (Object o) {
                    ActorSprite sprite = (ActorSprite) o;
                    ActorSprite.Implementation body = sprite.getImplementation();
                    if (body instanceof MonsterSprite) {
                        MonsterSprite gate = (MonsterSprite) body;
                        if (gate.isActive(false)) {
                            return gate;
                        }
                    }
                    return null;
                }
            });
        return Iterables.filter(iter, Predicates.notNull());
    }

    @Override // documentation inherited
    protected ClientController createSceneBox ()
    {
        return new SceneBox(_ctx, this);
    }

    @Override // documentation inherited
    public Minimap createMinimap ()
    {
        return new DungeonMinimap(_ctx, this, null);
    }

    @Override // documentation inherited
    protected GameView createSceneView ()
    {
        // This anonymous GameView supplies a DungeonHud as its hud panel, which the DungeonHud
        // cast in DungeonController.reportPosition relies on.
        return new GameView(_ctx, this) {
            @Override
            public HudPanel createHudPanel (TudeyContext ctx, TudeySceneView sceneView) {
                return new DungeonHud((ProjectXContext) ctx, (SceneView) sceneView);
            }
            @Override
            public VisibilityMapComponent createMapComponent (TudeyContext ctx, TudeySceneView sceneView) {
                // The map component is a fresh DungeonHud from createHudPanel, which works because
                // a HudPanel is a VisibilityMapComponent; each call builds a new instance instead
                // of reusing the panel.
                return createHudPanel(ctx, sceneView);
            }
        };
    }

    @Override // documentation inherited
    protected Window createHud ()
    {
        return new HudBase(_ctx, this) {
            @Override
            protected int getStartFloor () {
                // On floor 1 the start floor is pinned to 1; any other floor defers to HudBase.
                return _ctx.getDObjects().getObject(LevelPartyObject.class).floor == 1 ? 1 :
                    super.getStartFloor();
            }
            @Override
            protected void onOpened () {
                super.onOpened();

                // offer invites if they're in Arsenal
                LevelPartyObject levelParty = _ctx.getDObjects().getObject(LevelPartyObject.class);
                // Invites are offered only on floor 0 of an Arsenal level whose gate config is a
                // RotatingGateSummary, and the hud is then raised above other windows.
                if (levelParty.levelType.isArsenal() && levelParty.floor == 0) {
                    GateSummary gateConfig = _ctx.getGameData().gates.get(levelParty.gateId);
                    if (gateConfig instanceof RotatingGateSummary) {
                        _ctx.getSteamDirector().offerSteamInvites();
                        _ctx.getWindowManager().moveToTop(this);
                    }
                }
            }
            @Override
            protected void showNextFloor ()
            {
                LevelPartyObject levelParty = _ctx.getDObjects().getObject(LevelPartyObject.class);
                // The banner layout file is picked by floor type, e.g. a CORE floor loads
                // ui/report/parts/title_nextfloor-wht.dat. Its Depth Counter uses
                // getFloorTitle(false), so it shows the level label even on Arsenal levels.
                ConfigurableWidget nextWidget = new ConfigurableWidget(
                    _ctx,
                    "ui/report/parts/title_nextfloor" + floorSuffix(levelParty.floorType) + ".dat",
                    "Gate Name", sceneView.getGateName(),
                    "Zone Name", sceneView.getZoneName(),
                    "Depth Counter", DungeonLevelView.this.getFloorTitle(false));
                // The old gate and zone labels belonged to the replaced widget, so the inherited
                // fields are repointed at the new ones; otherwise later updates through gateLabel
                // or zoneLabel would reach detached labels.
                _interface.replace("nextFloor", nextWidget);
                // update pointers to these labels
                gateLabel = (Label) nextWidget.getComponent("gate");
                zoneLabel = (Label) nextWidget.getComponent("zonename");
            }
        };
    }

    /**
     * Maps a floor type to the suffix of its next-floor layout file: SHADOW gives -ubs, CORE gives
     * -wht, and any other type gives no suffix.
     */
    protected static String floorSuffix (LevelPartyObject.FloorType floorType)
    {
        switch (floorType) {
        case SHADOW:
            return "-ubs";
        case CORE:
            return "-wht";
        default:
            return "";
        }
    }

    // documentation inherited
    @Override
    public void placeChanged (PlaceObject placeObj)
    {
        super.placeChanged(placeObj);

        // Keeps an open end-of-level window in step with place changes; the field stays null until
        // showEndOfLevel runs.
        if (endOfLevelWindow != null) {
            endOfLevelWindow.refresh();
        }
    }

    /** Our end-of-level window, if active. */
    private EndOfLevelWindow endOfLevelWindow;
}
