package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.samskivert.util.Lifecycle$1;
import com.samskivert.util.al;
import com.samskivert.util.z;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.export.b_2;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.effect.Easing;
import com.garrotia.opengl.gui.config.CursorConfig;
import com.garrotia.opengl.gui.e.f;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.Cursor;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.admin.client.AdminService;
import com.garrotia.projectx.auction.data.AuctionDialogInfo;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.client.ui.MenuWindow;
import com.garrotia.projectx.client.ui.ModalPanel;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXInputFrame;
import com.garrotia.projectx.data.ZoneIds;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.exchange.data.DepotDialogInfo;
import com.garrotia.projectx.guild.data.ConsoleDialogInfo;
import com.garrotia.projectx.guild.data.GuildListDialogInfo;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.pvp.data.PvpDialogInfo;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.pvp.data.PvpSpectateDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.b.o;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.data.TudeyOccupantInfo;
import com.garrotia.tudey.data.TudeySceneConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.util.MessageBundle;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Controls the scene.
 */
public class SceneController extends com.garrotia.tudey.a.a_2
    implements KeyListener, AttributeChangeListener, SetListener<Item>, ProjectXPrefs.PrefObserver
{
    public ProjectXContext app;
    
    /**
     * Loads and starts testing the specified scene.
     */
    public static void loadScene (ProjectXContext ctx, File file, TudeySceneConfig config)
    {
        openScene(ctx, file, config, 0, false);
    }
    
    /**
     * Shows the HUD and the current scene dialog.
     */
    public void showHud ()
    {
        ((SceneView)aXs).getHud().setVisible(true);
        updateSceneDialog();
    }
    
    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        if (event.getName().equals("sceneDialog")) {
            updateSceneDialog();
        }
    }
    
    // documentation inherited from interface SetListener
    public final void entryAdded (EntryAddedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            Item item = event.getEntry();
            ItemConfig.Original config = item.getConfig(app.getConfigManager());
            config.onActivate(app, item);
        }
    }
    
    // documentation inherited from interface SetListener
    public final void entryRemoved (EntryRemovedEvent<Item> event)
    {
    }

    // documentation inherited from interface SetListener
    public final void entryUpdated (EntryUpdatedEvent<Item> event)
    {
    }
    
    @Override // documentation inherited
    public void c (PlaceObject plobj)
    {
        super.c(plobj);
        
        // initialize the cursors
        if (cursors == null) {
            cursors = createCursors(app);
            blankCursor = new Cursor(
                new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), 0, 0);
        }
        
        ProjectXPrefs.addObserver(this);
        
        // run any startup action
        ProjectXApp projectApp = app.getApp();
        String actionCmd = projectApp.getCommandLineAction();
        if (actionCmd != null) {
            String arg = projectApp.getCommandLineArg();
            String msg = actionCmd + (arg == null ? "" : (" " + arg));
            String result = "success";
            // Slash commands go to the chat director; anything else is tried as a controller
            // action, and an unknown action reports m.no_action.
            if (actionCmd.startsWith("/")) {
                result = app.getChatDirector().requestChat(
                    null, msg, false);
            } else if (!a(this, actionCmd, arg)) {
                result = MessageBundle.tcompose("m.no_action", msg);
            }
            // This compares by reference against the literal, so only the "success" constant
            // itself is silenced.
            if (result != null && result != "success") {
                app.getChatDirector().displayFeedback(
                    null, result);
            }
        }
        
        if (!isMouseLocked()) {
            app.getSteamDirector().setMenuMode(false);
        }
    }

    @Override // documentation inherited
    public void e (PlaceObject plobj)
    {
        super.e(plobj);
        
        ProjectXPrefs.removeObserver(this);
        
        // hide any dialog
        closeSceneDialog(true);
        
        app.getSteamDirector().setMenuMode(true);
    }
    
    @Override
    public boolean a (Object source, String action, Object argument)
    {
        // check for system actions
        if ("leave_party".equals(action)) {
            app.getPartyDirector().leaveParty();
        
        } else if ("test".equals(action) || "testfast".equals(action)) {
            String file = (String)argument;
            int layer = 0;
            try {
                // parse the layer if specified
                int idx = file.lastIndexOf(":");
                if (idx != -1) {
                    layer = Integer.parseInt(file.substring(idx + 1));
                    file = file.substring(0, idx);
                }
                
            } catch (NumberFormatException nfe) {
                ProjectXLog.log.warning("Unable to parse layer", nfe);
            }
            
            openScene(
                app, new File(file), new LevelSceneConfig(), layer,
                "testfast".equals(action));

        } else if ("bugreport".equals(action)) {
            app.getApp().getGlobalControls().showBugReportDialog();
        } else if ("suggestion".equals(action)) {
            app.getApp().getGlobalControls().showBugReportDialog(true);

        } else if ("exchange".equals(action)) {
            DepotDialogInfo info = new DepotDialogInfo();
            info.argument = (argument == null) ? "purchase" : (String)argument;
            app.setSceneDialog(info);
        } else if ("auction".equals(action)) {
            app.setSceneDialog(new AuctionDialogInfo());
            
        } else if ("options".equals(action)) {
            app.getApp().getGlobalControls().showOptionsDialog();
        } else if ("controls".equals(action)) {
            app.getApp().getGlobalControls().showOptionsDialog(OptionsDialog.Tab.CONTROLS);
        } else if ("pvp".equals(action)) {
            PvpDialogInfo info = new PvpDialogInfo();
            if (argument instanceof PvpKey) {
                info.pvpKey = (PvpKey)argument;
            }
            showDialog(info);
        } else if ("watch_pvp".equals(action)) {
            showDialog(new PvpSpectateDialogInfo());
            
        // check for built-in actions
        } else if ("dump_viewer_effects".equals(action)) {
            aXs.Oi().dumpViewerEffects();
        } else if ("dump_knight_info".equals(action)) {
            for (OccupantInfo info : Fu.occupantInfo) {
                if (argument != null &&
                    !info.username.toString().equalsIgnoreCase((String)argument)) {
                    continue;
                }
                o sprite = aXs.dV(
                    ((TudeyOccupantInfo)info).pawnId);
                if (sprite != null) {
                    System.out.println(info.username);
                    sprite.OB().dumpInfo(
                        "");
                    System.out.println();
                }
            }
            
        // Steam actions
        } else if ("steam_invite".equals(action)) {
            app.getSteamDirector().offerSteamInvites();
        
        } else if ("item".equals(action)) {
            for (Item item : app.getPlayerObject().items) {
                if (item.getConfigName().equals(argument)) {
                    ItemConfig.Original config = item.getConfig(app.getConfigManager());
                    config.onActivate(app, item);
                    break;
                }
            }
        } else if ("show_all_panels".equals(action)) {
            ((SceneView)aXs).getClientController().showAllPanels();
        } else if ("show_arsenal_station".equals(action)) {
            ((SceneView)aXs).getClientController().showArsenalStation();
        } else if ("mission".equals(action)) {
            if (argument == null || ((String)argument).length() == 0) {
                ((SceneView)aXs).getClientController().openMissions();
            } else {
                ((SceneView)aXs).getClientController().selectMission((String)argument);
            }
        } else if ("new_mission".equals(action)) {
            ((SceneView)aXs).getClientController().activateMissions();
        } else if ("depot".equals(action)) {
            DepotDialogInfo info = new DepotDialogInfo();
            info.argument = (String)argument;
            app.setSceneDialog(info);
        } else if ("readyroom".equals(action)) {
            app.getZoneDirector().moveTo(ZoneIds.READY_ROOM_ZONE_ID, Integer.MAX_VALUE);
        } else if ("console".equals(action) &&
            0 != app.getZoneDirector().getHallGuildId()) {
            app.setSceneDialog(new ConsoleDialogInfo());
        } else if ("guildlist".equals(action)) {
            showDialog(new GuildListDialogInfo());
        } else if ("guildhall".equals(action)) {
            app.getGuildDirector().visitGuildHall(source);
        } else if ("guildedit".equals(action)) {
            app.getGuildDirector().editGuild();
        } else if ("forge".equals(action)) {
            ((SceneView)aXs).getClientController().showForge(Lifecycle$1.a(argument, LevelItem.class));
        
        } else {
            return super.a(source, action, argument);
        }
        
        return true;
    }

    @Override // documentation inherited
    public void mouseEntered (MouseEvent event)
    {
        super.mouseEntered(event);
        updateCursor();
    }

    @Override // documentation inherited
    public void mouseMoved (MouseEvent event)
    {
        super.mouseMoved(event);
        updateCursor();
    }

    @Override // documentation inherited
    public void mouseDragged (MouseEvent event)
    {
        super.mouseDragged(event);
        updateCursor();
    }

    @Override // documentation inherited
    public void keyPressed (KeyEvent event)
    {
        // key code 1 closes the scene dialog
        if (event.getKeyCode() == 1 && !event.isConsumed()) {
            if (sceneWindow != null && sceneWindow.isAdded()) {
                event.consume();
                closeSceneDialog(false);
            }
        }
    }

    @Override // documentation inherited
    public void keyReleased (KeyEvent event)
    {
    }
    
    /**
     * Binds the keys for the supplied command to the given handler.
     */
    public final void bindCommand (Command command, f.b_2 handler)
    {
        for (Integer code : ProjectXPrefs.getKeyCodes(command)) {
            a(code.intValue(), handler, false);
        }
    }
    
    /**
     * Switches to the next zoom level.
     */
    public void toggleZoom ()
    {
        // Zoom alternates between 0 and 1; the stored value is then eased to over 1.5.
        int zoom = ProjectXPrefs.setZoom((ProjectXPrefs.getZoom() + 1) % 2);
        aXs.a(zoom, 1.5F, zoomEasing);
        ((SceneView)aXs).getClientController().getZoomDisplay().setZoom(zoom);
    }
    
    /**
     * Shows the given dialog, or closes it if a dialog of the same class is showing.
     */
    private void showDialog (DialogInfo info)
    {
        // A second request for the same dialog class closes it instead, making these actions
        // toggles.
        app.setSceneDialog(
            info.getClass().isInstance(app.getPlayerObject().sceneDialog) ? null : info);
    }
    
    @Override // documentation inherited
    protected com.garrotia.crowd.client.A a (com.garrotia.presents.b.b_2 ctx)
    {
        return aXs = new SceneView((ProjectXContext)ctx, this);
    }
    
    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();
        
        app = (ProjectXContext)_ctx$31b2d882;
    }
    
    @Override // documentation inherited
    protected void yy ()
    {
        // bind the modifier keys
        aeI.clearModifierKeys();
        aeI.clearModifierUsers();
        for (int ii = 0; ii < Command.MODIFIERS.length; ii++) {
            Command modifier = Command.MODIFIERS[ii];
            for (Integer code : ProjectXPrefs.getKeyCodes(modifier)) {
                aeI.addModifierKey(code, f.KEY_MODIFIERS[ii]);
            }
        }
        final ClientController clctrl = ((SceneView)aXs).getClientController();
        clctrl.bindCommands(this);
        ((ProjectXChatDirector)app.getChatDirector()).getChatOverlay().bindKeys(this);
        // A non-positive value uses only the west/east facing toggles and skips strafe, action,
        // movement, facing and zoom binding.
        if (aXv <= 0) {
            bindToggle(Command.FACE_WEST, false);
            bindToggle(Command.FACE_EAST, true);
        } else {
            for (Integer code : ProjectXPrefs.getKeyCodes(Command.STRAFE)) {
                dU(code);
            }
            
            bindWithValue(Command.ACTION, 4);
            
            // press and release times for the digital facing keys
            long[] pressTimes = new long[4], releaseTimes = new long[4];
            
            // bind relative and absolute movement and the facing keys
            for (int ii = 0; ii < 4; ii++) {
                bindAnalog(Command.RELATIVE_MOVE_DIRS[ii],
                    aXB, aXD, ii);
                bindAnalog(Command.ABSOLUTE_MOVE_DIRS[ii],
                    aXA, aXC, ii);
                class AnalogFacer implements f.b_2 {
                    public AnalogFacer (int index, z<Float> values, float[] axes)
                    {
                        _index = index;
                        _values = values;
                        _axes = axes;
                    }
                    
                    @Override // documentation inherited
                    public void keyPressed (
                        long when, int keyCode, float amount)
                    {
                        _values.put(keyCode, amount);
                        updateStrength();
                        onKeyChanged(when, true);
                    }
                    
                    @Override // documentation inherited
                    public void keyReleased (long when, int keyCode)
                    {
                        _values.remove(keyCode);
                        updateStrength();
                        onKeyChanged(when, false);
                    }
                    
                    /**
                     * Stores the strongest key value in our axis.
                     */
                    private void updateStrength ()
                    {
                        float max = 0f;
                        for (float value : _values.values()) {
                            if (value > max) {
                                max = value;
                            }
                        }
                        _axes[_index] = max;
                    }
                    
                    /**
                     * Recenters the mouse cursor.
                     */
                    protected void onKeyChanged (long when, boolean pressed)
                    {
                        recenterMouse(_axes);
                    }
                    
                    /** The index of the axes on which we have an effect. */
                    protected int _index;
                    
                    /** Maps key codes to input values. */
                    private z<Float> _values;
                    
                    /** The buffers for the axes values. */
                    protected float[] _axes;
                };
                final class DigitalFacer extends AnalogFacer {
                    public DigitalFacer (int index, z<Float> values, float[] axes,
                        long[] pressTimes, long[] releaseTimes)
                    {
                        super(index, values, axes);
                        
                        // save the digital-specific stuff
                        _pressTimes = pressTimes;
                        _releaseTimes = releaseTimes;
                        
                        // these are the buffer indices we'll test for overlap
                        _pairIndices = (index < 2) ?
                            new int[] { 2, 3 } : new int[] { 0, 1 };
                    }
                    
                    @Override
                    protected final void onKeyChanged (long when, boolean pressed)
                    {
                        if (pressed) {
                            // our own key was pressed
                            _pressTimes[_index] = when;
                            
                            // are the opposite keys set? 
                            for (int ii : _pairIndices) {
                                // An opposite-axis key held fully at the same moment means a real
                                // diagonal, so the next release should not also fake one.
                                if (_axes[ii] == 1f) {
                                    suppressDigital = true;
                                    break;
                                }
                            }
                        } else if (_axes[_index] == 0f) {
                            // only worry if no other keys are set
                            _releaseTimes[_index] = when;
                            
                            if (suppressDigital) {
                                suppressDigital = false;
                                
                            } else {
                                // test for overlap with our partner
                                for (int ii : _pairIndices) {
                                    // was the other key released shortly before?
                                    if (_releaseTimes[ii] > _pressTimes[_index] &&
                                            when - _releaseTimes[ii] < 50L) {
                                        // simulate a diagonal for this frame
                                        _axes[_index] = _axes[ii] = 1f;
                                        recenterMouse(_axes);
                                        _axes[_index] = _axes[ii] = 0f;
                                        return;
                                    }
                                }
                            }
                        }
                        recenterMouse(_axes);
                    }
                    
                    /** The buffer for remembering key press times. */
                    private long[] _pressTimes;
                    
                    /** The buffer for remembering key release times. */
                    private long[] _releaseTimes;
                    
                    /** The buffer indices to test for overlap. */
                    private int[] _pairIndices;
                };
                // The digital and analog facers for a direction are created once and shared by
                // every key code bound to it, so their value maps keep the strongest of several
                // held keys.
                AnalogFacer digital = new DigitalFacer(ii,
                    relativeFilters[ii], relativeValues, pressTimes, releaseTimes);
                AnalogFacer analog = new AnalogFacer(ii,
                    absoluteFilters[ii], absoluteValues);
                for (Integer code : ProjectXPrefs.getKeyCodes(Command.FACE_DIRS[ii])) {
                    AnalogFacer facer =
                        f.singleton().isAnalogKey(code) ? analog : digital;
                    a(code, facer, false);
                }
            }
            
            // toggle the zoom level
            bindCommand(Command.TOGGLE_ZOOM, new f.a_2() {
                @Override
                public final void keyPressed (long when, int keyCode, float amount) {
                    toggleZoom();
                }
            });
        }
    }
    
    @Override // documentation inherited
    protected final int yz ()
    {
        return app.getPlayerObject().tokens.iD() ? 24 : 0;
    }
    
    @Override // documentation inherited
    protected final void a (o sprite)
    {
        super.a(sprite);
        
        if (isOverlayOpen()) {
            CursorConfig cfg = app.getConfigManager().c(
                CursorConfig.class, "Hand");
            aXs.Oh().setCursor(cfg == null ? null : cfg.getCursor$1e825e0c(app));
        } else {
            updateCursor();
        }
    }
    
    @Override // documentation inherited
    protected void P (float elapsed)
    {
        ClientController clctrl = ((SceneView)aXs).getClientController();
        com.garrotia.opengl.gui.aE active =
            app.getRoot().getTopWindow();
        PlayerObject user = app.getPlayerObject();
        // An active modal dialog clears flag 2 and, if it blocks movement, flag 1 as well.
        if (user.sceneDialog != null && user.sceneDialog.isModal()) {
            _flags &= ~2;
            if (user.sceneDialog.blocksMovement()) {
                _flags &= ~1;
            }
        } else if (!clctrl.isPanelOpen() && !active.isModal() &&
            (user.sceneDialog == null || !user.sceneDialog.blocksMovement()) &&
            !hasVisibleWindow(MenuWindow.class) &&
            !app.getSteamDirector().isGameOverlayActive()) {
            _flags &= ~2;
        } else {
            _flags |= 2;
        }
        // clear flag 4 while a modal window or an input-blocking dialog is up
        if (active.isModal() ||
            (user.sceneDialog != null && user.sceneDialog.isBlocking()) ||
            hasVisibleWindow(ModalPanel.class)) {
            _flags &= ~4;
        }
        super.P(elapsed);
    }
    
    /**
     * Checks if one of the windows of the given class is visible.
     */
    private boolean hasVisibleWindow (Class<?> clazz)
    {
        com.garrotia.opengl.gui.N wmgr = app.getRoot();
        for (int ii = 0, ll = wmgr.getWindowCount(); ii < ll; ii++) {
            com.garrotia.opengl.gui.aE window = wmgr.getWindow(ii);
            if (clazz.isInstance(window) && window.isVisible()) {
                return true;
            }
        }
        return false;
    }
    
    @Override // documentation inherited
    protected final o b (com.garrotia.math.Ray3D ray)
    {
        // While the mouse is hidden for recentering, hovering targets nothing.
        return (aXs.Oh().getCursor() == blankCursor) ? null : super.b(ray);
    }
    
    @Override // documentation inherited
    protected void yA ()
    {
        super.yA();
        
        // apply the facing values
        a(relativeValues, relativeFilters);
        a(absoluteValues, absoluteFilters);
    }
    
    @Override // documentation inherited
    protected int yB ()
    {
        return super.yB() | 4;
    }
    
    @Override // documentation inherited
    protected InputFrame a (int frameNumber, float moveTheta, float moveSpeed, int actionCode)
    {
        markActionChanged(frameNumber, actionCode);
        return new ProjectXInputFrame(
            frameNumber, moveTheta, moveSpeed, actionCode, _actionChanged);
    }

    // documentation inherited from interface PrefObserver
    public final void onPrefsChanged ()
    {
        // Existing bindings are cleared before rebinding, so changed key preferences do not leave
        // old keys bound.
        aXy.clear();
        yy();
    }

    /** Axis values for the digital facing keys. */
    private float[] relativeValues = new float[4];
    
    /** Axis values for the analog facing keys. */
    private float[] absoluteValues = new float[4];
    
    /** Key values for the digital facing keys. */
    private z<Float>[] relativeFilters = Oc();
    
    /** Key values for the analog facing keys. */
    private z<Float>[] absoluteFilters = Oc();
    
    /** Whether the next digital key release should be ignored. */
    protected boolean suppressDigital;
    
    /** Recenters the mouse cursor. */
    protected final void recenterMouse (float[] axes)
    {
        // Axis 3 minus 2 gives x and axis 0 minus 1 gives y, so opposing keys cancel out; e.g.
        // both 2 and 3 held give dx = 0.
        float dx = axes[3] - axes[2], dy = axes[0] - axes[1];
        float mag = b_2.g.d(dx, dy);
        com.garrotia.opengl.gui.aE orig =
            aXs.Oh();
        // Below 0.5 the input counts as neutral and the mouse is left where it is, but the cursor
        // is still hidden and the recentering wait still starts.
        if (mag > 0.5f) {
            Vector3f dir = aXs.Og().getTarget();
            // Dividing by the magnitude normalizes the offset, so a diagonal reaches a point one
            // unit from the camera target, the same as a single direction.
            mag = 1.0f / mag;
            _isect.i(dir.x + dx*mag, dir.y + dy*mag, dir.z);
            
            // transform into camera space
            app.getCompositor().getCamera().transformLocal(_isect);
            
            // project onto view plane and get magnitude
            _isect.z = 0f;
            float cmag = _isect.length();
            // A point straight along the view axis projects to nearly zero length; it is skipped
            // to avoid dividing by zero.
            if (cmag > 0.000001f) {
                // scale to 100 pixels
                int owidth = orig.getWidth(), oheight = orig.getHeight();
                float rescale = 100f/cmag;
                // The projected direction is scaled to 100 pixels from screen centre; x is further
                // scaled by width over height, e.g. 1.6 on a 1280x800 view, to match the
                // horizontal unit.
                app.getRoot().setMousePosition(
                    owidth/2 + (int)(_isect.x*rescale*owidth/oheight),
                    oheight/2 + (int)(_isect.y*rescale));
            }
        }
        // The blank cursor also tells the hover test to pick no sprite until the timer ends the
        // recentering.
        orig.setCursor(blankCursor);
        mouseRecentering = true;
        recenterTimer.schedule(100L);
    }
    
    /** Indicates that we're waiting for movement to recenter. */
    protected boolean mouseRecentering;
    
    /** Scheduled after the mouse is recentered. */
    private com.samskivert.util.E recenterTimer = new RecenterEndTimer(this, al.Cs);
    
    /**
     * Binds the keys for the supplied command to the given value.
     */
    protected final void bindWithValue (Command command, int value)
    {
        for (Integer code : ProjectXPrefs.getKeyCodes(command)) {
            bindKeyFlag(code, value);
        }
    }
    
    /**
     * Binds the keys for the supplied command to the given toggle state.
     */
    private void bindToggle (Command command, boolean status)
    {
        for (Integer code : ProjectXPrefs.getKeyCodes(command)) {
            l(code, status);
        }
    }
    
    /**
     * Binds the keys for the supplied command to the given entry in the given axes array.
     */
    private void bindAnalog (final Command command,
        final float[] axes, final z<Float>[] filters, final int index)
    {
        for (Integer code : ProjectXPrefs.getKeyCodes(command)) {
            a(code.intValue(), axes, filters, index);
        }
    }
    
    /**
     * Updates the scene dialog based on the current value from the player
     * object.
     */
    protected final void updateSceneDialog ()
    {
        // if the current window already shows this dialog, don't bother updating
        DialogInfo info = app.getPlayerObject().sceneDialog;
        // An identical or matching dialog keeps its window, so attribute updates do not reopen it.
        if (sceneWindow != null && info != null &&
            (sceneWindow.getInfo() == info || sceneWindow.matches(info))) {
            return;
        }
        
        // dismiss any existing dialog
        closeSceneDialog(true);
        
        // show the new dialog
        if (info != null) {
            app.getRoot().addWindow(
                sceneWindow =
                info.createView(app, (SceneView)aXs), true);
        }
    }
    
    /**
     * Dismisses the scene dialog, if any.
     */
    protected final void dismissSceneDialog ()
    {
        closeSceneDialog(true);
    }
    
    /**
     * Dismisses the scene dialog if open.
     *
     * @param force if true, the dialog will be dismissed directly; otherwise
     * the dialog is asked to dismiss itself
     */
    private void closeSceneDialog (boolean force)
    {
        if (sceneWindow != null) {
            if (sceneWindow.isAdded()) {
                if (force) {
                    sceneWindow.dismiss();
                } else if (!sceneWindow.requestDismiss()) {
                    return;
                }
            }
            // The reference is dropped even when the window was never added, so a fresh one can be
            // created.
            sceneWindow = null;
        }
    }
    
    /**
     * Updates the cursor based of the location of the mouse relative to the center.
     */
    protected void updateCursor ()
    {
        if (mouseRecentering || isOverlayOpen() || isMouseLocked()) {
            return;
        }
        com.garrotia.opengl.gui.aE orig =
            aXs.Oh();
        com.garrotia.opengl.gui.N root = app.getRoot();
        float theta = b_2.g.c(
            2f*root.getMouseX()/orig.getWidth() - 1f,
            -(2f*root.getMouseY()/orig.getHeight() - 1f)) +
            (float)Math.PI;
        // theta runs 0 to 2π, so the index runs 0 to 32 inclusive; the modulo folds 32 back onto
        // 0.
        int index = Math.round(theta *
            cursors.length / 6.2831855f);
        orig.setCursor(cursors[index % cursors.length]);
    }
    
    /**
     * Checks whether the hand cursor should be shown.
     */
    private boolean isOverlayOpen ()
    {
        if (aXw != null && aXw.tQ()) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks whether the mouse is locked.  Defaults to false.
     */
    protected boolean isMouseLocked ()
    {
        return false;
    }

    /**
     * Creates the cursors used to indicate the direction the player is facing.
     */
    protected static Cursor[] createCursors (ProjectXContext ctx)
    {
        BufferedImage arrow = ctx.getImageCache().getBufferedImage(
            "ui/cursor/arrow.png");
        int width = arrow.getWidth(), height = arrow.getHeight();
        Cursor[] cursors =
            new Cursor[32];
        for (int ii = 0; ii < cursors.length; ii++) {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            // Each cursor turns a further π/16 clockwise, so 32 images cover a full turn; the
            // extra π/4 in the rotation is applied to the image only.
            double angle = -ii * (Math.PI / 16);
            try {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                g.rotate(angle + Math.PI / 4, width / 2, height / 2);
                g.drawImage(arrow, 0, 0, null);
            } finally {
                g.dispose();
            }
            // The hotspot sits a quarter of the width times √2 from the centre in the facing
            // direction, e.g. about 11 pixels for a 32-pixel arrow.
            double radius = width * Math.sqrt(2.0) * 0.25;
            cursors[ii] = new Cursor(img,
                width / 2 + (int)Math.round(radius * Math.sin(angle)),
                height / 2 - (int)Math.round(radius * Math.cos(angle)));
        }
        return cursors;
    }
    
    /**
     * Called to update the action change frame.
     */
    protected final void markActionChanged (int frameNumber, int actionCode)
    {
        // Only a change in bit 4 of the action code records a new frame; other bits are ignored.
        if ((actionCode & 4) != (aXJ & 4)) {
            _actionChanged = frameNumber;
        }
    }
    
    /**
     * Creates a new input handler.
     */
    @Override
    protected final f.c_2 yH ()
    {
        return new com.garrotia.projectx.client.input.handler.SceneInputHandler(this);
    }

    /** The last action changed frame. */
    protected int _actionChanged;

    /** Displays scene dialogs. */
    private DialogView sceneWindow;
    
    /** The easing used when changing the zoom level. */
    protected static final Easing zoomEasing = new Easing.QuadraticOut();
    
    /** The cursors to use to indicate the player's orientation. */
    private static Cursor[] cursors;
    
    /** A cursor to hide the mouse. */
    private static Cursor blankCursor;
    
    /**
     * Loads, initializes, and begins testing the model at the supplied path.
     */
    private static void openScene (
        final ProjectXContext ctx, File file, TudeySceneConfig config, int layer, boolean fast)
    {
        final TudeySceneModel model;
        try {
            // Closing keeps the original error when closing fails too; ClassCastException from an
            // unexpected object type is passed through and caught below.
            try (final b_2 in = new b_2(new FileInputStream(file))) {
                model = ((TudeySceneModel)in.readObject());
            }
        } catch (Exception e) {
            // Any load failure is reported to the admin chat channel and the scene is not opened.
            ProjectXLog.log.warning("Failed to load scene.",
                "scene", file, e);
            ctx.getChatDirector().displayFeedback(
                "admin", MessageBundle.tcompose("m.scene_error", e));
            return;
        }
        model.setPlaceConfig(config);
        // Fast testing skips the layer prompt but still applies the initially selected layer.
        openScene(ctx, model, layer, !fast);
    }

    /**
     * Prepares, initializes, and begins testing the given model.
     */
    private static void openScene (final ProjectXContext ctx, final TudeySceneModel model,
        final int layer, boolean confirms)
    {
        // The scene is renamed and the layer choice applied before sending, so the server gets the
        // trimmed model.
        model.setName(MessageBundle.taint("Test"));
        model.dA("");
        model.Pk();

        if (!confirmSceneLayers(ctx, model, layer, confirms)) {
            return;
        }

        ChatEntryListener listener =
            new ChatEntryListener(ctx, "admin") {
            @Override
            public final void requestProcessed (Object result) {
                // The server returns the new scene id, which must be set before the client tests
                // the model.
                model.sceneId = (Integer)result;
                ctx.getApp().registerTestScene(model);
            }
        };
        TudeySceneConfig config = model.Pe();
        Set monsterIds = null;
        if (config instanceof LevelSceneConfig) {
            monsterIds = ((LevelSceneConfig)config).spawnTypes;
        }
        AdminService service = ctx.getClient().aR(
            AdminService.class);
        
        service.createScene(model, monsterIds, ProjectXPrefs.getDifficulty(), listener);
    }
    
    /**
     * Updates the internal information about the layers and prompts for
     * confirmation if necessary.
     *
     * @return true if confirmed, false if cancelled
     */
    private static boolean confirmSceneLayers (
        ProjectXContext ctx, TudeySceneModel model, int initLayer, boolean confirm)
    {
        // get the list of layers, return if there's just one
        List<String> layers = model.Pj();
        // A single layer needs no choice and no model initialization, so return before calling
        // init.
        if (layers.size() == 1) {
            return true;
        }
        
        // initialize the model so that we can get the list of configurations
        model.init(ctx.getConfigManager());
        
        // show a list of checkboxes
        JCheckBox[] boxes = new JCheckBox[layers.size()];
        JPanel panel = new JPanel(new GridLayout(0, 1));
        boolean allShown = true;
        for (int ii = 0; ii < boxes.length; ii++) {
            // the base layer and "included" layers map onto layer zero
            int layer = ii;
            // Index 0 is the base layer and is always shown; "excluded" layers map to -1, so they
            // start unchecked unless they are the requested initial layer.
            if (ii != 0) {
                String name = (String)model.Pj().get(ii);
                if (name.startsWith("included")) {
                    layer = 0;
                } else if (name.startsWith("excluded")) {
                    layer = -1;
                }
            }
            boolean alwaysShown = (layer == 0);
            boxes[ii] = new JCheckBox(layers.get(ii), alwaysShown || initLayer == ii);
            boxes[ii].setEnabled(!alwaysShown);
            panel.add(boxes[ii]);
            allShown = allShown && alwaysShown;
        }
        
        // nothing to choose if every layer is always shown
        if (allShown) {
            return true;
        }
        
        if (confirm) {
            int result = JOptionPane.showOptionDialog(
                null,
                "Select the layers to show.",
                "Scene Layers",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new Object[] { "OK", panel },
                "OK");
            // Only closing the dialog cancels; with custom options the panel counts as an option,
            // so the result is an index, and either index proceeds with whatever boxes are
            // checked.
            if (result == JOptionPane.CLOSED_OPTION) {
                return false;
            }
        }
        
        // determine the list of entries to remove
        List<Object> toRemove = Lists.newArrayList();
        // Keys are gathered first and removed afterwards, because removing entries while iterating
        // the model's own entry collection would modify it mid-iteration.
        for (TudeySceneModel.Entry entry : model.Pi()) {
            Object key = entry.getKey();
            // Every entry's layer index selects a checkbox, so an unchecked layer's entries are
            // dropped; always-shown layers are checked and disabled, so their entries always
            // survive.
            if (!boxes[model.aZ(key)].isSelected()) {
                toRemove.add(key);
            }
        }
        
        // and remove
        for (Object key : toRemove) {
            model.aX(key);
        }
        return true;
    }
}
