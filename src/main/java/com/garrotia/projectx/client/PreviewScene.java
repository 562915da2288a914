package com.garrotia.projectx.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Plane;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.gui.N;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.opengl.gui.Cursor;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.util.ActorLogic;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.equip.ItemUtils;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.util.Name;

/**
 * A scene which contains a single dungeoneer, controlled client-side, for previewing.
 */
public final class PreviewScene extends k
    implements 
        ProjectXCodes, ActorLogic.ActorLogicHost
{
    /**
     * Creates a new character preview scene.
     */
    public PreviewScene (ProjectXContext ctx, boolean fp, Name si)
    {
        super(ctx);

        // create the view controller
        aYb = new com.garrotia.tudey.a.a_2() {
            @Override
            public final boolean bF (int effect)
            {
                return false;
            }

            @Override
            public final int um ()
            {
                return 0;
            }

            @Override
            protected final com.garrotia.crowd.client.A a (com.garrotia.presents.b.b_2 location)
            {
                aXs = PreviewScene.this;
                aXs.Oh().addListener(this);
                aXs.Oh().addListener(aeI);
                // Whatever location is passed, this scene is returned.
                return PreviewScene.this;
            }

            @Override
            protected final void P (float elapsed)
            {
                // rotate as necessary
                if (!un()) {
                    return;
                }
                N root = aXr.getRoot();
                aXr.getCompositor().getCamera().getPickRay(
                    root.getMouseX(), root.getMouseY(), _pick);
                // The mouse pick ray meets the XZ plane; the hit point's side of x = 0 chooses the
                // cursor and direction.
                if (Plane.XZ_PLANE.getIntersection(_pick, _isect)) {
                    // Index 0 for x below 0, 1 otherwise; it must stay within the two-entry
                    // cursors array.
                    int cursor = _isect.x < 0f ? 0 : 1;
                    loadoutPanel.setCursor(cursors[cursor]);
                    if (aXx) {
                        // Turns pi radians per second of elapsed time, negative on the left side;
                        // 0.5 s on the right adds about 1.57.
                        rotation = com.garrotia.export.b_2.g.l(rotation +
                            3.1415927f * (cursor == 0 ? -1f : 1f) * elapsed);
                        PreviewScene.this.setRotation(rotation);
                    }
                }
            }

            @Override
            protected final boolean un ()
            {
                N root = aXr.getRoot();
                // Rotation needs the activation delay to have passed and the loadout panel itself,
                // not one of its children, to be under the mouse.
                return (_active &&
                    loadoutPanel == loadoutPanel.getHitComponent(root.getMouseX(), root.getMouseY()));
            }

            /** The rotation value. */
            private float rotation = -1.5707964f;
        };
        aYb.a(ctx, null);

        // preload the rotation cursors
        Cursor[] setCursors = SceneController.createCursors(ctx);
        // Only the cursors at indexes 8 and 24 are kept: cursors[0] is used left of center,
        // cursors[1] right.
        cursors = new Cursor[] { setCursors[8], setCursors[24] };

        c(ctx.getViewManager().getDefaultView());

        // create the pawn
        dungeoneer = new Dungeoneer(
                null, 0, 0, Vector2f.OY, -1.5707964f);
        // The pawn starts at -pi/2, the same value the controller's rotation starts from, so the
        // first turn continues from the shown facing.
        dungeoneer.setTarget(-1);
        // Takes the first default weapon path, so that list must not be empty.
        dungeoneer.setWeapon(new LevelItem(
            new ConfigReference<ItemConfig>(ItemUtils.defaultWeaponPaths.get(0))));
        dungeoneer.setShield("Gear/Shield/Proto Shield");

        // create the loadout panel
        loadoutPanel = new CharacterCreator(ctx, this, fp, si);
        aYc.setLayoutManager(new VGroupLayout());
        aYc.add(loadoutPanel);

        // initialize the pawn
        dungeoneer.init(ctx.getConfigManager());
    }

    // documentation inherited from interface ActorLogicHost
    public final ConfigManager getConfigManager ()
    {
        return aqE.getConfigManager();
    }

    // documentation inherited from interface ActorLogicHost
    public final PlayerObject getPlayerObject ()
    {
        // The preview has no player and no other actors: this and the two methods below always
        // return null.
        return null;
    }

    // documentation inherited from interface ActorLogicHost
    public final Actor getActor (int oid)
    {
        return null;
    }

    // documentation inherited from interface ActorLogicHost
    public final Actor createActor (
        Dungeoneer dungeoneer, float x, float y, int oid)
    {
        return null;
    }

    /**
     * Sets the knight model used by the dungeoneer.
     */
    public final void setKnightModel (
            ConfigReference<ModelConfig> model, KnightHeight height)
    {
        // replace the config
        ConfigReference derivation =
            new ConfigReference<>(
                "Character/PC/Level", "Model", model, "Height", height);
        // The derivation sets the Model and Height parameters on the level character config.
        dungeoneer.setConfig(derivation);

        // have the scene view reconfigure
        dungeoneer.updateState(273, 0, (Object)null);
        // sceneView exists only after wasAdded, so earlier calls change the config without
        // updating the view.
        if (sceneView != null) {
            sceneView.update(0, dungeoneer, true);
        }
    }

    /**
     * Sets the rotation of the character to the specified value.
     */
    protected final void setRotation (float rotation)
    {
        dungeoneer.setRotation(rotation);
        // Unlike setKnightModel, this does not check sceneView, so it must only run after
        // wasAdded.
        sceneView.update(0, dungeoneer, true);
    }

    @Override // documentation inherited
    public final void wasAdded ()
    {
        super.wasAdded();

        // create the scene view
        sceneView = new com.garrotia.tudey.a.b.a_2(
            aqE, this, 0, dungeoneer);
        // The view is registered under 0, the same id given to the scene view itself.
        aYm.put(0, sceneView);
        aBC = sceneView;

        // have the activator activate the panel in a moment
        new PreviewActivator(this,
            aqE.getClient().getRunQueue()).schedule(3500L);
    }

    @Override // documentation inherited
    protected final com.garrotia.opengl.gui.aE ul ()
    {
        return null;
    }

    /** The avatar that we control. */
    private Dungeoneer dungeoneer;

    /** The scene view object. */
    private com.garrotia.tudey.a.b.a_2 sceneView;

    /** The panel being displayed. */
    protected CharacterCreator loadoutPanel;

    /** The rotation cursors. */
    protected Cursor[] cursors;

    /** Set to true after a delay to avoid mistakes. */
    protected boolean _active;
}
