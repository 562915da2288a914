package com.garrotia.projectx.client;

import com.google.common.base.Function;

import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.projectx.client.ui.Dismisser;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.concurrent.Callable;

/**
 * Manages the previewed equipment and the loadout panel that shows it.
 */
public final class EquipmentController extends BasicDirector
{
    protected ProjectXContext _ctx;

    /** The loadout panel. */
    protected EquipmentWindow panel;

    private PlayerEquipment equipment;

    /**
     * @param ctx context
     */
    public EquipmentController (ProjectXContext ctx)
    {
        super(ctx);
        _ctx = ctx;
        // Registered once, in the constructor, so every later place change resets the preview.
        _ctx.getLocationDirector().addLocationObserver(placeListener);
    }

    /**
     * Check if there's an active loadout panel.
     *
     * @return true if it is being displayed.
     */
    public final boolean hasPanel ()
    {
        return panel != null;
    }

    /**
     * Dismisses the panel and discards the previewed equipment.
     */
    public final void resetEquipment ()
    {
        // Dismisses first, then drops the preview; the next ensureEquipment rebuilds it from the
        // player object.
        dismissPanel();
        equipment = null;
    }

    /**
     * Equip an item on the local preview.
     *
     * @param item the item to preview.
     * @return true if the item was applied to the preview.
     */
    public final boolean equip (Item item)
    {
        return equipItem(item, true);
    }

    /**
     * Equip an item as loaded from a config reference.
     *
     * @param ref a reference to the item config.
     * @return true if the item was applied to the preview.
     */
    public final boolean equipConfig (final ConfigReference<ItemConfig> ref)
    {
        return applyToEquipment(
            () -> Item.resolveOriginal(_ctx.getConfigManager(), ref),
            equip -> {
                // Config-based equips always mark the preview as a test, whatever the caller
                // wants.
                equip.forTest = true;
                return equip.equip(_ctx, ref);
            });
    }

    /**
     * Equip an item on the local preview.
     *
     * @param item the item to preview.
     * @return true if the item was applied to the preview.
     */
    public final boolean equipItem (final Item item, final boolean forTest)
    {
        return applyToEquipment(
            () -> item.getOriginal(_ctx.getConfigManager()),
            equip -> {
                equip.forTest = forTest;
                return equip.equip(_ctx, item);
            });
    }

    /**
     * Equip a config-based Item on the local preview.
     *
     * @param item an Item config.
     * @return true if the item was applied to the preview.
     */
    public final boolean equipOriginal (final ItemConfig.Original item, final boolean forTest)
    {
        return applyToEquipment(
            () -> item,
            equip -> {
                equip.forTest = forTest;
                return equip.equip(_ctx, item);
            });
    }

    /**
     * Equip a sprite on the local preview.
     *
     * @param sprite a sprite that may not have been saved yet.
     * @return true if the sprite was applied to the preview.
     */
    public final boolean equipSprite (final BattleSprite sprite)
    {
        // The apply here always succeeds, so the null original is never called.
        boolean succ = applyToEquipment(null, equip -> {
            equip.sprite = sprite;
            return true;
        });
        // On success the panel has been shown, and it is then moved to the sprite tab.
        if (succ && panel != null) {
            panel.getLoadoutPanel().selectTab(LoadoutPanel.Tab.SPRITE);
        }
        return succ;
    }

    /**
     * Display the loadout panel, or refresh it if it is already showing. Modal if onDismiss is
     * null.
     *
     * @param onDismiss the callback to run when the panel is dismissed.
     */
    public final void showPanel (final Runnable onDismiss)
    {
        ensureEquipment();
        if (panel == null) {
            panel = new EquipmentWindow(_ctx, equipment) {
                @Override public final void dismiss ()
                {
                    super.dismiss();
                    // Clearing panel makes hasPanel false and makes the next showPanel build a new
                    // window; onDismiss runs only after that.
                    panel = null;
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                }
            };
            // Without a callback the window is modal and gets a Dismisser; with one, the caller
            // handles closing.
            panel.setModal(onDismiss == null);
            if (onDismiss == null) {
                new Dismisser(panel);
            }
        } else {
            panel.refreshLoadout();
        }
    }

    /**
     * Programtically dismiss the loadout panel.
     *
     * @return true if the request was handled.
     */
    public final boolean dismissPanel ()
    {
        if (panel != null) {
            panel.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Lazily builds the preview; later equips accumulate on the same object until it is reset.
     */
    private void ensureEquipment ()
    {
        if (equipment == null) {
            equipment = createPreviewEquipment();
        }
    }

    /**
     * Tries the live preview first, then item-specific fallbacks, and replaces the preview only
     * when one of them succeeds.
     */
    private boolean applyToEquipment (
            Callable<ItemConfig.Original> original,
            Function<PlayerEquipment, Boolean> apply)
    {
        ensureEquipment();
        if (apply.apply(equipment)) {
            showPanel(null);
            return true;
        }

        PlayerEquipment temp = null;
        ItemConfig.Original orig;
        try {
            // Any exception while resolving the original, including a null callable, makes the
            // equip fail and leaves the preview unchanged.
            orig = original.call();

        } catch (Exception e) {
            return false;
        }

        // An egg becomes an unsaved sprite of the egg's config; equipSprite always succeeds, so
        // this recursion is one level deep.
        if (orig instanceof ItemConfig.SpriteEgg) {
            BattleSprite sprite = new BattleSprite();
            sprite.setConfigName(((ItemConfig.SpriteEgg)orig).sprite.getName());
            sprite.invalidateId(-1);
            return equipSprite(sprite);
        }

        if (orig instanceof ItemConfig.AccessoryTicket) {
            int[] locations;
            AccessoryConfig.Original accessory =
                    AccessoryConfig.resolveOriginal(_ctx.getConfigManager(),
                            ((ItemConfig.AccessoryTicket)orig).accessory);
            // Helm accessories try slots 3 then 0, and armor accessories try 4 then 1; any other
            // location tries none and goes straight to the fallback.
            if (ItemCodes.helmLocations.contains(accessory.location)) {
                locations = new int[] { 3, 0 };
            } else if (ItemCodes.armorLocations.contains(accessory.location)) {
                locations = new int[] { 4, 1 };
            } else {
                locations = new int[0];
            }

            // try a copy of the preview with each candidate slot's equipped item
            for (int location : locations) {
                LevelItem item = _ctx.getPlayerObject().getEquippedItem(location);
                if (item == null) {
                    continue;
                }
                // Works on a copy, so a failed slot attempt leaves the live preview untouched.
                PlayerEquipment test = equipment.copy();
                if (test.equip(_ctx, item) && apply.apply(test)) {
                    temp = test;
                    // Records which slot made the accessory fit.
                    temp.focusSlot = location;
                    break;
                }
            }
        }
        // The fresh preview reflects only the player's current equipment, so earlier previewed
        // changes are lost on this path.
        if (temp == null) {
            // fall back to a fresh preview of the current equipment
            PlayerEquipment fresh = createPreviewEquipment();
            if (apply.apply(fresh)) {
                temp = fresh;
            }
        }
        if (temp != null) {
            equipment = temp;
            showPanel(null);
            return true;
        }
        return false;
    }

    /**
     * The preview must be prepared with the context before any equip is applied to it.
     */
    private PlayerEquipment createPreviewEquipment ()
    {
        PlayerEquipment preview = _ctx.getPlayerObject().createPlayerEquipment(true);
        preview.prepare(_ctx);
        return preview;
    }

    /**
     * Resets the preview when the player's appearance or equipment changes.
     */
    public final class EquipmentChangeListener
        implements AttributeChangeListener, ElementUpdateListener
    {
        protected EquipmentChangeListener ()
        {
        }

        public final void attributeChanged (AttributeChangedEvent event)
        {
            String name = event.getName();
            // Only these attributes reset the preview; other attribute changes keep it.
            if (name.equals("equippedSprite") ||
                name.equals("color") ||
                name.equals("eye") ||
                name.equals("height") ||
                name.equals("knight")) {
                resetEquipment();
            }
        }

        public final void elementUpdated (ElementUpdatedEvent event)
        {
            String name = event.getName();
            if (name.equals("equipment")) {
                resetEquipment();
            }
        }
    }

    @Override
    protected final void g (Client client)
    {
        // The change listener is attached to the player object here, after the superclass
        // handling.
        super.g(client);
        _ctx.getPlayerObject().addListener(changeListener);
    }

    /**
     * Listen for place changes to reset the preview equipment.
     */
    private com.garrotia.crowd.client.l placeListener = new com.garrotia.crowd.client.l() {
        // Both place callbacks reset the preview.
        @Override public final boolean ar (int placeOid)
        {
            resetEquipment();
            return true;
        }

        @Override public final void a (PlaceObject place)
        {
            resetEquipment();
        }
    };

    /**
     * A single instance, so the same listener object is always the one added.
     */
    private EquipmentChangeListener changeListener = new EquipmentChangeListener();
}
