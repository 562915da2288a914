package com.garrotia.projectx.client;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.samskivert.util.ac;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.client.k;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.i;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.hud.ActivitiesPanel;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.client.hud.ObjectivePanel;
import com.garrotia.projectx.client.hud.RightMenuPanel;
import com.garrotia.projectx.client.hud.HudComponent;
import com.garrotia.projectx.client.hud.ItemAcquirePanel;
import com.garrotia.projectx.client.hud.LeftMenuPanel;
import com.garrotia.projectx.client.hud.StatusHud;
import com.garrotia.projectx.client.hud.ZoomDisplay;
import com.garrotia.projectx.client.ui.BalloonPanel;
import com.garrotia.projectx.client.ui.ChatBubble;
import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.config.DescriptionConfig;
import com.garrotia.projectx.craft.accessory.CraftRecipesPopup;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.design.editor.FurniAreaView;
import com.garrotia.projectx.exchange.data.DepotDialogInfo;
import com.garrotia.projectx.guild.client.GuildBagWindow;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.ForgeWindow;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.client.InventoryItemPanel;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.mission.client.MissionPanel;
import com.garrotia.projectx.mission.client.MissionWindow;
import com.garrotia.projectx.social.client.FeedPanelController;
import com.garrotia.projectx.social.client.SocialListWindow;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.sprites.ui.BattleSpritePanel;
import com.garrotia.projectx.town.data.TownSceneObject;
import com.garrotia.projectx.uplink.data.Gift;
import com.garrotia.projectx.uplink.data.MailType;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;
import com.garrotia.util.Name;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Controls the user interface.
 */
public class ClientController extends com.garrotia.opengl.gui.aj
    implements com.samskivert.swing.f, k.a_2, com.garrotia.crowd.chat.data.a_2, i,
        ProjectXCodes, InventoryItemPanel.ItemCallback, HudButtons
{
    /**
     * A listener that is told whether it is active.
     */
    public interface HoverListener {
        public void setActive (boolean hovering);
    }

    /**
     * An interface to allow a listener to listen for controller updates.
     */
    public interface ControllerListener
    {
        /**
         * Update the availability of new alerts.
         *
         * @param hasMail if there is unread mail.
         * @param hasGifts if there are any gifts.
         * @param hasUnclaimedGifts if there are gifts to be claimed.
         */
        public void updateAlerts (boolean hasMail, boolean hasGifts, boolean hasUnclaimedGifts);
    }

    /** Same as {@link #getInstance}. */
    public static ClientController get (ProjectXContext ctx)
    {
        return getInstance(ctx);
    }

    /** Same as {@link #getInstance}. */
    public static ClientController h (ProjectXContext ctx)
    {
        return getInstance(ctx);
    }

    /**
     * Returns the tracker that keeps the context's tracked panels current.
     */
    public static PanelTracker getTracker (ProjectXContext ctx)
    {
        PanelTracker tracker = _trackers.get(ctx);
        if (tracker == null) {
            _trackers.put(ctx, tracker = new PanelTracker(ctx));
        }
        return tracker;
    }

    /** Same as {@link #getWindowHeight}. */
    public static int g (ProjectXContext ctx)
    {
        return getWindowHeight(ctx);
    }

    /** Same as {@link #getWindowY}. */
    public static int a (ProjectXContext ctx, int height)
    {
        return getWindowY(ctx, height);
    }

    /** Same as {@link #getInstance}. */
    public static ClientController getHud (ProjectXContext ctx)
    {
        return getInstance(ctx);
    }

    /** Same as {@link #getInstance}. */
    public static ClientController getCurrent (ProjectXContext ctx)
    {
        return getInstance(ctx);
    }

    /** The height of the strip at the top of the display taken by the head-up display. */
    public static int getHeaderHeight (ProjectXContext ctx)
    {
        return ctx.getRoot().getDisplayHeight() - getBottomY(ctx);
    }

    /** Same as {@link #getWindowHeight}. */
    public static int getDialogHeight (ProjectXContext ctx)
    {
        return getWindowHeight(ctx);
    }

    /** Same as {@link #getWindowHeight}. */
    public static int getSidePanelHeight (ProjectXContext ctx)
    {
        return getWindowHeight(ctx);
    }

    /** Same as {@link #getWindowHeight}. */
    public static int getAvailableHeight (ProjectXContext ctx)
    {
        return getWindowHeight(ctx);
    }

    /** Same as {@link #getWindowHeight}. */
    public static int getPanelHeight (ProjectXContext ctx)
    {
        return getWindowHeight(ctx);
    }

    /** Same as {@link #getWindowY}. */
    public static int getDialogY (ProjectXContext ctx, int height)
    {
        return getWindowY(ctx, height);
    }

    /** Same as {@link #getWindowY}. */
    public static int getSidePanelY (ProjectXContext ctx, int height)
    {
        return getWindowY(ctx, height);
    }

    /** Same as {@link #getWindowY}. */
    public static int getPopupY (ProjectXContext ctx, int height)
    {
        return getWindowY(ctx, height);
    }

    /** Same as {@link #getWindowY}. */
    public static int getYOffset (ProjectXContext ctx, int height)
    {
        return getWindowY(ctx, height);
    }

    /** Centres a dialog across the display, just below the top of the head-up display. */
    public static void positionDialog (ProjectXContext ctx, com.garrotia.opengl.gui.aE dialog)
    {
        dialog.setLocation((ctx.getRoot().getDisplayWidth() - dialog.getWidth()) / 2,
            getWindowY(ctx, dialog.getHeight()));
    }

    /** Same as {@link #positionDialog}. */
    public static void positionWindow (ProjectXContext ctx, com.garrotia.opengl.gui.aE window)
    {
        positionDialog(ctx, window);
    }

    /** Useful wrapper for calculating where to put HUD pieces. */
    public static int getBottomY (ProjectXContext ctx)
    {
        // For a display 768 high this gives 623.
        return ctx.getRoot().getDisplayHeight() - 145;
    }

    /** Useful wrapper for calculating where to put HUD pieces. */
    public static int getYFromBottom (ProjectXContext ctx, int height)
    {
        // For a display 768 high and a piece 100 tall this gives 668.
        return ctx.getRoot().getDisplayHeight() - height;
    }

    public static void centerAtBottom (ProjectXContext ctx, com.garrotia.opengl.gui.aE popup)
    {
        // Centred horizontally: a 1024 wide display and a 200 wide popup give x = 412.
        popup.setLocation((ctx.getRoot().getDisplayWidth() - popup.getWidth()) / 2,
            getYFromBottom(ctx, popup.getHeight()));
    }

    /**
     * Get the current active ClientController, if it exists.
     *
     * @param ctx the active context.
     */
    public static ClientController getInstance (ProjectXContext ctx)
    {
        com.garrotia.opengl.q view = ctx.getApp().getView();
        // Null whenever the current view is not a SceneView, so callers must check the result.
        if (view instanceof SceneView) {
            return ((SceneView)view).getClientController();
        }
        return null;
    }

    /**
     * Append the appropriate 'hotkey:' if relevant.
     */
    public static String withHotkey (ProjectXContext ctx, String text, Command command)
    {
        com.garrotia.util.MessageBundle msgs = ctx.getMessageManager().dI("projectx");
        String hotkeys = ProjectXPrefs.getHotkeys(msgs, command, BroadcastChannels.isControllerMode());
        // The text comes back unchanged when no hotkey is bound for the command in the current
        // input mode.
        return (hotkeys == null) ? text : msgs.g("i.hotkey", text, hotkeys);
    }

    /**
     * Constructor.
     *
     * @param ctx the active context.
     * @param sceneView the active scene view.
     */
    public ClientController (ProjectXContext ctx, SceneView sceneView)
    {
        super(ctx, new com.garrotia.opengl.gui.d.b_2());

        _ctx = ctx;
        this.sceneView = sceneView;

        // the hidden component panel
        hiddenPanel = new HiddenComponentPanel(_ctx);
        // The hidden panel must exist before layoutComponents runs, since addNamedComponent
        // registers into it.
        add(hiddenPanel, com.garrotia.opengl.gui.d.b_2.NORTH);

        // add any per-context decoration
        if (sceneView instanceof FurniAreaView) {
            add(new ay(_ctx, "ui/design/interface_border.dat"),
                new com.garrotia.opengl.gui.d.b_2.a_2(0.5f, 0.5f, 0.5f, 0.5f, 0, 0, true));
        }

        // initComponents must run before layoutComponents and the registrations below, which read
        // the fields it assigns. Subclasses overriding either must keep that order.
        initComponents();
        layoutComponents();

        // register the HUD components with the hidden panel
        hiddenPanel.registerComponent("rightMenu", rightMenu);
        hiddenPanel.registerComponent("leftMenu", leftMenu);
        hiddenPanel.registerComponent("activities", activities);
        hiddenPanel.registerComponent("objectives", objectives);
        hiddenPanel.registerComponent("energy", energy);

        // shorten the tooltip delay
        _ctx.getRoot().setTooltipTimeout(1);
        _ctx.getRoot().setTooltipPreferredWidth(300);
    }

    /**
     * Creates a new ItemDetails popup.
     */
    public final ItemTransferHandler createItemDetails (boolean showEffects)
    {
        // Anonymous subclass with an empty body.
        return new ItemTransferHandler(_ctx) {
        };
    }

    /**
     * Receives preference change events once wasAdded registers this on the event bus. It must
     * accept null, since wasAdded calls it directly with null.
     */
    @Subscribe
    public void rereadPrefs (ProjectXPrefs.PrefChangedEvent c_)
    {
        // no preferences are currently handled here
    }

    /**
     * Runs the script that adds the HUD.
     */
    public final void addHud ()
    {
        // The script runs on the hidden panel, which holds the HUD components registered by name
        // in the constructor and layoutComponents.
        hiddenPanel.runScript("Add/HUD");
    }

    /**
     * Runs the script that removes the HUD.
     */
    public final void removeHud ()
    {
        hiddenPanel.runScript("Remove/HUD");
    }

    /**
     * Make sure the activities panel is showing.
     */
    public final void showActivities ()
    {
        activities.setActivitiesShown(true);
    }

    /**
     * Sets the listener who will be informed of all events.
     */
    public final void setControllerListener (ControllerListener listener)
    {
        _controllerListener = listener;
        // Pushes the current alert state at once, so a new listener need not wait for the next
        // event. A null listener just stops updates.
        if (_controllerListener != null) {
            _controllerListener.updateAlerts(refreshAlertsMail(), hasGifts(),
                hasUnclaimedGifts());
        }
    }

    /**
     * Sets the level on the minimap.
     */
    public final void setMinimapLevel (int level)
    {
        if (minimap != null) {
            minimap.setLevel(level);
        }
    }

    /**
     * Returns the minimap widget, or <code>null</code> if there is none.
     */
    public final Minimap getMinimap ()
    {
        return minimap;
    }

    /**
     * Returns the display of the camera's zoom level.
     */
    public final ZoomDisplay getZoomDisplay ()
    {
        return zoomDisplay;
    }

    /**
     * Returns the handler that shows the notices of the HUD's notice labels.
     */
    public final NoticeHandler getNoticeHandler ()
    {
        return _noticeHandler;
    }

    /**
     * Adds a {@link BalloonPanel} to the list of balloons to be displayed.
     */
    public final void addBalloon (BalloonPanel balloon)
    {
        _balloons.add(balloon);
    }

    /** The height available to a side window below the top of the head-up display. */
    public static int getWindowHeight (ProjectXContext ctx)
    {
        return getBottomY(ctx);
    }

    /** The y position of a side window of the given height, just below the top of the display. */
    public static int getWindowY (ProjectXContext ctx, int height)
    {
        return getBottomY(ctx) - height;
    }

    /** The y position of a side panel of the given height (see {@link #getWindowY}). */
    public static int getPanelY (ProjectXContext ctx, int height)
    {
        return getWindowY(ctx, height);
    }

    /**
     * Notes whether a window that takes the place of the right menu is open, hiding the menu
     * while it is.
     */
    public final void setWindowOpen (boolean open)
    {
        rightMenu.updateState(open || _hudHidden, null);
    }

    /** Same as {@link #setWindowOpen}, for the crafting dialog. */
    public final void setCrafting (boolean open)
    {
        setWindowOpen(open);
    }

    /** Same as {@link #setWindowOpen}, for the supply depot dialog. */
    public final void setDepotOpen (boolean open)
    {
        setWindowOpen(open);
    }

    /** Same as {@link #setWindowOpen}, for the guild selection dialog. */
    public final void setDialogOpen (boolean open)
    {
        setWindowOpen(open);
    }

    /** Removes a chat bubble from the balloons to be displayed. */
    public final void removeBubble (ChatBubble bubble)
    {
        removeBalloon(bubble);
    }

    /** Shows whether the main menu is showing. */
    public final void setMainMenuShowing (boolean showing)
    {
        setMenuVisible(showing);
    }

    /** Same as {@link #setSocialVisible}. */
    public final void setSocialWindowShowing (boolean showing)
    {
        setSocialVisible(showing);
    }

    /** Same as {@link #setFeedVisible}. */
    public final void setFeedShowing (boolean showing)
    {
        setFeedVisible(showing);
    }

    /** Same as {@link #setMissionsShown}. */
    public final void setMissionsOpen (boolean open)
    {
        setMissionsShown(open);
    }

    /** Same as {@link #selectMission}. */
    public final void showMission (String missionId)
    {
        selectMission(missionId);
    }

    /** Same as {@link #hasOpenWindow}. */
    public final boolean isPanelOpen ()
    {
        return hasOpenWindow();
    }

    /** Runs an action on the client's run queue. */
    public final void queueAction (Runnable action)
    {
        _ctx.getClient().getRunQueue().postRunnable(action);
    }

    /**
     * Adds a chat bubble to the balloons to be displayed.
     */
    public final void addBubble (ChatBubble bubble)
    {
        addBalloon(bubble);
    }

    /**
     * Removes a {@link BalloonPanel} from the list of balloons to be displayed.
     */
    public final void removeBalloon (BalloonPanel balloon)
    {
        _balloons.remove(balloon);
    }

    /**
     * Toggles the character blade.
     */
    public final void toggleCharacter ()
    {
        // The character blade is considered to be open from either the context of Character or Progress
        if (isOpen(equipmentWindow) && equipmentWindow.getLoadoutPanel().isEditable()) {
            // Closes only when the blade is editable. A read-only blade that is open is replaced
            // by the editable one.
            equipmentWindow.dismiss();
        } else {
            showLoadout(null, null);
        }
    }

    public final void toggleProgress ()
    {
        // The character blade is considered to be open from either the context of Character or Progress
        if (isOpen(equipmentWindow)) {
            LoadoutPanel lp = equipmentWindow.getLoadoutPanel();
            // Closes only when the editable blade is already on the achievements tab. Any other
            // state is reopened on that tab.
            if (lp.isEditable() && lp.getSelectedTab() == LoadoutPanel.Tab.ACHIEVEMENTS) {
                equipmentWindow.dismiss();
                return;
            }
        }
        showLoadout(null, LoadoutPanel.Tab.ACHIEVEMENTS);
    }

    /**
     * Toggles the loadout popup.
     */
    public final void toggleLoadout ()
    {
        if (isOpen(loadoutWindow)) {
            loadoutWindow.dismiss();
        } else {
            openLoadoutWindow();
        }
    }

    /**
     * Toggles the arsenal window.
     */
    public final void toggleArsenal ()
    {
        if (!_hudHidden) {
            if (isOpen(arsenalWindow)) {
                arsenalWindow.dismiss();
            } else {
                openArsenal();
            }
        }
    }

    /**
     * Opens the arsenal window (the scene's "show_arsenal_station" action).
     */
    public final void showArsenalStation ()
    {
        openArsenal();
    }

    /**
     * Disables the arsenal window while an editable loadout window is open, or enables it again.
     */
    public final void setInventoryDisabled (boolean disabled)
    {
        if (arsenalWindow != null) {
            arsenalWindow.setEnabled(!disabled);
        }
    }

    /**
     * Refreshes a given arsenal item.
     */
    public final void onItemChosen (Item item)
    {
        // Opens the arsenal first if needed. showItem then runs on whatever window reference
        // remains.
        openArsenal();
        if (arsenalWindow != null) {
            arsenalWindow.showItem(item);
        }
    }

    public final void showForge (@Nullable LevelItem item)
    {
        // Does nothing until the controller is added to the hierarchy.
        if (!isAdded()) {
            return;
        }
        // An open forge is reused and retargeted. A null item is passed through in both cases.
        if (!isOpen(forgeWindow)) {
            forgeWindow = new ForgeWindow(_ctx, item);
        } else {
            forgeWindow.setItem(item);
        }
    }

    /**
     * Toggles the forge popup
     */
    public final void toggleForge ()
    {
        if (isOpen(forgeWindow)) {
            forgeWindow.dismiss();
        } else {
            showForge(null);
        }
    }

    /**
     * Set the equip tab as selected
     */
    public final void toggleEquipTab ()
    {
        showLoadout(null, LoadoutPanel.Tab.EQUIP);
    }

    /**
     * Set the sprite tab as selected
     */
    public final void toggleSpriteTab ()
    {
        showLoadout(null, LoadoutPanel.Tab.SPRITE);
    }

    /**
     * Set the loadout window to display the given loadout (creating if necessary).
     */
    public final void setLoadout (Loadout loadout)
    {
        // A null loadout leaves the window's current loadout in place.
        openLoadoutWindow();
        if (loadout != null) {
            loadoutWindow.setLoadout(loadout);
        }
    }

    /**
     * Set whether this controller is locked down.
     */
    public final void setLocked (boolean locked)
    {
        _locked = locked;

        // if we're going to lock, and our recipes are showing, respect the lock.
        if (_locked && isOpen(_craftRecipesPopup)) {
            // Locking closes an open recipes popup by toggling it, because the toggle would refuse
            // to reopen it while locked.
            toggleCraftRecipes();
        }
    }

    /**
     * Update the hidden state of the HUD and refresh the loadout window.
     *
     * @param isHelpMode whether the HUD should be hidden.
     * @param showHelp whether to store the new hidden state.
     */
    public final void updateHudState (boolean isHelpMode, boolean showHelp)
    {
        // Stays null when showHelp is false, and rightMenu then receives null for the help state.
        Boolean helpVisible = null;
        if (showHelp) {
            // The hidden flag is stored only when showHelp is true. isHelpMode still hides the
            // right menu for this call either way.
            _hudHidden = isHelpMode;
            helpVisible = !_hudHidden;
        }
        boolean arsenal = isOpen(arsenalWindow);
        // A dismissed arsenal reference is dropped so later checks see null.
        if (!arsenal) {
            arsenalWindow = null;
        }

        // the right menu is hidden while the HUD is hidden or the arsenal is open
        boolean hidden = _hudHidden || isHelpMode || arsenal;
        if (isOpen(loadoutWindow)) {
            loadoutWindow.refresh();
        }
        rightMenu.updateState(hidden, helpVisible);
    }

    /**
     * Passes a runnable on to the activities panel.
     */
    public final void runOnActivities (Runnable runnable)
    {
        activities.runWhenShown(runnable);
    }

    /**
     * Enables or disables the activities panel toolbar.
     */
    public final void setActivitiesEnabled (boolean enable)
    {
        activities.setToolbarEnabled(enable);
    }

    /**
     * Returns the width of the social panel, or zero if it is not open.
     */
    public final int getSocialWidth ()
    {
        // Zero when the social panel is closed or was never created.
        return isOpen(_socialAvailability) ? _socialAvailability.getWidth() : 0;
    }

    /**
     * Returns the height a side panel leaves free for the left menu, whose buttons open it.
     */
    public final int getReservedHeight ()
    {
        return leftMenu.getHeight();
    }

    /**
     * Set the character window visibility
     */
    public final void setRightMenuShown (boolean shown)
    {
        rightMenu.setCharacterShown(shown);
        if (!shown) {
            // Dropping the reference makes the next open build a fresh window. An open window is
            // not dismissed here.
            equipmentWindow = null;
        }
    }

    /**
     * Sets whether the activities panel is pinned.
     */
    public final void setActivitiesPinned (boolean pinned)
    {
        activities.setPinned(pinned);
    }

    /**
     * Sets whether the activities panel is docked.
     */
    public final void setActivitiesDocked (boolean docked)
    {
        activities.setDocked(docked);
    }

    /**
     * Sets whether the activities panel is expanded.
     */
    public final void setActivitiesExpanded (boolean expanded)
    {
        activities.setExpanded(expanded);
    }

    /**
     * Set the loadout window visibility
     */
    public final void setRightMenuLoadout (boolean shown)
    {
        rightMenu.setLoadoutShown(shown);
        if (!shown) {
            loadoutWindow = null;
        }
    }

    /**
     * Set whether the Menu button is visible.
     */
    public final void setMenuVisible (boolean shown)
    {
        leftMenu.setMenuShown(shown);
    }

    /**
     * Set whether the Social button is visible.
     */
    public final void setSocialVisible (boolean shown)
    {
        leftMenu.setSocialShown(shown);
        if (!shown) {
            _socialAvailability = null;
        }
        refreshFeed();
    }

    /**
     * Sets whether the Feed button is visible.
     */
    public final void setFeedVisible (boolean shown)
    {
        leftMenu.setFeedShown(shown);
        if (!shown) _feedPanel = null;
    }

    /**
     * Sets whether the Mail button is visible.
     */
    public final void setMailVisible (boolean shown)
    {
        leftMenu.setMailShown(shown);
        if (!shown) _uplinkWindow = null;
    }

    /**
     * Set whether the Mission activity notifications are visible.
     */
    public final void setMissionsShown (boolean shown)
    {
        activities.setMissionsShown(shown);
        if (!shown) _missionWindow = null;
    }

    /**
     * Set whether the Help button is visible.
     */
    public final void setHelpVisible (boolean shown)
    {
        leftMenu.setHelpShown(shown);
        if (!shown) _helpWindow = null;
    }

    // documentation inherited from interface HudButtons
    public void setHelpButton (boolean selected)
    {
        setHelpVisible(selected);
    }

    // documentation inherited from interface HudButtons
    public void setUplinkButton (boolean selected)
    {
        setMailVisible(selected);
    }

    /**
     * Sets whether the Activities control buttons are locked.
     */
    public final void setActivitiesLocked (boolean locked)
    {
        activities.setLocked(locked);
    }

    /**
     * Set the forge button visibility.
     */
    public final void setRightMenuForge (boolean shown)
    {
        rightMenu.setForgeShown(shown);
        if (!shown) {
            forgeWindow = null;
        }
    }

    /**
     * Dismiss the notification if currently showing
     */
    public final void dismissNotification (Class<? extends Notification> clazz)
    {
        activities.dismissNotification(clazz);
    }

    /**
     * Toggles the craft popup.
     */
    public final void toggleCraftRecipes ()
    {
        // An open popup closes first, even when locked. When locked and closed, the scene dialog
        // is dismissed and nothing opens.
        if (isOpen(_craftRecipesPopup)) {
            dismissWindows(_craftRecipesPopup);
            _craftRecipesPopup = null;
        } else if (_locked) {
            ((SceneController)sceneView.getController()).dismissSceneDialog();
        } else if (isAdded() && !_locked) {
            // In a town scene, crafting is opened through the town scene service and
            // _craftRecipesPopup stays null. Elsewhere a local popup is created.
            PlaceObject place = _ctx.getLocationDirector().getPlaceObject();
            if (place instanceof TownSceneObject) {
                ((TownSceneObject)place).townSceneService.openCrafting(
                        new ChatEntryListener(_ctx, "craft"));

            } else {
                _craftRecipesPopup = new CraftRecipesPopup(_ctx, this);
            }
        }
    }

    /**
     * Toggles the social panel.
     */
    public final void toggleSocial ()
    {
        if (isOpen(_socialAvailability)) {
            dismissWindows(_socialAvailability);
        } else if (isAdded() && !isOpen(_socialAvailability)) {
            _socialAvailability = new SocialListWindow(_ctx, HudWindow.getHud(_ctx));
            refreshFeed();
        }
    }

    /**
     * Toggles the social feed panel.
     */
    public final void toggleFeed ()
    {
        if (isOpen(_feedPanel)) {
            dismissWindows(_feedPanel);
        } else {
            openSocialFeed();
        }
    }

    /**
     * Toggles the uplink window.
     */
    public final void toggleUplink ()
    {
        if (isOpen(_uplinkWindow)) {
            dismissWindows(_uplinkWindow);
        } else {
            showUplink(UplinkWindow.Tab.MAIL);
        }
    }

    /**
     * Toggles the Depot popup.
     */
    public final void toggleDepot ()
    {
        // The depot's open state is the player's current scene dialog, not a window field, so
        // closing it means clearing that dialog.
        if (_ctx.getPlayerObject().sceneDialog instanceof DepotDialogInfo) {
            _ctx.setSceneDialog((DialogInfo)null);
        } else {
            DepotDialogInfo.open(_ctx, null);
        }
    }

    /**
     * Toggles the map overlay mode.
     */
    public static void toggleMap ()
    {
        ProjectXPrefs.setMapOverlay(!ProjectXPrefs.getMapOverlay());
    }

    /**
     * Start showing mission notifications in the activities panel.
     */
    public final void activateMissions ()
    {
        activities.setMissionNotificationsShown(true);
    }

    /**
     * Toggles the mission window.
     */
    public final void toggleMission ()
    {
        if (isOpen(_missionWindow)) {
            dismissWindows(_missionWindow);
        } else {
            openMissions();
        }
    }

    /**
     * Refreshes the mission window (if open) in response to an update.
     */
    public final void refreshMission ()
    {
        if (_missionWindow != null) {
            _missionWindow.refresh();
        }
    }

    /**
     * Opens the mission window (but does not toggle).
     * Also hides the mission notifications in the activities panel.
     */
    public final void openMissions ()
    {
        // Notifications are hidden even when the window is not created, whether the feature is
        // disabled or the controller is not added.
        activities.setMissionNotificationsShown(false);
        if (MissionPanel.isEnabled(_ctx) && isAdded() && !isOpen(_missionWindow)) {
            _missionWindow = new MissionWindow(_ctx, this);
        }
    }

    /**
     * Opens the mission window (if not open) and shows the requested tab.
     */
    public final void showMissionTab (MissionPanel.Tab tab)
    {
        openMissions();
        if (_missionWindow != null) {
            _missionWindow.selectTab(tab);
        }
    }

    /**
     * Opens the mission window (if not already open) and selects the specified mission.
     */
    public final void selectMission (String missionId)
    {
        openMissions();
        if (_missionWindow != null) {
            _missionWindow.selectMission(missionId);
        }
    }

    /**
     * Toggles the help window.
     */
    public final void toggleHelp ()
    {
        if (isOpen(_helpWindow)) {
            dismissWindows(_helpWindow);
        } else {
            showHelp(HelpWindow.Tab.CONTROLS);
        }
    }

    /**
     * Shows the character window for the given equipment.
     */
    public final void showEquipment (PlayerEquipment eq)
    {
        showLoadout(eq, null);
    }

    /**
     * Show the uplink mail tab for the specified time.
     */
    public final void showUplinkTime (long dayStamp)
    {
        showUplink(UplinkWindow.Tab.MAIL);
        _uplinkWindow.showDay(dayStamp);
    }

    /**
     * Show the uplink mail tab for the specified user.
     */
    public final void showUplinkUser (Name username)
    {
        showUplink(UplinkWindow.Tab.MAIL);
        _uplinkWindow.showUser(username);
    }

    /**
     * Show the startup windows: if there is no scene dialog telling us otherwise.
     */
    protected void showStartupWindows ()
    {
        // don't do anything if there's currently some informing dialog showing
        if (_ctx.getPlayerObject().sceneDialog != null || isOpen(giftPopup)) {
            return;
        }

        // check if there's a news update
        if (BroadcastChannels.hasUnreadNews()) {
            showUplink(UplinkWindow.Tab.NEWS);
        }
        if (!BroadcastChannels.isFeedDisabled()) {
            openSocialFeed();
        }
    }

    /**
     * Toggles the map window.
     */
    public final void toggleMapPanel ()
    {
        if (isOpen(_mapPanel)) {
            // Dismissed directly rather than through dismissWindows, so no pin check applies.
            _mapPanel.dismiss();
            _mapPanel = null;

        } else if (isAdded()) {
            _mapPanel = new MapPanel(_ctx);
        }
    }

    /**
     * Shows the controls help panel (not a toggle).
     */
    public final void showControls ()
    {
        showHelp(HelpWindow.Tab.CONTROLS);
    }

    /**
     * Shows the support help panel (not a toggle).
     */
    public final void showSupport ()
    {
        showHelp(HelpWindow.Tab.SUPPORT);
    }

    /**
     * Update an energy counter.
     */
    public final void updateEnergy (Object bucket, long amount)
    {
        energy.update(bucket, amount);
    }

    /**
     * Reset a particular bucket.
     */
    public final void resetEnergy (Object bucket)
    {
        energy.reset(bucket);
    }

    /**
     * Marks a HUD display as highlighted (the energy display while its count rises); its style
     * reads the "highlight" property. A delay above zero clears the mark after that many
     * milliseconds, zero keeps it until {@link #clearHighlight}.
     */
    public final void highlight (final com.garrotia.opengl.gui.Component comp, long delay)
    {
        comp.setProperty("highlight", true);
        if (delay > 0L) {
            new com.samskivert.util.Interval(_ctx.getApp().getRunQueue()) {
                @Override public void expired () {
                    clearHighlight(comp);
                }
            }.schedule(delay);
        }
    }

    /**
     * Clears the mark set by {@link #highlight}.
     */
    public final void clearHighlight (com.garrotia.opengl.gui.Component comp)
    {
        comp.setProperty("highlight", false);
    }

    /**
     * Dismiss top-level open panels.
     * @return Whether we dismissed any panels.
     */
    public final boolean dismissTopPanels ()
    {
        return dismissWindows(getWindows(true));
    }

    /**
     * Returns true if we have any of the main windows open.
     */
    public final boolean hasOpenWindow ()
    {
        // Forge and ArsenalWindow are not included
        for (com.garrotia.opengl.gui.aE gc : new com.garrotia.opengl.gui.aE[] {
                equipmentWindow, _craftRecipesPopup, _mapPanel, _uplinkWindow, _helpWindow, _missionWindow,
                battleSpritePanel })
        {
            if (isOpen(gc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allows us to store some state so that if we have turned off the HUD elements we can puts
     * everything back just as it was.
     */
    public final void saveState ()
    {
        // arsenalWasOpen is static, so the flag outlives this controller, and restoreState on a
        // later controller reopens the arsenal.
        arsenalWasOpen = isOpen(arsenalWindow);
        if (arsenalWasOpen) {
            arsenalWindow.dismiss();
        }
    }

    /**
     * Reopens the Arsenal window if it was open when the state was saved.
     */
    public final void restoreState ()
    {
        if (arsenalWasOpen) {
            openArsenal();
        }
    }

    /**
     * Returns the default width of a side panel.
     */
    public int getDefaultWidth ()
    {
        // Half the display width less 50, clamped to 300..750. A 1280 wide display gives 590, 500
        // wide gives 300, and 2000 wide gives 750.
        return Math.max(300, Math.min(750, (_ctx.getRoot().getDisplayWidth() / 2) - 50));
    }

    /**
     * Sets the description to display.
     */
    public final void setDescription (ConfigReference<DescriptionConfig> descrip)
    {
        if (description != null) {
            description.setDescription(descrip);
        }
    }

    /**
     * Returns the scene view's controller.
     */
    public final com.samskivert.swing.Controller fl ()
    {
        return sceneView.getController();
    }

    /**
     * Returns the active scene view.
     */
    public final SceneView getSceneView ()
    {
        return sceneView;
    }

    // from interface i
    public final void b (DEvent event)
    {
        if (event instanceof NamedEvent) {
            NamedEvent namedEvent = (NamedEvent)event;
            String name = namedEvent.getName();
            // Mail and gift changes affect the alerts. Item, sprite and equip policy changes can
            // change whether the craft button shows.
            if ("newMailInfo".equals(name) || "gifts".equals(name)) {
                refreshAlerts();
            } else if ("items".equals(name) || "sprites".equals(name) || "equipPolicy".equals(name)) {
                updateCraftButton();
            }

            // Every named event is forwarded to the menus and panels, whether or not it matched a
            // branch above.
            leftMenu.handleEvent(namedEvent);
            rightMenu.handleEvent(namedEvent);
            activities.handleEvent(namedEvent);
            objectives.handleEvent(namedEvent);
        }
    }

    // from interface k.a_2
    public final void b (Name name, boolean firstTime)
    {
        // Mail alerts depend on the mute director's check of each sender, so they are recomputed
        // on every call from it.
        refreshAlerts();
    }

    @Override
    public com.garrotia.opengl.gui.q getHitComponent (int mx, int my)
    {
        com.garrotia.opengl.gui.q hit = super.getHitComponent(mx, my);
        // A hit exactly as large as this controller is reported as no hit, so a full-size layer
        // does not swallow clicks meant for the scene beneath it.
        return (hit == null || hit.getWidth() != _width || hit.getHeight() != _height) ? hit : null;
    }

    public void bindCommands (SceneController ctrl)
    {
        // open the Arsenal.
        ctrl.bindCommand(Command.TOGGLE_ARSENAL, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleArsenal();
            }
        });

        // open the Forge window.
        ctrl.bindCommand(Command.TOGGLE_FORGE, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleForge();
            }
        });

        // open the Craft Recipes panel.
        ctrl.bindCommand(Command.TOGGLE_RECIPES, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleCraftRecipes();
            }
        });

        // open the Social buttons
        ctrl.bindCommand(Command.TOGGLE_SOCIAL, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleSocial();
            }
        });

        // open the Social Feed panel
        ctrl.bindCommand(Command.TOGGLE_FEED, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleFeed();
            }
        });

        // open the Missions panel
        ctrl.bindCommand(Command.TOGGLE_MISSION, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleMission();
            }
        });

        ctrl.bindCommand(Command.TOGGLE_DEPOT, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleDepot();
            }
        });

        ctrl.bindCommand(Command.TOGGLE_CHARACTER, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleCharacter();
            }
        });

        ctrl.bindCommand(Command.TOGGLE_PROGRESS, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleProgress();
            }
        });

        // open the Loadout panel.
        ctrl.bindCommand(Command.TOGGLE_LOADOUT, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleLoadout();
            }
        });

        // show the uplink panel
        ctrl.bindCommand(Command.TOGGLE_UPLINK, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleUplink();
            }
        });

        // toggles all panels on and off
        ctrl.bindCommand(Command.TOGGLE_PANELS, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                // Only the main set is checked (character, arsenal, and loadout when there are
                // several loadouts), but the closing path dismisses every managed window.
                if (allOpen(getWindows(false))) {
                    dismissTopPanels();
                } else {
                    showAllPanels();
                }
            }
        });

        // show the help window
        ctrl.bindCommand(Command.TOGGLE_HELP, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleHelp();
            }
        });

        // open the Battle Sprite panel
        ctrl.bindCommand(Command.TOGGLE_BATTLE_SPRITE, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                toggleBattleSprite();
            }
        });

        // toggle the map overlay.
        ctrl.bindCommand(Command.TOGGLE_MAP, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                // toggleMap is static, so the qualifier does not change which method runs.
                ClientController.this.toggleMap();
            }
        });

        // let the menus bind their own commands
        rightMenu.bindCommands();
        leftMenu.bindCommands();

        // Input binding for toggle controller vs mouse mode
        ctrl.bindCommand(Command.TOGGLE_CONTROLLER_MODE, new com.garrotia.opengl.gui.e.f.a_2() {
            public final void keyPressed (long when, int keyCode, float amount) {
                _ctx.getSteamDirector().toggleControllerMode();
            }
        });
    }

    /**
     * Helper function to add and register a component for the hidden panels.
     */
    protected final void addNamedComponent (
        String name, com.garrotia.opengl.gui.q component, com.garrotia.opengl.gui.d.b_2.a_2 layout)
    {
        add(component, layout);
        // Requires hiddenPanel, so this works only after the constructor has created it.
        hiddenPanel.registerComponent(name, component);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // listen for user info updates
        _ctx.getPlayerObject().addListener(this);
        // Each listener registered here is removed in wasRemoved, so keep the two lists matching.
        _ctx.getMuteDirector().a(this);

        refreshAlerts();
        updateCraftButton();

        // if there is Gift retained mail available, prompt the user
        if (isAdded()) {
            // Only the first retention-gift mail gets a popup.
            for (NewMailInfo mi : _ctx.getPlayerObject().newMailInfo) {
                if (MailType.RETENTION_GIFT == mi.type) {
                    giftPopup = new GiftPopup(_ctx, mi.id);
                    break;
                }
            }
        }

        // register our hotkeys
        sceneView.getInputWindow().addListener(_keyListener);

        // register for prefs events
        _ctx.getEventBus().register(this);
        // Applies the current preferences once at add time.
        rereadPrefs(null);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        // unregister for events
        _ctx.getEventBus().unregister(this);

        super.wasRemoved();

        // close any stray popups and windows
        for (com.garrotia.opengl.gui.aE popup : getWindows(true)) {
            // Every window, including the independent ones, is dismissed outright here, pinned or
            // not.
            if (isOpen(popup)) {
                popup.dismiss();
            }
        }

        // unregister for events
        _ctx.getPlayerObject().removeListener(this);
        // Unlike in wasAdded, a null mute director is tolerated here.
        if (_ctx.getMuteDirector() != null) {
            _ctx.getMuteDirector().b(this);
        }

        // unregister our hotkeys
        sceneView.getInputWindow().removeListener(_keyListener);
    }

    @Override // documentation inherited
    protected void renderComponent (Renderer renderer)
    {
        // update and render the balloons
        for (int ii = _balloons.size() - 1; ii >= 0; ii--) {
            if (!_balloons.get(ii).update()) {
                _balloons.remove(ii);
            }
        }
        // Balloons are sorted after pruning and drawn before super, so the HUD children render on
        // top of them.
        ac.sort(_balloons);
        for (int ii = 0, nn = _balloons.size(); ii < nn; ii++) {
            _balloons.get(ii).render(renderer);
        }

        super.renderComponent(renderer);
    }

    /**
     * Called by the constructor to create and initialize the components. This is separated out from the
     * constructor so that subclasses may override it.
     */
    protected void initComponents ()
    {
        // Create HUD components
        minimap = sceneView.getMinimap();
        statusHud = createStatusHud();
        description = createDescription();
        rightMenu = new RightMenuPanel(_ctx, this);
        leftMenu = new LeftMenuPanel(_ctx, this);
        // The two menus reference each other, so both must exist before either is linked.
        rightMenu.setLeftMenu(leftMenu);
        leftMenu.setRightMenu(rightMenu);
        activities = new ActivitiesPanel(_ctx, this);
        // objectives takes activities, so activities must be created first.
        objectives = new ObjectivePanel(_ctx, this, activities);
        energy = new EnergyPanel(_ctx, this);
        itemAcquirePanel = new ItemAcquirePanel(_ctx);
        zoomDisplay = new ZoomDisplay(_ctx);
        _noticeHandler = new NoticeHandler(_ctx);
        helpTips = createHelpTipPanel();
    }

    /**
     * Called by the constructor to assemble the components.
     */
    protected void layoutComponents ()
    {
        // Create and layout 'standard' HUD components
        if (minimap != null) {
            // The minimap is optional and is skipped when the view supplies none.
            addNamedComponent("minimap", minimap, com.garrotia.opengl.gui.d.b_2.NORTHEAST);
        }
        addNamedComponent("player", statusHud, com.garrotia.opengl.gui.d.b_2.NORTHWEST);
        addNamedComponent("description", description,
            new com.garrotia.opengl.gui.d.b_2.a_2(1, 1, 1, 1, -200, 0, false));

        // Place integrated HUD components
        add(itemAcquirePanel, com.garrotia.opengl.gui.d.b_2.SOUTHWEST);
        add(zoomDisplay, com.garrotia.opengl.gui.d.b_2.SOUTHEAST);

        // add the help tips
        add(helpTips, new com.garrotia.opengl.gui.d.b_2.a_2(0.5f, 1, 0.5f, 1, 0, -120, false));
    }

    /**
     * Create (but not assemble) the player status HUD component
     */
    protected StatusHud createStatusHud ()
    {
        return new StatusHud(_ctx, sceneView);
    }

    /**
     * Create (but not assemble) the external description display component.
     */
    protected HudComponent createDescription ()
    {
        return new HudComponent(_ctx, sceneView);
    }

    /**
     * Shows all panels.
     */
    public final void showAllPanels ()
    {
        if (!isAdded()) {
            return;
        }

        showLoadout(null, null);
        // The arsenal opens only while the HUD is not hidden.
        if (!_hudHidden && !isOpen(arsenalWindow)) {
            openArsenal();
        }
        if (hasMultipleLoadouts() && !isOpen(loadoutWindow)) {
            openLoadoutWindow();
        }
    }

    /**
     * Show the default, contextual panels.
     */
    protected final void showDefaultPanels ()
    {
        if (!isAdded()) {
            return;
        }

        // show ye arsenal!
        if (!_hudHidden && !isOpen(arsenalWindow)) {
            openArsenal();
        }

        if (hasReadyLevelItem()) {
            // if we might want to level up an item, show the forge
            showForge(null);
            if (hasMultipleLoadouts()) {
                // only show the loadout window on displays wider than 1024 pixels
                if (_ctx.getRoot().getDisplayWidth() > 1024) {
                    openLoadoutWindow();
                }
            }

        } else {
            // otherwise show the character blade
            showLoadout(null, null);
            if (hasMultipleLoadouts()) {
                openLoadoutWindow();
            }
        }
    }

    /**
     * Is the user holding multiple Loadouts?
     */
    private boolean hasMultipleLoadouts ()
    {
        // True only for two or more loadouts.
        return (_ctx.getPlayerObject().loadouts.size() > 1);
    }

    /**
     * Shows (and creates if necessary) the equipment window.
     */
    private void showLoadout (PlayerEquipment eq, LoadoutPanel.Tab tab)
    {
        if (isAdded()) {
            // Always builds a fresh window, dismissing any open one, so the new equipment and tab
            // take effect.
            if (isOpen(equipmentWindow)) {
                equipmentWindow.dismiss();
            }
            equipmentWindow = new EquipmentWindow(_ctx, this, eq, tab);
        }
    }

    /**
     * Open the player's loadout popup.
     */
    private void openLoadoutWindow ()
    {
        if (isAdded() && !isOpen(loadoutWindow)) {
            loadoutWindow = new LoadoutWindow(_ctx);
        }
    }

    /**
     * Open the player's items popup.
     */
    private void openArsenal ()
    {
        if (isAdded() && !isOpen(arsenalWindow)) {
            arsenalWindow = new ArsenalWindow(_ctx);
            arsenalWindow.show();
        }
    }

    /**
     * Open the social feed panel.
     */
    private void openSocialFeed ()
    {
        if (isAdded() && !isOpen(_feedPanel)) {
            _feedPanel = new FeedPanelController(_ctx);
        }
    }

    /**
     * Shows the welcome screen: the help window at its first tab.
     */
    public final void showWelcome ()
    {
        showHelp(HelpWindow.Tab.CONTROLS);
    }

    /**
     * Show the help window at the given tab.
     */
    private void showHelp (HelpWindow.Tab tab)
    {
        if (isAdded()) {
            if (isOpen(_helpWindow)) {
                _helpWindow.setTab(tab);
            } else {
                _helpWindow = new HelpWindow(_ctx, tab, this);
            }
        }
    }

    /**
     * Open the Battle Sprite Panel.
     */
    protected final void toggleBattleSprite ()
    {
        // Only opens the panel. An already open panel is left alone, and nothing happens for a
        // player whose tokens do not allow battle sprites.
        if (!isAdded() || !_ctx.getPlayerObject().tokens.canUseBattleSprites() || isOpen(battleSpritePanel)) {
            return;
        }

        battleSpritePanel = new BattleSpritePanel(_ctx);
    }

    /**
     * Opens the battle sprite panel from the HUD's pet portrait.
     */
    public final void openPetMenu ()
    {
        toggleBattleSprite();
    }

    /**
     * Open the uplink window.
     */
    protected final void showUplink (UplinkWindow.Tab tab)
    {
        if (isAdded()) {
            if (isOpen(_uplinkWindow)) {
                _uplinkWindow.setTab(tab);
            } else {
                _uplinkWindow = new UplinkWindow(_ctx, tab, this);
            }
        }
    }

    /**
     * Refresh the feed if it's currently open.
     */
    private void refreshFeed ()
    {
        if (isOpen(_feedPanel)) {
            _feedPanel.refresh();
        }
    }

    /**
     * Return an array of all the window objects managed in here.
     */
    protected final com.garrotia.opengl.gui.aE[] getWindows (boolean includeIndependents)
    {
        // This list may hold a null GuildBagWindow instance and null fields; every caller goes
        // through isOpen, which tolerates null entries.
        if (includeIndependents) {
            return new com.garrotia.opengl.gui.aE[] { equipmentWindow, arsenalWindow, _socialAvailability,
            _feedPanel, _craftRecipesPopup, _mapPanel,
            _uplinkWindow, _helpWindow, loadoutWindow, _missionWindow, battleSpritePanel,
            forgeWindow, GuildBagWindow.getInstance() };
        }

        // the loadout window is only included when there are multiple loadouts
        if (hasMultipleLoadouts()) {
            return new com.garrotia.opengl.gui.aE[] { equipmentWindow, arsenalWindow, loadoutWindow };
        }
        return new com.garrotia.opengl.gui.aE[] { equipmentWindow, arsenalWindow };
    }

    /**
     * Dismiss the specified set of windows.
     * @return True if we dismissed any windows.
     */
    private boolean dismissWindows (com.garrotia.opengl.gui.aE... windows)
    {
        boolean worked = false;
        for (com.garrotia.opengl.gui.aE window : windows) {
            if (isOpen(window)) {
                if (window instanceof SlidingPanel) {
                    // give it a chance to dismiss based on pinned status
                    SlidingPanel panel = (SlidingPanel) window;
                    // A pinned sliding panel is skipped and not counted, so escape stays
                    // unconsumed when only pinned panels are open.
                    if (panel.isPinned()) {
                        // we would have closed but were pinned - short circuit
                        continue;
                    }
                    // Sliding panels slide away rather than being dismissed outright; either way
                    // the window counts as dismissed.
                    panel.slideOut();
                } else {
                    window.dismiss();
                }
                worked = true;
            }
        }
        return worked;
    }

    /**
     * Return true if all the windows specified are currently open.
     */
    protected final boolean allOpen (com.garrotia.opengl.gui.aE... windows)
    {
        for (com.garrotia.opengl.gui.aE window : windows) {
            if (!isOpen(window)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determine if the specified GuiComponent is open.
     */
    protected static boolean isOpen (com.garrotia.opengl.gui.aE gc)
    {
        // Null-safe because fields are cleared to null when their buttons are hidden. A dismissed
        // window stays non-null but is no longer added.
        return (gc != null) && gc.isAdded();
    }

    /**
     * Create a new HelpTipPanel.
     */
    protected HelpTipPanel createHelpTipPanel ()
    {
        return new HelpTipPanel(_ctx, sceneView);
    }

    /**
     * Refresh the outstanding alerts for client.
     */
    private void refreshAlerts ()
    {
        // we'll populate alerts by a checklist.
        boolean mailAlerts = refreshAlertsMail();
        boolean unclaimedGiftAlerts = hasUnclaimedGifts();
        boolean giftAlerts = hasGifts();
        if (_controllerListener != null) {
            _controllerListener.updateAlerts(mailAlerts, giftAlerts, unclaimedGiftAlerts);
        }
        // The left menu alert ignores gifts that already have a recipient.
        leftMenu.setAlert(mailAlerts || unclaimedGiftAlerts);
    }

    /**
     * Checks whether there is new mail from a sender who isn't muted.
     *
     * @return true if there are new mail alerts.
     */
    protected final boolean refreshAlertsMail ()
    {
        boolean mailAlerts = false;
        k chat = _ctx.getMuteDirector();
        for (NewMailInfo info : _ctx.getPlayerObject().newMailInfo) {
            // Stops at the first new mail for which chat.b returns false. An empty mail list gives
            // false.
            if (!chat.isMuted(info.name)) {
                mailAlerts = true;
                break;
            }
        }
        return mailAlerts;
    }

    /**
     * Are there outstanding gifts to show?
     */
    private boolean hasGifts ()
    {
        return !_ctx.getPlayerObject().gifts.isEmpty();
    }

    /**
     * Are there unclaimed gifts.
     */
    private boolean hasUnclaimedGifts ()
    {
        for (Gift gift : _ctx.getPlayerObject().gifts) {
            // A gift with no recipient counts as unclaimed.
            if (gift.getRecipient() == null) return true;
        }
        return false;
    }

    /**
     * Make sure the craft button is visible if there's something to craft.
     */
    private void updateCraftButton ()
    {
        // Shown only when the player can equip something and at least one level item is ready.
        boolean visible = ItemRules.canEquipAny(_ctx) && hasReadyLevelItem();
        rightMenu.setItemReady(visible);
    }

    /**
     * Performs the check for updateCraftButton()
     */
    private boolean hasReadyLevelItem ()
    {
        // Only LevelItem entries are considered. Other items never make the craft button or forge
        // appear.
        for (LevelItem litem : Iterables.filter(_ctx.getPlayerObject().items, LevelItem.class)) {
            if (litem.isReadyToAdvance(_ctx.getConfigManager())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates and displays the Main Menu popup window above the given button.
     */
    public final void showMenuPopup (e_2 button)
    {
        MainMenuPanel popup = new MainMenuPanel(
            _ctx, getWindow(), this);
        // The popup is placed at the button's y plus its height.
        popup.popup(button.getAbsoluteX(),
            button.getAbsoluteY() + button.getHeight(), true);
    }

    /** Our context. */
    protected ProjectXContext _ctx;

    /** The array of balloons currently visible. */
    private List<BalloonPanel> _balloons = Lists.newArrayList();

    /** What listener wants to hear what we're doing? */
    private ControllerListener _controllerListener;

    /** The item acquisition panel. */
    protected ItemAcquirePanel itemAcquirePanel;

    /**
     * Our keyboard interface.
     */
    private com.garrotia.opengl.gui.event.KeyListener _keyListener = new com.garrotia.opengl.gui.event.KeyListener() {
        public void keyPressed (KeyEvent e) {
            // Repeats and events already consumed elsewhere are ignored, so holding escape closes
            // one batch of panels, not one batch per repeat.
            if (e.isRepeat() || e.isConsumed()) {
                return;
            }
            switch (e.getKeyCode()) {
            case 1: // escape
                if (dismissTopPanels()) {
                    // if we actually closed a panel, consume the event
                    e.consume();
                }
                break;
            }
        }

        public void keyReleased (KeyEvent e) {
        }
    };

    /** HUD components. */
    protected RightMenuPanel rightMenu;
    protected LeftMenuPanel leftMenu;
    protected ActivitiesPanel activities;
    protected ObjectivePanel objectives;
    protected EnergyPanel energy;

    /** The minimap. */
    protected Minimap minimap;

    /** The display of the zoom level. */
    protected ZoomDisplay zoomDisplay;

    /** Shows the notices of the HUD's notice labels. */
    private NoticeHandler _noticeHandler;

    /** Player status HUD */
    protected StatusHud statusHud;

    /** External description component. */
    protected HudComponent description;

    /** The arsenal window. */
    protected ArsenalWindow arsenalWindow;

    /** The forge window. */
    private ForgeWindow forgeWindow;

    /** The loadout window.*/
    protected LoadoutWindow loadoutWindow;

    /** The character window. */
    protected EquipmentWindow equipmentWindow;

    /** Whether the HUD is hidden. */
    private boolean _hudHidden;

    /** The social panel. */
    private SocialListWindow _socialAvailability;

    /** A popup panel for viewing the user's feed. */
    private FeedPanelController _feedPanel;

    /** The uplink window for mail and news. */
    private UplinkWindow _uplinkWindow;

    /** The mission window. */
    private MissionWindow _missionWindow;

    /** A window for controls help and support. */
    private HelpWindow _helpWindow;

    /** The battle sprite panel. */
    private BattleSpritePanel battleSpritePanel;

    /** The retention gift popup. */
    private GiftPopup giftPopup;

    /** The craft recipes popup. */
    private CraftRecipesPopup _craftRecipesPopup;

    /** Are we locked down? */
    private boolean _locked;

    /** The panel tracker of each context. */
    protected static final java.util.Map<ProjectXContext, PanelTracker> _trackers =
        new java.util.WeakHashMap<ProjectXContext, PanelTracker>();

    /** The Map display window */
    private MapPanel _mapPanel;

    /** The help tip panel. */
    private HelpTipPanel helpTips;

    /** The scene view. */
    protected SceneView sceneView;

    /** Root component for the hidden component panel */
    private HiddenComponentPanel hiddenPanel;

    /** Helper class that allows registering a named component. */
    public static final class HiddenComponentPanel extends ay
    {
        public HiddenComponentPanel (ProjectXContext ctx)
        {
            super(ctx);
            // Never shown. This panel only holds components registered by name and runs the HUD
            // scripts.
            setVisible(false);
        }

        @Override
        public final void registerComponent (String name, com.garrotia.opengl.gui.q comp)
        {
            super.registerComponent(name, comp);
        }
    }

    /** Whether the arsenal was open when the state was saved. */
    private static boolean arsenalWasOpen;
}
