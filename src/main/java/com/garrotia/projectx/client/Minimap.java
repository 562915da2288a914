package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.samskivert.util.HashIntMap;
import com.samskivert.util.IntMaps;
import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.media.image.Colorization;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.c.b_2;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.client.util.SceneMap;

import java.lang.ref.SoftReference;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Displays the minimap.
 */
public class Minimap extends UserInterface
    implements PlaceView, ProjectXCodes
{
    /**
     * Represents an element that can be shown on the minimap.
     */
    public interface Element
    {
        /**
         * Renders the element to the minimap.
         */
        public void render (Minimap map);
    }

    /**
     * Creates and displays the minimap.
     */
    public Minimap (ProjectXContext ctx, TudeySceneView view)
    {
        // Loads the layout from the interface file; components looked up by name below must exist
        // there or the casts fail.
        super(ctx, "ui/minimap/interface.dat");
        _ctx = ctx;
        _view = view;
        _floor = (Label)getComponent("floorlabel");
        _ping = (Label)getComponent("ping");
        _danger = (Label)getComponent("dangerlevel");
        _danger.setIcon(null);
        _map = new SceneMap(ctx, view);
        setMapColors(_map);
        _mask = ctx.getImageCache().getImage("ui/minimap/mask.png");

        Component mapLayer = getComponent("maplayer");
        // Swaps the "maplayer" placeholder for the component built by createMapComponent, which
        // subclasses may override. It runs inside this constructor, before any subclass fields are
        // initialized, and depends on _ctx already being set above.
        mapLayer.getParent().replace(
            mapLayer, _mapcomp = createMapComponent(_ctx));
        
        setHoverable(false);
        
        // create a button that leads to the select instance dialog
        if (ctx.getPlayerObject().instanceId > 0) {
            // Only players with a positive instance id can click the floor label to open the
            // instance selector.
            _floor.setHoverable(true);
            _floor.addListener(new MouseAdapter() {
                public void mousePressed (MouseEvent event) {
                    // Consuming the press keeps it from reaching components under the label.
                    event.consume();
                }
                public void mouseReleased (MouseEvent event) {
                    event.consume();
                    Component parent = _floor.getParent();
                    // Event coordinates are absolute, so they are made relative to the parent
                    // first. The dialog opens only if the release lands on the label, which lets a
                    // drag off the label cancel the click.
                    if (_floor.contains(event.getX() - parent.getAbsoluteX(),
                            event.getY() - parent.getAbsoluteY())) {
                        _ctx.getRoot().addWindow(new SelectInstanceDialog(_ctx));
                    }
                }
            });
        }
    }

    /**
     * Creates and displays the minimap of a client controller's scene view, drawing the given
     * scene map, if any.
     */
    public Minimap (ProjectXContext ctx, SceneView sceneView, b_2 map)
    {
        this(ctx, sceneView);
        if (map != null) {
            setMapColors(_map = map);
        }
    }

    /**
     * Returns a reference to the map component.
     */
    protected SceneMap getMap ()
    {
        return _map;
    }

    /**
     * Adds an element to the map.
     */
    public void addElement (Element element)
    {
        _elements.add(element);
    }

    /**
     * Removes an element from the map.
     */
    public void removeElement (Element element)
    {
        _elements.remove(element);
    }

    /**
     * Renders a scaled icon at the specified coordinates.
     */
    public void renderScaledIcon (Image image, float x, float y)
    {
        // Uses the same image near and far, without rotation. Size shrinks from 0.75 at the edge
        // to 0.25 once 690 pixels (ICON_DISTANCE) beyond it. For example, 345 pixels past the edge
        // gives 0.5.
        renderIcon(image, image, false, 0.75f, 0.25f, ICON_DISTANCE, x, y);
    }

    /**
     * Renders an icon at the specified coordinates, rotating it to "point" at
     * the icon if it is outside the mask radius.
     *
     * @param edgeImage an alternate image to render if the point is
     * farther than {@link #MAP_RADIUS}.
     * @param rotate whether to rotate to point at the position when it's
     * far.
     * @param farScale the scale to apply when the position is farther
     * than {@link #MAP_RADIUS}.
     * @param farScaleDist the distance over which to lerp from near
     * scale to far scale.
     */
    public void renderIcon (
        Image onscreenImage, Image edgeImage, boolean rotate,
        float nearScale, float farScale, float farScaleDist,
        float x, float y)
    {
        Vector3f target = ((OrbitCameraHandler)_ctx.getCameraHandler()).
            getTarget();
        // Offset from the camera target in minimap pixels, at 3 pixels per world unit. A point 30
        // units east gives rx = 90, which lies beyond MAP_RADIUS (69).
        float rx = (x - target.x) * MAP_SCALE, ry = (y - target.y) * MAP_SCALE;
        float dist = FloatMath.hypot(rx, ry);

        // crossfade between size and pick which image to render
        Image image = onscreenImage;
        float scale = nearScale;
        if (dist > MAP_RADIUS) {
            image = edgeImage;
            // Linear from nearScale at the edge to farScale at MAP_RADIUS + farScaleDist, and
            // clamped to farScale past that.
            scale = (dist > MAP_RADIUS + farScaleDist) ? farScale :
                FloatMath.lerp(nearScale, farScale, (dist-MAP_RADIUS) /
                    farScaleDist);
        }
        // A null edge image means far positions are not drawn at all.
        if (image == null) {
            return;
        }
        int iwidth = FloatMath.iceil(image.getWidth() * scale);
        int iheight = FloatMath.iceil(image.getHeight() * scale);
        // Center of the mask, which renderComponent draws flush with the bottom-right corner of
        // the map component.
        float cx = _mapcomp.getWidth() - _mask.getWidth() * 0.5f,
            cy = _mapcomp.getHeight() - _mask.getHeight() * 0.5f;

        // if the point is farther than our map radius, rotate
        // to point at it from the edge
        if (dist > MAP_RADIUS) {
            // Direction to the point; far icons are pinned to the circle at MAP_RADIUS along it.
            float dir = FloatMath.atan2(ry, rx);
            if (rotate) {
                // The translate and rotate are undone in finally, so they cannot leak into later
                // rendering even if render throws.
                GL11.glPushMatrix();
                try {
                    GL11.glTranslatef(
                        Math.round(cx + MAP_RADIUS * FloatMath.cos(dir)),
                        Math.round(cy + MAP_RADIUS * FloatMath.sin(dir)),
                        0f);
                    GL11.glRotatef(FloatMath.toDegrees(dir), 0f, 0f, 1f);
                    // Drawn centered on the origin so the rotation turns the icon about its own
                    // center.
                    image.render(_ctx.getRenderer(), -iwidth/2, -iheight/2,
                        iwidth, iheight, 1f);
                } finally {
                    GL11.glPopMatrix();
                }
                return;
            }
            // Without rotation, the icon is still clamped to the edge along the same direction.
            rx = MAP_RADIUS * FloatMath.cos(dir);
            ry = MAP_RADIUS * FloatMath.sin(dir);
        }
        image.render(_ctx.getRenderer(), Math.round(cx + rx)-iwidth/2,
            Math.round(cy + ry)-iheight/2, iwidth, iheight, 1f);
    }

    public void notePing (int ping)
    {
        // constrain into one of our categories
        int idx = 0;
        // Index is the first threshold the ping does not exceed: up to 100 gives 0, up to 150
        // gives 1, up to 250 gives 2, and above that 3. CONNECTION_ICONS needs one more entry than
        // CONNECTION_PINGS.
        while (idx < CONNECTION_PINGS.length &&
                ping > CONNECTION_PINGS[idx]) {
            idx++;
        }

        // short-circuit if no change
        if (_lastPingIdx == idx) {
            return;
        }

        // if it follows the bounds of an earlier change, ignore it, to
        // provide some hysteresis
        if (_lastPingIdx != -1 && Math.abs(_lastPingIdx - idx) == 1 &&
                ((idx > _lastPingIdx) ? (ping <
                        CONNECTION_PINGS[_lastPingIdx] + PING_HYSTERESIS)
                    : (ping > CONNECTION_PINGS[idx] - PING_HYSTERESIS))) {
            // Only a one-step change inside the 15-point band is ignored. The first ping (index
            // -1) and jumps of two or more always apply. From index 0, a ping of 110 is ignored
            // and 115 switches. From index 1, 95 is ignored and 85 switches.
            return;
        }

        // update the label and icon
        _ping.setIcon(IconUtil.getIcon(
            _ctx, "ui/minimap/connection/" + CONNECTION_ICONS[_lastPingIdx = idx] + ".png"));
    }

    // documentation inherited from interface PlaceView
    public void willEnterPlace (PlaceObject plobj)
    {
        _map.willEnterPlace(plobj);
        updateFloor();
    }

    // documentation inherited from interface PlaceView
    public void didLeavePlace (PlaceObject plobj)
    {
        _map.didLeavePlace(plobj);
    }

    /**
     * Sets the colors for the provided map.
     */
    protected void setMapColors (SceneMap map)
    {
        map.setColors(new Color4f(0.29f, 0.44f, 0.47f, 1f),
            new Color4f(0.42f, 0.69f, 0.73f, 1f));
    }

    /**
     * Called to determine whether to render an arrow over the given other client's
     * icon.
     */
    protected boolean shouldRenderArrow (ProjectXOccupantInfo info, ActorSprite sprite)
    {
        return true;
    }

    /**
     * Returns a reference to the image to use to represent a player icon with the given color.
     */
    protected Image getPlayerImage (int color)
    {
        // Colored images are cached per color behind soft references, so the memory can reclaim
        // them; a cleared entry is simply reloaded and replaced.
        SoftReference<Image> ref = _playerImages.get(color);
        Image image = (ref == null) ? null : ref.get();
        if (image == null) {
            Colorization z = _ctx.getColorPository().getColorization(color);
            image = _ctx.getImageCache().getImage("ui/minimap/player.png", z);
            _playerImages.put(color, new SoftReference<Image>(image));
        }
        return image;
    }

    /**
     * Returns a reference to the image to use to represent an arrow icon with the given color.
     */
    protected Image getArrowImage (int color)
    {
        SoftReference<Image> ref = _arrowImages.get(color);
        Image image = (ref == null) ? null : ref.get();
        if (image == null) {
            Colorization z = _ctx.getColorPository().getColorization(color);
            image = _ctx.getImageCache().getImage("ui/minimap/arrow.png", z);
            _arrowImages.put(color, new SoftReference<Image>(image));
        }
        return image;
    }

    /**
     * Shows the given danger level.
     */
    public void setLevel (int level)
    {
        _danger.setText(String.valueOf(level));
    }

    /**
     * Updates the current floor display.
     */
    protected void updateFloor ()
    {
        _floor.setText(((ProjectXSceneView)_view).getSceneTitle());
    }

    /**
     * Creates the map component instance.
     */
    protected MapComponent createMapComponent (ProjectXContext ctx)
    {
        return new MapComponent(_ctx);
    }

    /**
     * Renders the map component.
     */
    public class MapComponent extends Component
    {
        public MapComponent (ProjectXContext ctx)
        {
            super(ctx);
        }

        @Override
        protected void renderComponent (Renderer renderer)
        {
            super.renderComponent(renderer);

            int twidth = _mask.getWidth(), theight = _mask.getHeight();
            float swidth = twidth/MAP_SCALE, sheight = theight/MAP_SCALE;

            Vector3f target = ((OrbitCameraHandler)_ctx.getCameraHandler()).
                getTarget();
            // The world area shown is the mask size divided by MAP_SCALE, centered on the camera
            // target. A 138-pixel mask covers 46 world units.
            getMap().render(target.x - swidth*0.5f, target.y - sheight*0.5f,
                swidth, sheight, _width - twidth, _height - theight,
                twidth, theight, 1f, _mask);

            renderIcons(renderer, twidth, theight, target);
        }

        protected void renderIcons (
            Renderer renderer, int twidth, int theight, Vector3f target)
        {
            // render additional icons
            for (int i = 0, ll = _elements.size(); i < ll; i++) {
                // Extra elements are drawn before occupants, so player icons end up on top.
                _elements.get(i).render(Minimap.this);
            }

            // render player and arrow icons
            PlaceObject plobj = ((ProjectXContext)_ctx).
                getLocationDirector().getPlaceObject();
            // Outside a place there are no occupants to draw.
            if (plobj == null) {
                return;
            }
            for (OccupantInfo info : plobj.occupantInfo) {
                // Every occupant is assumed to be a ProjectXOccupantInfo; any other type throws
                // here.
                ProjectXOccupantInfo xinfo = (ProjectXOccupantInfo)info;
                ActorSprite sprite = _view.getActorSprite(xinfo.pawnId);
                // Occupants whose pawn has no sprite in the view are skipped.
                if (sprite == null) {
                    continue;
                }
                Vector2f trans = sprite.getActor().getTranslation();
                // Scale is 1 both near and far, so the lerp distance has no effect. A null arrow
                // image hides this occupant once it is off the map.
                renderIcon(
                    getPlayerImage(xinfo.color),
                    shouldRenderArrow(xinfo, sprite) ?
                        getArrowImage(xinfo.color) : null,
                    true, 1f, 1f, 1f, trans.x, trans.y);
            }
        }
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** The view. */
    protected TudeySceneView _view;

    /** Used to display the minimap. */
    protected MapComponent _mapcomp;

    /** Displays the current floor. */
    protected Label _floor;

    /** Displays the connection ping. */
    protected Label _ping;

    /** Displays the danger level. */
    protected Label _danger;

    /** The current connection ping index. */
    protected int _lastPingIdx = -1;

    /** The minimap image and tile information. */
    protected SceneMap _map;

    /** The mask used for the map view. */
    protected Image _mask;

    /** List of map elements. */
    protected List<Element> _elements = Lists.newArrayList();

    /** Caches images used to represent player minimap icons. */
    protected HashIntMap<SoftReference<Image>> _playerImages = IntMaps.newHashIntMap();

    /** Caches images used to represent arrow minimap icons. */
    protected HashIntMap<SoftReference<Image>> _arrowImages = IntMaps.newHashIntMap();

    /** The map scale factor. */
    protected static final float MAP_SCALE = 3f;

    /** The maximum distance of minimap icons from the center (in pixels). */
    protected static final float MAP_RADIUS = 69f;

    /** The point at which icons become "small". */
    protected float ICON_DISTANCE = 10f * MAP_RADIUS;

    /** Connection ping thresholds. */
    protected static final int[] CONNECTION_PINGS = new int[] { 100, 150, 250 };

    /** Hysteresis to prevent the icon from flapping between states. */
    protected static final int PING_HYSTERESIS = 15;

    /** Connection icons. */
    protected static final String[] CONNECTION_ICONS = new String[] {
        "4_optimal", "3_good", "2_moderate", "1_poor" };
}
