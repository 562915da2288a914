/*
 * Extends the base minimap for dungeon levels: it shows the level view's floor name when one is
 * set, derives a danger icon from the player's relative power at the party's depth, and draws
 * extra icons for the party's map entries and map actors. It observes the party director and
 * listens to the player object only between wasAdded and wasRemoved, so floor and danger refreshes
 * arrive through dobjectChanged and elementUpdated only while it is on screen. While the current
 * target's actor has flag 256 set, arrows are hidden and a separate map is shown whose texture is
 * refilled with random noise on every render.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Maps;
import com.samskivert.util.RandomUtil;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.data.ActorMapEntry;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.util.DamageUtil;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.client.sprite.EntrySprite;
import com.garrotia.tudey.client.util.SceneMap;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.MessageBundle;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * A minimap [re]designed for, but not exclusive to, levels.
 */
public class LevelMinimap extends Minimap
    implements DObjectDirector.Observer<PartyObject>, DungeonCodes, ElementUpdateListener
{
    /** The dungeon message bundle. */
    protected MessageBundle _msgs;

    public LevelMinimap (ProjectXContext ctx, LevelSceneView view)
    {
        super(ctx, view);
        _msgs = ctx.getMessageManager().getBundle("dungeon");
    }

    // from interface DObjectDirector.Observer<PartyObject>
    public void dobjectChanged (PartyObject partyobj)
    {
        // Any party object change reruns updateFloor, which also refreshes the danger level
        // because the party depth feeds that calculation.
        updateFloor();
    }

    // from interface ElementUpdateListener
    public void elementUpdated (ElementUpdatedEvent event)
    {
        // Only the player object's equipment element triggers a recompute; every other element
        // update is ignored.
        if (event.getName().equals("equipment")) {
            updateDangerLevel();
        }
    }

    @Override // from Minimap
    protected void wasAdded ()
    {
        super.wasAdded();

        // Paired with the removals in wasRemoved; without them the minimap would keep receiving
        // party and player callbacks after leaving the UI.
        _ctx.getPartyDirector().addObserver(this);
        _ctx.getPlayerObject().addListener(this);
    }

    @Override // from Minimap
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _ctx.getPartyDirector().removeObserver(this);
        _ctx.getPlayerObject().removeListener(this);
    }

    @Override // from Minimap
    protected void updateFloor ()
    {
        // The cast relies on the view being a LevelSceneView, as the constructor requires; a null
        // floor name falls back to the base label.
        String floor = ((LevelSceneView)_view).getFloor();
        if (floor == null) {
            super.updateFloor();
        } else {
            _floor.setText(floor);
        }
        // Runs on both branches, so the danger icon refreshes whenever the floor label does.
        updateDangerLevel();
    }

    @Override // from Minimap
    protected MapComponent createMapComponent (ProjectXContext ctx)
    {
        return new LevelMapComponent(ctx);
    }

    @Override // from Minimap
    protected boolean shouldRenderArrow (ProjectXOccupantInfo info, ActorSprite sprite)
    {
        // No arrow is drawn for any occupant while the target is off radar, nor for an actor that
        // itself has flag 256 set.
        return !targetOffRadar() && !sprite.getActor().isSet(256);
    }

    @Override // from Minimap
    protected SceneMap getMap ()
    {
        // if we are targeting something off the radar, show a special 'off-radar' map
        if (!targetOffRadar()) {
            return _map;
        }
        // Built lazily on first use and reused for every later off-radar period.
        if (_offRadarMap == null) {
            _offRadarMap = new SceneMap(_ctx, _view)
            {
                @Override public void render (float sx, float sy, float swidth, float sheight,
                                              int tx, int ty, int twidth, int theight,
                                              float alpha, Image mask)
                {
                    // The screen size is truncated to whole pixels: a 100.7 by 80.2 area gives a
                    // 100x80 buffer of 8000 pixels, requested as 32000 bytes at four bytes each.
                    int bwidth = (int)swidth, bheight = (int)sheight;
                    int bsize = bwidth * bheight;
                    ByteBuffer buf = getBuffer(bsize * 4);
                    for (int ii = 0; ii < bsize; ii++) {
                        // Each pixel gets one of the values -1, 0 or 1 at random, so the map shows
                        // fresh noise every frame.
                        putColor(buf, RandomUtil.getInt(3) - 1);
                    }
                    // Rewinds so the upload reads from the start of the buffer instead of the
                    // position left after writing.
                    buf.rewind();
                    _texture.setSubimage(0, 0, 0, bwidth, bheight, 6408,
                                         5121, buf);

                    super.render(0f, 0f, swidth, sheight, tx, ty, twidth, theight, alpha, mask);
                }

                { // constructor
                    // Instance initializer run after the SceneMap constructor; it builds the tile
                    // at 0,0 and keeps its texture so render can overwrite that texture directly.
                    setMapColors(this);
                    buildTexture(0, 0);
                    _texture = _textures.get(_coord.set(0, 0));
                }

                protected Texture2D _texture;
            };
        }
        return _offRadarMap;
    }

    /**
     * Returns true if the actor we're currently targeting is currently off the radar, thus
     * invisible to mortal eyes.
     */
    protected boolean targetOffRadar ()
    {
        ActorSprite target = _view.getTargetSprite();
        // No target means not off radar.
        return (target != null) && target.getActor().isSet(256);
    }

    /**
     * Updates our danger level icon based on player and party power levels.
     */
    protected void updateDangerLevel ()
    {
        // With no party object the level stays 0 and the icon is cleared.
        int level = 0;
        PartyObject partyObj = _ctx.getPartyDirector().getDObject(PartyObject.class);
        if (partyObj != null) {
            float relativePower = DamageUtil.getRelativePower(
                    _ctx.getPlayerObject(), _ctx.getConfigManager(), partyObj.depth);
            // The power fraction is scaled to the six icons and rounded up: 0.4 * 6 = 2.4 gives
            // level 3 and ICONS[2], "03_normal.png"; a power of 0 gives level 0 and no icon. Level
            // must fall within 1..ICONS.length to pick an icon.
            level = FloatMath.iceil(relativePower * ICONS.length);
        }

        if (level == 0) {
            _danger.setIcon(null);
        } else {
            _danger.setIcon(IconUtil.getIcon(_ctx, "ui/minimap/warninglevel/" + ICONS[level - 1]));
        }
    }

    /** Our map between asset names and soft references to the images. */
    protected HashMap<String, SoftReference<Image>> _mapImages = Maps.newHashMap();

    /** The map shown while targeting an off-radar actor. */
    protected SceneMap _offRadarMap;

    /** Used by {@link #updateDangerLevel}. */
    protected static final String[] ICONS = {
        "01_puppies.png", "02_easy.png", "03_normal.png",
        "04_hard.png", "05_hardest.png", "06_inferno.png" };

    protected class LevelMapComponent extends MapComponent
    {
        public LevelMapComponent (ProjectXContext ctx)
        {
            super(ctx);
            _ctx = ctx;
        }

        @Override // from MapComponent
        protected void renderIcons (
                Renderer renderer, int twidth, int theight, Vector3f target)
        {
            // Returns before super.renderIcons, so without a level party object the base icons are
            // skipped as well.
            LevelPartyObject partyObj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            if (partyObj == null) {
                return;
            }
            float cx = _width - twidth * 0.5f;
            float cy = _height - theight * 0.5f;

            Vector2f trans;
            // Entries with no sprite in the view, or whose entry is not placeable, are skipped;
            // each other entry gets the elevator image at its translation.
            for (Object key : partyObj.mapEntries) {
                EntrySprite sprite = _view.getEntrySprite(key);
                if (sprite == null) {
                    continue;
                }
                TudeySceneModel.Entry entry = sprite.getEntry();
                if (!(entry instanceof TudeySceneModel.PlaceableEntry)) {
                    continue;
                }
                TudeySceneModel.PlaceableEntry placeable = (TudeySceneModel.PlaceableEntry)entry;
                trans = placeable.getTranslation(_ctx.getConfigManager());
                renderImage(renderer, cx, cy, trans, "ui/minimap/elevator.png");
            }

            // Map actors not currently in the view are skipped; each one in view is drawn with the
            // icon its entry names.
            for (ActorMapEntry ame : partyObj.mapActors) {
                ActorSprite sprite = _view.getActorSprite(ame.getActorId());
                if (sprite == null) {
                    continue;
                }
                trans = sprite.getActor().getTranslation();
                renderImage(renderer, cx, cy, trans, ame.getIcon());
            }

            // Base icons are drawn after the party icons.
            super.renderIcons(renderer, twidth, theight, target);
        }

        protected void renderImage (
                Renderer renderer, float cx, float cy, Vector2f trans, String img)
        {
            ((OrbitCameraHandler)_ctx.getCameraHandler()).getTarget();
            // Images are cached per asset path behind soft references; a miss, or a reference
            // cleared by the garbage collector, reloads from the image cache and stores a new
            // reference.
            SoftReference<Image> ref = _mapImages.get(img);
            Image image = (ref == null) ? null : ref.get();
            if (image == null) {
                image = _ctx.getImageCache().getImage(img);
                _mapImages.put(img, new SoftReference<Image>(image));
            }

            // Only the x and y of the translation place the icon.
            renderScaledIcon(image, trans.x, trans.y);
        }

        protected ProjectXContext _ctx;
    }
}
