/*
 * Shows and drives the forge controls for one level item, using crystals matched to the item's
 * rarity. When an item is set, updateDisplay resolves the item's level config, the forge
 * properties for its current level and its crystal type, then fills in the texts, heat bar,
 * crystal icon and next-level bonus lines. The tier toggles pick crystalsNeeded from forgeProps,
 * and updateControls turns crystalsNeeded and crystalsAvailable into the status text, forge button
 * state, buy-widget goods, success chance and bonus list. Inventory events from the player object
 * recount crystals while the panel is added. Pressing forge sets forging, which freezes all
 * redraws until setForging(false) arrives from the ForgingWindow it opens.
 */
package com.garrotia.projectx.item.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.EquipmentTooltips;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.exchange.client.MiniBuyItemPanel;
import com.garrotia.projectx.item.config.ForgePropertyConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * The forge panel that levels up an item using crystals.
 */
public final class ForgePanel extends ay
    implements SetListener<Item>
{
    protected ProjectXContext _ctx;
    private MessageBundle _msgs;

    /** The item being forged. */
    protected LevelItem forgeItem;

    /** Heat icon, whose background is resized according to the difficulty. */
    private q heatTooltip;

    /** Button that starts the forging effect. */
    protected e_2 forgeButton;

    /** Toggle for the lowest crystal tier. */
    private ToggleButton minButton;

    /** The button group for the crystal tier buttons. */
    protected ButtonGroup tierGroup;

    /** A panel for when the player is out of crystals. */
    private MiniBuyItemPanel buyItemWidget;

    /** Set while the controls are updated so that the tier listener ignores the changes. */
    protected boolean updating;

    /** If we are forging, this will be set to true. */
    private boolean forging;

    /** Status text that adjusts to the current forging state. */
    private StatusLabel statusLabel;

    /** Container for the level-up bonus lines. */
    private Container pillsContainer;

    /** Container for the bonuses of the selected crystal count. */
    private Container bonusesContainer;

    /** The levels container. */
    private Container levelsContainer;

    /** The number of crystals available. */
    private int crystalsAvailable;

    /** The number of crystals required. */
    protected int crystalsNeeded;

    /** Crystal config reference. */
    private ConfigReference<ItemConfig> crystalReference;

    /** Crystal name. */
    private String crystalName;

    /** The forging properties. */
    protected ForgePropertyConfig.ForgeProps forgeProps;

    /**
     * Create a weapons or armor forging view.
     */
    public ForgePanel (ProjectXContext ctx) {
        super(ctx, "ui/forge/interface.dat");
        _ctx = ctx;
        _msgs = _ctx.getMessageManager().dI("item");

        statusLabel = (StatusLabel) getComponent("status");
        heatTooltip = getComponent("tooltip_heat");
        tierGroup = new ButtonGroup();

        // minButton is kept apart from the group so updateDisplay and wasAdded can reset the
        // selection to the lowest tier with doClick.
        tierGroup.add(minButton = (ToggleButton) getComponent("min"));
        tierGroup.add((ToggleButton) getComponent("mid"));
        tierGroup.add((ToggleButton) getComponent("max"));
        tierGroup.setAlwaysSelect(true);

        tierGroup.addListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // updateDisplay clicks minButton with updating set and then sets crystalsNeeded
                // itself from getFirstCrystalCost, so the click must be ignored here; without
                // forgeProps there is no cost table to index.
                if (updating || forgeProps == null) {
                    return;
                }

                // The selected index indexes the cost table directly; choosing the third toggle
                // (index 2) uses forgeProps.crystalsNeeded[2].
                crystalsNeeded = forgeProps.crystalsNeeded[tierGroup.getSelectedIndex()];
                updateControls();
            }
        });

        forgeButton = (e_2) getComponent("btn_forge");
        forgeButton.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event)
            {
                // The button stays disabled because updateDisplay and onInventoryChanged both
                // return early while forging, so nothing re-enables it until setForging(false)
                // triggers a redraw.
                forgeButton.setEnabled(false);
                setForging(true);
                // The tier passed on is one-based, so the three toggles give 1, 2 and 3;
                // ForgingWindow hands it to its layout as the "Power" value.
                ForgingWindow forgingWindow = new ForgingWindow(_ctx, ForgePanel.this, forgeItem,
                    tierGroup.getSelectedIndex() + 1);
                _ctx.getClient()
                    .aR(ItemService.class)
                    .forge(forgeItem.getItemId(), crystalsNeeded,
                        forgingWindow.getResponseListener());
            }
        });

        pillsContainer = (Container)getComponent("pills");
        bonusesContainer = (Container)getComponent("bonuses");
        levelsContainer = (Container)getComponent("levels");
        replace("buy_item_widget", buyItemWidget = new MiniBuyItemPanel(ctx));
    }

    /**
     * ForgingWindow calls this with false when it is removed; only then is the display rebuilt,
     * which can hide the panel if the forged item is no longer ready to advance.
     */
    public final void setForging (boolean forging) {
        this.forging = forging;
        if (!this.forging) {
            updateDisplay();
        }
    }

    /**
     * A different item, including null, always triggers a full redraw; the same non-null item does
     * nothing; setting null again while not forging only hides the panel.
     */
    public final void setItem (LevelItem forgeItem) {
        if (this.forgeItem != forgeItem) {
            this.forgeItem = forgeItem;
            updateDisplay();

        } else if (!forging && forgeItem == null) {
            setVisible(false);
        }
    }

    /**
     * All three set events share one handler, since any change to the player's items may change
     * the crystal total.
     */
    @Override
    public final void entryAdded (EntryAddedEvent event) {
        onInventoryChanged();
    }

    @Override
    public final void entryRemoved (EntryRemovedEvent event) {
        onInventoryChanged();
    }

    @Override
    public final void entryUpdated (EntryUpdatedEvent event) {
        onInventoryChanged();
    }

    /**
     * Rebuilds the whole panel for forgeItem; does nothing while a forge is in progress so the
     * shown item and costs stay fixed until the result is in.
     */
    private void updateDisplay () {
        if (forging) {
            return;
        }

        final ConfigManager configManager = _ctx.getConfigManager();
        // An item that cannot advance is dropped here, so the panel hides and the later steps only
        // run for a forgeable item.
        if (forgeItem != null && !forgeItem.isReadyToAdvance(configManager)) {
            forgeItem = null;
        }
        setVisible(forgeItem != null);
        // The programmatic click resets the tier toggles to the lowest tier without letting the
        // tier listener change crystalsNeeded.
        updating = true;
        minButton.doClick();
        updating = false;
        if (forgeItem == null) {
            return;
        }

        setText("type", forgeItem.getDisplayName(_ctx).toUpperCase());
        // The heat bar width scales a 120 pixel base by the difficulty multiplier, e.g. a
        // multiplier of 1.5 gives 180.
        heatTooltip.setPreferredSize((int)(120 * forgeItem.getDifficultyMultiplier()), -1);
        heatTooltip.invalidate();
        // Shows the level the item will reach, zero-padded to two digits: current level 4 is shown
        // as "05".
        setText("tooltip_level", String.format("%1$02d", forgeItem.getLevel() + 1));

        ItemConfig.Level level = forgeItem.getConfig(ItemConfig.Level.class, configManager);
        ItemPropertyConfig.LevelItemProps props =
            (ItemPropertyConfig.LevelItemProps)level.getItemProps(configManager);
        ForgePropertyConfig forgeConfig = configManager.a(ForgePropertyConfig.class,
            props.forgeProperty);
        // The resolved forge config holds one props entry per level, indexed by the item's current
        // level.
        this.forgeProps = (forgeConfig == null ?
            null : forgeConfig.resolve(configManager)).props[forgeItem.getLevel()];

        // The rarity's path serves both as the crystal config reference here and as the item type
        // counted in updateCrystalCount, so the displayed crystal and the counted crystal always
        // match.
        String rarityPath = ItemCodes.rarityIconPaths.get(level.rarity);
        crystalReference = new ConfigReference<ItemConfig>(rarityPath);
        ItemConfig.Original original = Item.resolveOriginal(configManager, crystalReference);

        q requiredIcon = getComponent("required_icon");
        requiredIcon.setStyleConfig(
            "Hud/Quickbar/Icon, QuickSlot",
            "File", original.icon.file,
            "Colorizations", original.icon.colorizations);
        crystalName = original.getName(_ctx, crystalReference);

        // Must run after crystalName and forgeProps are set, since it uses both, and before
        // updateControls, which compares crystalsAvailable with crystalsNeeded.
        updateCrystalCount();
        int defaultCrystals = forgeProps.getFirstCrystalCost();
        // Each redraw starts from the first crystal cost, matching the lowest tier selected a few
        // lines above.
        crystalsNeeded = defaultCrystals;

        updateControls();

        {
            // Builds the level-up lines by comparing the modifiers of the current and next level.
            final ForgePanel exploder = this;

            ConfigManager cfgmgr = _ctx.getConfigManager();
            ItemConfig.Level lvlmgr = exploder.forgeItem.getConfig(ItemConfig.Level.class, cfgmgr);

            EquipmentModifiers curMods = new EquipmentModifiers();
            EquipmentModifiers nxtMods = new EquipmentModifiers();
            ItemConfig.Weapon weapon = exploder.forgeItem.getConfig(ItemConfig.Weapon.class, cfgmgr);

            // Current and next level
            LevelConfig curLevConfig = exploder.forgeItem.getLevelConfig(cfgmgr);
            LevelConfig nxtLevConfig = exploder.forgeItem
                .resolveLevelConfig(cfgmgr, exploder.forgeItem.getLevel() + 1);

            LevelConfig.Weapons wclass =
                (weapon == null) ? null : LevelConfig.Weapons.forClass(weapon.getClass());
            // Both levels apply into fresh modifier objects with the same weapon class, null for
            // non-weapons, so the comparison below is like for like.
            curLevConfig.applyModifiers(curMods, wclass);
            nxtLevConfig.applyModifiers(nxtMods, wclass);

            // Hide values that do not change
            if (nxtMods.chargeTime == curMods.chargeTime) {
                nxtMods.chargeTime = 0;
            }

            if (nxtMods.speed == curMods.speed) {
                nxtMods.speed = 0;
            }

            if (nxtMods.attackSpeed == curMods.attackSpeed) {
                nxtMods.attackSpeed = 0;
            }

            // The pill lines are rebuilt from scratch on every redraw, so lines from a previously
            // shown item never linger.
            exploder.pillsContainer.removeAll();
            BroadcastChannels.refresh();

            String str = exploder._msgs.xlate(MessageBundle.compose("m.power_increase", lvlmgr.getType()));
            exploder.pillsContainer.add(EquipmentTooltips.createBonusLine(exploder._ctx,
                true, str, null));

            // Adds one line per modifier in nxtMods; the unchanged ones were zeroed above so they
            // can be left out.
            EquipmentTooltips.addModifierLines(exploder._ctx, exploder.pillsContainer, nxtMods);

            // Compare the health bonus of both levels at a fixed value of 30.
            int hpb = nxtLevConfig.healthIncrease(30);
            int base = curLevConfig.healthIncrease(30);

            // The health line only appears when the two levels differ; the shown value uses
            // integer division, so hpb 120 shows 3 and hpb 50 shows 1.
            if (hpb != base) {
                String msg = exploder._msgs.e("m.start_health", hpb / 40);
                exploder.pillsContainer.add(EquipmentTooltips.createBonusLine(exploder._ctx, true,
                    msg, null));
            }
        }
    }

    /**
     * Ignored with no item shown or during a forge; the controls only redraw when the capped
     * crystal count actually changed.
     */
    private void onInventoryChanged () {
        if (forgeItem == null || forging) {
            return;
        }

        if (updateCrystalCount()) {
            updateControls();
        }
    }

    /**
     * Sums the counts of every stack of the matching crystal type. The label shows the full total,
     * but the stored value is capped at the third tier's cost: with a cost of 10 and 25 crystals
     * held, the label shows 25, the field holds 10, and gaining more returns false because the
     * capped value is unchanged.
     */
    private boolean updateCrystalCount () {
        final PlayerObject player = _ctx.getPlayerObject();
        final ConfigManager configManager = _ctx.getConfigManager();
        final ItemConfig.Level level = forgeItem.getConfig(ItemConfig.Level.class, configManager);
        final Iterable<Item> crystals = player.getItemsByType(
            ItemCodes.rarityIconPaths.get(level.rarity));

        int oldCrystalsAvailable = crystalsAvailable;
        crystalsAvailable = 0;
        for (Item crystal : crystals) {
            crystalsAvailable += crystal.getCount();
        }

        setText("required_name",
            _msgs.xlate(MessageBundle.tcompose("m.crystals_available", crystalName, crystalsAvailable)));
        crystalsAvailable = Math.min(crystalsAvailable, forgeProps.getThirdCrystalCost());

        return crystalsAvailable != oldCrystalsAvailable;
    }

    /**
     * Recomputes every control from crystalsNeeded, crystalsAvailable and forgeProps; updating is
     * held for the whole call so any tier-listener events raised meanwhile are ignored.
     */
    protected final void updateControls () {
        updating = true;

        setText("crystal_count", _msgs.xlate(
            MessageBundle.tcompose("m.crystal_count", String.valueOf(crystalsNeeded))));

        final ForgePanel exploder = this;
        // The status checks run in priority order: the lock message wins over the crystal
        // shortage, and the status is cleared only when forging is possible.
        if (!ItemRules.canEquipAny(exploder._ctx)) {
            statusLabel.setStatus("item", "m.forge_locked", false);

        } else if (crystalsNeeded < forgeProps.getFirstCrystalCost() ||
            crystalsAvailable < crystalsNeeded) {
            statusLabel.setStatus("item", "m.insufficient_crystals", true);
        } else {
            statusLabel.setText("");
        }

        // The list names the crystal only when forging is blocked, so the buy widget offers
        // crystals exactly when the button is disabled and receives an empty list otherwise.
        final List<String> crystalTypes = Lists.newArrayList();
        final ForgePanel exploder2 = this;
        if (ItemRules.canEquipAny(exploder2._ctx) &&
            crystalsNeeded >= forgeProps.getFirstCrystalCost() &&
            crystalsAvailable >= crystalsNeeded) {
            forgeButton.setEnabled(true);
        } else {
            crystalTypes.add(crystalReference.getName());
            forgeButton.setEnabled(false);
        }

        if (buyItemWidget != null) {
            buyItemWidget.loadGoods(crystalTypes);
        }

        // The percentage is capped at 100, so the guaranteed-success message below appears exactly
        // when the capped value reaches 100.
        int successChance = Math.min(100,
            com.garrotia.export.b_2.g.j(forgeProps.getSuccessRate(crystalsNeeded) * 100.0F));
        setText("success_chance",
            _msgs.xlate(MessageBundle.tcompose("m.success_pct", String.valueOf(successChance))));
        setText("success_msg",
            _msgs.get(successChance == 100 ? "m.guaranteed_success" : "m.add_more_success"));

        final ForgePanel exploder3 = this;

        // The bonus list is rebuilt for the current crystal count, so changing tiers replaces the
        // previous bonuses.
        bonusesContainer.removeAll();
        for (ForgePropertyConfig.Bonus bonus :
                exploder3.forgeProps.getBonuses(exploder3.crystalsNeeded)) {
            exploder3.bonusesContainer.add(
                new ay(exploder3._ctx,
                    "ui/window/tooltip_parts/bonus.dat",
                    "Color", "Variant",
                    "Description", exploder3._msgs.xlate(bonus.getDescription(exploder3.forgeItem)),
                    "Toggle Icon", false)
            );
        }

        updating = false;
    }

    @Override
    protected final void wasAdded() {
        super.wasAdded();
        // The listener is registered only while the panel is added and removed again in
        // wasRemoved, so inventory events never reach a detached panel.
        _ctx.getPlayerObject().addListener(this);
        // Each time the panel is added it falls back to the lowest tier; updating is false here,
        // so the tier listener sets crystalsNeeded from the first cost entry when forgeProps is
        // already resolved.
        minButton.doClick();
    }

    @Override
    protected final void wasRemoved() {
        super.wasRemoved();
        _ctx.getPlayerObject().removeListener(this);
    }
}
