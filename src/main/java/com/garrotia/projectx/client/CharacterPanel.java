/*
 * Builds a character status screen from a loaded interface layout, showing either the logged-in
 * player's own object (when no PlayerEquipment is given) or a supplied external equipment set as a
 * read-only view. The constructor swaps layout placeholders for equipment slots and stats buttons,
 * then sets up the turning 3D preview, the name and title, and the notice banner. While the panel
 * is added, it listens to the player object, and equipment, attribute and set events are routed to
 * slot refreshes, updateModel, updateStats and updateNotice. The field _widx is the shared weapon
 * choice that both slot clicks and equipment events change and that updateModel reads.
 */
package com.garrotia.projectx.client;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.samskivert.util.ArrayUtil;
import com.samskivert.util.IntListUtil;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.icon.ScaledImageIcon;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.StatusCodes;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.data.UpgradeItem;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Displays a player's character.
 */
public class CharacterPanel extends UserInterface
    implements ElementUpdateListener, AttributeChangeListener, ProjectXCodes, ItemCodes,
        ActionListener, StatusCodes, SetListener<Item>
{
    /**
     * Passes a null PlayerEquipment, so the panel shows the player's own character and tracks
     * changes to the player object.
     */
    public CharacterPanel (final ProjectXContext ctx, HudWindow hud)
    {
        this(ctx, hud, null);
    }

    /**
     * A non-null pe makes the panel a read-only view of that equipment: no listeners, no drag and
     * drop, and no progress tab, checkbox or stats buttons.
     */
    public CharacterPanel (final ProjectXContext ctx, HudWindow hud, final PlayerEquipment pe)
    {
        super(ctx, "ui/status/interface.dat");
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("projectx");
        _hud = hud;
        _pe = pe;

        // This runs before the slots and updateModel below read _pe.items.
        if (_pe != null) {
            _pe.init(_ctx.getConfigManager());
        }

        TabbedPane tabs = (TabbedPane)getComponent("tabbed");
        Component progress = getComponent("progress");
        PlayerObject plobj = _ctx.getPlayerObject();
        // The progress tab becomes a live ProgressPanel only for the player's own view, with a
        // home town set, and with flag 1 unset on both the home town and the town from getTownId.
        // Otherwise the tab is removed. The checks short-circuit, so the server town lookup only
        // happens when the earlier tests pass.
        if (pe == null && plobj.homeTown != null && !plobj.homeTown.isSet(1) &&
            !_ctx.getServerObject().towns.get(plobj.getTownId()).isSet(1)) {
            tabs.replaceTab(progress, new ProgressPanel(ctx));
        } else {
            tabs.removeTab(progress);
        }

        // listen for interaction
        _notice = getComponent("locked_equipment");
        // A click runs whatever action updateNotice last stored, and does nothing while that
        // action is null.
        _notice.addListener(new MouseAdapter() {
            @Override public void mouseClicked (MouseEvent event) {
                if (_noticeClicked != null) {
                    _noticeClicked.run();
                }
            }
        });

        // configure the notice
        _noticeLabel = (Label)getComponent("notice");
        _alertIcon = getComponent("alert_icon");
        _lockIcon = getComponent("lock_icon");
        // This must follow the lookups of the notice, label and icons, since updateNotice writes
        // to all of them.
        updateNotice();

        // set up our show equipment checkbox
        _showEquipment = (CheckBox)getComponent("inspectcheck");
        // For the player's own view, the checkbox starts from player flag 1024 and reports changes
        // through actionPerformed. For an external view it is hidden.
        if (_pe == null) {
            _showEquipment.setSelected(plobj.isSet(1024));
            _showEquipment.addListener(this);
        } else {
            _showEquipment.setVisible(false);
        }

        // create our slots
        for (int ii = 0; ii < 13; ii ++) {
            Component oslot = getComponent("slot" + ii);
            EquipmentSlot nslot = new EquipmentSlot(ctx, ii, _pe);
            _slots[ii] = nslot;
            if (oslot != null) {
                oslot.getParent().replace(oslot, nslot);
            }
        }

        // create the preview panel
        _preview = (RenderableView)getComponent("preview_render");
        // The player's own view starts on the preferred weapon, and an external view starts on
        // weapon index 0.
        _widx = (_pe == null) ? plobj.preferredWeapon : 0;
        updateModel();
        // Advances the fresh model by a random amount between 0.5 and 1, so the idle animation
        // does not always start at the same point.
        _preview.getConfigModels()[0].tick(FloatMath.random(0.5f, 1f));
        // The turner returned here is only ticked between wasAdded and wasRemoved.
        _turner = CreateKnightWindow.createTurner(
            _preview, (Button)getComponent("turnleft"), (Button)getComponent("turnright"));

        // place the player's name
        Name knight = (_pe == null) ? plobj.knight : _pe.name;
        setText("player_name", knight.toString());
        if (_pe == null && plobj.title != null) {
            setText("player_title", _msgs.get("m.title", plobj.title));
        } else {
            setVisible("player_title", false);
        }

        // create our details panel
        _detailsPanel = getComponent("details_panel");
        _detailsPanel.setVisible(false);

        // create our stats slots
        Component oslot = getComponent("stats_gear");
        // The gear stats button uses index -1, which StatsSlot.getItem maps to equipment slot 0.
        // The new button copies the placeholder's styles before taking its place.
        if (_pe == null) {
            StatsSlot sslot = new StatsSlot(ctx, -1);
            sslot.setStyleConfigs(oslot.getStyleConfigs());
            oslot.getParent().replace(oslot, sslot);
            _stats.add(sslot);
        } else {
            oslot.setVisible(false);
        }

        // Adds one stats button per weapon slot for the player's own view. In an external view
        // each placeholder is only hidden.
        for (int ii = 0; ii < WEAPON_SLOTS.length; ii ++) {
            oslot = getComponent("stats_weapon_" + ii);
            if (_pe == null) {
                StatsSlot sslot = new StatsSlot(ctx, ii);
                sslot.setStyleConfigs(oslot.getStyleConfigs());
                oslot.getParent().replace(oslot, sslot);
                _stats.add(sslot);
            } else {
                oslot.setVisible(false);
            }
        }

        // Only the player's own view accepts drops on the panel body. canImport accepts any
        // component, and whether the drop succeeds is decided by ItemSlot.equipItem's return
        // value.
        if (_pe == null) {
            setTransferHandler(new ItemTransferHandler(ctx) {
                @Override protected boolean canImport (Component comp) {
                    return true;
                }
                @Override protected boolean importObject (Component comp, Item item) {
                    return ItemSlot.equipItem(_ctx, item);
                }
            });
        }
    }

    // from interface ElementUpdateListener
    public void elementUpdated (ElementUpdatedEvent event)
    {
        // The event index is an equipment position and indexes _slots directly. If that position
        // is in WEAPON_SLOTS and the new value is nonzero, the preview switches to it: a write at
        // WEAPON_SLOTS[1] sets _widx to 1. Clearing a weapon slot (value 0) keeps the current
        // _widx.
        if (event.getName().equals("equipment")) {
            int idx = event.getIndex();
            _slots[idx].updateItem();
            int widx = ArrayUtil.indexOf(WEAPON_SLOTS, idx);
            if (widx != -1 && event.getLongValue() != 0) {
                _widx = widx;
            }
            updateModel();
            updateStats();
        }
    }

    // from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        String name = event.getName();
        // Changes in slot counts can lock or unlock slots. checkEnabled refreshes the item and
        // notice itself only for slots whose state actually flips.
        if (name.equals("weaponSlots")) {
            for (int ii = 0; ii < WEAPON_SLOTS.length; ii ++) {
                _slots[WEAPON_SLOTS[ii]].checkEnabled();
            }
        } else if (name.equals("trinketSlots")) {
            for (int ii = 0; ii < TRINKET_SLOTS.length; ii ++) {
                _slots[TRINKET_SLOTS[ii]].checkEnabled();
            }
        } else if (name.equals("pvpGame")) {
            updateNotice();
        } else if (name.equals("flags")) {
            // Keeps the checkbox matched to the flag the server holds, including the result of the
            // request sent in actionPerformed.
            _showEquipment.setSelected(_ctx.getPlayerObject().isSet(1024));
        }
    }

    // from interface SetListener<Item>
    public void entryAdded (EntryAddedEvent<Item> event)
    {
        String name = event.getName();
        // Any change to PvP signups can add or drop the gear-rarity notice.
        if (name.equals("pvpSignups")) {
            updateNotice();
        }
    }

    // from interface SetListener<Item>
    public void entryRemoved (EntryRemovedEvent<Item> event)
    {
        String name = event.getName();
        if (name.equals("pvpSignups")) {
            updateNotice();
        }
    }

    // from interface SetListener<Item>
    public void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        String name = event.getName();
        if (name.equals("items")) {
            Item item = event.getEntry();
            // getEquipmentIndex gives -1 for an item that is not equipped, and such updates are
            // ignored here.
            int slot = _ctx.getPlayerObject().getEquipmentIndex(item);
            if (slot != -1) {
                _slots[slot].updateItem();
            }
        } else if (name.equals("pvpSignups")) {
            updateNotice();
        }
    }

    // from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _showEquipment) {
            // Only sends the request. The checkbox is re-synced when the flags attribute changes.
            _ctx.getClient().requireService(KnightService.class).setShowEquipment(
                _showEquipment.isSelected());
        }
    }

    @Override // from UserInterface
    protected void wasAdded ()
    {
        super.wasAdded();
        // Starts the turner and (for the player's own view) the listener, then refreshes the model
        // and stats, since equipment may have changed while the panel was not listening.
        _ctx.getRoot().addTickParticipant(_turner);
        if (_pe == null) {
            _ctx.getPlayerObject().addListener(this);
        }
        updateModel();
        updateStats();
    }

    @Override // from UserInterface
    protected void wasRemoved ()
    {
        // Mirrors wasAdded, so neither the turner nor the listener stays registered after removal.
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(_turner);
        if (_pe == null) {
            _ctx.getPlayerObject().removeListener(this);
        }
    }

    /**
     * Updates the preview model.
     */
    protected void updateModel ()
    {
        // The weapon comes from WEAPON_SLOTS[_widx] and the shield from equipment slot 2, read
        // from the player object or from _pe.items. Draw animations play only when the item
        // reference differs from the one seen on the previous call, so repeated refreshes with the
        // same gear do not replay them.
        PlayerObject plobj = _ctx.getPlayerObject();
        Model model = _preview.getConfigModels()[0];
        Item weapon = null, shield = null;
        if (_pe == null) {
            model.setConfig(plobj.createPlayerModel(_ctx.getConfigManager(), true, false, _widx, true));
            weapon = plobj.getEquipmentItem(WEAPON_SLOTS[_widx]);
            shield = plobj.getEquipmentItem(2);
        } else {
            model.setConfig(_pe.createPlayerModel(_ctx.getConfigManager(), _widx));
            weapon = _pe.items.get(WEAPON_SLOTS[_widx]);
            shield = _pe.items.get(2);
        }

        // "hands_closed" plays exactly while a weapon is held. The idle animation is the weapon
        // config's idle, or "idle" when the hands are empty.
        Animation idle, handsClosed = model.getAnimation("hands_closed");
        if (weapon != null) {
            ItemConfig.Weapon config = (ItemConfig.Weapon)weapon.getOriginal(_ctx.getConfigManager());
            idle = model.getAnimation(config.getIdle());
            // A reference comparison: the first call after construction sees a null _weapon, so a
            // held weapon is drawn.
            if (_weapon != weapon) {
                model.startAnimation("draw_weapon");
            }
            if (!handsClosed.isPlaying()) {
                handsClosed.start();
            }

        } else {
            idle = model.getAnimation("idle");
            if (handsClosed.isPlaying()) {
                handsClosed.stop();
            }
        }

        // Removing the shield starts no animation. Only a new, different shield plays
        // "draw_shield".
        if (shield != null && _shield != shield) {
            model.startAnimation("draw_shield");
        }

        // Remembered for the draw comparisons on the next call.
        _weapon = weapon;
        _shield = shield;
        if (!idle.isPlaying()) {
            idle.start();
        }
    }

    /**
     * Updates all of our stats slots.
     */
    protected void updateStats ()
    {
        // Each button re-reads its equipped item and resets its icon.
        for (StatsSlot slot : _stats) {
            slot.update();
        }
    }

    /**
     * Updates our notices.
     */
    protected void updateNotice ()
    {
        // see if we're showing it
        boolean alert = false, lock = false;
        // The first matching case wins, in this order: equipment locked, a PvP signup with
        // maxGearRarity below 5, a current PvP game that blocks costumes, then an unused slot
        // upgrade. An external view never shows a notice.
        String msg = null;
        Runnable clicked = null;

        PlayerObject plobj = _ctx.getPlayerObject();
        if (_pe == null) {
            if (!ItemSlot.canEquipItems(_ctx)) {
                msg = "m.equipmentlocked";
                lock = true;

            // check to see if they've signed up for any PVP games that restrict gear rarity
            } else if (Iterables.any(plobj.pvpSignups, new Predicate<PvpConfig>() {
                public boolean apply (PvpConfig cfg) {
                    return cfg.maxGearRarity < 5;
                }
            })) {
                msg = "m.pvp_gear";
                alert = true;
                clicked = new Runnable() { public void run () {
                    _hud.getController().handleAction(_notice, "pvp", null);
                }};
            } else if (plobj.pvpGame != null && plobj.pvpGame.blockCostume) {
                // This case sets no click action, so the notice is shown disabled, with neither
                // icon.
                msg = "m.pvp_costume";

            // check for slot upgrades to be used
            } else if (unusedUpgrades()) {
                msg = "m.unusedupgrades";
                alert = true;
                clicked = new Runnable() { public void run () {
                    if (_upgradeItem != null) { // sanity check
                        _hud.showArsenalItem(_upgradeItem);
                    }
                }};
            }
        }

        // With no message, the banner is only hidden: _noticeClicked, the text and the icons keep
        // their earlier values.
        _notice.setVisible(msg != null);
        if (msg != null) {
            _noticeClicked = clicked;
            // The banner is clickable only when the chosen case supplied an action.
            _notice.setEnabled(clicked != null);
            _noticeLabel.setText(_msgs.xlate(msg));
            _alertIcon.setVisible(alert);
            _lockIcon.setVisible(lock);
        }
    }

    /**
     * Checks whether the player has any unused upgrade items.
     */
    protected boolean unusedUpgrades ()
    {
        // Scans the items only when the player lacks extra weapon slots (2 or fewer) or has no
        // trinket slots. It then looks for the first unlocked UpgradeItem whose bonus targets one
        // of the missing kinds. With weaponSlots 2 and trinketSlots 1, only upgrades with
        // weaponSlotBonus above 0 count.
        PlayerObject plobj = _ctx.getPlayerObject();

        boolean weapon = (plobj.weaponSlots > 2);
        boolean trinket = (plobj.trinketSlots > 0);
        // Reset on every call, so the click action in updateNotice never opens an upgrade from an
        // earlier check.
        _upgradeItem = null;
        if (!weapon || !trinket) {
            for (Item item : plobj.items) {
                if ((item instanceof UpgradeItem) && !item.isLocked()) {
                    ItemConfig.Upgrade upgrade = (ItemConfig.Upgrade)
                        item.getOriginal(_ctx.getConfigManager());
                    if ((upgrade.trinketSlotBonus > 0 && !trinket) ||
                        (upgrade.weaponSlotBonus > 0 && !weapon)) {
                        _upgradeItem = item;
                        break;
                    }
                }
            }
        }
        return (_upgradeItem != null);
    }

    /**
     * A button whose icon and tooltip show one of the player's own equipped items: slot 0 for
     * index -1, otherwise WEAPON_SLOTS[index]. It always reads the player object, and the
     * constructor creates these buttons only when _pe is null.
     */
    protected class StatsSlot extends Button
    {
        public StatsSlot (ProjectXContext ctx, int weapon)
        {
            super(ctx, null);
            _ctx = ctx;
            _weapon = weapon;
            // Sets the icon at once, so the button shows its item before the first updateStats.
            update();
        }

        public void update ()
        {
            setIcon(ItemSlot.createIcon(_ctx, getItem()));
        }

        @Override // from Component
        public String getTooltipText ()
        {
            // Only the nullness matters: it makes a tooltip appear when an item is present.
            // createTooltipComponent ignores this text.
            return (getItem() != null) ? "TOOLTIP" : null;
        }

        @Override // from Component
        public float getTooltipTimeout ()
        {
            return 0.1f;
        }

        @Override // from Component
        public String getTooltipWindowStyle ()
        {
            return "Default/Window";
        }

        @Override // from Component
        protected Component createTooltipComponent (String tiptext)
        {
            // Names the outer context explicitly, because this class declares its own _ctx field.
            return new CharacterTooltip(CharacterPanel.this._ctx, _weapon);
        }

        protected Item getItem ()
        {
            return _ctx.getPlayerObject().getEquipmentItem(
                (_weapon == -1) ? 0 : WEAPON_SLOTS[_weapon]);
        }

        protected ProjectXContext _ctx;
        protected int _weapon;
    }

    /**
     * Extends the ItemSlot and drops in item types depending on the slot type.
     */
    protected class EquipmentSlot extends ItemSlot
    {
        /**
         * Slots listed in BIG_SLOTS (0 and 1) use large icons. checkEnabled runs before
         * updateItem, so the lock state is known when the item and empty icon are set.
         */
        public EquipmentSlot (ProjectXContext ctx, int idx, PlayerEquipment pe)
        {
            super(ctx, IntListUtil.contains(BIG_SLOTS, idx), "ui/slot/interface_blank.dat");
            _idx = idx;
            _pe = pe;
            checkEnabled();
            updateItem();
        }

        public void checkEnabled ()
        {
            // External views keep every slot enabled and leave drag and drop settings unchanged,
            // while dropItem still refuses any item.
            if (_pe != null) {
                setEnabled(true);
                return;
            }

            boolean wasEnabled = isEnabled();
            // Enabled follows isEquippable for this position. Dragging is also off for
            // UNREMOVABLE_SLOTS, and dropping follows enabled.
            setEnabled(_ctx.getPlayerObject().isEquippable(_idx));
            setDragEnabled(isEnabled() && !IntListUtil.contains(UNREMOVABLE_SLOTS, _idx));
            setDropEnabled(isEnabled());
            // Only when the lock state flips, the item display and notice are refreshed, since the
            // empty icon, tooltip and lock notice depend on it.
            if (wasEnabled != isEnabled()) {
                updateItem();
                updateNotice();
            }
        }

        public void updateItem ()
        {
            // The external map is keyed by a boxed slot index, and its entries are cast to
            // LevelItem.
            Item item = (_pe == null) ? _ctx.getPlayerObject().getEquipmentItem(_idx) :
                (LevelItem)_pe.items.get(Integer.valueOf(_idx));
            setItem(item);
        }

        @Override
        protected void itemPressed ()
        {
            // Clicking a weapon slot makes it the previewed weapon. Clicks on other slots do
            // nothing here.
            int widx = ArrayUtil.indexOf(WEAPON_SLOTS, _idx);
            if (widx != -1) {
                _widx = widx;
                updateModel();
                updateStats();
            }
        }

        @Override
        protected boolean dropItem (Item item)
        {
            // A drop is handled (returns true) only in the player's own view, on an enabled slot,
            // and when canEquip allows this item in this position.
            if (_pe == null && isEnabled() && canEquip(_ctx, item, _idx)) {
                equipItem(_ctx, item, _idx);
                return true;
            }
            return false;
        }

        @Override
        protected String getEmptyTooltip ()
        {
            // tooltipKeys is indexed by slot position. A locked slot adds "_locked", so key "x"
            // becomes "x_locked". A null key gives no tooltip.
            String key = ItemCodes.tooltipKeys[_idx];
            if (!isEnabled() && key != null) {
                key += "_locked";
            }
            return (key == null) ? null : _ctx.xlate("item", key);
        }

        @Override
        protected com.garrotia.opengl.gui.c.b_2 getEmptyIcon ()
        {
            if (!isEnabled()) {
                // A locked slot shows the lock image scaled to 58 pixels square for large slots
                // and 38 otherwise.
                int size = largeIcons ? 58 : 38;
                return new ScaledImageIcon(_ctx.getImageCache().getImage(LOCKED_ICON), size, size);
            }
            return super.getEmptyIcon();
        }

        protected int _idx;
        protected PlayerEquipment _pe;
    }

    /** The context through which all goodies are obtained. */
    protected ProjectXContext _ctx;

    /** Translation messages. */
    protected MessageBundle _msgs;

    /** The hud on which we're displayed. */
    protected HudWindow _hud;

    /** If we're showing an external character, this is non-null. */
    protected PlayerEquipment _pe;

    /** The equipment slots. */
    protected EquipmentSlot[] _slots = new EquipmentSlot[13];

    /** Slots showing our character's main stats. */
    protected List<StatsSlot> _stats = Lists.newArrayList();

    /** Labels for the attack and defense values. */
    protected Label _attack;
    protected List<Label> _defenses = Lists.newArrayList();

    /** Energy level label and pips. */
    protected Label _energy;
    protected Component[] _pips;

    /** The preview panel. */
    protected RenderableView _preview;

    /** Rotates the preview visualization. */
    protected Tickable _turner;

    /** The current weapon slot. */
    protected int _widx;

    /** The weapon and shield in the player's hands. */
    protected Item _weapon, _shield;

    /** The panel containing the detailed stats. */
    protected Component _detailsPanel;

    /** The "inspectability" checkbox. */
    protected CheckBox _showEquipment;

    /** Notifies the player about the state of their equipment. */
    protected Component _notice, _alertIcon, _lockIcon;
    /**
     * Receives the translated message chosen by updateNotice.
     */
    protected Label _noticeLabel;

    /** Our redeemable upgrade item. */
    protected Item _upgradeItem;

    /** Our current notice action. */
    protected Runnable _noticeClicked;

    /** Big equipment slots. */
    protected static final int[] BIG_SLOTS = { 0, 1 };

    /** The various damage types. */
    protected static final DamageSummary.DamageType[] DAMAGE_TYPES = {
        DamageSummary.DamageType.NORMAL, DamageSummary.DamageType.PIERCING,
        DamageSummary.DamageType.ELEMENTAL, DamageSummary.DamageType.SHADOW
    };

    /** Damage type translation tags. */
    protected static final String[] DAMAGE_TAGS = {
        "player_def", "player_pie", "player_ele", "player_sha"
    };

    /** The icon image for locked slots. */
    protected static final String LOCKED_ICON = "ui/icon/inventory/icon_locked.png";
}
