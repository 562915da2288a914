package com.garrotia.projectx.map.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.swing.editors.MaskEditor;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.tudey.a.c.b_2;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.util.Coord;
import com.garrotia.tudey.util.TudeyContext;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map widget that renders a map scene around the camera target.
 */
public class VisibilityMapComponent extends q
{
    /**
     * Creates a map component that uses the given map scene.
     */
    public VisibilityMapComponent (TudeyContext ctx, k view, b_2 mapScene)
    {
        super(ctx);

        _ctx = ctx;
        _view = view;
        this.mapScene = mapScene;
        // The component starts hidden; MapPanel.setMapVisible shows it.
        setVisible(false);
        setHoverable(false);
    }

    /**
     * Creates a map component with a map scene of its own.
     */
    public VisibilityMapComponent (TudeyContext ctx, k view)
    {
        this(ctx, view, null);
        // createMapScene runs after the superclass constructor, so an override must not depend on
        // subclass fields that are set later.
        mapScene = createMapScene(ctx, _view);

        // apply default color scheme
        applyDefaultColors(mapScene);

        // create default collision masks
        mapScene.dY(ProjectXCodes.BASE_COLLISION_MASK |
            MaskEditor.getFlag("collision", "player") |
            MaskEditor.getFlag("collision", "player_barrier"));
    }

    /**
     * Returns a reference to the map scene.
     */
    public b_2 getMapScene ()
    {
        return mapScene;
    }

    public final void setMapScene (b_2 scene)
    {
        this.mapScene = scene;
    }

    protected float getScale ()
    {
        return 4.5f;
    }

    protected float getSoftness ()
    {
        return 0.5f;
    }

    protected y getOverlayImage ()
    {
        return null;
    }

    /**
     * Computes a visibility value for every point within OUTER_RADIUS of the focus. Points
     * within INNER_RADIUS get 1; beyond that the value falls linearly with the squared
     * distance until it reaches 0 at OUTER_RADIUS.
     */
    protected static Map<Coord, Float> computeFalloff(Coord focus)
    {
        // create a map to store points where visibility is set
        Map<Coord, Float> falloffMap = Maps.newHashMap();

        int x0 = focus.x;
        int y0 = focus.y;

        // Draw a grid over the entire tile individually
        for (int x = x0 - OUTER_RADIUS; x <= x0 + OUTER_RADIUS; x++) {
            int dx2 = (x - x0)*(x - x0);
            for (int y = y0 - OUTER_RADIUS; y <= y0 + OUTER_RADIUS; y++) {
                int dy2 = (y - y0)*(y - y0);

                // discard any points not in circle radius
                if ((dx2 + dy2) > OUTER_RADIUS_SQUARED) {
                        // Columns are scanned from low y to high y. Once y passes the center,
                        // distance only grows, so the rest of the column can be skipped; below the
                        // center the scan must continue to reach the circle.
                        if(y > y0) {
                                break;
                        } else {
                                continue;
                        }
                }

                // perform simple falloff
                float falloff = 1f;
                int c = dx2 + dy2;
                if(c > INNER_RADIUS_SQUARED) {
                        // Example: c = 800 gives 1 - (800-400)/(1024-400), which is about 0.36.
                        // The value is 1 up to radius 20 and reaches 0 at radius 32.
                        falloff = 1 -
                                (((float)c - INNER_RADIUS_SQUARED) /
                                (OUTER_RADIUS_SQUARED - INNER_RADIUS_SQUARED));
                }
                //  apply to falloff
                falloffMap.put(new Coord(x, y), falloff);
            }
        }

        //  return computed falloff
        return falloffMap;
    }

    protected final void propagateFalloff(Set<Coord> connectors)
    {
        // spread falloff from each point on the edge of the set
        for (Coord source : connectors) {
            Set<Coord> neighbors = Sets.newHashSet(new Coord[] {
                new Coord(source.x + 1, source.y),
                new Coord(source.x - 1, source.y),
                new Coord(source.x, source.y + 1),
                new Coord(source.x, source.y - 1)
            });

            // skip points surrounded on all sides
            if (connectors.containsAll(neighbors)) continue;

            // otherwise compute falloff and push points
            for (Map.Entry<Coord, Float> entry :
                        computeFalloff(source).entrySet()) {
                float falloff = entry.getValue();

                // keep the highest value
                Float storedFalloff = falloffMap.get(entry.getKey());
                // Where several sources cover the same cell, the highest visibility wins. This
                // makes the result independent of iteration order.
                if (storedFalloff == null || storedFalloff < falloff) {
                    falloffMap.put(entry.getKey(), falloff);
                }
            }
        }
    }

    protected b_2 createMapScene (TudeyContext ctx, k view)
    {
        return new b_2(ctx, view) {
            /**
             * Tracks which tiles represent connectors.
             */
            private Set<Coord> connectorCoords = Sets.newHashSet();


            @Override public final void zF ()
            {
                // flood outward from the connector tiles, marking empty cells that
                // touch a floor cell with -2
                List<Coord> neighbors = Lists.newArrayList();
                {
                    ArrayDeque<Coord> queue = new ArrayDeque<>();
                    queue.addAll(connectorCoords);
                    Coord coord = queue.poll();
                    while (coord != null) {
                        neighbors.clear();
                        // Cells that already have a value (floor, wall or an earlier mark) stop
                        // the flood; only empty cells and the connector seeds are examined.
                        if (bao.ba(coord) != null && !connectorCoords.contains(coord)) {
                            coord = queue.poll();
                            continue;
                        }

                        boolean connect = false;
                        for (int ii = -1; ii <= 1; ii++) {
                            for (int jj = -1; jj <= 1; jj++) {
                                Coord n = new Coord(coord.x + ii, coord.y + jj);
                                Integer blockage = bao.ba(n);
                                if (blockage == null) {
                                    neighbors.add(n);

                                } else if (blockage.intValue() == 0) {
                                    connect = true;
                                }
                            }
                        }

                        // expand on connections in
                        if (connect) {
                            if (!connectorCoords.contains(coord)) {
                                bao.a(coord, -2);
                            }
                            queue.addAll(neighbors);
                        }

                        // poll next
                        coord = queue.poll();
                    }
                }

                // record the first floor cell next to each connector
                for (Coord connector : connectorCoords) {
                    for (int ii = 0; ii < 4; ii++) {
                        Coord n = new Coord(connector.x + baD[ii], connector.y + baE[ii]);
                        Integer blockage = bao.ba(n);
                        if (blockage != null && blockage.intValue() == 0) {
                            // Only the first floor neighbor in order from baD/baE is recorded for
                            // each connector.
                            bay.add(n);
                            break;
                        }
                    }
                }

                // The superclass step runs after the flood and connector marks, so it sees the -2
                // and -3 values.
                super.zF();

                // calculate falloff
                propagateFalloff(baz);
            }

            @Override public final void tw ()
            {
                super.tw();

                // clear out map tracking
                this.connectorCoords.clear();
            }

            @Override protected final void a (TudeySceneModel.Entry entry)
            {
                super.a(entry);

                // determine if this is a connector
                ConfigReference tileRef;
                if ((entry instanceof TudeySceneModel.TileEntry) &&
                    ((tileRef = entry.getReference())).getName().startsWith("000_Connectors/")) {

                    // add the connector tiles
                    TudeySceneModel.TileEntry tileEntry = (TudeySceneModel.TileEntry)entry;
                    TileConfig.Original orig = tileEntry.aF(aqE.getConfigManager());
                    tileEntry.a(orig, baA);
                    for (int yy = baA.y, yymax = yy + baA.height; yy < yymax; yy++) {
                        for (int xx = baA.x, xxmax = xx + baA.width; xx < xxmax; xx++) {
                            this.connectorCoords.add(new Coord(xx, yy));

                            // mark connector cells with -3
                            bao.j(xx, yy, -3);
                        }
                    }
                }
            }

            @Override protected final float a (Coord coord)
            {
                return 1f;
            }

            @Override protected final void e (Coord c)
            {
                super.e(c);

                // mark the cell with -1
                bao.j(c.x, c.y, -1);
            }

            @Override protected final byte[] a (
                int baseColor, int value, float brightness, boolean tinted)
            {
                // The markers -1 and -2 written above get their own colors here; other values,
                // including -3, use the default coloring.
                if (value == -1) {
                    return a(Color4f.RED, 1f);
                } else if (value == -2) {
                    return baC;
                } else {
                    return super.a(baseColor, value, brightness, tinted);
                }
            }
        };
    }

    public static void applyDefaultColors (b_2 mapScene)
    {
        // apply to map scene colors
        mapScene.a(
            new Color4f(0.29f, 0.44f, 0.47f, 1f),
            new Color4f(0.42f, 0.69f, 0.73f, 1f),
            new Color4f(0.082f, 0.2f, 0.29f, 1f));
    }

    protected float getFalloffAt (Coord coord)
    {
        Float falloff = falloffMap.get(coord);
        if (falloff == null) {
            // Coordinates that no source reached count as fully hidden.
            return 0;
        }

        return falloff.floatValue();
    }

    /**
     * Render the component.
     *
     * @param width the width of the rendered area
     * @param height the height of the rendered area
     */
    protected void renderVisibility (Renderer renderer, int width, int height)
    {
        // calculate the x/y scale
        float visionWidth = width / getScale();
        float visionHeight = height / getScale();

        // get viewer position
        Vector3f vpos = ((OrbitCameraHandler)_ctx.getCameraHandler()).getTarget();

        // The view is centered on the camera target and spans width/scale by height/scale world
        // units. Example: 450 pixels at scale 4.5 covers 100 units.
        getMapScene().a(
            vpos.x - (visionWidth * .5f),
            vpos.y - (visionHeight * .5f),
            visionWidth,
            visionHeight,
            _width - width,
            _height - height,
            width,
            height,
            getSoftness(),
            getOverlayImage());
    }

    protected int getViewWidth ()
    {
        return _width;
    }

    protected int getViewHeight ()
    {
        return _height;
    }

    @Override
    protected void renderComponent (Renderer renderer)
    {
        super.renderComponent(renderer);

        // A map component without a scene draws only its base component.
        if (getMapScene() != null) {
            renderVisibility(renderer, getViewWidth(), getViewHeight());
        }
    }

    /** The controller context. */
    private TudeyContext _ctx;

    /** The view object reference. */
    private k _view;

    /** The tudey scene. */
    protected b_2 mapScene;

    private Map<Coord, Float> falloffMap = Maps.newHashMap();

    private static int INNER_RADIUS = 20;
    private static int INNER_RADIUS_SQUARED = INNER_RADIUS*INNER_RADIUS;
    private static int OUTER_RADIUS = 32;
    private static int OUTER_RADIUS_SQUARED = OUTER_RADIUS*OUTER_RADIUS;

}
