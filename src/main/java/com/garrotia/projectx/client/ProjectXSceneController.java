package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.samskivert.util.IntMap;
import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.export.BinaryImporter;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Ray3D;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.gui.Cursor;
import com.garrotia.opengl.gui.Root;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.config.CursorConfig;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.client.ProjectXAdminService;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXInputFrame;
import com.garrotia.projectx.dungeon.arena.data.ArenaSceneConfig;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.dungeon.util.LayerUtil;
import com.garrotia.projectx.exchange.data.ExchangeDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.TudeySceneController;
import com.garrotia.tudey.client.sprite.Sprite;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.MessageBundle;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.lwjgl.input.Keyboard;

/**
 * Handles scene-specific client updates.
 */
public class ProjectXSceneController extends TudeySceneController
    implements ProjectXPrefs.KeyObserver, KeyListener, AttributeChangeListener
{
    /**
     * Loads up and tests the specified scene file.
     */
    public static void testScene (ProjectXContext ctx, File scene, boolean arena)
    {
        // On any load failure, admin feedback is shown and no test request is sent. The stream is
        // always closed, even when the constructor throws and in is still null.
        TudeySceneModel model;
        BinaryImporter in = null;
        try {
            in = new BinaryImporter(new FileInputStream(scene));
            model = (TudeySceneModel)in.readObject();
        } catch (Exception e) {
            Log.log.warning("Failed to load scene.", "scene", scene, e);
            ctx.getChatDirector().displayFeedback(
                "admin", MessageBundle.tcompose("m.scene_error", e));
            return;

        } finally {
            Closeables.closeQuietly(in);
        }

        // The loaded model's place config is replaced with an arena or level config, whatever
        // config the file itself held.
        model.setPlaceConfig(arena ? new ArenaSceneConfig() : new LevelSceneConfig());
        testScene(ctx, model);
    }

    // documentation inherited from SceneController
    public void fadedIn ()
    {
        // update the dialog once faded in
        updateDialog();
    }

    // documentation inherited from KeyObserver
    public void keysChanged ()
    {
        // Existing observers are cleared before rebinding. Without this, changed key preferences
        // would leave the old bindings active alongside the new ones.
        _keyObservers.clear();
        bindKeys();
    }

    // documentation inherited from interface KeyListener
    public void keyPressed (KeyEvent event)
    {
        // Escape only closes a dialog that is currently added to the root, and only if nothing
        // earlier consumed the key. The event is consumed so other listeners do not act on it as
        // well.
        if (event.getKeyCode() == Keyboard.KEY_ESCAPE && !event.isConsumed() &&
            _dialog != null && _dialog.isAdded()) {
            event.consume();
            clearDialog();
        }
    }

    // documentation inherited from interface KeyListener
    public void keyReleased (KeyEvent event)
    {
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        if (event.getName().equals("sceneDialog")) {
            updateDialog();
        }
    }

    // documentation inherited from interface PlaceController
    public void willEnterPlace (PlaceObject plobj)
    {
        super.willEnterPlace(plobj);

        // listen for changes to keys
        ProjectXPrefs.addKeyObserver(this);

        // check for command line actions
        ProjectXApp app = _xctx.getApp();
        String action = app.getCommandLineAction(), arg = app.getCommandLineArg();
        if (action != null) {
            // A null argument gives just the action text. Otherwise the argument is joined to it
            // with a single space.
            String composed = action + (arg == null ? "" : (" " + arg));
            String failMsg;
            if (action.startsWith("/")) { // chat commands go through the chat director
                failMsg = _xctx.getChatDirector().requestChat(null, composed, false);
                // This is a reference comparison, so only the very same "success" string instance
                // counts as success. An equal but separate string is shown to the user as failure
                // feedback.
                if (failMsg == "success") {
                    failMsg = null;
                }

            } else { // all other commands are handled locally
                failMsg = handleAction(this, action, arg) ?
                    null : MessageBundle.tcompose("m.no_action", composed);
            }
            if (failMsg != null) {
                _xctx.getChatDirector().displayFeedback(null, failMsg);
            }
        }
        // Ray mode is decided once, on entering the place, from the player's knight value. It does
        // not follow later changes to that value.
        _rayMode = Arrays.asList("KnightOne", "KnightTwo").contains(
            String.valueOf(_xctx.getPlayerObject().knight));
    }

    // documentation inherited from interface PlaceController
    public void didLeavePlace (PlaceObject plobj)
    {
        super.didLeavePlace(plobj);

        // clear the dialog and stop listening to key changes
        ProjectXPrefs.removeKeyObserver(this);
        // Dismisses any open dialog so it does not outlive the scene.
        clearDialog();
    }

    // documentation inherited from interface ActionListener
    public boolean handleAction (Object source, String action, Object arg)
    {
        if ("leave_party".equals(action)) {
            _xctx.getPartyDirector().leaveParty();
            return true;

        } else if ("test".equals(action)) {
            String sarg = (String)arg;
            boolean arena = false;
            if (sarg != null) { // look for test types
                // The last space-separated word is read as the arena flag, and the rest is the
                // file path. Any word other than "true" (ignoring case) still removes that word
                // but sets arena to false. For example, "a b.dat true" becomes the path "a b.dat"
                // with arena set to true.
                int idx = sarg.lastIndexOf(' ');
                if (idx != -1) {
                    arena = Boolean.parseBoolean(sarg.substring(idx + 1));
                    sarg = sarg.substring(0, idx);
                }
            }
            // A null argument reaches new File(null) here.
            testScene(_xctx, new File(sarg), arena);
            return true;

        } else if ("bugreport".equals(action)) {
            _xctx.getApp().getGlobalControls().showBugReportDialog();
            return true;

        } else if ("suggestion".equals(action)) {
            _xctx.getApp().getGlobalControls().showBugReportDialog(true);
            return true;

        } else if ("exchange".equals(action)) {
            _xctx.getPlayerObject().sceneDialog = new ExchangeDialogInfo();
            updateDialog();
            return true;

        } else if ("options".equals(action)) {
            _xctx.getApp().getGlobalControls().showOptionsDialog();
            return true;

        } else if ("controls".equals(action)) {
            _xctx.getApp().getGlobalControls().showOptionsDialog(OptionsDialog.Tab.CONTROLS);
            return true;

        } else if ("dump_viewer_effects".equals(action)) {
            _tsview.getScene().dumpViewerEffects();
            return true;

        } else {
            return super.handleAction(source, action, arg);
        }
    }

    // documentation inherited from interface MouseListener
    public void mouseEntered (MouseEvent event)
    {
        super.mouseEntered(event);
        updateArrowCursor();
    }

    // documentation inherited from interface MouseListener
    public void mouseMoved (MouseEvent event)
    {
        super.mouseMoved(event);
        updateArrowCursor();
    }

    // documentation inherited from interface MouseListener
    public void mouseDragged (MouseEvent event)
    {
        super.mouseDragged(event);
        updateArrowCursor();
    }

    /**
     * Adds an observer for the specified key command (with repeats ignored).
     */
    public void addKeyObserver (Command command, PseudoKeys.Observer observer)
    {
        addKeyObserver(command, observer, false);
    }

    @Override // documentation inherited
    protected PlaceView createPlaceView (CrowdContext ctx)
    {
        return _tsview = new ProjectXSceneView((ProjectXContext)ctx, this);
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        // save a typed reference to the context
        _xctx = (ProjectXContext)_ctx;
    }

    @Override // documentation inherited
    protected void bindKeys ()
    {
        // bind the keys of the HUD and chat windows
        ((ProjectXSceneView)_tsview).getHudWindow().bindKeys(this);
        ((ProjectXChatDirector)_xctx.getChatDirector()).getWindow().bindKeys(this);

        // without a controlled sprite, only the default bindings apply
        if (_controlledId <= 0) {
            super.bindKeys();
            return;
        }

        bindKeyStrafe(Command.STRAFE);
        // 4 is the action flag, which getInputMask also includes.
        bindKeyFlags(Command.ACTION, 4); // action flag
        
        for (int ii = 0; ii < 4; ii++) {
            bindKeyMovement(Command.RELATIVE_MOVE_DIRS[ii], _relativeMoveAmounts, _relativeMovePresses, ii);
            bindKeyMovement(Command.ABSOLUTE_MOVE_DIRS[ii], _absoluteMoveAmounts, _absoluteMovePresses, ii);

            final int idx = ii;
            final IntMap<Float> presses = _facePresses[ii];

            // handle face presses
            addKeyObserver(Command.FACE_DIRS[ii], new PseudoKeys.Observer() {
                public void keyPressed (long when, int key, float amount) {
                    // in ray mode, only allow one key to override at a time
                    if (_rayMode) {
                        // A full press (amount 1) clears every facing direction, so only this key
                        // is in effect. While a full press is still held, partial presses on this
                        // direction are ignored.
                        if (amount == 1f) {
                            presses.clear();
                            clearDirection(_faceAmounts, _facePresses);
                        } else if (presses.containsValue(1f)) {
                            return;
                        }
                    }
                    presses.put(key, amount);
                    updateAmount();
                }

                public void keyReleased (long when, int key) {
                    presses.remove(key);
                    updateAmount();
                }

                // The direction amount is the largest value among the keys still held. It drops to
                // 0 once all of them are released.
                protected void updateAmount () {
                    float maximum = 0f;
                    for (float value : presses.values()) {
                        maximum = Math.max(maximum, value);
                    }
                    _faceAmounts[idx] = maximum;
                    updateFacing();
                }
            }, true);
        }
    }

    @Override // documentation inherited
    protected int getMouseCameraModifiers ()
    {
        // allow mouse camera rotation for admins
        return _xctx.getPlayerObject().tokens.isAdmin() ? 24 : 0;
    }

    @Override // documentation inherited
    protected void setHoverSprite (Sprite nhsprite)
    {
        super.setHoverSprite(nhsprite);

        // update the cursor based on whether or not we're hovering
        if (canClick()) {
            CursorConfig config = _xctx.getConfigManager().getConfig(
                CursorConfig.class, "Hand");
            _tsview.getInputWindow().setCursor(config == null ? null : config.getCursor(_xctx));

        } else {
            updateArrowCursor();
        }
    }

    @Override // documentation inherited
    protected void updateInput (float elapsed)
    {
        // set the flag if HUD panels, a modal window or the scene dialog block movement
        HudWindow hud = ((ProjectXSceneView)_tsview).getHudWindow();
        Window top = _xctx.getRoot().getTopWindow();
        PlayerObject plobj = _xctx.getPlayerObject();
        // A dialog that disallows rummaging always clears the blocking flag, even if HUD panels or
        // a modal window are open. This branch has to be checked first.
        if (plobj.sceneDialog != null && !plobj.sceneDialog.allowRummage()) {
            _flags &= ~2;
        } else if (hud.hasBlockingPanelsOpen() || top.isModal() || (plobj.sceneDialog != null &&
            plobj.sceneDialog.blocksMovement())) {
            _flags |= 2;
        } else {
            _flags &= ~2;
        }
        // The blocking flag must be set before the superclass reads _flags in updateInput.
        super.updateInput(elapsed);
    }

    @Override // documentation inherited
    protected Sprite findHoverSprite (Ray3D pick)
    {
        // While the input window shows the empty cursor, hovering is turned off. This stops facing
        // keys from picking sprites under the cursor they moved.
        return (_emptyCursor == null || _tsview.getInputWindow().getCursor() != _emptyCursor) ?
            super.findHoverSprite(pick) : null;
    }

    @Override // documentation inherited
    protected void clearInput ()
    {
        super.clearInput();

        clearDirection(_faceAmounts, _facePresses);
    }

    @Override // documentation inherited
    protected int getInputMask ()
    {
        return super.getInputMask() | 4; // action flag
    }

    @Override // documentation inherited
    protected InputFrame createInputFrame (
        int timestamp, float rotation, float direction, int flags)
    {
        // update the action change time
        updateActionChanged(timestamp, flags);

        return new ProjectXInputFrame(timestamp, rotation, direction, flags, _actionChanged);
    }

    /**
     * Updates the mouse position in response to the player pressing the facing keys.
     */
    protected void updateFacing ()
    {
        // determine the combined direction requested by the player and its magnitude
        float fx = _faceAmounts[3] - _faceAmounts[2];
        float fy = _faceAmounts[0] - _faceAmounts[1];
        float flen = FloatMath.hypot(fx, fy);
        
        // if the magnitude is sufficiently high, we move the mouse on the screen in that
        // direction (100 pixels from the center, or 200 in ray mode)
        Window window = _tsview.getInputWindow();
        // Diagonal presses give a magnitude up to sqrt(2). Partial amounts at or below 0.5 leave
        // the mouse where it is.
        if (flen > 0.5f) {
            Vector3f target = _tsview.getCameraHandler().getTarget();
            // Normalizes the facing vector to unit length before it is added to the camera target.
            // This gives a world point one unit away in the requested direction.
            float fscale = 1f / flen;
            _isect.set(target.x + fx*fscale, target.y + fy*fscale, target.z);
            // Moves the point into camera space. Z is then dropped so only its on-screen direction
            // remains.
            _xctx.getCompositor().getCamera().transformLocal(_isect);
            _isect.z = 0f;
            float ilen = _isect.length();
            // Skips the update when the projected offset is near zero, which keeps the division
            // below from blowing up. This happens when the direction points straight along the
            // view axis.
            if (ilen > 0.000001f) {
                int width = window.getWidth(), height = window.getHeight();
                // The mouse lands a fixed number of pixels from the window centre, 200 in ray mode
                // and 100 otherwise. The x offset is stretched by width/height to make up for the
                // aspect ratio.
                float iscale = (_rayMode ? 200f : 100f) / ilen;
                _xctx.getRoot().setMousePosition(
                        width / 2 + (int)(_isect.x * iscale * width / height),
                        height / 2 + (int)(_isect.y * iscale));
            }
        }

        // swap in an "empty" cursor for crosshairs goodness
        if (_emptyCursor == null) {
            // The empty cursor is static, so it is built once per process. It uses ray mode as it
            // was the first time this ran.
            _emptyCursor = _rayMode ? new Cursor(_xctx.getImageCache().getBufferedImage(
                    "ui/cursor/crosshairs.png"), 8, 8) : new Cursor(new BufferedImage(
                    16, 16, BufferedImage.TYPE_INT_ARGB), 0, 0);
        }
        window.setCursor(_emptyCursor);        
    }

    /**
     * Binds the specified key command to the supplied flag.
     */
    protected void bindKeyFlags (Command command, int flag)
    {
        for (int key : ProjectXPrefs.getKeys(command)) {
            if (key != 0) {
                bindKeyFlag(key, flag);
            }
        }
    }

    /**
     * Binds the specified key command to the indicated element of the array.
     */
    protected void bindKeyMovement (Command command, float[] amounts, IntMap<Float>[] presses,
                                    int idx)
    {
        for (int key : ProjectXPrefs.getKeys(command)) {
            if (key != 0) {
                bindKeyMovement(key, amounts, presses, idx);
            }
        }
    }

    /**
     * Binds the control to strafe mode.
     */
    protected void bindKeyStrafe (Command command)
    {
        for (int key : ProjectXPrefs.getKeys(command)) {
            if (key != 0) {
                bindKeyStrafe(key);
            }
        }
    }

    /**
     * Adds an observer for the specified key command.
     */
    protected void addKeyObserver (
        Command command, PseudoKeys.Observer observer, boolean hold)
    {
        for (int key : ProjectXPrefs.getKeys(command)) {
            if (key != 0) {
                addKeyObserver(key, observer, hold);
            }
        }
    }

    /**
     * Sets, clears, or updates the dialog if needed.
     */
    protected void updateDialog ()
    {
        // if the dialog info is what we already have (or we can reconfigure for it), we're done
        DialogInfo info = _xctx.getPlayerObject().sceneDialog;
        // Keeps the current dialog if it was made from the same info object, or if it can
        // reconfigure itself for the new info. Otherwise the old dialog is dismissed and a new one
        // is built.
        if (_dialog != null && info != null &&
            (_dialog.getInfo() == info || _dialog.maybeReconfigure(info))) {
            return;
        }
        clearDialog();
        if (info != null) {
            _xctx.getRoot().addWindow(_dialog = info.createDialog(_xctx, (ProjectXSceneView)_tsview));
        }
    }

    /**
     * Removes and dismisses the current dialog, if any.
     */
    protected void clearDialog ()
    {
        if (_dialog != null) {
            if (_dialog.isAdded()) {
                _dialog.dismiss();
            }
            _dialog = null;
        }
    }

    /**
     * Creates and/or updates the in-world arrow cursor.
     */
    protected void updateArrowCursor ()
    {
        // there must be no clickable sprite under the cursor and no facing key held
        if (canClick() || _faceAmounts[0] >= FACING_DEAD ||
                _faceAmounts[1] >= FACING_DEAD ||
                _faceAmounts[2] >= FACING_DEAD ||
                _faceAmounts[3] >= FACING_DEAD) {
            return;
        }
        // Arrow cursors are static and built once, on first use.
        if (_arrowCursors == null) {
            _arrowCursors = createArrowCursors(_xctx);
        }
        Window window = _tsview.getInputWindow();

        Root root = _xctx.getRoot();
        // Maps the mouse position into -1..1 across the input window. A mouse at the window centre
        // gives (0, 0); at the right edge x is 1.
        float x = 2f * root.getMouseX() / window.getWidth() - 1f;
        float y = 2f * root.getMouseY() / window.getHeight() - 1f;
        float dir = FloatMath.atan2(x, -y) + FloatMath.PI;
        // atan2(x, -y) + PI puts the angle in 0..2PI. Rounding can give exactly ARROW_ROTATIONS
        // near the top of the range, so the modulo below folds it back to index 0. With 32
        // rotations, each step covers PI/16 radians.
        int rot = Math.round(dir * ARROW_ROTATIONS / FloatMath.TWO_PI);
        window.setCursor(_arrowCursors[rot % ARROW_ROTATIONS]);
    }

    /**
     * Determines whether we're hovering over a clickable sprite.
     */
    protected boolean canClick ()
    {
        return _hsprite != null && _hsprite.isClickable();
    }

    /**
     * Creates the in-world arrow cursors.
     */
    protected static Cursor[] createArrowCursors (ProjectXContext ctx)
    {
        BufferedImage base = ctx.getImageCache().getBufferedImage("ui/cursor/arrow.png");
        int width = base.getWidth(), height = base.getHeight();
        Cursor[] cursors = new Cursor[ARROW_ROTATIONS];
        for (int ii = 0; ii < ARROW_ROTATIONS; ii++) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gfx = image.createGraphics();
            // Step ii turns the arrow by -PI*ii/16 radians, since ARROW_ROTATIONS/2 is 16. Step 8
            // is -PI/2 and step 16 is -PI.
            double angle = -Math.PI * ii / (ARROW_ROTATIONS / 2);
            try {
                gfx.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                 gfx.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                // The extra PI/4 turns the base image before the per-step angle is applied. The
                // rotation pivots on the image centre, so the arrow stays inside the bounds of its
                // image.
                gfx.rotate(angle + Math.PI / 4, width / 2, height / 2);
                gfx.drawImage(base, 0, 0, null);
            } finally {
                gfx.dispose();
            }
            // The hotspot sits a quarter of the image diagonal from the centre, along the arrow's
            // angle. For a 32-pixel-wide image, dist is about 11.3, so at angle 0 the hotspot is
            // at (16, 5).
            double dist = width * Math.sqrt(2.0) * 0.25;
            cursors[ii] = new Cursor(image,
                width / 2 + (int)Math.round(dist * Math.sin(angle)),
                height / 2 - (int)Math.round(dist * Math.cos(angle)));
        }
        return cursors;
    }

    /**
     * Updates the action change time.
     */
    protected void updateActionChanged (int timestamp, int flags)
    {
        // 4 is the action flag
        if ((flags & 4) != (_lastFlags & 4)) {
            _actionChanged = timestamp;
        }
    }

    /**
     * Submits a scene test request.
     */
    protected static void testScene (ProjectXContext ctx, final TudeySceneModel model)
    {
        // reset the name, notes, and paint
        model.setName(MessageBundle.taint("Test"));
        model.setNotes("");
        model.clearPaint();

        // possibly filter the layers
        if (!maybeFilterLayers(ctx, model)) {
            return;
        }

        // send the request to the server
        FeedbackListener fl = new FeedbackListener(ctx, "admin") {
            @Override
            public void requestProcessed (Object result) {
                // The server result is the new scene id, and it must be set before the model is
                // registered.
                model.sceneId = (Integer)result;
                ctx.getApp().registerTestScene(model);
            }
        };
        ctx.getClient().requireService(ProjectXAdminService.class).testScene(model, fl);
    }

    /**
     * Opens a dialog box allowing the user to select which scene layers to include.  Returns true
     * if the test should proceed, false if it was cancelled.
     */
    protected static boolean maybeFilterLayers (
        ProjectXContext ctx, final TudeySceneModel model)
    {
        // if there's only one layer, return immediately
        List<String> layers = model.getLayers();
        // A single layer skips both initialization and the prompt.
        if (layers.size() == 1) {
            return true;
        }

        // initialize the model so that its layers can be checked
        model.init(ctx.getConfigManager());

        JCheckBox[] boxes = new JCheckBox[layers.size()];
        JPanel panel = new JPanel(new GridLayout(0, 1));
        boolean allBase = true;
        for (int ii = 0; ii < boxes.length; ii++) {
            // Base layers are always checked and cannot be unchecked, so they are never removed.
            boolean base = LayerUtil.isLayerConsideredBase(ii, model);
            boxes[ii] = new JCheckBox(layers.get(ii), base);
            boxes[ii].setEnabled(!base);
            panel.add(boxes[ii]);
            allBase = allBase && base;
        }

        // skip the dialog if all layers are base layers
        if (allBase) {
            return true;
        }

        // prompt the user
        int choice = JOptionPane.showOptionDialog(null, "Select the layers to show.",
            "Scene Layers", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            null, new Object[] { "OK", panel }, "OK");
        // Only closing the dialog cancels. Any other choice goes on with the layers that are
        // checked.
        if (choice == JOptionPane.CLOSED_OPTION) {
            return false;
        }

        // remove the unselected layers
        List<Object> toRemove = Lists.newArrayList();
        for (TudeySceneModel.Entry entry : model.getEntries()) {
            Object key = entry.getKey();
            if (!boxes[model.getLayer(key)].isSelected()) {
                toRemove.add(key);
            }
        }
        for (Object key : toRemove) {
            model.removeEntry(key);
        }
        return true;
    }

    /** Typed reference to the context. */
    protected ProjectXContext _xctx;

    /** The currently active dialog. */
    protected SceneDialog _dialog;

    /** The time of the last action flag change. */
    protected int _actionChanged;

    /** The amounts of the four facing directions. */
    protected float[] _faceAmounts = new float[4];

    /** Facing key presses. */
    protected IntMap<Float>[] _facePresses = createDirectionPresses();

    /** Whether or not we're in ray mode (where a full facing press overrides the others). */
    protected boolean _rayMode;

    /** The in-world arrow cursors. */
    protected static Cursor[] _arrowCursors;

    /** When not using the arrow cursor, an "empty" cursor to disable mouse movement. */
    protected static Cursor _emptyCursor;

    /** The facing amount at or above which the arrow cursor is not shown. */
    protected static final float FACING_DEAD = 0.25f;

    /** The number of rotations of the in-world arrow. */
    protected static final int ARROW_ROTATIONS = 32;
}
