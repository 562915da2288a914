/*
 * A scene controller for design scenes that shades the tiles where furniture cannot go and shows a
 * countdown to regeneration. When c is given the place object, it merges every area named
 * "Design/Furni Area" into one shape. It then writes NON_FURNI_TILE into the model's shading map
 * for each tile whose centre lies outside that shape, and does the same for tiles under floor-tile
 * placeables. It then listens for regenerationTime changes to show or remove a CountdownPanel, and
 * e undoes both. Extra key bindings set pending modifier bits that the next built input frame
 * absorbs and clears.
 */
package com.garrotia.projectx.design.editor;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.samskivert.util.ai;
import com.garrotia.config.ConfigManager;
import com.garrotia.crowd.client.A;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.export.b_2.g;
import com.garrotia.math.Rect;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneController;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.design.data.DesignCodes;
import com.garrotia.projectx.design.data.DesignInputFrame;
import com.garrotia.projectx.design.data.DesignSceneObject;
import com.garrotia.projectx.design.shared.DesignConstants;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.Coord;
import com.garrotia.tudey.util.CoordIntMap;

import java.util.List;

/**
 * The scene controller for design scenes.
 */
public final class DesignController extends SceneController
    implements DesignCodes
{
    @Override // documentation inherited
    public final void c (PlaceObject plobj)
    {
        super.c(plobj);

        // collect the furni area shapes
        ConfigManager cfgmgr = aXr.getConfigManager();
        TudeySceneModel model = (TudeySceneModel)aXr.getSceneDirector().QY().getSceneModel();
        // One shape is collected for each area entry whose area name matches exactly; if none
        // match, the array passed on below is empty.
        List<Shape> shapes = Lists.newArrayList();
        for (TudeySceneModel.AreaEntry area : model.bc(TudeySceneModel.AreaEntry.class)) {
            if ("Design/Furni Area".equals(area.area.getName())) {
                shapes.add(area.createShape(cfgmgr));
            }
        }
        Shape furniArea = new
            com.garrotia.tudey.shape.c_2(Iterables.toArray(shapes, Shape.class));

        // mark tiles outside the furni area
        CoordIntMap shading = model.Pg();
        // Each tile is tested at its centre, so tile (3, 4) is checked at point (3.5, 4.5).
        for (Coord coord : model.Pf()) {
            if (!furniArea.intersects(
                    new com.garrotia.tudey.shape.f(coord.x + .5f, coord.y + .5f))) {
                shading.k(
                    coord.x, coord.y, DesignConstants.NON_FURNI_TILE);
            }
        }

        // mark tiles covered by floor tile placeables outside the furni area
        for (TudeySceneModel.PlaceableEntry entry : model.bc(TudeySceneModel.PlaceableEntry.class)) {
            // Only placeables whose resolved config has floorTile set go on to mark tiles.
            PlaceableConfig.Original pconfig = entry.aE(cfgmgr);
            if (pconfig.floorTile) {
                Shape shape = entry.createShape(cfgmgr);
                // A placeable without a shape marks nothing.
                if (shape != null) {
                    Rect bounds = shape.PS();
                    Vector2f min = bounds.mD(), max = bounds.mE();
                    int x1 = g.j(min.x), x2 = g.j(max.x);
                    int y1 = g.j(min.y), y2 = g.j(max.y);

                    // check tiles for coverage by furni area
                    for (int y = y1; y <= y2; y++) {
                        // Both bounds are inclusive, so a placeable from x1 = 2 to x2 = 4 tests
                        // three columns.
                        for (int x = x1; x <= x2; x++) {
                            if (!furniArea.intersects(
                                    new com.garrotia.tudey.shape.f(x + .5f, y + .5f))) {
                                shading.k(
                                    x, y, DesignConstants.NON_FURNI_TILE);
                            }
                        }
                    }
                }
            }
        }

        // start listening to attribute changes.
        plobj.addListener(regenerationListener);
        // The listener only reports later changes, so the current value decides at once whether
        // the countdown starts out shown.
        updateCountdown(
            null != ((DesignSceneObject)plobj).regenerationTime);
    }

    @Override // documentation inherited
    public final void e (PlaceObject plobj)
    {
        // The listener is removed and the panel torn down before the base handling runs, mirroring
        // the order used in c.
        plobj.removeListener(regenerationListener);
        updateCountdown(false);
        super.e(plobj);
    }

    @Override // documentation inherited
    public final boolean a (
        Object source, String action, Object arg)
    {
        // For "publish", a B2Closure carrying any ai argument as its result is handed to
        // designService.f, and true reports the action as handled; every other action falls
        // through to the base class.
        if ("publish".equals(action)) {
            ButtonSet bs = new B2Closure(this, app, "design");
            if (arg instanceof ai) {
                bs.setResult((ai)arg);
            }
            ((DesignSceneObject)Fu).designService.f(bs);
            return true;
        } else {
            return super.a(source, action, arg);
        }
    }

    @Override // documentation inherited
    protected final A a (
        com.garrotia.presents.b.b_2 ctx)
    {
        // The new view is stored as well as returned.
        return aXs = new FurniAreaView((ProjectXContext)ctx, this);
    }

    @Override // documentation inherited
    protected final void yy ()
    {
        super.yy();

        // With aXv at zero or below, the three extra bindings are not made.
        if (aXv <= 0) {
            return;
        }

        // defend, next/previous weapon
        bindCommand(Command.DEFEND, 8);
        // Each command gets its own bit (8, 16, 32), so several can be pending together in one
        // mask.
        bindCommand(Command.PREV_WEAPON, 16);
        bindCommand(Command.NEXT_WEAPON, 32);
    }

    /**
     * Binds the specified command for keyboard input with the given modifier value.
     */
    private void bindCommand (Command command, final int modifier)
    {
        com.garrotia.opengl.gui.e.f.a_2 handler = new com.garrotia.opengl.gui.e.f.a_2() {
            @Override
            public final void keyPressed (long when, int keyCode, float amount) {
                // Presses earlier than lastKeyTime are dropped, and an accepted press pushes
                // lastKeyTime 200 units past its own time: presses at 1000, 1150 and 1200 give
                // accepted, ignored, accepted. The field is shared, so the window spans all three
                // commands.
                if (when >= lastKeyTime) {
                    lastKeyTime = when + 200L;
                    pendingModifiers |= modifier;
                }
            }
        };
        // The same handler serves every key code bound to the command.
        for (Integer keyCode : ProjectXPrefs.getKeyCodes(command)) {
            addKeyObserver(keyCode, handler);
        }
    }

    @Override // documentation inherited
    protected final int yB ()
    {
        // Adds 8 | 16 | 32, which is 56, to the base mask.
        return super.yB() | 8 | 16 | 32;
    }

    @Override // documentation inherited
    protected final InputFrame a (
        int timestamp, float axisX, float axisY, int modmask)
    {
        // combine with any pending modifiers
        modmask |= pendingModifiers;
        // Clearing here lets a press affect only one frame; for example pending 8 | 32 = 40 is
        // merged once, then reset to 0.
        pendingModifiers = 0;

        // mark changed any actions/modifiers that have changed
        markActionChanged(timestamp, modmask);

        // _actionChanged is passed only after markActionChanged has updated it for this mask.
        return new DesignInputFrame(timestamp, axisX, axisY, modmask, _actionChanged);
    }

    /** Updates the countdown display. */
    protected final void updateCountdown (boolean active)
    {
        // Returns early when the panel is already in the requested state, which avoids a second
        // panel or a remove on null.
        if (active == (countdownPanel != null)) {
            return;
        }

        if (active) {
            // The CountdownPanel constructor adds the panel to the client controller itself.
            countdownPanel = new CountdownPanel(app, (DesignSceneObject)Fu);
        } else {
            countdownPanel.remove();
            countdownPanel = null;
        }
    }

    /** Regeneration time listener. */
    private c_2 regenerationListener = new c_2()
    {
        public final void a (AttributeChangedEvent event)
        {
            // Only regenerationTime matters: a non-null value shows the countdown, null removes
            // it.
            if ("regenerationTime".equals(event.getName())) {
                updateCountdown(event.getValue() != null);
            }
        }
    };

    /** Countdown display. */
    private CountdownPanel countdownPanel;

    /** The modifiers pending the next input. */
    protected int pendingModifiers = 0;

    /** The time before which further key presses are ignored. */
    protected long lastKeyTime;
}
