/*
 * Hosts a map component in the center of a border layout, sized to the full display, and toggles
 * its visibility. Subclasses swap the component by overriding createMapComponent.
 */
package com.garrotia.projectx.map.client;

import com.garrotia.opengl.gui.aC;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Base map panel for use in-game.
 */
public class MapPanel extends aC
{
    /**
     * Creates the panel and its map component.
     */
    public MapPanel (TudeyContext ctx, k view)
    {
        super(ctx, true);

        _ctx = ctx;
        _view = view;

        // Called from the constructor, so an override runs before subclass fields are set; null
        // leaves the panel without a map.
        mapComponent = createMapComponent(_ctx, _view);
        if (mapComponent != null) {
            add(mapComponent, com.garrotia.opengl.gui.layout.BorderLayout.CENTER);
        }

        if (mapComponent != null) {
            com.garrotia.opengl.gui.util.Dimension size = mapComponent.getPreferredSize(-1, -1);
            // Display dimensions replace the preferred size so the map fills the display.
            size.height = _ctx.getRoot().getDisplayHeight();
            size.width = _ctx.getRoot().getDisplayWidth();
            mapComponent.setPreferredSize(size);
            pack();
        }

        setVisible(true);
        setHoverable(false);
    }

    public final void setMapVisible (boolean b)
    {
        if (mapComponent != null) {
            mapComponent.setVisible(b);
        }
    }

    public VisibilityMapComponent createMapComponent (TudeyContext ctx, k view)
    {
        // This component starts hidden; setMapVisible(true) shows it.
        return new VisibilityMapComponent(ctx, view);
    }

    /** The controller context. */
    private TudeyContext _ctx;

    /** The view object reference. */
    private k _view;

    /** The map widget component. */
    protected VisibilityMapComponent mapComponent;
}
