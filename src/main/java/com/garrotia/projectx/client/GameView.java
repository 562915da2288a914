/*
 * Shows the game map through a head-up display: createMapComponent hands off to createHud, so the
 * panel's mapComponent is a HudPanel, and getHud and bindMinimap cast it to that type. While added
 * to the widget tree, the view is registered on the context's event bus. On each preference change
 * it sets map visibility from the map overlay preference.
 */
package com.garrotia.projectx.client;

import com.google.common.eventbus.Subscribe;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.map.client.MapPanel;
import com.garrotia.projectx.map.client.VisibilityMapComponent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.c.b_2;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Map panel that uses the head-up display as its map component.
 */
public class GameView extends MapPanel
{
    public GameView (ProjectXContext ctx, SceneView view)
    {
        super(ctx, view);

        // start out hidden
        setVisible(false);
        _ctx = ctx;
    }

    public final void bindMinimap (Minimap minimap)
    {
        if (minimap == null) {
            return;
        }

        // When there is no component yet, a null scene is passed on to the minimap's map.
        b_2 mapScene = (((HudPanel)mapComponent) == null) ? null : ((HudPanel)mapComponent).getMapScene();

        minimap.getMap().setScene(mapScene);
    }

    @Subscribe
    public void rereadPrefs (ProjectXPrefs.PrefChangedEvent evt)
    {
        setMapVisible(ProjectXPrefs.getMapOverlay());
    }

    /**
     * Creates the head-up display component.
     */
    public HudPanel createHud (TudeyContext ctx, k view)
    {
        // The casts need a ProjectXContext and a SceneView; other types fail with
        // ClassCastException.
        return new HudPanel((ProjectXContext)ctx, (SceneView)view);
    }

    public final HudPanel getHud ()
    {
        return (HudPanel)mapComponent;
    }

    /**
     * Called when our component has been added to the widget hierarchy.
     */
    protected void wasAdded ()
    {
        super.wasAdded();
        _ctx.getEventBus().register(this);
        // Applies the current overlay preference at once; the handler ignores its event, so null
        // is passed.
        rereadPrefs(null);
    }

    @Override
    protected void wasRemoved () {
        _ctx.getEventBus().unregister(this);
        super.wasRemoved();
    }

    @Override
    public VisibilityMapComponent createMapComponent (TudeyContext ctx, k view)
    {
        return createHud(ctx, view);
    }

    /** The client context. */
    private ProjectXContext _ctx;
}
