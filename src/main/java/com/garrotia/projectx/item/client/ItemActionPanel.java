/*
 * Shows action buttons and labels for one item and turns each button command into a client request
 * or a window. handleCommand matches the command string, with some commands carrying a numeric
 * suffix or a value, and most requests run through runWithConfirm. That method may first show a
 * prompt taken from the item's original config, then disables the root window before running the
 * action. The listeners from createChatPrompt and the ButtonSet subclasses re-enable the window
 * when the server answers. Town scene requests pass the item through the player object's
 * pendingItem, which one branch of createChatPrompt clears.
 */
package com.garrotia.projectx.item.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.H;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.projectx.casino.client.ItemInspectPanel;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ListenDialog;
import com.garrotia.projectx.client.NameEntryDialog;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.StyleKitHelper;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.dungeon.tools.SpawnTableTool;
import com.garrotia.projectx.item.Log;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.GiftBoxItem;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.mission.data.RankPair;
import com.garrotia.projectx.sprites.ui.SpriteService;
import com.garrotia.projectx.town.data.TownSceneObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

/**
 * Displays a set of action buttons for an item.
 */
public final class ItemActionPanel extends ActionPanel
    implements ItemCodes
{
    /**
     * Creates a new item action panel.
     */
    public ItemActionPanel (ProjectXContext ctx, aE host, Item item)
    {
        super(ctx, host);
        _item = item;
        // _item must already be set and not null here, because the title is read from it.
        setTitle(_item.getDisplayName(_ctx));
    }

    /**
     * Sets the root window containing this panel.  Used to disable/enable the window when opening
     * an item prompt.
     */
    public final void setRootWindow (q rootWindow)
    {
        // While this stays null, every disable and re-enable step in this class is skipped.
        _rootWindow = rootWindow;
    }

    public final H createRankLimitLabel (RankPair range)
    {
        // Shown as a disabled button so the rank range reads like the other entries but cannot be
        // clicked.
        H label = addButton("item", N.tcompose("m.rank_limit", range), "");
        label.setEnabled(false);
        return label;
    }

    public final H createItemLabel (String locator)
    {
        return addCommandButton("item", locator);
    }

    public final H createButton (String locator, Icon icon)
    {
        return addIconButton("item", locator, icon);
    }

    public final Label createTextLabel (String locator, boolean scalable)
    {
        return addLabel("item", locator);
    }

    @Override
    public final void handleCommand (String command, final Object value)
    {
        if (command.startsWith("equip_")) {
            // The slot is the numeric suffix, so "equip_2" gives slot 2. A suffix that is not a
            // number throws NumberFormatException.
            int slot = Integer.parseInt(command.substring("equip_".length()));
            ItemRules.confirmEquip(_ctx, _item, slot);

        } else if (command.startsWith("unequip_")) {
            // Any suffix after "unequip_" is not read, and the item is moved to the arsenal.
            ItemRules.moveToArsenal(_ctx, _item);

        } else if (command.equals("forge_item")) {
            // The cast throws ClassCastException unless this item is a LevelItem.
            ClientController.get(_ctx).showForge((LevelItem)_item);

        } else if (command.equals("use")) {
            // The command's value is passed through as the use argument.
            runWithConfirm(new Runnable() { public void run () {
                _ctx.getClient().getService(ItemService.class).useItem(
                    _item.getItemId(), value, createChatPrompt());
            }}, true);

        } else if (command.startsWith("extend_")) {
            // For example, "extend_7" adds the unused upgrade item 7 to this active upgrade.
            final long itemId = Long.parseLong(command.substring("extend_".length()));
            // The id parsed from the command goes first and this item's id second, matching
            // extendUpgrade(itemId, upgradeId).
            runWithConfirm(new Runnable() { public void run () {
                _ctx.getClient().getService(ItemService.class).extendUpgrade(
                    itemId, _item.getItemId(), createChatPrompt());
            }}, true);

        } else if (command.equals("compare")) {
            setCompared(true);

        } else if (command.equals("uncompare")) {
            setCompared(false);

        } else if (command.equals("delete")) {
            // Passing false means no config prompt is shown before deleting.
            runWithConfirm(new Runnable() { public void run () {
                _ctx.getClient().getService(ItemService.class).deleteItem(
                    _item.getItemId(), createChatPrompt());
            }}, false);

        } else if (command.equals("open")) {
            // Opening the box without a chosen lock uses index -1.
            unlockLockbox(-1);

        } else if (command.startsWith("unlock_")) {
            // "unlock_3" unlocks with lock index 3.
            unlockLockbox(Integer.parseInt(command.substring("unlock_".length())));

        } else if (command.equals("hatch")) {
            runWithConfirm(new Runnable() { public void run () {
                ItemConfig.SpriteEgg egg = _item.getOriginalAs(
                    ItemConfig.SpriteEgg.class, _ctx.getConfigManager());
                // The panel is added to the root before the request is sent, so SpriteEggCallback
                // always has a visible window to fill with the sprite or the error key.
                LockboxPanel panel = new LockboxPanel(_ctx, egg);
                SpriteEggCallback callback = new SpriteEggCallback(_ctx, "item", panel);
                _ctx.getRoot().addWindow(panel, true);
                _ctx.getClient().getService(ItemService.class).hatchItem(
                    _item.getItemId(), callback);
            }}, true);

        } else if (command.equals("listen")) {
            // No server request is made, so this runnable re-enables the root window itself after
            // runWithConfirm disabled it.
            runWithConfirm(new Runnable() { public void run () {
                ProjectXContext ctx = _ctx;
                _ctx.getChatDirector().clearHistory();
                new ListenDialog(ctx, _item);
                if (_rootWindow != null) {
                    _rootWindow.setEnabled(true);
                }
            }}, false);

        } else if (command.equals("inspect")) {
            new ItemInspectPanel(_ctx, true);

        } else if (command.equals("inspect_pack")) {
            new ItemInfoWindow(_ctx, _item.getConfigReference());

        } else if (command.equals("preview")) {
            _ctx.getPreviewer().showPreview(_item.getConfigReference());

        } else if (command.equals("feed")) {
            runWithConfirm(new Runnable() { public void run () {
                // The item is unlocked for the player's active sprite, so an active sprite must
                // exist when feeding.
                _ctx.getClient().getService(SpriteService.class).unlock(
                    _item.getItemId(), _ctx.getPlayerObject().getActiveSprite().getId(),
                    createChatPrompt());
            }}, true);

        } else if (command.equals("rename_knight")) {
            // The flag is false for a knight rename and true for a guild rename.
            new NameEntryDialog(_ctx, false);

        } else if (command.equals("rename_guild")) {
            new NameEntryDialog(_ctx, true);

        } else if (command.equals("unbind")) {
            runWithConfirm(new Runnable() { public void run () {
                // The town scene calls take no item id, so the item is parked on the player
                // object. The cast below needs the current place to be a town scene.
                _ctx.getPlayerObject().pendingItem = _item;
                TownSceneObject psobj = (TownSceneObject)
                    _ctx.getLocationDirector().getPlaceObject();
                psobj.townSceneService.unbindItem(createChatPrompt());
            }}, true);

        } else if (command.equals("variant")) {
            runWithConfirm(new Runnable() { public void run () {
                _ctx.getPlayerObject().pendingItem = _item;
                TownSceneObject psobj = (TownSceneObject)
                    _ctx.getLocationDirector().getPlaceObject();
                psobj.townSceneService.variantItem(createChatPrompt());
            }}, true);

        } else if (command.equals("accessorize")) {
            runWithConfirm(new Runnable() { public void run () {
                _ctx.getPlayerObject().pendingItem = _item;
                TownSceneObject psobj = (TownSceneObject)
                    _ctx.getLocationDirector().getPlaceObject();
                psobj.townSceneService.accessorizeItem(createChatPrompt());
            }}, true);

        } else if (command.equals("unwrap")) {
            // The cast throws unless this item is a GiftBoxItem.
            new GiftUnwrapWindow(_ctx, (GiftBoxItem)_item);

        } else if (command.equals("wrap")) {
            new GiftWrapWindow(_ctx, _item);

        } else if (command.equals("style_kit")) {
            StyleKitHelper.applyStyleKit(_ctx, value);

        } else if (command.equals("spawn_all")) {
            runWithConfirm(new Runnable() { public void run () {
                _item.getOriginal(_ctx.getConfigManager());

                // Both overrides run the superclass handling first and then re-enable the root
                // window, whether spawnAll fails or succeeds.
                ButtonSet listener = new ButtonSet<Object>(_ctx, "item") {
                    @Override
                    public void b (Exception cause) {
                        super.b(cause);
                        if (_rootWindow != null) {
                            _rootWindow.setEnabled(true);
                        }
                    }

                    @Override
                    public void ag (Object result) {
                        super.ag(result);
                        if (_rootWindow != null) {
                            _rootWindow.setEnabled(true);
                        }
                    }
                };

                _ctx.getClient().getService(ItemService.class).spawnAll(
                    _item.getItemId(), listener);
            }}, true);

        } else if (command.equals("spawn_table")) {
            // This request skips runWithConfirm, so the root window is never disabled and neither
            // override re-enables it.
            ButtonSet action = new ButtonSet<ConfigReference<?>>(_ctx, "item") {
                @Override
                public void b (Exception cause) {
                    // A failure is only logged, and no window opens.
                    Log.log.warning("Failed to get spawn table.", cause);
                }

                @Override
                public void ag (ConfigReference<?> ref) {
                    // The tool is shown and brought to front, then given the config path, and only
                    // then asked to calculate. That order lets runCalculation see the path.
                    String path = ref.getName();
                    SpawnTableTool tool = new SpawnTableTool(
                        _ctx.getConfigManager(), _ctx.getMessageManager());
                    tool.setVisible(true);
                    tool.toFront();
                    tool.setConfigPath(path);
                    tool.runCalculation();
                }
            };

            _ctx.getClient().getService(ItemService.class).spawnTable(
                    _item.getItemId(), action);
        }
    }

    /**
     * Unlocks the lockbox using the given lock index (-1 when simply opening it).
     */
    private void unlockLockbox (final int lockId)
    {
        // The item's original config must be a Lockbox, or the cast inside throws
        // ClassCastException. The view is added before the request so LockboxCallback can show
        // either the contents or the error key in it.
        runWithConfirm(new Runnable() {
            public void run () {
                ItemConfig.Lockbox lb =
                    (ItemConfig.Lockbox)_item.getOriginal(_ctx.getConfigManager());
                LockboxView view = new LockboxView(_ctx, lb);
                LockboxCallback callback = new LockboxCallback(_ctx, "item", view);
                _ctx.getRoot().addWindow(view, true);
                _ctx.getClient().getService(ItemService.class).unlockItem(
                    _item.getItemId(), lockId, callback);
            }
        }, true);
    }

    /**
     * Returns a listener for item requests that re-enables the root window once the request
     * completes.
     */
    protected final ChatEntryListener createChatPrompt ()
    {
        // Each call returns a fresh listener bound to this panel's root window and item.
        return new ChatEntryListener(_ctx, "item") {
            @Override
            public void pQ () {
                super.pQ();
                if (_rootWindow != null) {
                    _rootWindow.setEnabled(true);
                }
            }
            @Override
            public void aq (String text) {
                super.aq(text);
                // Clears the item parked by the unbind, variant and accessorize branches, so a
                // later request does not pick it up.
                _ctx.getPlayerObject().pendingItem = null;
                if (_rootWindow != null) {
                    _rootWindow.setEnabled(true);
                }
            }
        };
    }

    /**
     * Runs the specified command after optionally requesting confirmation.
     */
    private void runWithConfirm (final Runnable runnable, boolean useConfirm)
    {
        // The prompt is null when useConfirm is false or when the original config defines none,
        // and either way the action runs at once.
        ItemConfig.Original original = _item.getOriginal(_ctx.getConfigManager());
        ProjectXPrefs.ConfirmPrompt prompt = !useConfirm ? null : original.getPrompt();
        if (prompt != null) {
            // The prompt text comes from the original config, formatted with this item's own
            // config.
            String msg = original.usePrompt(_item.getConfig());
            new ConfirmDialog(_ctx, "item", msg, "m.cancel", "m.ok",
                prompt) {
                @Override
                protected void onConfirmed () {
                    // The window is disabled only after the player confirms. Cancelling leaves it
                    // enabled, and the runnable never runs.
                    if (_rootWindow != null) {
                        _rootWindow.setEnabled(false);
                    }
                    runnable.run();
                }
            }.show();

        } else {
            // Disabling comes before the runnable, so a listener that re-enables the window cannot
            // be undone by a later disable.
            if (_rootWindow != null) {
                _rootWindow.setEnabled(false);
            }
            runnable.run();
        }
    }

    /**
     * Sets whether or not this item is in the comparison set.
     */
    private void setCompared (boolean compare)
    {
        // groupTimestamps holds one item id per group. Comparing a second item of the same group
        // replaces the first. Uncomparing removes the group's entry whichever item is stored
        // there.
        ItemConfig.Original original = _item.getOriginal(_ctx.getConfigManager());
        if (compare) {
            ItemRules.groupTimestamps.put(original.getGroup(), _item.getItemId());
        } else {
            ItemRules.groupTimestamps.remove(original.getGroup());
        }
    }

    /** The item that we're performing actions on. */
    protected Item _item;

    /** A reference to window containing this panel. */
    protected q _rootWindow;
}
