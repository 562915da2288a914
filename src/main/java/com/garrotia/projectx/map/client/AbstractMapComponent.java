package com.garrotia.projectx.map.client;

import com.google.common.collect.Lists;
import com.garrotia.crowd.client.A;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.IconMapEntry;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.map.util.SoftImages;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.c.b_2;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.util.TudeyContext;

import java.util.List;

/**
 * Base map component that draws the occupants and map icons of the current place over the
 * visibility layer.
 */
public abstract class AbstractMapComponent extends VisibilityMapComponent
    implements A
{
    public interface RenderListener
    {
        void prepare (AbstractMapComponent map);
    }

    /**
     * Used to specify when occupant markers should be shown.
     */
    public enum ShowOccupant
    {
        NEVER, LOW, HIGH;
    }

    /** The controller context. */
    protected ProjectXContext _ctx;

    /**
     * Creates a map component that uses the given map scene.
     */
    public AbstractMapComponent (ProjectXContext ctx, SceneView sview, b_2 mapScene)
    {
        super(ctx, sview, mapScene);

        _ctx = ctx;
        sceneView = sview;
        _playerObject = _ctx.getPlayerObject();
    }

    /**
     * Creates a map component whose map scene is created by {@link #createMapScene}.
     */
    public AbstractMapComponent (ProjectXContext ctx, SceneView sview)
    {
        super(ctx, sview);

        _ctx = ctx;
        sceneView = sview;
        _playerObject = _ctx.getPlayerObject();
    }

    /**
     * Sets the place object to use.
     */
    public void c (PlaceObject object)
    {
        _placeObject = object;
    }

    /**
     * Clears the place object.
     */
    public void e (PlaceObject placeObject)
    {
        _placeObject = null;
    }

    /**
     * Adds a listener to prepare rendering.
     */
    public final void addListener (RenderListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes a registered {@link RenderListener}.
     */
    public final void removeListener (RenderListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Draws the given image at the given map position.
     */
    public void render (Renderer renderer, y mask, float x, float y)
    {
        drawImage(renderer, mask, null, true, 1, 1, 1, x, y, false, 0f, 1f);
    }

    /**
     * Render the component.
     *
     * @param width the width of the rendered area
     * @param height the height of the rendered area
     */
    @Override // from VisibilityMapComponent
    protected final void renderVisibility (Renderer renderer, int width, int height)
    {
        super.renderVisibility(renderer, width, height);

        // render occupants on top of the translucent visibility layer
        renderOccupants(renderer, width, height, ((OrbitCameraHandler)_ctx.getCameraHandler()).getTarget());
    }

    /**
     * Renders the occupants and map icons of the current place using the supplied camera
     * target.
     *
     * @param width the width of the rendered area
     * @param height the height of the rendered area
     */
    protected void renderOccupants (
        Renderer renderer, int width, int height, Vector3f target)
    {
        // prepare occupants for rendering
        int size = listeners.size();
        // The listener count is read once, so a listener added from inside prepare is not called
        // until the next frame.
        int ii = 0;
        while (ii < size)
        {
            listeners.get(ii++).prepare(this);
        }

        // return if no scene
        if (_placeObject == null) {
            return;
        }

        // render the low occupants first and collect the high ones
        List<ProjectXOccupantInfo> highOCs = Lists.newArrayList();
        for (OccupantInfo occInfo : _placeObject.occupantInfo) {
            ProjectXOccupantInfo pxoInfo = (ProjectXOccupantInfo)occInfo;
            com.garrotia.tudey.a.b.a_2 pawn = sceneView.getPawnSprite(pxoInfo.pawnId);
            // A null pawn always maps to NEVER, so renderOccupant never gets a null pawn from this
            // loop.
            switch (getShowOccupant(pawn, pxoInfo)) {
                case LOW:
                    renderOccupant(renderer, pawn, pxoInfo);
                    break;
                case HIGH:
                    highOCs.add(pxoInfo);
                    break;
                case NEVER:
                    break;
            }
        }

        // high occupants above the others
        for (ProjectXOccupantInfo occInfo : highOCs) {
            renderOccupant(renderer, sceneView.getPawnSprite(occInfo.pawnId), occInfo);
        }

        // then the map icons
        if (!(_placeObject instanceof ProjectXSceneObject)) return;

        ProjectXSceneObject pxplaceObj = (ProjectXSceneObject)_placeObject;
        for (IconMapEntry entry : pxplaceObj.mapIcons) {
            Vector2f loc = entry.getScreenPosition(sceneView);
            // Icons without a position are skipped before any image lookup; the others get their
            // distance to the camera target.
            if (!entry.updateDistance(target.x, target.y, sceneView)) continue;

            render(renderer, _ctx.getImageCache().getImage(
                entry.getIcon(), entry.getIcons(_ctx)), loc.x, loc.y);
        }
    }

    /**
     * Renders an individual occupant.
     */
    private void renderOccupant (
        Renderer renderer, com.garrotia.tudey.a.b.a_2 pawn, ProjectXOccupantInfo occInfo)
    {
        Vector2f loc = pawn.OK().mH();

        y bodyMask = null;
        y arrowMask = null;
        boolean selfPawn = false;
        // This checks against the context's current player object, while the branches below use
        // the one cached at construction; the two can differ if the player object is replaced.
        selfPawn = occInfo.isSelf(_ctx.getPlayerObject());

        if (occInfo.isSelf(_playerObject)) {
            bodyMask = SoftImages.SELF.get(_ctx, getOccupantIconIndex(occInfo, true));

        } else if (isShowingPlayerIcons()) {
            boolean guild = occInfo.isGuildmate(_playerObject);
            boolean friend = occInfo.isFriend(_playerObject);
            if (guild || friend) {
                // Being a guildmate and a friend gives "player_guildfriend.png"; being only one of
                // them gives "player_guild.png" or "player_friend.png".
                bodyMask = _ctx.getImageCache().getImage("ui/minimap/player_" + (guild ? "guild" : "") +
                    (friend ? "friend" : "") + ".png");
            } else {
                bodyMask = SoftImages.PLAYER.get(_ctx, getOccupantIconIndex(occInfo, false));
            }
        } else {
            bodyMask = SoftImages.PLAYER.get(_ctx, getOccupantIconIndex(occInfo, false));
        }

        // arrow to represent allies
        if (isAlliedOccupant(occInfo, pawn)) {
            boolean selfPlayer = occInfo.isSelf(_playerObject);
            if (selfPlayer || !isShowingPlayerIcons()) {
                arrowMask = SoftImages.ARROW.get(_ctx,
                    getOccupantIconIndex(occInfo, selfPlayer));
            } else {
                boolean guild = occInfo.isGuildmate(_playerObject);
                boolean friend = occInfo.isFriend(_playerObject);

                if (guild || friend) {
                    // The file name follows the same guild/friend scheme as the body icon.
                    arrowMask = _ctx.getImageCache().getImage("ui/minimap/arrow_" + (guild ? "guild" : "") +
                        (friend ? "friend" : "") + ".png");
                } else {
                    arrowMask = SoftImages.ARROW.get(_ctx, getOccupantIconIndex(occInfo, selfPlayer));
                }
            }
        }

        // Only the own pawn is drawn rotated to the pawn's heading and at half brightness; all
        // others get rotation 0 and full brightness.
        drawImage(renderer, bodyMask, arrowMask, true, 1, 1, 1, loc.x, loc.y, false,
            selfPawn ? pawn.OK().mI() : 0f, selfPawn ? 0.5f : 1f);
    }

    /**
     * Determines whether an occupant is shown and whether it is drawn below or above the
     * others.
     */
    protected ShowOccupant getShowOccupant (
        com.garrotia.tudey.a.b.a_2 pawn,
        ProjectXOccupantInfo occInfo)
    {
        if (pawn == null) {
            return ShowOccupant.NEVER;
        }

        PlayerObject player = _ctx.getPlayerObject();
        // The player's own pawn always stays LOW, even if it would also count as a friend or
        // guildmate.
        if (!occInfo.isSelf(player) &&
                 (occInfo.isGuildmate(player) ||
                  occInfo.isFriend(player))) {
            return ShowOccupant.HIGH;
        }

        return ShowOccupant.LOW;
    }

    /**
     * Whether or not player icons should show on the map.
     */
    protected boolean isShowingPlayerIcons ()
    {
        return true;
    }

    /**
     * Get the occupant's icon index, depending on whether it is the player's own.
     */
    protected int getOccupantIconIndex (ProjectXOccupantInfo occInfo, boolean selfPlayer)
    {
        // These values are passed as indices to MapUtil.SoftImages; a subclass can override them
        // per occupant.
        return (selfPlayer) ? 264 : 536;
    }

    /**
     * Checks if this occupant is a guildmate or friend of the user player.
     */
    protected boolean isAlliedOccupant (ProjectXOccupantInfo occInfo, com.garrotia.tudey.a.b.a_2 pawnActor)
    {
        boolean isAlly = false;
        if (occInfo.isGuildmate(_playerObject)) {
            isAlly = true;
        } else if (occInfo.isFriend(_playerObject)) {
            isAlly = true;
        }

        return isAlly;
    }

    @Override // from VisibilityMapComponent
    protected b_2 createMapScene (TudeyContext ctx, k view)
    {
        // Returning null makes the two-argument constructor in VisibilityMapComponent call
        // applyDefaultColors with a null scene, so callers are expected to use the constructor
        // that takes a map scene.
        return null;
    }

    /**
     * Implementations receive divide and center flags, an RGB tint, the map position, a rotation
     * and a brightness; arrow may be null.
     */
    protected abstract void drawImage (Renderer renderer, y body, y arrow, boolean divide,
        float red, float green, float blue, float x, float y, boolean center, float rotation, float brightness);

    /** The render listeners. */
    private List<RenderListener> listeners = Lists.newArrayList();

    /** The main view. */
    protected SceneView sceneView;

    /** If any, the place object for the current Scene. */
    private PlaceObject _placeObject;

    /**
     * Cached at construction and used for the self, friend and guildmate checks.
     */
    private PlayerObject _playerObject;


}
