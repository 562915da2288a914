package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.samskivert.swing.Controller;
import com.samskivert.swing.ControllerProvider;
import com.samskivert.util.QuickSort;
import com.garrotia.crowd.chat.client.MuteDirector;
import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;
import com.garrotia.opengl.gui.util.ControllerUtil;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.EventListener;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.projectx.client.ui.BaseBalloon;
import com.garrotia.projectx.client.ui.PlayerCrownsLabel;
import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.craft.client.RecipesPopup;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.social.client.SocialListWindow;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

import java.util.List;

/**
 * The heads up display window displayed within the scene controller.
 */
public class HudWindow extends UserInterfaceWindow
    implements HudButtons, ActionListener, ChatCodes, ProjectXCodes, ArsenalPanel.ShowItem,
               EventListener, MuteDirector.MuteObserver
{
    /** An interface notified when we receive new mail. */
    public static interface NewMailObserver
    {
        /**
         * Sets whether or not we have new mail.
         */
        public void setHasNewMail (boolean hasNewMail);
    }

    /** The offset from the top after which display content may be positioned. */
    public static final int TOP_OFFSET = 45;

    /** Whether to always show news when opening the mail panel. */
    public static final boolean ALWAYS_SHOW_NEWS = true;

    /**
     * Returns the HUD window from the given scene controller, if available.
     */
    public static HudWindow getHud (ProjectXContext ctx)
    {
        Object view = ctx.getApp().getView();
        // Null whenever the current view is not a scene view.
        return (view instanceof ProjectXSceneView) ?
            ((ProjectXSceneView)view).getHudWindow() : null;
    }

    /**
     * Creates a new HUD window using the default interface.
     */
    public HudWindow (ProjectXContext ctx, ProjectXSceneView view)
    {
        this(ctx, view, "ui/hud/default/interface.dat");
    }

    /**
     * Creates a new HUD window.
     */
    public HudWindow (ProjectXContext ctx, ProjectXSceneView view, String iface)
    {
        super(ctx, true, iface);
        _ctx = ctx;
        _view = view;

        // replace the minimap and mission icon
        replace("minimap", _minimap = createMinimap());
        // These factory methods are overridable. An override runs here, before the subclass's own
        // field initializers have run.
        replace("mission", createObjectivePanel());

        // set a transfer handler that clicks the button an item is dragged onto
        ItemTransferHandler handler = new ItemTransferHandler(ctx) {
            // A selected toggle refuses the drop, so dragging an item onto an open panel's button
            // never clicks it closed. The handler is only set on the character, social and arsenal
            // toggles, which is what the Button cast relies on.
            @Override protected boolean canImport (final Component comp) {
                if (comp instanceof ToggleButton && ((ToggleButton)comp).isSelected()) {
                    return false;
                }
                // it's a bit of a hack to do this on the next frame rather than now, but it works
                _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        ((Button)comp).doClick();
                    }
                });
                return true;
            }
        };
        _character = (ToggleButton)getComponent("character");
        _character.addListener(this);
        _character.setTransferHandler(handler);
        _social = (ToggleButton)getComponent("social");
        _social.addListener(this);
        _social.setTransferHandler(handler);
        _cscont = _character.getParent();
        _arsenal = (ToggleButton)getComponent("arsenal");
        _arsenal.addListener(this);
        _arsenal.setTransferHandler(handler);
        _options = (Button)getComponent("options");
        _options.addListener(this);
        _mail = (ToggleButton)getComponent("mail");
        _mail.addListener(this);
        _notes = (Button)getComponent("notification");
        _notes.addListener(this);
        _help = (ToggleButton)getComponent("questionmark");
        _help.addListener(this);
        // These two buttons dispatch through ControllerUtil.DISPATCHER to the controller, not to
        // actionPerformed.
        _interface.addListener("bugreport", ControllerUtil.DISPATCHER);
        _interface.addListener("pvpbutton", ControllerUtil.DISPATCHER);
        _bugreport = (Button)getComponent("bugreport");

        // replace the usual crowns label with our specific implementation
        Component ocrowns = getComponent("crowns");
        PlayerCrownsLabel ncrowns = new PlayerCrownsLabel(ctx);
        ocrowns.getParent().replace(ocrowns, ncrowns);
        // Style configs are copied from the replaced label so the new label keeps its layout look.
        ncrowns.setStyleConfigs(ocrowns.getStyleConfigs());

        // replace help and energy
        replace("help", getHelpPanel());
        replace("energy", _energy = new EnergyPanel(ctx));
    }

    /**
     * Sets the new mail observer.
     */
    public void setNewMailObserver (NewMailObserver obs)
    {
        // A new observer is told the current state at once. Passing null stops notifications.
        _newMailObserver = obs;
        if (obs != null) {
            obs.setHasNewMail(hasNewMail());
        }
    }

    /**
     * Returns a reference to the minimap component.
     */
    public Minimap getMinimap ()
    {
        return _minimap;
    }

    /**
     * Adds a balloon to be displayed over one of the buttons or other
     * component in the HUD.
     */
    public void addBalloon (BaseBalloon balloon)
    {
        _balloons.add(balloon);
    }

    /**
     * Removes a balloon from the HUD prior to its natural expiration.
     */
    public void removeBalloon (BaseBalloon balloon)
    {
        _balloons.remove(balloon);
    }

    /**
     * Toggles the character panel display.
     */
    public void toggleCharacterPanel ()
    {
        // The character panel is dismissed directly, not slid out as the recipes, social, uplink
        // and help panels are.
        if (isAdded(_cpanel)) {
            _cpanel.dismiss();
        } else {
            showCharacterPanel(null);
        }
    }

    /**
     * Toggles the arsenal panel display.
     */
    public void toggleArsenalPanel ()
    {
        // While the arsenal is up for special equipment, the toggle does nothing. arsenalShown
        // also disables the button during that time.
        if (!_specialArsenalUp) {
            if (isAdded(_apanel)) {
                _apanel.dismiss();
            } else {
                showArsenalPanel();
            }
        }
    }

    // documentation inherited from interface ArsenalPanel.ShowItem
    public void showArsenalItem (Item item)
    {
        if (!isAdded(_apanel)) {
            showArsenalPanel();
        }
        if (_apanel != null) {
            _apanel.showItem(item);
        }
    }

    /**
     * Updates the arsenal button to reflect whether the arsenal is shown.
     */
    public void arsenalShown (boolean shown, boolean special)
    {
        if (special) {
            _specialArsenalUp = shown;
            _arsenal.setEnabled(!shown);
        }
        // The button stays selected for any reason the arsenal is showing: the special flag, the
        // caller's state, or the normal panel.
        _arsenal.setSelected(_specialArsenalUp || shown || isAdded(_apanel));
    }

    /**
     * Sets the character button's selected state.
     */
    public void setCharacterButton (boolean selected)
    {
        _character.setSelected(selected);
    }

    /**
     * Sets the social button's selected state.
     */
    public void setSocialButton (boolean selected)
    {
        _social.setSelected(selected);
    }

    /**
     * Sets the uplink button's selected state.
     */
    public void setUplinkButton (boolean selected)
    {
        _mail.setSelected(selected);
    }

    /**
     * Sets the help button's selected state.
     */
    public void setHelpButton (boolean selected)
    {
        _help.setSelected(selected);
    }

    /**
     * Toggles the recipes panel display.
     */
    public void toggleRecipesPanel ()
    {
        if (isAdded(_rpanel)) {
            maybeSlideOut(_rpanel);
        } else {
            showRecipesPanel();
        }
    }

    /**
     * Toggles the social list panel display. Returns <code>true</code> if the
     * panel was opened, <code>false</code> if closed.
     */
    public boolean toggleSocialListPanel ()
    {
        if (isAdded(_slpanel)) {
            maybeSlideOut(_slpanel);
            return false;
        } else {
            showSocialListPanel();
            return true;
        }
    }

    /**
     * Toggles the uplink panel display.
     */
    public void toggleUplinkPanel ()
    {
        if (isAdded(_upanel)) {
            maybeSlideOut(_upanel);
        } else {
            showUplinkPanel(UplinkWindow.Tab.MAIL);
        }
    }

    /**
     * Toggles the help window display.
     */
    public void toggleHelpWindow ()
    {
        if (isAdded(_hwindow)) {
            maybeSlideOut(_hwindow);
        } else {
            showHelpWindow(HelpWindow.Tab.CONTROLS);
        }
    }

    /**
     * Shows the character panel with the given equipment.
     */
    public void showPlayerEquipment (PlayerEquipment pe)
    {
        // Closes any open character panel first so the new one is built with the given equipment.
        if (isAdded(_cpanel)) {
            toggleCharacterPanel();
        }
        showCharacterPanel(pe);
    }

    /**
     * Toggle the Notepad - notifications/quest/etc. panel.
     */
    public void toggleNotesPanel ()
    {
        _ctx.getNotificationDirector().togglePopup();
    }

    /**
     * Shows the news tab in the uplink panel.
     */
    protected void maybeShowNews ()
    {
        showUplinkPanel(UplinkWindow.Tab.NEWS);
    }

    /**
     * Toggles the world map panel display.
     */
    public void toggleWorldMapPanel ()
    {
        if (isAdded(_wmpanel)) {
            _wmpanel.dismiss();
        } else {
            showWorldMapPanel();
        }
    }

    /**
     * Shows the "Controls" section of the help menu.
     */
    public void showHelp ()
    {
        showHelpWindow(HelpWindow.Tab.CONTROLS);
    }

    /**
     * Shows the "Support" section of the help menu.
     */
    public void showSupport ()
    {
        showHelpWindow(HelpWindow.Tab.SUPPORT);
    }

    /**
     * Slides out all SlidingPanels or dismisses other panels.
     */
    public boolean slideOutAllPanels ()
    {
        return maybeSlideOut(getPanels(true));
    }

    /**
     * Checks whether we have any panels open which would prevent us from
     * entering a scene.
     */
    public boolean hasBlockingPanelsOpen ()
    {
        return anyAdded(getBlockingPanels());
    }

    /**
     * Called when we're about to remove ourselves from the scene controller.
     */
    public void saveState ()
    {
        // Records and dismisses in one step. _arsenalUp is static, so the flag outlives this
        // instance and restoreState on a later HUD reopens the arsenal that was up when the scene
        // was left.
        if (_arsenalUp = isAdded(_apanel)) {
            _apanel.dismiss();
        }
    }

    /**
     * Called when we have been re-added to the scene controller.
     */
    public void restoreState ()
    {
        if (_arsenalUp) {
            showArsenalPanel();
        }
    }

    /**
     * Returns the width to provide to the chat display.
     */
    public int getChatWidth ()
    {
        // Half the display width less 50, clamped to [MIN_CHAT_WIDTH, MAX_CHAT_WIDTH]. For
        // example, 1280 gives 590, 800 gives 350, 500 gives 200 raised to 300, and 2000 gives 950
        // cut to 750.
        return Math.max(MIN_CHAT_WIDTH, Math.min(
            MAX_CHAT_WIDTH, _ctx.getRoot().getDisplayWidth()/2 - 50));
    }

    // documentation inherited from interface ControllerProvider
    public Controller getController ()
    {
        return _view.getController();
    }

    /**
     * Returns the scene view in which we reside.
     */
    public ProjectXSceneView getView ()
    {
        return _view;
    }

    // from EventListener
    public void eventReceived (DEvent event)
    {
        // Only named events matter. The names are those of player object and note container fields
        // whose changes drive the buttons.
        if (!(event instanceof NamedEvent)) {
            return;
        }
        String name = ((NamedEvent)event).getName();
        if ("newMailInfo".equals(name)) {
            updateUplinkButton();
        } else if ("notifications".equals(name)) {
            updateNotesButton();
        } else if ("pvpSignups".equals(name)) {
            updatePvpButton();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _character) {
            toggleCharacterPanel();

        } else if (source == _social) {
            toggleSocialListPanel();

        } else if (source == _arsenal) {
            toggleArsenalPanel();

        } else if (source == _options) {
            popupSystemMenu();

        } else if (source == _ctx.getNotificationDirector().getNoteContainer()) {
            updateNotesButton();

        } else if (source == _mail) {
            toggleUplinkPanel();

        } else if (source == _help) {
            toggleHelpWindow();

        } else if (source == _notes) {
            toggleNotesPanel();
        }
    }

    // from MuteObserver
    public void muteChanged (Name name, boolean nowMuted)
    {
        updateUplinkButton();
    }

    @Override // documentation inherited
    public Component getHitComponent (int mx, int my)
    {
        // pass through clicks on the background
        Component hit = super.getHitComponent(mx, my);
        // A hit on a component exactly the size of this window counts as a miss, so clicks on the
        // full-size background fall through to the scene. With an 800x600 window, an 800x600
        // background gives null, while a 64x64 button is returned.
        return (hit != null && (hit.getWidth() != _width || hit.getHeight() != _height)) ?
            hit : null;
    }

    /**
     * Binds the HUD's panel toggling commands to keys on the given controller.
     */
    public void bindKeys (ProjectXSceneController ctrl)
    {
        ctrl.addKeyObserver(Command.TOGGLE_ARSENAL, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int key, float amount) {
                toggleArsenalPanel();
            }
        });
        ctrl.addKeyObserver(Command.TOGGLE_RECIPES, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int key, float amount) {
                toggleRecipesPanel();
            }
        });
        ctrl.addKeyObserver(Command.TOGGLE_SOCIAL, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int key, float amount) {
                toggleSocialListPanel();
            }
        });
        ctrl.addKeyObserver(Command.TOGGLE_CHARACTER, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int key, float amount) {
                toggleCharacterPanel();
            }
        });
        ctrl.addKeyObserver(Command.TOGGLE_PANELS, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int key, float amount) {
                // hide everything if the main panels are all up, otherwise show them
                if (allAdded(getPanels(false))) {
                    slideOutAllPanels();
                } else {
                    showAllPanels();
                }
            }
        });
        ctrl.addKeyObserver(Command.SHOW_HELP, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int key, float amount) {
                showHelp();
            }
        });
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // listen for notes, player object and mute events
        _ctx.getNotificationDirector().getNoteContainer().addListener(this);
        _ctx.getPlayerObject().addListener(this);
        _ctx.getMuteDirector().addMuteObserver(this);
        // Refreshes the buttons once, since changes made before the listeners were attached
        // produce no events.
        updateUplinkButton();
        updateNotesButton();
        updatePvpButton();

        // listen for key events on the input window
        _view.getInputWindow().addListener(_keyListener);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // remove panels when HUD is removed (i.e., user is switching scenes)
        maybeDismiss(getPanels(true));

        // remove listeners
        _ctx.getNotificationDirector().getNoteContainer().removeListener(this);
        _ctx.getPlayerObject().removeListener(this);
        // The mute director is null-checked only here, on removal.
        if (_ctx.getMuteDirector() != null) {
            _ctx.getMuteDirector().removeMuteObserver(this);
        }

        // and on the input window
        _view.getInputWindow().removeListener(_keyListener);
    }

    @Override // documentation inherited
    protected void renderComponent (Renderer renderer)
    {
        // update and remove all expired balloons
        for (int ii = _balloons.size() - 1; ii >= 0; ii--) {
            if (!_balloons.get(ii).update()) {
                _balloons.remove(ii);
            }
        }
        // sort the balloons in priority order
        QuickSort.sort(_balloons);
        // render the balloons in back to front order
        for (int ii = 0, nn = _balloons.size(); ii < nn; ii++) {
            // Balloons are drawn before the superclass renders the HUD components, so the
            // components end up on top of them.
            _balloons.get(ii).render(renderer);
        }

        // render the rest of the stuff
        super.renderComponent(renderer);
    }

    /**
     * Replaces the named component with the provided component, or removes
     * the named component if ncomp == null.
     */
    protected void replace (String name, Component ncomp)
    {
        Component ocomp = getComponent(name);
        if (ncomp == null) {
            ocomp.getParent().remove(ocomp);
        } else {
            ocomp.getParent().replace(ocomp, ncomp);
        }
    }

    /**
     * Creates the HUD window minimap.
     */
    protected Minimap createMinimap ()
    {
        return new Minimap(_ctx, _view);
    }

    /**
     * Creates the objective panel.
     */
    protected ObjectivePanel createObjectivePanel ()
    {
        return new ObjectivePanel(_ctx, _view);
    }

    /**
     * Shows all panels.
     */
    protected void showAllPanels ()
    {
        // Respects the special arsenal, so showAllPanels never opens a second arsenal over it.
        if (isAdded()) {
            if (!isAdded(_cpanel)) {
                showCharacterPanel(null);
            }
            if (!_specialArsenalUp && !isAdded(_apanel)) {
                showArsenalPanel();
            }
        }
    }

    /**
     * Shows the character panel with the given initial equipment.
     */
    protected void showCharacterPanel (PlayerEquipment pe)
    {
        // Nothing is shown while the HUD itself is not added. Each call constructs a new window
        // and replaces the stored reference.
        if (isAdded()) {
            _cpanel = new CharacterWindow(_ctx, this, pe);
        }
    }

    /**
     * Shows the arsenal panel.
     */
    protected void showArsenalPanel ()
    {
        if (isAdded()) {
            _apanel = new ArsenalWindow(_ctx);
            _apanel.show();
        }
    }

    /**
     * Shows the recipes panel.
     */
    protected void showRecipesPanel ()
    {
        if (isAdded()) {
            _rpanel = new RecipesPopup(_ctx, this);
        }
    }

    /**
     * Shows the social list panel.
     */
    protected void showSocialListPanel ()
    {
        if (isAdded()) {
            _slpanel = new SocialListWindow(_ctx, this);
        }
    }

    /**
     * Shows the {@link HelpWindow}.
     *
     * @param tab which tab the panel should open on
     */
    protected void showHelpWindow (HelpWindow.Tab tab)
    {
        if (!isAdded()) {
            return;
        }
        // The help window is reused and only switches tab when already open. The other show
        // methods build a new window each time.
        if (isAdded(_hwindow)) {
            _hwindow.setTab(tab);
        } else {
            _hwindow = new HelpWindow(_ctx, tab, this);
        }
    }

    /**
     * Shows the uplink panel.
     */
    protected void showUplinkPanel (UplinkWindow.Tab tab)
    {
        if (isAdded()) {
            _upanel = new UplinkWindow(_ctx, tab, this);
        }
    }

    /**
     * Shows the world map panel.
     */
    protected void showWorldMapPanel ()
    {
        if (isAdded()) {
            _wmpanel = new WorldMapWindow(_ctx);
        }
    }

    /**
     * Returns the set of panels. If all are specified, every panel is
     * returned; otherwise, only the character and arsenal panels.
     */
    protected Window[] getPanels (boolean all)
    {
        // Entries may be null for panels never opened. Every caller checks them through isAdded,
        // which treats null as not added.
        return all
            ? new Window[] { _cpanel, _apanel, _slpanel, _rpanel, _wmpanel, _upanel, _hwindow }
            : new Window[] { _cpanel, _apanel };
    }

    /**
     * Returns the set of panels which block scene entry.
     */
    protected Window[] getBlockingPanels ()
    {
        // The arsenal and social list panels are left out, so they never hold up scene entry.
        return new Window[] { _cpanel, _rpanel, _wmpanel, _upanel, _hwindow };
    }

    /**
     * If each panel is added, maybe slides it out or dismisses it,
     * depending on whether it's a SlidingPanel.
     *
     * @return true if any panels were removed, false otherwise
     */
    protected boolean maybeSlideOut (Window... windows)
    {
        // True only when a panel was actually slid out or dismissed. A SlidingPanel that is
        // already sliding is skipped and not counted, so a repeated escape press during the slide
        // is not consumed.
        boolean added = false;
        for (Window window : windows) {
            if (isAdded(window)) {
                if (window instanceof SlidingPanel) {
                    SlidingPanel panel = (SlidingPanel)window;
                    if (!panel.isSliding()) {
                        panel.slideOut();
                        added = true;
                    }
                } else {
                    window.dismiss();
                    added = true;
                }
            }
        }
        return added;
    }

    /**
     * Dismisses each panel if added.
     */
    protected void maybeDismiss (Window... windows)
    {
        for (Window window : windows) {
            if (isAdded(window)) {
                window.dismiss();
            }
        }
    }

    /**
     * Returns true if any of the panels are added, false if they all
     * aren't.
     */
    protected boolean anyAdded (Window... windows)
    {
        for (Window window : windows) {
            if (isAdded(window)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if all the panels are added, false if any aren't.
     */
    protected boolean allAdded (Window... windows)
    {
        for (Window window : windows) {
            if (!isAdded(window)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the specified window is non-null and added.
     */
    protected boolean isAdded (Window window)
    {
        return (window != null) && window.isAdded();
    }

    /**
     * Returns the help panel instance.
     */
    protected HelpPanel getHelpPanel ()
    {
        return new HelpPanel(_ctx, _view);
    }

    /**
     * Updates the uplink button to reflect whether or not we have new mail.
     */
    protected void updateUplinkButton ()
    {
        boolean newMail = hasNewMail();
        // Picks "Main Buttons/newmail/button" when there is mail and "Main
        // Buttons/newmail/empty/button" otherwise.
        _mail.setStyleConfig("Main Buttons/newmail/" + (newMail ? "" : "empty/") + "button");

        if (_newMailObserver != null) {
            _newMailObserver.setHasNewMail(newMail);
        }
    }

    /**
     * Update the Notes button to reflect whether there are notes.
     */
    protected void updateNotesButton ()
    {
        _notes.setVisible(_ctx.getNotificationDirector().hasNotes());
    }

    /**
     * Updates the pvp button to reflect whether there is a pvp match available.
     */
    protected void updatePvpButton ()
    {
        // The pvp component is visible only while the player object holds at least one pvp signup.
        _interface.setVisible("pvp", (_ctx.getPlayerObject().pvpSignups.size() > 0));
    }

    /**
     * Check if we have any new, unread mail from non-muted players.
     */
    protected boolean hasNewMail ()
    {
        MuteDirector muteDir = _ctx.getMuteDirector();
        // True as soon as one sender is not muted. An empty list, or one where every sender is
        // muted, yields false. muteChanged re-runs this check through updateUplinkButton.
        for (NewMailInfo mail : _ctx.getPlayerObject().newMailInfo) {
            if (!muteDir.isMuted(mail.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops up the system menu.
     */
    protected void popupSystemMenu ()
    {
        new SystemPopupMenu(_ctx, getWindow(), this).popup(_options.getAbsoluteX(),
            _options.getAbsoluteY(), true);
    }

    /** Our context. */
    protected ProjectXContext _ctx;

    /** Our parent view. */
    protected ProjectXSceneView _view;

    /** The minimap component. */
    protected Minimap _minimap;

    /** The options button. */
    protected Button _options;

    /** The bug report button. */
    protected Button _bugreport;

    /** The notifications button. */
    protected Button _notes;

    /** The character toggle button. */
    protected ToggleButton _character;

    /** The arsenal toggle button. */
    protected ToggleButton _arsenal;

    /** The social list toggle button. */
    protected ToggleButton _social;

    /** The uplink toggle button. */
    protected ToggleButton _mail;

    /** The help toggle button. */
    protected ToggleButton _help;

    /** The container holding the character button. */
    protected Container _cscont;

    /** The arsenal interface panel. */
    protected ArsenalWindow _apanel;

    /** Whether or not the arsenal panel is up due to special equipment. */
    protected boolean _specialArsenalUp;

    /** The social list panel. */
    protected SocialListWindow _slpanel;

    /** The uplink panel. */
    protected UplinkWindow _upanel;

    /** The help panel. */
    protected HelpWindow _hwindow;

    /** The character panel. */
    protected CharacterWindow _cpanel;

    /** The recipes panel. */
    protected RecipesPopup _rpanel;

    /** The world map panel. */
    protected WorldMapWindow _wmpanel;

    /** The energy panel. */
    protected EnergyPanel _energy;

    /** The balloons being displayed on the HUD. */
    protected List<BaseBalloon> _balloons = Lists.newArrayList();

    /** If set, notified when we receive new mail. */
    protected NewMailObserver _newMailObserver;

    /**
     * An input listener that we use to intercept escape-presses on elements in our scene view.
     */
    protected KeyListener _keyListener = new KeyListener() {
        public void keyPressed (KeyEvent event) {
            if (event.isRepeat() || event.isConsumed()) {
                return;
            }
            int code = event.getKeyCode();
            // key code 1 is the escape key
            if (code == 1 && slideOutAllPanels()) {
                event.consume();
            }
        }
        public void keyReleased (KeyEvent event) {}
    };

    /** Whether or not the arsenal was up when we last left a scene. */
    protected static boolean _arsenalUp;

    /** The minimum and maximum chat width. */
    protected static final int MIN_CHAT_WIDTH = 300, MAX_CHAT_WIDTH = 750;
}
