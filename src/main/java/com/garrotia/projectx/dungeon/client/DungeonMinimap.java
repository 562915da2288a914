/*
 * Minimap with a HUD lock toggle and a per-scene choice of map component. The lock button is taken
 * from the loaded layout, its clicks go to the scene view's controller as a SpriteUtil, and
 * setHudLocked mirrors the lock state back onto the button. Map state comes from
 * DungeonMinimapState, which forwards place entry and exit to both its main component and an extra
 * dungeon component and returns one or the other as active depending on n.a for the scene view.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.openal.n;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.map.client.AbstractMapComponent;
import com.garrotia.projectx.util.ProjectXContext;

public class DungeonMinimap extends Minimap
    implements DungeonCodes
{
    /** The button for locking hud. */
    private ToggleButton lockButton;

    public DungeonMinimap (
        ProjectXContext ctx, SceneView sceneView, com.garrotia.tudey.a.c.b_2 config)
    {
        super(ctx, sceneView, config);
        // The layout must define a toggle button named button_lockhud; the cast and the calls
        // below assume it exists.
        lockButton = (ToggleButton)getComponent("button_lockhud");
        lockButton.setTooltipText(ClientController.formatTooltip(ctx,
                _msgs.get("m.toggle_hud_lock"), Command.TOGGLE_HUD_LOCK));
        // The scene view's controller must be a SpriteUtil, or the cast fails when the button is
        // clicked.
        lockButton.addListener(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                ((SpriteUtil)_sceneView.getController()).toggleHudLock();
            }
        });
    }

    @Override // documentation inherited
    public final void setHudLocked (boolean locked)
    {
        super.setHudLocked(locked);
        // Keeps the button's selected look in step with the lock state passed to the minimap.
        lockButton.setSelected(locked);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // Toggleability is read again each time the minimap is added, so the button's enabled and
        // hover state follow the controller of the current scene.
        final SpriteUtil util = (SpriteUtil)_sceneView.getController();
        lockButton.setEnabled(util.isHudToggleable());
        lockButton.setHoverable(util.isHudToggleable());
    }

    @Override // documentation inherited
    protected Minimap.MinimapState createMinimapState (com.garrotia.tudey.a.c.b_2 config)
    {
        return new DungeonMinimapState(_ctx, _sceneView, config);
    }

    public class DungeonMinimapState extends Minimap.MinimapState {
        /** The component shown while the dungeon map is active. */
        private com.garrotia.tudey.a.c.b_2 dungeonComponent;

        public DungeonMinimapState (
            ProjectXContext ctx, SceneView sceneView, com.garrotia.tudey.a.c.b_2 config)
        {
            super(ctx, sceneView, config);

            // The dungeon component is built against the outer minimap and kept for the life of
            // the state, whether or not it is active.
            dungeonComponent = new com.garrotia.tudey.a.c.b_2(
                _ctx, _sceneView, DungeonMinimap.this) {
            };
        }

        @Override
        public final void willEnterPlace (PlaceObject object)
        {
            super.willEnterPlace(object);
            // Both components get every place entry and exit, whichever of them is active at the
            // time.
            dungeonComponent.willEnterPlace(object);
        }

        @Override
        public final void didLeavePlace (PlaceObject object)
        {
            super.didLeavePlace(object);
            dungeonComponent.didLeavePlace(object);
        }

        @Override
        public final com.garrotia.tudey.a.c.b_2 getActiveComponent ()
        {
            // Checked on every call, so the active component follows the current result of n.a for
            // the scene view.
            return n.a(_sceneView) ? dungeonComponent : _mainComponent;
        }

        /** Whether or not the dungeon map is active. */
        protected final boolean isDungeonMapActive ()
        {
            return n.a(_sceneView);
        }

        /** Returns the color to use for the given occupant. */
        @Override
        protected final int getOccupantColor (ProjectXOccupantInfo info, boolean traversing)
        {
            return info.color;
        }

        @Override
        protected final boolean isShowingPlayerIcons ()
        {
            return false;
        }

        @Override
        protected final boolean isOccupantShown (
            ProjectXOccupantInfo info, com.garrotia.tudey.a.b.a_2 target)
        {
            return n.a(_sceneView, target);
        }

        @Override
        protected AbstractMapComponent.ShowOccupant getShowOccupant (
            com.garrotia.tudey.a.b.a_2 target, ProjectXOccupantInfo info)
        {
            return n.a(target);
        }
    }
}
