package com.garrotia.projectx.item.client;

import com.google.common.collect.Maps;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.renderer.config.TextureConfig;
import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.shop.client.GoodSlot;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Handles the functionality of an item slot.<br>
 * <br>
 * To use: <br>
 * 1. Instantiate the class.<br>
 * 2. Call {@link #activate} to use the item in the slot.<br>
 * 3. Call {@link #setHoverable} to set whether the socket is hoverable.<br>
 * 4. Call {@link #setItem} to show/hide the item.<br>
 * 5. Call {@link #setLabel} to show/hide the slot number/name.<br>
 * 6. Call {@link #setDragEnabled} to allow item export.<br>
 * 7. Call {@link #setDropEnabled} to allow item import.
 */
public class ItemRules extends ay
    implements ItemCodes
{
    /**
     * Maps item groups to item ids.
     */
    public static final Map<Group, Long> groupTimestamps = Maps.newEnumMap(Group.class);

    /**
     * Base for the socket that replaces "slot_ring" in the constructor. The short timeout makes
     * item tooltips appear almost as soon as the pointer rests on the slot.
     */
    public static class TooltipSocket extends e_2
    {
        public TooltipSocket (com.garrotia.openal.a.a_2 ctx) {
            super(ctx, "");
        }
        @Override public float getTooltipTimeout () {
            return 0.1f;
        }
        @Override public String getTooltipWindowStyle () {
            return "Default/Window";
        }
    }

    /**
     * Default-size icon (38). ItemTransferHandler uses it as the drag visual.
     */
    public static b_2 getIcon (ProjectXContext ctx, Item item) {
        return getSizedIcon(ctx, item, false);
    }

    /**
     * Returns an icon image for the supplied item in the large or the default size.
     */
    private static b_2 getSizedIcon (ProjectXContext ctx, Item item, boolean largeIcon)
    {
        // 58 for large sockets, 38 otherwise. The constructor's tooltip offset follows the same
        // flag (8 versus 15).
        int size = largeIcon ? 58 : 38;
        return getIconOfSize(ctx, item, size);
    }

    /**
     * Returns an icon image of the given size for the given item, with an overlay if the item
     * is cursed.
     */
    public static b_2 getIconOfSize (ProjectXContext ctx, Item item, int size)
    {
        // Create the normal icon.
        ItemConfig.Original original = (item == null) ?
            null : item.getConfig(ctx.getConfigManager());
        // A null item, or one whose config does not resolve, yields a null icon, so callers must
        // handle null.
        if (original == null) {
            return null;
        }
        b_2 icon = original.createIcon(ctx, size);

        // If the item is cursed,
        if (item.isCursed()) {
            // Then look up the cursed weapon texture.
            TextureConfig tex = ctx.getConfigManager().a(TextureConfig.class,
                "2D/File/Default", "File", "ui/icon/inventory/icon_cursedweapon.png");
            // If we have a texture,
            com.garrotia.opengl.renderer.Texture n = tex.getTexture$7ee50f6f(ctx);
            // If the texture is not a p, the cursed overlay is dropped and the plain icon is
            // returned.
            if (n instanceof Texture2D) {
                // Then overlay it on the icon.
                com.garrotia.opengl.gui.icon.ScaledImageIcon overlay = new com.garrotia.opengl.gui.icon.ScaledImageIcon(
                    new com.garrotia.opengl.gui.y((Texture2D)n), icon.getWidth(), icon.getHeight());
                // The overlay is sized to the icon's own width and height so it covers the whole
                // icon.
                return new com.garrotia.opengl.gui.c.d(icon, overlay);
            }
        }
        return icon;
    }

    /**
     * Returns a widget illustrating the supplied item.  This attaches the item's tooltip to
     * the given anchor widget.
     *
     * @param colorization an optional colorization scheme to apply to the item.
     * @param popup the widget to anchor the tooltip to.
     * @param offset amount to offset in order to account for borders and padding.
     */
    public static q createColorizedIcon (ProjectXContext ctx,
            Item item, @Nullable Integer colorization, q popup, int offset)
    {
        // Colorization reaches the tooltip through the reference's "Colorization" argument. Null
        // leaves the arguments untouched.
        ConfigReference ref = item.getConfigReference();
        if (colorization != null) {
            ref.gU().put("Colorization", colorization);
        }
        // Unlike getIconOfSize, this requires a non-null item whose config resolves.
        ItemConfig.Original cfg = item.getConfig(ctx.getConfigManager());
        return attachPopup(ctx, (q)cfg.createTooltipComponent(ctx, ref, item), popup, offset);
    }

    /**
     * Returns the LevelItem equipped in the same slots as the given item.
     */
    public static LevelItem getLevelItem (ProjectXContext ctx, Item item)
    {
        if (item == null) {
            return null;
        }
        // Passing the item's own id keeps the item from being returned as its own match.
        return findLevelItemInSlots(ctx, item.getConfig(ctx.getConfigManager()), item.getItemId(), true);
    }

    /**
     * Returns any LevelItem equipped in the same slots as the given config.
     */
    public static LevelItem findLevelItem (ProjectXContext ctx, ItemConfig.Original cfg, long itemId)
    {
        // With -1 and no timestamp check, only the equipped slots of the config's group are
        // searched.
        return findLevelItemInSlots(ctx, cfg, -1L, false);
    }

    /**
     * Tries the item recorded for the group in groupTimestamps first, when asked and given an id.
     * Then it scans the group's slots in order for an equipped item that is not itemId and is in
     * the same slot group. A null or non-equippable config gives null.
     */
    private static LevelItem findLevelItemInSlots (ProjectXContext ctx, ItemConfig.Original cfg,
            long itemId, boolean performTimestampCheck)
    {
        if (cfg == null || cfg.getGroup().getSlots() == null) {
            return null;
        }
        Item item = null;
        PlayerObject plobj = ctx.getPlayerObject();
        Group group = cfg.getGroup();
        // -1 means no item id, so the recorded-item lookup is skipped.
        if (performTimestampCheck && itemId != -1L) {
            Long ts = ItemRules.groupTimestamps.get(group);
            // ts is unboxed for this comparison, so ids are compared by value. A recorded id equal
            // to itemId is ignored so the item is not matched against itself.
            if (ts != null && ts != itemId) {
                // If this yields null, the slot scan below still runs.
                item = plobj.items.get(ts);
            }
        }
        if (item == null) {
            for (int slot : group.getSlots()) {
                item = plobj.getEquipmentItem(slot);
                if (item != null && item.getItemId() != itemId &&
                        cfg.isComparable(item.getConfig(ctx.getConfigManager()))) {
                    break;
                }
                // Reset so a non-matching slot is not returned when the loop runs out.
                item = null;
            }
        }
        // Both paths must produce a LevelItem or null; anything else fails this cast.
        return (LevelItem)item;
    }

    /**
     * Wraps the popup to size itself, and creates container for the given anchor and popup.
     */
    public static q attachPopup (
            final ProjectXContext ctx, final q popup, final q anchor, final int offset)
    {
        // The popup is sized once, here, because render places it using its current width and
        // height.
        Dimension psize = popup.getPreferredSize(-1, -1);
        popup.setSize(psize.width, psize.height);
        popup.validate();

        // The popup is the only permanent child. The anchor is borrowed only while render runs.
        return new Container(ctx) {
            {
                add(popup);
            }

            @Override public final void render (Renderer renderer) {
                // move the anchor into this container while rendering

                int ox = anchor.getX(), oy = anchor.getY();
                // The original parent and location are saved so the finally block can restore them
                // even if rendering throws.
                Container oparent = anchor.getParent();
                try {

                    // reparent the anchor
                    int ax = anchor.getAbsoluteX(), ay = anchor.getAbsoluteY();
                    int px = _parent.getAbsoluteX(), py = _parent.getAbsoluteY();
                    anchor.setParent(null);
                    // The anchor moves under this container's parent for the render, keeping its
                    // screen position, so it can be drawn over the popup.
                    anchor.setParent(_parent);

                    // relocate the anchor against this container
                    anchor.setLocation(ax - px, ay - py);

                    // try positioning the popup below the anchor
                    int y = ay + anchor.getHeight() - offset;
                    // Example: anchor at absolute y 100 with height 40 and offset 15 gives y =
                    // 125. With a 300-high popup on a 400-high display, 425 >= 400, so placing it
                    // above gives 100 - 300 + 15 = -185. That is negative, so it is pinned at 400
                    // - 300 - 1 = 99.
                    int rheight = getWindow().getRoot().getDisplayHeight();
                    int o = offset;
                    if (y + popup.getHeight() >= rheight) {
                        // if there is no room below, try putting it above
                        y = ay - popup.getHeight() + offset;
                        if (y < 0) {
                            // if there is no room above either, pin it to the bottom
                            // of the display
                            y = rheight - popup.getHeight() - 1;
                            // When pinned, the horizontal overlap with the anchor is limited to at
                            // most 2.
                            o = Math.min(2, offset);
                        }
                    }
                    // position it on the right if it goes off the left
                    int x = ax - popup.getWidth() + o;
                    // The popup goes to the left by default, overlapping the anchor by o. For
                    // example, ax 300, popup width 200 and o 15 give x = 115. A negative x moves
                    // it to the anchor's right edge minus o.
                    if (x < 0) {
                        x = ax + anchor.getWidth() - o;
                    }

                    // position and render relative to this container
                    popup.setLocation(x - px, y - py);
                    // x and y are absolute, so the parent's absolute position is subtracted.
                    popup.render(renderer);
                    // The anchor is drawn after the popup so it stays on top where they overlap.
                    anchor.render(renderer);
                } finally {
                    // The original parent and location are restored even if rendering threw, so
                    // the anchor's own layout is left as it was.
                    anchor.setParent(null);
                    anchor.setParent(oparent);
                    anchor.setLocation(ox, oy);
                }
            }
        };
    }

    /**
     * Check if the player can equip an item to any slot.
     */
    public static boolean canEquipAny (ProjectXContext ctx)
    {
        // A null item and slot -1 skip the already-equipped shortcut, so only the admin, lock and
        // party rules apply.
        return canEquip(ctx, null, -1);
    }

    /**
     * Check if the player can equip a particular item in the specified slot.
     */
    public static boolean canEquip (ProjectXContext ctx, Item item, int slot)
    {
        PlayerObject plobj = ctx.getPlayerObject();
        // Admins bypass every later check, including equipment locks and party rules.
        if (plobj.tokens.isAdmin()) {
            return true;
        }
        // An item that already has an equip slot may be moved even while equipment is locked,
        // unless the target slot is in twoSlotTypes.
        if (item != null && plobj.getEquipmentIndex(item) != -1 && !twoSlotTypes.contains(slot)) {
            return true;
        }
        if (plobj.isEquipmentLocked()) {
            return false;
        }
        PartyObject party = ctx.getPartyDirector().getPartyObject();
        // Outside a party, equipping is allowed once the lock check has passed.
        return party == null || party.allowsEquipChange(false, plobj);
    }

    /**
     * Check whether the player wants to equip the given item if it is locked on equip. If not,
     * equip it in the specified slot.
     */
    public static void confirmEquip (final ProjectXContext ctx, final Item item, final int slot)
    {
        // ensure still valid
        if (!canEquip(ctx, item, slot)) {
            return;
        }

        final ItemConfig.Original cfg = item.getConfig(ctx.getConfigManager());
        // Items already locked, or configs without lockOnEquip, are equipped without asking.
        if (!item.isLocked() && (cfg instanceof ItemConfig.Level) &&
                ((ItemConfig.Level)cfg).lockOnEquip) {
            String msg = N.compose("m.equip_locked", cfg.getName(ctx, item));
            new ConfirmDialog(ctx, "item", msg, "m.cancel", "m.ok") {
                @Override protected void onConfirm () {
                    equipItem(ctx, item, slot);
                }
            }.show();
        } else {
            equipItem(ctx, item, slot);
        }
    }

    /**
     * Moves an item into Arsenal.
     */
    public static void moveToArsenal (ProjectXContext ctx, Item item)
    {
        ctx.getClient().requireService(ItemService.class).placeItem(
            item.getItemId(), Location.ARSENAL, -1,
            new ChatEntryListener(ctx, "item"));
    }


    /**
     * Attempts to equip the given item in the given slot.
     */
    protected static void equipItem (ProjectXContext ctx, Item item, int slot) {
        // The equip sound plays only when the request succeeds. Failures are reported through the
        // chat listener.
        ChatEntryListener listener = new ChatEntryListener(ctx, "item") {
            @Override public void requestProcessed () {
                _ctx.getRoot().playSound("sound/feedback/ui_equip.ogg");
            }
        };
        // Equipping goes through extendItem with the chosen slot.
        ctx.getClient().requireService(ItemService.class).extendItem(item.getItemId(), slot, listener);
    }


    public ItemRules (ProjectXContext ctx) {
        this(ctx, false);
    }

    public ItemRules (ProjectXContext ctx, boolean largeIcons) {
        this(ctx, largeIcons, "ui/slot/interface.dat");
    }

    /**
     * @param componentPath
     *            The path provided should contain an interface with a socket named "slot_ring"
     *            and labels named "slot_label" and "itemcount". A "tip_anchor" component is
     *            optional.
     */
    public ItemRules (ProjectXContext ctx, boolean largeIcons, String componentPath) {
        super(ctx, componentPath);
        _ctx = ctx;
        this.largeIcons = largeIcons;

        // "slot_ring" must exist and be an e_2, or this cast fails. Its style and preferred size
        // are copied to the replacement below.
        e_2 slot = (e_2) getComponent("slot_ring");
        final q tipAnchor = getComponent("tip_anchor");
        // replace the slot with a socket that builds tooltips for the item
        e_2 newSocket = new TooltipSocket(_ctx$2c98ba92) {
            @Override protected q createTooltipComponent (String text) {
                // An empty socket falls back to the plain tooltip built from getEmptyTooltip's
                // text.
                if (item == null) {
                    return (q)super.createTooltipComponent(text);
                }
                // Without a "tip_anchor", the socket itself anchors the popup. The offset is 8 for
                // large icons and 15 otherwise.
                q anchor = (tipAnchor == null) ? this : tipAnchor;
                return createColorizedIcon(ctx, item, getColorization(), anchor,
                    ItemRules.this.largeIcons ? 8 : 15);
            }
        };
        socket = newSocket;
        // Replacing in place keeps the original's position in its parent. Style and preferred size
        // are copied after the swap.
        slot.getParent().replace(slot, socket);
        socket.setStyleConfigs(slot.getStyleConfigs());
        socket.setPreferredSize(slot.getPreferredSize(-1, -1));
        slotLabel = (Label) getComponent("slot_label");
        slotLabel.setHoverable(false);
        countLabel = (Label) getComponent("itemcount");
        countLabel.setHoverable(false);
        setHoverable("item_name", false);

        _hoverable = false;

        // Listen for clicks on the socket
        socket.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
            @Override public void actionPerformed (ActionEvent evt) {
                if (item != null) {
                    // A modifier held during the click reaches useItem as ctrlDown.
                    useItem(GoodSlot.isSecondary(evt));
                }
            }
        });

        socket.setTransferHandler(new ItemTransferHandler(ctx) {
            @Override protected boolean canImport (q c) {
                // Nothing can be dropped onto a cursed item.
                return dropEnabled && (item == null || !item.isCursed());
            }
            @Override public int getSourceActions (q c) {
                // Cursed items, empty slots and disabled dragging offer no drag action (0).
                return (dragEnabled && item != null && !item.isCursed()) ? 2 : 0;
            }
            @Override protected boolean importObject (q c, Object obj) {
                // A drop succeeds only if canDropItem accepts it, and the base class refuses every
                // drop.
                return canDropItem((Item)obj);
            }
            // Reference comparison: if the slot's item changed during the drag, onExported is not
            // called.
            @Override protected void exportDone (q c, Object obj, int action) {
                // Notify if the item we exported is still set in the slot.
                if (item == (Item)obj) {
                    onExported();
                }
            }
            @Override protected Object getObject (q c) {
                return item;
            }
        });

        // Hide the slot label by default.
        setLabel("");
    }

    /**
     * Sets the slot's label, or with null or blank string hides the label.
     */
    public final void setLabel (String label) {
        if (com.samskivert.util.StringUtil.Z(label)) {
            slotLabel.setVisible(false);
        } else {
            slotLabel.setVisible(true);
            slotLabel.setText(label);
        }
    }

    /**
     * Returns true if the given item matches the item in this socket (or is null, if no
     * item is in this socket).
     */
    public final boolean accepts (Item goal) {
        return item == null ? goal == null : item.sameAs(goal);
    }

    /**
     * Only the socket's hoverability changes. The labels stay non-hoverable as set in the
     * constructor.
     */
    @Override public void setHoverable (boolean hoverable) {
        socket.setHoverable(hoverable);
    }

    /**
     * Sets the currently represented item, or clears the panel if the param is null.
     */
    public void setItem (Item item) {
        this.item = item;
        if (item == null) {
            // The empty state uses the subclass's icon and tooltip, either of which may be null.
            socket.setStyleConfig("Socket/Empty/Socket");
            socket.setIcon(getEmptyIcon());
            socket.setTooltipText(getEmptyTooltip());
            setCount(0);
        } else {
            socket.setStyleConfig("Socket/Socket");
            socket.setIcon(getSizedIcon(_ctx, item, largeIcons));
            // A filled socket's tooltip content comes from createTooltipComponent, not from this
            // text.
            socket.setTooltipText("");
            // Non-stackable items never show a count, whatever getCount returns.
            if (this.item.isStackable()) {
                setCount(this.item.getCount());
            } else {
                setCount(0);
            }
        }
        // force the existing tooltip, if any, to update
        _ctx.getRoot().tipTextChanged(socket);
    }

    /**
     * Shows the slot's socket as open, or greyed out when the slot is locked.
     */
    public void updateLockedStyle (boolean enabled) {
        socket.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Sets the item count. Set to zero to hide the count.
     */
    public void setCount (int count) {
        // Only zero hides the label; negative counts are still shown.
        if (count == 0) {
            countLabel.setVisible(false);
        } else {
            countLabel.setVisible(true);
            countLabel.setText(Integer.toString(count));
        }
    }

    /**
     * Sets whether to allow export.
     */
    public final void setDragEnabled (boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Sets whether to allow import.
     */
    public final void setDropEnabled (boolean enabled) {
        dropEnabled = enabled;
    }

    /**
     * Activates the slot by using its item, if it has one and the socket is enabled.
     */
    public final void activate () {
        // A disabled socket means a use request is still pending, so repeated activations are
        // ignored.
        if (item != null && socket.isEnabled()) {
            useItem(false);
        }
    }

    /**
     * Uses the item in the slot, or equips it if it can't be used. Subclasses may override.
     */
    protected void useItem (final boolean ctrlDown) {
        final ItemConfig.Original cfg = item.getConfig(_ctx.getConfigManager());
        if (cfg.isUsable(_ctx.getPlayerObject(), item)) {
            // re-enable the socket once the request completes
            final ChatEntryListener listener = new ChatEntryListener(_ctx, "item") {
                @Override public void requestProcessed () {
                    super.requestProcessed();
                    socket.setEnabled(true);
                }
                @Override public void requestFailed (String message) {
                    super.requestFailed(message);
                    socket.setEnabled(true);
                }
            };
            final ProjectXContext ctx = _ctx;
            // With or without a prompt, the id sent is that of the item held at click time.
            Item item = this.item;
            final ProjectXPrefs.ConfirmPrompt prompt = cfg.getPrompt();
            if (prompt == null) {
                // Disabling before the request blocks repeated use until the listener re-enables
                // the socket, on either success or failure.
                socket.setEnabled(false);
                ctx.getClient().requireService(ItemService.class).useItem(
                        item.getItemId(), null, listener);
            } else {
                String msg = cfg.usePrompt(item.getConfig());
                final long confirmedItemId = item.getItemId();
                new ConfirmDialog(ctx, "item", msg, "m.cancel", "m.ok", prompt) {
                    @Override protected void onConfirm () {
                        socket.setEnabled(false);
                        ctx.getClient().requireService(ItemService.class).useItem(
                                confirmedItemId, null, listener);
                    }
                }.show();
            }
        } else {
            final ProjectXContext ctx = _ctx;
            final Item item = this.item;
            PlayerObject plobj = ctx.getPlayerObject();
            // Only items that are not already equipped are auto-equipped, and only while equipping
            // is allowed.
            if (canEquip(ctx, null, -1) && plobj.getEquipmentIndex(item) == -1) {
                ItemConfig.Original iconfig = item.getConfig(_ctx.getConfigManager());
                // With no slot unlocked for the item's rarity, nothing is equipped.
                if (!plobj.hasSlotUnlocked(iconfig.rarity)) {
                    return;
                }
                // try to auto-equip the item in the first empty slot, otherwise swap with
                // the first thing we can
                int swap = -1;
                // Scans slots 0 to 15. The first available empty slot wins; otherwise the first
                // available occupied slot is swapped.
                for (int ii = 0; ii < 16; ii++) {
                    if (plobj.isEquippable(ii) && iconfig.isEquippable(ii, true)) {
                        Item witem = plobj.getEquipmentItem(ii);
                        if (witem == null) {
                            confirmEquip(ctx, item, ii);
                            return;
                        } else if (swap == -1) {
                            swap = ii;
                        }
                    }
                }
                if (swap != -1) {
                    confirmEquip(ctx, item, swap);
                }
            }
        }
    }

    /**
     * Returns the associated context
     */
    protected ProjectXContext _ctx;

    /**
     * Whether to use larger icons than the default.
     */
    protected boolean largeIcons;

    /**
     * The actual socket UI element.
     */
    protected e_2 socket;

    /**
     * Label used to indicate the slot name/number.
     */
    private Label slotLabel;

    /**
     * Label used to indicate the item count; the label will only be populated if the item is
     * stackable. Clear/null the label for this socket by clearing or passing a null item to
     * {@link #setItem}.
     */
    protected Label countLabel;

    /**
     * Whether the item is draggable.
     */
    protected boolean dragEnabled;

    /**
     * Whether or not items may be dropped on this item.
     */
    protected boolean dropEnabled;

    /**
     * The item this socket is currently holding.
     */
    protected Item item;

    /**
     * Subclasses may wish to override to provide an icon for the empty socket.
     */
    protected b_2 getEmptyIcon () {
        return null;
    }

    /**
     * Subclasses may wish to override to provide a proper empty tooltip.
     */
    protected String getEmptyTooltip () {
        return null;
    }

    /**
     * Subclasses can override this method to determine whether to drop/accept an item.
     */
    protected boolean canDropItem (Item item) {
        return false;
    }

    /**
     * Called when an item has been dragged out of this widget and is still the one currently
     * set for it.
     */
    protected void onExported () {}

    /**
     * Subclasses may return a colorization to retrieve the tooltip with.
     */
    @Nullable protected Integer getColorization () {
        return null;
    }
}
