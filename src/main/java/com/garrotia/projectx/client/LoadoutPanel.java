/*
 * Builds a tabbed loadout screen with equipment, costume, battle-sprite and achievement tabs,
 * working in one of two modes fixed at construction. With no PlayerEquipment it edits the
 * signed-in player's own loadout: panels register as listeners on the player object, redraw on its
 * events, and remember the chosen tab in ProjectXPrefs. With a PlayerEquipment it shows that
 * snapshot read-only, and drag-drop, option lists, listeners and tab persistence are switched off.
 * The inner panels share the outer instance's state (_equipment, _sprite, _selectedSlot, the
 * message bundles and the static notice icons). SectionPanel owns the 3D preview and notice label.
 * SpritePanel.refreshSprite drives the hunger, skill, harness and perk sub-panels.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.aw;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.opengl.model.a_2;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.client.D;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.r;
import com.garrotia.projectx.client.ui.AlertDialog;
import com.garrotia.projectx.client.ui.PreviewEffect;
import com.garrotia.projectx.client.ui.SlotTooltip;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.StatusCodes;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.data.UpgradeItem;
import com.garrotia.projectx.sprites.config.BattleSpriteConfig;
import com.garrotia.projectx.sprites.config.HarnessConfig;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.Harness;
import com.garrotia.projectx.sprites.data.SpriteCodes;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.trade.cart.TradeArsenalController;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * Implements the player-object listener interfaces so the panel can attach _playerListener while
 * it is added and detach it when removed, in edit mode only.
 */
public final class LoadoutPanel extends ay
    implements com.garrotia.presents.dobj.ChangeListener, ProjectXCodes, StatusCodes, ItemCodes
{
    public enum Tab { EQUIP, COSTUME, SPRITE, ACHIEVEMENTS };

    public enum SpriteTab
    {
        NONE, FEED, HARNESS, PERK,
        SKILL_1, SKILL_2, SKILL_3
    };

    /**
     * The camera orbit is reset to (0, 0) before the turner is built, so every new preview starts
     * facing the same way. The cast assumes the render's camera handler is an OrbitCameraHandler
     * and fails with ClassCastException otherwise. The returned Tickable does nothing until a
     * caller registers it as a tick participant, which SectionPanel does in wasAdded.
     */
    public static Tickable createPreviewTurner (
        L render, e_2 leftButton, e_2 rightButton)
    {
        ((com.garrotia.opengl.camera.OrbitCameraHandler)render.getCameraHandler()).orbit(0, 0);
        return new PreviewTurner(leftButton, rightButton, render);
    }

    /**
     * Fills the shared item-pill layout for a harness. A disabled harness shows "Disabled" for
     * both damage fields. An enabled one shows "Default" for NORMAL damage and the enum name
     * otherwise, so a FIRE type would show "FIRE". The icon is 40 pixels, and the tooltip anchors
     * on the pill's "tip_anchor" child.
     */
    public static ay createHarnessItem (
        ProjectXContext ctx, Harness harness, boolean disabled)
    {
        HarnessConfig.Original original = harness.getOriginal(ctx.getConfigManager());
        String damage = disabled ? "Disabled"
            : original.damageType == DamageSummary.DamageType.NORMAL ? "Default" : original.damageType.name();
        ay item = new ay(ctx, "ui/hud_v2/parts/interface_itempill.dat", "Name", original.getName(ctx),
            "Damage", damage, "Damage (Secondary)", disabled ? "Disabled" : "Default",
            "Rank Visible", Boolean.valueOf(false), "Variants", "-1", "Accessory", Boolean.valueOf(false),
            "Equipped", "False", "Locked", "Hidden");
        ResolutionView.a_2.a(ctx, item.getComponent("icon_recolor"),
            ResolutionView.a_2.a(ctx, original.icon, 40));
        item.getComponent("entryselect").setTooltip(
            createHarnessTooltip(ctx, harness, item.getComponent("tip_anchor")));
        return item;
    }

    public static SlotTooltip createHarnessTooltip (
        ProjectXContext ctx, Harness harness, q anchor)
    {
        return new HarnessTooltip(ctx, anchor, harness);
    }

    /**
     * Builds the same pill layout as a harness, but with a star rank showing the perk's level.
     * When enabled is false the select checkbox is marked unavailable and still added. PerkList
     * always passes true.
     */
    public static ay createPerkItem (
        ProjectXContext ctx, SpritePerk perk, boolean enabled)
    {
        ay item = new ay(ctx, "ui/hud_v2/parts/interface_itempill.dat",
            "Name", ctx.xlate("sprites", perk.nameKey()),
            "Rank Visible", Boolean.valueOf(true), "Rank Mode", "Star", "Rank", String.valueOf(perk.level),
            "Variants", "-1", "Accessory", Boolean.valueOf(false), "Equipped", "False", "Locked", "Hidden");
        ResolutionView.a_2.a(ctx, item.getComponent("icon_recolor"), perk.getIcon(ctx, 40));
        com.garrotia.opengl.gui.CheckBox select =
            (com.garrotia.opengl.gui.CheckBox)item.getComponent("entryselect");
        select.setTooltip(createPerkTooltip(ctx, perk, item.getComponent("tip_anchor")));
        if (!enabled) {
            com.garrotia.projectx.item.client.ItemDisplay.markUnavailable(select);
        }
        return item;
    }

    public static SlotTooltip createPerkTooltip (
        ProjectXContext ctx, SpritePerk perk, q anchor)
    {
        return new PerkTooltip(ctx, anchor, perk);
    }

    /**
     * The cooldown arrives in milliseconds and integer division truncates it to whole seconds, so
     * 2500 ms shows as 2.
     */
    public static SlotTooltip createSkillTooltip (
        ProjectXContext ctx, BattleSprite sprite, int skill, q anchor)
    {
        BattleSpriteConfig.NamedIcon icon = sprite.getSkillNameIcon(ctx.getConfigManager(), skill);
        int cooldownSeconds = sprite.getSkillCooldown(ctx.getConfigManager(), skill) / 1000;
        return new SkillTooltip(ctx, anchor, ctx, icon, cooldownSeconds);
    }

    /**
     * Looks the power name up in the sprite's original config as skills[skill].powerNames[power],
     * so both indices must be in range for that config's arrays.
     */
    public static aw createSkillPowerTooltip (
        ProjectXContext ctx, BattleSprite sprite, int skill, int power)
    {
        BattleSpriteConfig.Original original = sprite.getOriginal(ctx.getConfigManager());
        BattleSpriteConfig.NamedIcon icon = original.skills[skill].powerNames[power];
        return new SkillPowerTooltip(ctx, icon);
    }

    /**
     * When equipment is null the panel edits the player's own loadout. Otherwise it previews the
     * given equipment, and the init call prepares it against the config manager before any tab
     * reads it.
     */
    public LoadoutPanel(ProjectXContext context, ClientController cclist,
        PlayerEquipment equipment, Tab initialTab)
    {
        super(context, "ui/status/interface_v2.dat");
        _ctx = context;

        _msgs = context.getMessageManager().dI("projectx");
        spriteMsgs = context.getMessageManager().dI("sprites");
        _cclist = cclist;
        _equipment = equipment;
        if (_equipment != null)
            _equipment.init(_ctx.getConfigManager());
        // spritePanel holds the placeholder component from the layout until it is swapped for a
        // real SpritePanel, or set to null once its tab is removed.
        _ti = (TabbedPane)getComponent("tabbed");
        q spritePanel = getComponent("sprite");

        AchievementPanel achievePanel = null;
        if (_equipment != null) {
            // Inspection mode hides saving and character options, drops the sprite tab when the
            // snapshot has no sprite, and builds an achievements tab only when the snapshot
            // carries achievements.
            setVisible("button_saveloadout", false);
            setVisible("characteroptions", false);

            if (_equipment.sprite == null) {
                _ti.removeTab(spritePanel);
                spritePanel = null;
            }

            if (_equipment.achievements != null) {
                achievePanel = new AchievementPanel(
                    context, _equipment.achievements);
            }

            // Shows the "preview" title when the inspected equipment belongs to the signed-in
            // player's own knight, and "inspect" otherwise.
            setText("label_currentloadout",
                _msgs.get(_equipment.name.equals(context.getPlayerObject().knight) ?
                    "t.preview" : "t.inspect"));
        } else {
            // Edit mode wires character options, the loadout-set listener and the save button, and
            // drops the sprite tab when the player owns no sprites. The achievements panel is
            // always built here.
            q charOpts = getComponent("characteroptions");
            charOpts.addListener$2eebd3b8(new CharacterOptionsListener(this, charOpts));
            _playerListener = new LoadoutSetListener(this);
            _saveButton = (e_2)getComponent("button_saveloadout");
            _saveButton.addListener$2eebd3b8(new SaveLoadoutButtonListener(this));

            if (context.getPlayerObject().sprites.isEmpty()) {
                _ti.removeTab(spritePanel);
                spritePanel = null;
            }

            achievePanel = new AchievementPanel(context);
        }

        // Each layout placeholder is replaced by a live panel and recorded in _tabPanels. Only
        // tabs that actually exist get an entry, which getSelectedTab and selectTab rely on.
        _ti.replaceTab(getComponent("equipment"), _equipmentPanel = new EquipmentPanel(context));
        _tabPanels.put(Tab.EQUIP, _equipmentPanel);
        _ti.replaceTab(getComponent("costume"), _costumePanel = new CostumePanel(context));
        _tabPanels.put(Tab.COSTUME, _costumePanel);
        if (spritePanel != null) {
            _ti.replaceTab(spritePanel, _spritePanel = new SpritePanel(context));
            _tabPanels.put(Tab.SPRITE, _spritePanel);
        }
        q achieveTab = getComponent("achievements");
        // achievePanel is null only in inspection mode when the snapshot has no achievements.
        if(achievePanel == null){
            _ti.removeTab(achieveTab);
        }
        else{
            _ti.replaceTab(achieveTab, achievePanel);
            _tabPanels.put(Tab.ACHIEVEMENTS, achievePanel);
        }

        // Only edit mode restores a tab. A null argument falls back to the saved preference, and
        // the tab-select listener is attached after that first selection is made.
        if (_equipment == null) {
            if (initialTab == null) {
                initialTab = ProjectXPrefs.getLoadoutTab();
            }
            selectTab(initialTab);
            _ti.addListener$2eebd3b8(new TabSelectListener(this));
        }
    }

    public final boolean isEditable ()
    {
        return _equipment == null;
    }

    /**
     * Finds the selected tab by identity in _tabPanels. It returns null if the selected component
     * is not one of the recorded panels.
     */
    public final Tab getSelectedTab ()
    {
        q selected = _ti.getSelected();
        for (Map.Entry<Tab,q> entry : _tabPanels.entrySet()) {
            if (entry.getValue() == selected) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Asks for a tab whose panel was removed, such as SPRITE for a player without sprites, are
     * ignored silently.
     */
    public final void selectTab (Tab tab)
    {
        q panel = _tabPanels.get(tab);
        if (panel != null) {
            _ti.setSelected(panel);
        }
    }

    /**
     * Only the equipment and costume tabs are refreshed here. The sprite tab redraws itself from
     * player-object events.
     */
    public final void refresh ()
    {
        _equipmentPanel.refresh();
        _costumePanel.refresh();
        selectInitialTab();
    }

    @Override protected final void wasAdded ()
    {
        super.wasAdded();

        // _playerListener exists only in edit mode. It is attached on every add so loadout changes
        // keep the current-loadout label and save button up to date.
        if (_playerListener != null) {
            _ctx.getPlayerObject().addListener(_playerListener);
            updateCurrentLoadout();
        }

        selectInitialTab();
    }

    /**
     * Chooses the tab holding the focus slot in inspection mode, checking in order. EquipmentPanel
     * has buttons only for slots present in its layout, and CostumePanel creates all 16 buttons (0
     * to 15), so any slot from 0 to 15 that equipment lacks lands on costume. Only 16, outside
     * both arrays, reaches the sprite check. A focusSlot of -1 means no focus.
     */
    private void selectInitialTab ()
    {
        if (_equipment == null || _equipment.focusSlot == -1) {
            return;
        } else if (_equipmentPanel.hasSlotItem(_equipment.focusSlot)) {
            _ti.setSelected(_equipmentPanel);
        } else if (_costumePanel.hasSlotItem(_equipment.focusSlot)) {
            _ti.setSelected(_costumePanel);
        } else if (_spritePanel != null && _equipment.focusSlot == 16) {
            _ti.setSelected(_spritePanel);
        }
    }

    @Override protected final void wasRemoved ()
    {
        super.wasRemoved();
        if (_playerListener != null) {
            _ctx.getPlayerObject().removeListener(_playerListener);
        }
    }

    /**
     * Base for every tab with a 3D preview and a notice line. Subclasses supply updatePreview and
     * updateNotice, which this constructor calls before the subclass constructor body runs, so
     * subclass state set in that body (slot buttons, EquipmentPanel's _selectedSlot) is not yet in
     * place on the first call.
     */
    public abstract class SectionPanel extends ay
    {
        public SectionPanel (ProjectXContext ctx, String configPath)
        {
            super(ctx, configPath);
            _ctx = ctx;

            _noticeLabel = (Label)getComponent("notice");
            _noticeLabel.addListener$2eebd3b8(new NoticeClickListener(this, LoadoutPanel.this));
            // alertIcon and lockedIcon are static, so the first section panel built loads them and
            // every later panel reuses them.
            if (alertIcon == null) {
                alertIcon = ResolutionView.a_2.a(ctx, "ui/icon/alert.png");
                lockedIcon = ResolutionView.a_2.a(
                    ctx, "ui/icon/inventory/icon_locked.png", 20);
            }

            _previewRender = (L)getComponent("preview_render");
            updatePreview();
            _previewTurner = createPreviewTurner(
                _previewRender, (e_2)getComponent("turnleft"),
                (e_2)getComponent("turnright"));
            updateNotice();
        }

        protected abstract void updateNotice();

        protected abstract void updatePreview();

        /**
         * The preview turner ticks only while the panel is added, and the preview is rebuilt each
         * time the panel is shown again.
         */
        @Override protected void wasAdded () {
            super.wasAdded();
            _ctx.getApp().addTickParticipant(_previewTurner);
            updatePreview();
        }

        @Override protected void wasRemoved () {
            super.wasRemoved();
            _ctx.getApp().removeTickParticipant(_previewTurner);
        }

        protected final void setPrestigeLabel (String label)
        {
            setVisible("label_prestige", label != null);
            if (label != null)
                setText("label_prestige", label);
        }

        /**
         * Puts one component into the collapsible left scroll area, looking the toggle and
         * containers up and hooking the toggle on the first call. A selected toggle hides the left
         * container. A null cont hides the toggle and forces it selected, so the area closes. With
         * content, doCollapse true unselects the toggle and so opens the area. With doCollapse
         * false the toggle keeps its current state.
         */
        protected final void setScrollContent (
            final q cont, boolean doCollapse)
        {
            if (_collToggle == null) {
                _collToggle = (ToggleButton)getComponent("toggle_collapseleft");
                _collToggle.setVisible(true);
                _collToggle.setSelected(true);
                _leftCont = (Container)getComponent("left_cont");
                _scrollCont = (Container)getComponent("scroll_cont");
                _collToggle.addListener$2eebd3b8(new SectionCollapseListener(this));
            }
            // Replacing rather than adding keeps at most one child in the scroll container.
            // _curChild is the identity that isCurrentChild compares against.
            _scrollCont.removeAll();
            _curChild = cont;
            if (_curChild != null) {
                _scrollCont.add(_curChild);
                _leftCont.invalidate();
            }
            _collToggle.setVisible(_curChild != null);
            if (_curChild == null) {
                _collToggle.setSelected(true);
            } else if (doCollapse) {
                _collToggle.setSelected(false);
            }
            _leftCont.setVisible(!_collToggle.isSelected());
            if (_curChild != null) {
                _curChild.setVisible(!_collToggle.isSelected());
            }
        }

        protected final boolean isCurrentChild (q cont)
        {
            return _curChild == cont;
        }

        /**
         * A null msg fades the label to alpha 0 and leaves its old text and icon in place. The
         * label is clickable only when both a message and an action are given. The action is
         * stored for NoticeClickListener to run.
         */
        protected final void setNotice (
            String msg, com.garrotia.opengl.gui.c.b_2 icon,
            Runnable action)
        {
            _noticeLabel.setAlpha((msg == null) ? 0f : 1f);
            _noticeAction = action;
            _noticeLabel.setEnabled(_noticeAction != null && msg != null);
            if (msg != null) {
                _noticeLabel.setText(_msgs.xlate(msg));
                _noticeLabel.setIcon(icon);
            }
        }

        protected ProjectXContext _ctx;
        protected Label _noticeLabel;
        protected Runnable _noticeAction;
        protected L _previewRender;
        private Tickable _previewTurner;
        protected Container _leftCont;
        protected q _curChild;
        protected ToggleButton _collToggle;
        private Container _scrollCont;
    };

    /**
     * Vertical list of toggle options joined in one ButtonGroup. Subclasses fill it in
     * populateOptions, and refreshOptions rebuilds it from scratch.
     */
    public abstract class OptionList extends Container
    {
        public OptionList () {
            super(_ctx, new VGroupLayout().setJustification(VGroupLayout.TOP)
                .setOffAxisJustification(VGroupLayout.LEFT)
                .setOffAxisPolicy(VGroupLayout.STRETCH));
        }

        public final void refreshOptions ()
        {
            removeAll();
            optionGroup.removeAll();
            // Always-select is turned off while the group is emptied and refilled, and turned back
            // on afterwards, so the rule applies only to the finished list.
            optionGroup.setAlwaysSelect(false);
            populateOptions();
            optionGroup.setAlwaysSelect(true);

            // The scroll-to-selection step is queued on the client run queue only when the list is
            // on screen.
            if (isShowing()) {
                scheduleRefresh();
            }
        }

        public final void scheduleRefresh ()
        {
            _ctx.getClientApp().getRunQueue().postRunnable(new SelectedOptionScroller(this));
        }

        protected abstract void populateOptions ();

        protected ButtonGroup optionGroup = new ButtonGroup();
    }

    public final class HarnessList extends OptionList
    {
        private Ordering<Harness> harnessOrder;

        public HarnessList ()
        {
            super();

            // The HarnessCompatiblePredicate instance is built and not stored. Ordering uses
            // HarnessOrdering for the sorted harness list.
            new HarnessCompatiblePredicate(this, LoadoutPanel.this);
            harnessOrder = new HarnessOrdering(this, LoadoutPanel.this);
            optionGroup.addListener(new HarnessSelectListener(this, LoadoutPanel.this));
        }

        /**
         * Reads the outer _sprite, which SpritePanel.refreshSprite sets before calling
         * refreshOptions. It returns with an empty list in inspection mode, so no harness rows or
         * header appear there.
         */
        @Override
        protected final void populateOptions ()
        {
            if (_equipment != null)
                return; // no harness swapping while viewing loadout

            add(createHeader(_msgs.get("t.harnesses")));

            ConfigManager cfgmgr = _ctx.getConfigManager();
            // Sorts a copy of the player's harnesses. An incompatible harness is still listed,
            // shown as "Disabled" and unclickable. A compatible one is clickable only while
            // ItemRules.canEquipAny allows equipping. The toggle that matches the sprite's current
            // harness id starts selected, and the Harness object is the toggle argument read by
            // the select listener.
            for (Harness harness :
                    harnessOrder.immutableSortedCopy(_ctx.getPlayerObject().harnesses)) {
                boolean owns = _sprite.isHarnessCompatible(cfgmgr, harness);
                ay cw = createHarnessItem(_ctx, harness, !owns);
                ToggleButton toggle = (ToggleButton)cw.getComponent("entryselect");
                toggle.setSelected(_sprite.getHarnessId() == harness.getHarnessId());
                toggle.setArgument(harness);
                toggle.setEnabled(owns && ItemRules.canEquipAny(_ctx));
                add(cw);
                optionGroup.add(toggle);
            }
        }
    };

    public final class PerkList extends OptionList
    {
        public PerkList ()
        {
            super();
            optionGroup.addListener(new PerkSelectListener(this, LoadoutPanel.this));
        }

        @Override
        protected final void populateOptions ()
        {
            add(createHeader(_msgs.get("t.perks")));

            ConfigManager cfgmgr = _ctx.getConfigManager();
            // Active perks are listed in their natural order. The current perk is matched by
            // reference, so a perk that is equal but a different instance would not show as
            // selected.
            for (SpritePerk perk :
                    Ordering.natural().immutableSortedCopy(_sprite.getActivePerks())) {
                ay cw = createPerkItem(_ctx, perk, true);
                ToggleButton toggle = (ToggleButton)cw.getComponent("entryselect");
                toggle.setArgument(perk);
                toggle.setSelected(_sprite.getCurrentPerk() == perk);
                toggle.setEnabled(ItemRules.canEquipAny(_ctx));
                add(cw);
                optionGroup.add(toggle);
            }
        }
    };

    /**
     * Item slot with a lock flag. Locking disables the socket, and the count label is hidden with
     * setCount ignoring every update, so counts never show.
     */
    public class LockableSlot extends ItemRules
    {
        public LockableSlot ()
        {
            super(LoadoutPanel.this._ctx);
            countLabel.setVisible(false);
        }

        public final void setLocked (boolean locked)
        {
            _locked = locked;
            socket.setEnabled(!_locked);
        }

        @Override
        public final void setCount (int count)
        {
        }

        protected boolean _locked;
    }

    /**
     * One row of a sprite skill. The power index stays fixed per bar (0 to 2), while the skill
     * index follows SkillPanel's selection. Pending upgrades count locally until confirmed or
     * cancelled.
     */
    public final class SkillBar extends ay
    {
        public SkillBar (SkillPanel panel, int idx)
        {
            super(_ctx, "ui/status/parts/interface_skillbar.dat");

            _skillPanel = panel;
            _powerIndex = idx;

            _btnUpgrade = (e_2)getComponent("button_upgrade");
            _btnUpgrade.addListener$2eebd3b8(new SkillUpgradeButtonListener(this, LoadoutPanel.this));

            setHoverable(false);
            _hoverable = true;
            _btnUpgrade.setHoverable(true);
        }

        public final int getPendingUpgrades ()
        {
            return _pendingUpgrades;
        }

        /**
         * Clearing pending upgrades redraws at once, using the panel's available points as they
         * stand. SkillPanel.resetSkillBars then runs updateSkillBars so those points are
         * recomputed.
         */
        public final void resetPending ()
        {
            _pendingUpgrades = 0;
            update();
        }

        public final void disable ()
        {
            _btnUpgrade.setEnabled(false);
        }

        public final void setSkillIndex (int index)
        {
            _skillIndex = index;
            update();
        }

        /**
         * Does nothing until the outer _sprite is set. It reads title and icon from the skill's
         * power-name entry for this bar's power index.
         */
        private void update ()
        {
            if (_sprite == null) {
                return;
            }

            BattleSpriteConfig.Original cfg = _sprite.getOriginal(_ctx.getConfigManager());
            BattleSpriteConfig.NamedIcon powerName = cfg.skills[_skillIndex].powerNames[_powerIndex];
            String titleKey = powerName.name;
            setText("title", spriteMsgs.get(titleKey));
            getComponent("spacer_icon").setStyleConfig("icon",
                "Icon", powerName.icon.file);

            BattleSprite.SkillBonus bonus = _sprite.getBonus(_skillIndex);
            // Pips 1 to 3 show when power plus pending reaches them, and pips above the confirmed
            // power are styled "New". With power 1 and pending 1, pips 1 and 2 are visible, pip 2
            // is New, and pip 3 is hidden.
            for (int ii = 1; ii <= 3; ++ii) {
                q pip = getComponent("spacer_pip" + ii);
                pip.setAlpha((bonus.powers[_powerIndex] + _pendingUpgrades) >= ii ? 1f : 0f);
                pip.setStyleConfig("bar", "Color",
                    (ii > bonus.powers[_powerIndex]) ? "New" : "Normal");
            }

            // Upgrading needs room below the cap of 3 including pending points, a free point from
            // the panel, and permission to equip. Power 2 with pending 1 is disabled.
            _btnUpgrade.setEnabled(bonus.powers[_powerIndex] + _pendingUpgrades < 3 &&
                _skillPanel.getAvailablePoints() > 0 &&
                ItemRules.canEquipAny(_ctx));

            aw tooltip = createSkillPowerTooltip(_ctx, _sprite, _skillIndex, _powerIndex);
            _btnUpgrade.setTooltip(tooltip);
            setTooltip(tooltip);
        }

        protected SkillPanel _skillPanel;
        private e_2 _btnUpgrade;
        private int _powerIndex;
        private int _skillIndex;
        protected int _pendingUpgrades;
    };

    /**
     * Shows the skill chosen by _skillIndex, either as three upgradeable SkillBars or as an
     * ultimate description. Cancel and confirm act on the pending points the bars hold.
     */
    public final class SkillPanel extends ay
    {
        public SkillPanel ()
        {
            super(_ctx, "ui/status/parts/panel_battlesprite-skill.dat");

            // Bars 0 to 2 replace the layout's "skill0" to "skill2" components, each fixed to its
            // own power index.
            for (int ii = 0; ii < 3; ++ii) {
                _skillBars[ii] = new SkillBar(this, ii);
                replace("skill" + ii, _skillBars[ii]);
            }

            _btnCancel = (e_2)getComponent("button_cancel");
            _btnCancel.addListener$2eebd3b8(new SkillCancelButtonListener(this, LoadoutPanel.this));

            _statusLabel = (StatusLabel)getComponent("status");

            _btnConfirm = (e_2)getComponent("button_confirm");
            SkillUpdateResultListener onConfirmed = new SkillUpdateResultListener(this, LoadoutPanel.this);
            _btnConfirm.addListener$2eebd3b8(
                new SkillConfirmButtonListener(this, LoadoutPanel.this, onConfirmed));

            _btnUltimate = (e_2)getComponent("button_selectultimate");
            _btnUltimate.addListener$2eebd3b8(new UltimateButtonListener(this, LoadoutPanel.this));
            _btnUltimate.setVisible(false);
            _btnUltimate.setEnabled(true);
        }

        /**
         * Skips the redraw when the index is unchanged, so a caller that needs a redraw anyway
         * must call refreshSkills itself, as SpritePanel.refreshSprite does.
         */
        public final void setSkillIndex (int index)
        {
            if (_skillIndex != index) {
                _skillIndex = index;
                refreshSkills();
            }
        }

        /**
         * Lowers the index to max if it is above it, so with index 2 and max 1 the panel moves to
         * skill 1. A lower index is kept.
         */
        public final void clampSkillIndex (int max)
        {
            setSkillIndex(Math.min(max, _skillIndex));
        }

        /**
         * Reads _sprite, which must be non-null. With an ultimate the stats and point labels are
         * hidden, the ultimate parts are shown and all three buttons hidden. Without one the bars
         * are reset.
         */
        public final void refreshSkills ()
        {
            q spacerIcon = getComponent("spacer_icon");
            BattleSprite.SkillBonus bonus = _sprite.getBonus(_skillIndex);
            boolean hasUltimate = bonus.ultimate != SpriteCodes.Ultimate.NONE;

            setVisible("top_divider", !hasUltimate);
            setVisible("label_availableskillpoints", !hasUltimate);
            setVisible("container_skillstats", !hasUltimate);
            setVisible("ult_divider", hasUltimate);
            setVisible("ult_header", hasUltimate);
            setVisible("ult_description", hasUltimate);

            BattleSpriteConfig.NamedIcon skillIcon = _sprite.getSkillNameIcon(_ctx.getConfigManager(), _skillIndex);
            spacerIcon.setStyleConfig("Status/Battle Sprite/Icon, Skill",
                "File", skillIcon.icon.file);
            setText("label_skillname", spriteMsgs.get(skillIcon.name));
            int cooldownSeconds = _sprite.getSkillCooldown(_ctx.getConfigManager(), _skillIndex) / 1000;
            setText("label_cooldown", _msgs.g("m.pet_skillcooldown", String.valueOf(cooldownSeconds)));

            if (!hasUltimate) {
                resetSkillBars();
            } else {
                _btnConfirm.setVisible(false);
                _btnCancel.setVisible(false);
                _btnUltimate.setVisible(false);

                // ult_description takes the description from getSkillNameIcon, and skillIcon is
                // then reassigned to the config's skill name entry, so label_description below
                // shows that entry's text in the ultimate case.
                setText("ult_description", spriteMsgs.get(skillIcon.desc));
                skillIcon = _sprite.getOriginal(_ctx.getConfigManager()).skills[_skillIndex].name;
            }
            setText("label_description", spriteMsgs.get(skillIcon.desc));
        }

        public final void resetSkillBars ()
        {
            for (SkillBar skillBar : _skillBars) {
                skillBar.resetPending();
            }
            updateSkillBars();
        }

        /**
         * Pending points are summed before the bars are updated, because each bar reads
         * getAvailablePoints, which subtracts that sum. With getXpToNext 3 and pending 1, 1 and 0,
         * the label and bars see 1 point left.
         */
        public final void updateSkillBars ()
        {
            _pendingPoints = 0;
            for (SkillBar skillBar : _skillBars) {
                _pendingPoints += skillBar.getPendingUpgrades();
            }
            for (SkillBar skillBar : _skillBars) {
                skillBar.setSkillIndex(_skillIndex);
            }

            setText("label_availableskillpoints", _msgs.g("m.pet_skillpoints", String.valueOf(getAvailablePoints())));

            _btnCancel.setEnabled(_pendingPoints > 0);
            _btnConfirm.setEnabled(_pendingPoints > 0);

            // Confirm and cancel are hidden once the bonus power sum is 9, which equals three bars
            // at the per-bar limit of 3 that SkillBar.update enforces. The ultimate button appears
            // whenever the sprite reports the skill ready.
            boolean showButtons = _sprite.getBonus(_skillIndex).getPowerSum() != 9;
            _btnConfirm.setVisible(showButtons);
            _btnCancel.setVisible(showButtons);
            _btnUltimate.setVisible(_sprite.isSkillReady(_skillIndex));
            _statusLabel.setVisible(false);
        }

        /**
         * Available points are getXpToNext minus pending points summed in updateSkillBars, so the
         * value is stale until that method runs after a pending change.
         */
        public final int getAvailablePoints ()
        {
            return _sprite.getXpToNext() - _pendingPoints;
        }

        private e_2 _btnUltimate;
        protected e_2 _btnCancel;
        protected e_2 _btnConfirm;
        protected SkillBar[] _skillBars = new SkillBar[3];
        protected StatusLabel _statusLabel;
        protected int _skillIndex;
        private int _pendingPoints;
    };

    /**
     * Feeding and level-up view for the sprite. The fields _appetiteBar, _feedButton and
     * heatTooltip are initialised from the layout before this constructor body runs, which is why
     * _feedButton is already usable here.
     */
    public final class HungerPanel extends ay
    {
        public HungerPanel ()
        {
            super(_ctx, "ui/status/parts/interface_battlesprite-hunger.dat");

            _statusLabel = (StatusLabel)getComponent("status");
            replace("slot_feed", _feedSlot = new HungerSlot(this, LoadoutPanel.this));

            FeedConfirmListener feedStateListener = new FeedConfirmListener(this, LoadoutPanel.this);

            PerkResultListener feedMouse = new PerkResultListener(this, LoadoutPanel.this);

            _feedButton.addListener$2eebd3b8(
                new FeedButtonListener(this, LoadoutPanel.this, feedMouse, feedStateListener));
        }

        /**
         * Needs a non-null _sprite. The heat tooltip width scales from 120 pixels, so a multiplier
         * of 1.5 gives 180. The level is shown one-based and padded to two digits, so internal
         * level 4 shows "05".
         */
        public final void refreshFeed ()
        {
            setText("type",
                _sprite.getTranslatedName(_ctx).toUpperCase());

            heatTooltip.setPreferredSize((int)(120 * _sprite.getDifficultyMultiplier()), -1);
            heatTooltip.invalidate();

            String spriteLevel = String.format("%1$02d", _sprite.getLevel() + 1);
            setText("tooltip_level", spriteLevel);

            ArsenalPanel.updatePips(_ctx, loadoutPanel()._sprite, _appetiteBar);
            refreshDescription();

            String requiredKey = null;
            // Transient sprites show an error status and the plain feed label, hide both food
            // hints, clear the slot and stop there.
            if (_sprite.isTransient()) {
                setVisible("required", false);
                setVisible("favored", false);
                _statusLabel.setStatus(_msgs.get("e.transient_sprite"), true);
                _feedButton.setText(_msgs.get("m.feed_sprite"));
                _feedSlot.setItem(null);
                return;
            }
            _feedSlot.setItem(null);
            // A maxed sprite switches the button to level-up and shows the "required" food hint.
            // If the player cannot reach the next tier, the status names rank rarity+1, so a
            // rarity 2 sprite asks for rank 3. Otherwise the "favored" hint shows only when the
            // difficulty multiplier differs from 1.
            if (_sprite.isMaxed()) {
                if (!_sprite.canReachNextTier(_ctx.getPlayerObject())) {
                    int nextrank = _sprite.getRarity() + 1;
                    String rank = ItemCodes.RARITY_RANKS.get(nextrank).toString();
                    _statusLabel.setStatus(_msgs.g("e.need_higher_rank", rank), true);
                }
                _feedButton.setText(_msgs.get("m.level_up"));
                _levelUpMode = true;
                setVisible("favored", false);
                requiredKey = "required";
            } else {
                _feedButton.setText(_msgs.get("m.feed_sprite"));
                _levelUpMode = false;
                setVisible("required", false);
                if (_sprite.getDifficultyMultiplier() == 1f) {
                    setVisible("favored", false);
                } else {
                    requiredKey = "favored";
                }
            }
            ConfigReference requiredItem =
                _sprite.getPreferredFood(_ctx.getConfigManager());
            if (requiredKey == null) {
                _feedItemName = null;
            } else {
                ItemConfig.Original cfg =
                    Item.getOriginal(loadoutPanel()._ctx.getConfigManager(), requiredItem);
                // A preferred food with no item config hides the hint and clears the remembered
                // name, so refreshDescription falls back to the generic text.
                if (cfg == null) {
                    setVisible(requiredKey, false);
                    _feedItemName = null;
                } else {
                    setVisible(requiredKey, true);
                    q icon = getComponent(requiredKey + "_icon");
                    icon.setStyleConfig(
                        "Hud/Quickbar/Icon, QuickSlot",
                        "File", cfg.icon.file,
                        "Colorizations", cfg.icon.colorizations);
                    _feedItemName = cfg.getName(
                        loadoutPanel()._ctx, requiredItem);
                    setText(requiredKey + "_name", _feedItemName);
                }
            }
        }

        /**
         * Every visibility change also starts or stops the feed arsenal controller through
         * updateRunQueue, using the resulting visibility.
         */
        @Override
        public final void setVisible (boolean visible)
        {
            super.setVisible(visible);
            updateRunQueue(isVisible());
        }

        @Override
        protected final void wasAdded()
        {
            super.wasAdded();
            if (isShowing()) {
                updateRunQueue(true);
            }
        }

        @Override
        protected final void wasRemoved()
        {
            super.wasRemoved();
            updateRunQueue(false);
        }

        /**
         * Uses the required-item text only in level-up mode when a food name is known. Otherwise
         * it shows the generic pet-food description.
         */
        protected final void refreshDescription ()
        {
            if (_levelUpMode && _feedItemName != null) {
                _statusLabel.setText(_msgs.xlate(
                    MessageBundle.tcompose("m.required_description", _feedItemName)));
            } else {
                _statusLabel.setText(_msgs.get("m.petfood_description"));
            }
        }

        /**
         * The arsenal controller is created on the first add and kept afterwards. Removal clears
         * the feed slot. Nothing is posted until a controller exists, so hiding before the first
         * add queues no action.
         */
        private void updateRunQueue (boolean add)
        {
            if (add) {
                if (_tickListener == null) {
                    _tickListener = new FeedArsenalController(this, _ctx);
                }
            } else {
                _feedSlot.setItem(null);
            }
            if (_tickListener != null) {
                _ctx.getClientApp().getRunQueue().postRunnable(new ArsenalVisibleAction(this, add));
            }
        }

        private ay _appetiteBar = (ay)
            getComponent("appetite");
        protected StatusLabel _statusLabel;
        protected e_2 _feedButton = (e_2)getComponent("button_feed");
        protected boolean _feeding;
        protected boolean _levelUpMode;
        protected TradeArsenalController _tickListener;
        protected LockableSlot _feedSlot;
        private LoadoutPanel loadoutPanel() {
            return LoadoutPanel.this;
        }
        private q heatTooltip = getComponent("tooltip_heat");
        private String _feedItemName;
    };

    /**
     * One equipment or costume slot for index _idx. In inspection mode it shows the snapshot's
     * item, stays enabled and refuses drops.
     */
    public final class SlotButton extends ItemSlot
    {
        public SlotButton (ProjectXContext ctx, int slotId, SlotPanel cpanel)
        {
            super(ctx, false, "ui/slot/interface_blank.dat");
            _idx = slotId;
            _cpanel = cpanel;
            refreshEnabled();
            refreshItem();
        }

        /**
         * In edit mode, enabled follows whether the player can equip this slot. Dragging is
         * allowed only from enabled slots that are not in UNREMOVABLE_SLOTS. Item and panel notice
         * are refreshed only when the enabled state actually flips.
         */
        public final void refreshEnabled ()
        {
            if (_equipment != null) {
                setEnabled(true);
                return;
            }
            boolean oldEnabled = isEnabled();
            setEnabled(_ctx.getPlayerObject().isEquippable(_idx));
            setDragEnabled(isEnabled() && !Ints.contains(UNREMOVABLE_SLOTS, _idx));
            updateLockedStyle(isEnabled());
            if (oldEnabled != isEnabled()) {
                refreshItem();
                _cpanel.updateNotice();
            }
        }

        @Override
        protected final com.garrotia.opengl.gui.c.b_2 getEmptyIcon ()
        {
            // Locked slots show the lock image at 58 pixels with large icons and 38 otherwise.
            if (!isEnabled()) {
                int size = largeIcons ? 58 : 38;
                return new com.garrotia.opengl.gui.icon.ScaledImageIcon(
                    _ctx.getImageCache().getImage(
                        "ui/icon/inventory/icon_locked.png"), size, size);
            } else {
                return super.getEmptyIcon();
            }
        }

        @Override
        protected final String getEmptyTooltip ()
        {
            // Slots with no tooltip key get no tooltip. Locked slots use the key with "_locked"
            // appended.
            String key = tooltipKeys[_idx];
            if (key == null) {
                return null;
            }
            if (!isEnabled()) {
                key += "_locked";
            }
            return _ctx.xlate("item", key);
        }

        @Override
        protected final void itemPressed ()
        {
            // Pressing a weapon slot makes its weapon-slot index the previewed one. In edit mode,
            // pressing a filled slot also opens the item inspector.
            int index = Ints.indexOf(WEAPON_SLOTS, _idx);
            if (index != -1) {
                _cpanel.setSelectedSlot(index);
            }
            if (_equipment == null && _item != null) {
                ((SceneView)_ctx.getClientApp().getView())
                    .getItemInspector().inspect(_item);
            }
        }

        @Override
        protected final Integer getColorization ()
        {
            // Inspection mode colours items with the snapshot's colour instead of the default.
            if (_equipment != null)
                return _equipment.color;
            return super.getColorization();
        }

        public final void refreshItem ()
        {
            if (_equipment == null) {
                setItem(_ctx.getPlayerObject().getEquippedItem(_idx));
            } else {
                setItem((LevelItem)_equipment.items.get(_idx));
            }
        }

        /**
         * Refuses drops in inspection mode and on locked slots. The item must fit this slot and
         * equipment must not be locked. If the item currently sits in an unremovable slot, the
         * drop is allowed only when this slot holds an item that can go back into that old slot.
         */
        @Override
        protected final boolean dropItem (Item item)
        {
            if (_equipment != null || !isEnabled()) {
                return false;
            }

            boolean valid = false;
            ProjectXContext ctx = _ctx;
            int idx = _idx;
            Item item1 = item;
            PlayerObject user = ctx.getPlayerObject();
            ConfigManager cfgmgr = ctx.getConfigManager();
            if (!item1.getConfig(cfgmgr).isEquippable(idx) || user.isEquipmentLocked()) {
                valid = false;
            } else {
                int oldslot = user.getEquipmentIndex(item1);
                if (oldslot == -1 || !Ints.contains(UNREMOVABLE_SLOTS, oldslot)) {
                    valid = true;
                } else {
                    Item oldItem;
                    valid = (oldItem = user.getEquippedItem(idx)) != null &&
                            oldItem.getConfig(cfgmgr).isEquippable(oldslot);
                }
            }

            // A valid drop also needs the player's rank to unlock the item's rarity. Otherwise an
            // alert names the rank required, and the method still returns false.
            if (valid) {
                int rarity = item.getConfig(_ctx.getConfigManager()).rarity;
                if (_ctx.getPlayerObject().hasSlotUnlocked(rarity)) {
                    equipItem(_ctx, item, _idx);
                    return true;
                }

                AlertDialog alert = new AlertDialog(_ctx, "projectx",
                    MessageBundle.tcompose("e.rank_limit", RARITY_RANKS.get(rarity)), null,
                        "m.ok");
                alert.show();
            }
            return false;
        }

        private int _idx;
        private SlotPanel _cpanel;
    };

    /**
     * Shared base for the equipment and costume tabs. It listens to player-object element,
     * attribute and set events in edit mode, and keeps _slotButtons and the preview in step with
     * them.
     */
    public abstract class SlotPanel extends SectionPanel
        implements com.garrotia.presents.dobj.c_2, com.garrotia.presents.dobj.h, r
    {
        /**
         * Indexed by slot id 0 to 15. Entries stay null for slots the subclass does not create.
         */
        protected SlotButton[] _slotButtons = new SlotButton[16];

        public SlotPanel (ProjectXContext ctx, String configPath)
        {
            super(ctx, configPath);

            final PlayerObject user = ctx.getPlayerObject();
            // Name, rank and prestige come from the player in edit mode and from the snapshot
            // otherwise. Only the player's own rank string gets its detail appended in
            // parentheses.
            String name = ((_equipment == null) ? user.knight : _equipment.name).toString();
            setText("label_playername", name);
            int rank = (_equipment == null) ? user.rank.rank : _equipment.rank;
            String rankstr = ctx.xlate("mission",
                "m.rank_title_" + rank);
            if (_equipment == null) {
                rankstr += "(" + user.rank.toString() + ")";
            }
            setText("label_playerrank", rankstr);

            int prestige = (_equipment == null) ? user.prestige : _equipment.prestige;
            setPrestigeLabel(PseudoPlayer.formatPrestige(prestige));
        }

        protected abstract boolean usesCostumeSlots ();

        /**
         * The argument is an index into WEAPON_SLOTS, not a slot id, and the preview is rebuilt at
         * once.
         */
        public final void setSelectedSlot (int selectedSlot)
        {
            _selectedSlot = selectedSlot;
            updatePreview();
        }

        public final void refresh ()
        {
            refreshSlots();
            updatePreview();
        }

        /**
         * True only for ids 0 to 15 that have a button, which selectInitialTab uses to pick a tab.
         */
        public final boolean hasSlotItem (int slot)
        {
            return slot >= 0 && slot < 16 && _slotButtons[slot] != null;
        }

        // from h
        public final void a (ElementUpdatedEvent evt)
        {
            // Only changes to the "equipment" array are handled, and only for slots that have a
            // button on this panel.
            if (evt.getName().equals("equipment"))
            {
                int slot = evt.getIndex();
                if (_slotButtons[slot] != null)
                {
                    _slotButtons[slot].refreshItem();
                    int index = Ints.indexOf(ItemCodes.WEAPON_SLOTS, slot);
                    if (index != -1) {
                        // A nonzero value from getLongValue() on a weapon slot makes that weapon the one
                        // previewed.
                        if (evt.getLongValue() != 0) {
                            _selectedSlot = index;
                        }
                    }
                    updatePreview();
                    refreshGearStats();
                }
            }
        }

        // from c_2
        public final void a (AttributeChangedEvent evt)
        {
            // Weapon and trinket slot counts re-check enabled state on their slots only. PvP
            // fields refresh the notice, and appearance fields rebuild the preview.
            String name = evt.getName();
            if (name.equals("weaponSlots"))
            {
                for (int i = 0; i < ItemCodes.WEAPON_SLOTS.length; i++) {
                    _slotButtons[ItemCodes.WEAPON_SLOTS[i]].refreshEnabled();
                }
            }
            else if (name.equals("trinketSlots"))
            {
                for (int i = 0; i < ItemCodes.TRINKET_SLOTS.length; i++) {
                    _slotButtons[ItemCodes.TRINKET_SLOTS[i]].refreshEnabled();
                }
            }
            else if (name.equals("pvpGame") ||
                     name.equals("pvpSignup")) {
                updateNotice();
            }
            else if (name.equals("color")
                || name.equals("eye")
                || name.equals("height")
                || name.equals("flags")
                ){
                updatePreview();
            }
        }

        // from r
        public final void a (EntryAddedEvent evt)
        {
        }

        // from r
        public final void a (EntryRemovedEvent evt)
        {
        }

        // from r
        public final void a (EntryUpdatedEvent evt)
        {
            // An updated item is redrawn only if it is equipped. A slot id of -1 means it is not.
            String name = evt.getName();
            if (name.equals("items"))
            {
                Item item = (Item)evt.getEntry();
                int slotId = _ctx.getPlayerObject().getEquipmentIndex(item);
                if (slotId != -1 && _slotButtons[slotId] != null) {
                    _slotButtons[slotId].refreshItem();
                    refreshGearStats();
                }
            }
            else if (name.equals("sprites")) {
                refreshGearStats();
            }
        }

        protected void refreshGearStats () {}

        @Override
        protected void wasAdded()
        {
            // Listeners attach only in edit mode, and slots and stats refresh before the
            // superclass adds the preview turner and rebuilds the preview.
            if (_equipment == null) {
                _ctx.getPlayerObject().addListener(this);
            }
            refreshSlots();
            refreshGearStats();
            super.wasAdded();
        }

        @Override
        protected void wasRemoved()
        {
            if (_equipment == null) {
                _ctx.getPlayerObject().removeListener(this);
            }
            super.wasRemoved();
        }

        private void refreshSlots ()
        {
            for (SlotButton button : _slotButtons) {
                if (button != null) {
                    button.refreshItem();
                }
            }
        }

        /**
         * Rebuilds the character model for _selectedSlot from the player or the snapshot. The
         * offhand comes from slot 15 on the costume tab and slot 2 on the equipment tab.
         */
        @Override
        protected final void updatePreview ()
        {
            PlayerObject user = _ctx.getPlayerObject();
            Model model = _previewRender.getConfigModels()[0];
            Item weapon, offhand;
            if (_equipment == null) {
                model.setConfig(user.createPlayerModel(_ctx.getConfigManager(),
                    true, false, _selectedSlot, false));
                weapon = user.getEquippedItem(ItemCodes.WEAPON_SLOTS[_selectedSlot]);
                offhand =  user.getEquippedItem(usesCostumeSlots() ? 15 : 2);
            } else {
                model.setConfig(_equipment.createPlayerModel(
                    _ctx.getConfigManager(), _selectedSlot));
                weapon = _equipment.items.get(ItemCodes.WEAPON_SLOTS[_selectedSlot]);
                offhand =  _equipment.items.get(usesCostumeSlots() ? 15 : 2);
            }
            a_2 handsClosed = model.getAnimation("hands_closed");
            a_2 anim;
            // A weapon plays its configured idle animation and keeps hands closed. The draw
            // animation plays only when the weapon object differs from the last preview. With no
            // weapon the model idles and opens its hands.
            if (weapon != null) {
                anim = model.getAnimation(((ItemConfig.Weapon)weapon.getConfig(
                    _ctx.getConfigManager())).
                    getIdle());
                if (_lastWeapon != weapon) {
                    model.startAnimation("draw_weapon");
                }
                if (!handsClosed.isPlaying()) {
                    handsClosed.start();
                }
            } else {
                anim = model.getAnimation("idle");
                if (handsClosed.isPlaying()) {
                    handsClosed.stop();
                }
            }

            // The shield draw is triggered by a change of offhand object, so redrawing with the
            // same items replays neither draw animation.
            if (offhand != null && _lastShield != offhand) {
                model.startAnimation("draw_shield");
            }
            _lastWeapon = weapon;
            _lastShield = offhand;
            if (!anim.isPlaying()) {
                anim.start();
            }

            // Any previous preview effect is removed before a new one is made, so repeated
            // rebuilds leave one effect on the render.
            if (_previewEffect != null) {
                _previewRender.remove(_previewEffect);
            }
            _previewEffect = new PreviewEffect(_ctx, _previewRender, null);
        }

        private Item _lastWeapon;
        private Item _lastShield;
        private PreviewEffect _previewEffect;
    }

    /**
     * Equipment tab. Besides slots it shows a collapsible gear-stats list and a notice about
     * locks, PvP or unused slot upgrades.
     */
    public final class EquipmentPanel extends SlotPanel
    {
        public EquipmentPanel (ProjectXContext ctx)
        {
            super(ctx, "ui/status/parts/panel_equipment_v2.dat");

            // Only slots that the layout defines get buttons. The rest stay null, so hasSlotItem
            // is false for them.
            for (int ii = 0; ii < 16; ++ii) {
                q slotConfigurable = getComponent("slot" + ii);
                if (slotConfigurable == null) {
                    continue;
                }
                SlotButton button = new SlotButton(ctx, ii, this);
                _slotButtons[ii] = button;
                slotConfigurable.getParent().replace(slotConfigurable, button);
            }
            // In edit mode the preferred weapon picks the previewed weapon slot, and in inspection
            // mode slot index 0 is used. This runs after the first preview built in SectionPanel's
            // constructor.
            _selectedSlot = (_equipment == null) ? ctx.getPlayerObject().preferredWeapon : 0;
        }

        @Override
        protected final boolean usesCostumeSlots ()
        {
            return false;
        }

        @Override
        protected final void updateNotice ()
        {
            com.garrotia.opengl.gui.c.b_2 icon = null;
            String noticeMsg = null;
            Runnable action = null;
            PlayerObject user = _ctx.getPlayerObject();

            // Notices appear in edit mode only, and the first matching condition wins: equipment
            // locked, pending PvP signups, a PvP game blocking costumes (with no icon or action),
            // then an unused upgrade.
            if (_equipment == null) {
                if (!ItemRules.canEquipAny(_ctx)) {
                    noticeMsg = "m.equipmentlocked";
                    icon = lockedIcon;
                } else if (user.pvpSignups.size() > 0) {
                    noticeMsg = "m.pvp_gear";
                    icon = alertIcon;
                    action = new EquipmentPvpAction(this, LoadoutPanel.this);
                } else if (user.pvpGame != null
                        && user.pvpGame.blockCostume) {
                    noticeMsg = "m.pvp_costume";
                } else {
                    PlayerObject player = _ctx.getPlayerObject();
                    // A slot kind can still grow while its count is below the length of its slot
                    // array. Only then is an upgrade item worth reporting.
                    boolean canWep = player.weaponSlots < ItemCodes.WEAPON_SLOTS.length;
                    boolean canTrk = player.trinketSlots < ItemCodes.TRINKET_SLOTS.length;
                    _unusedUpgrade = null;
                    if (canWep || canTrk) {
                        // Picks the first upgrade item with no attachment whose config adds a slot
                        // of a kind that can still grow, and stores it for UnusedUpgradeAction.
                        for (Item item : player.items) {
                            if (!(item instanceof UpgradeItem) ||
                                    item.hasAttachment(_ctx)) {
                                continue;
                            }
                            ItemConfig.Upgrade cfg = ((UpgradeItem)item)
                                .getUpgradeConfig(_ctx.getConfigManager());
                            if (cfg == null) {
                                continue;
                            }

                            if ((cfg.trinketSlotBonus > 0 && canTrk) ||
                                 (cfg.weaponSlotBonus > 0 && canWep)) {
                                _unusedUpgrade = item;
                                break;
                            }
                        }
                    }
                    if (_unusedUpgrade != null) {
                        noticeMsg = "m.unusedupgrades";
                        icon = alertIcon;
                        action = new UnusedUpgradeAction(this, LoadoutPanel.this);
                    }
                }
            }
            setNotice(noticeMsg, icon, action);
        }

        @Override
        protected final void refreshGearStats ()
        {
            // The stats container is built once and cleared on later calls, so its identity stays
            // stable for setScrollContent and isCurrentChild.
            if (_gearStats == null) {
                _gearStats = new Container(_ctx, new VGroupLayout().setJustification(VGroupLayout.TOP)
                    .setOffAxisJustification(VGroupLayout.LEFT)
                    .setOffAxisPolicy(VGroupLayout.STRETCH));
            } else {
                _gearStats.removeAll();
            }

            PlayerObject user = _ctx.getPlayerObject();
            _gearStats.add(createHeader(_msgs.get("t.gear_stats")));
            // Index -1 adds the combined weapon stats. Each equipped weapon then gets a spacer,
            // its name as a header and its own stats by weapon-slot index.
            EquipmentTooltips.addWeaponTooltip(_ctx, _gearStats, -1);

            for (int ii = 0; ii < ItemCodes.WEAPON_SLOTS.length; ++ii) {
                Item wep = user.getEquippedItem(ItemCodes.WEAPON_SLOTS[ii]);
                if (wep == null) {
                    continue;
                }
                _gearStats.add(new Spacer(_ctx, 1, 10));
                _gearStats.add(createHeader(wep.getDisplayName(_ctx)));
                EquipmentTooltips.addWeaponTooltip(_ctx, _gearStats, ii);
            }
            // Opens the area automatically only on the first call in edit mode, when the saved
            // pills preference asks for it. Later calls keep the user's toggle state.
            setScrollContent(_gearStats,
                _equipment == null && !_initialized && ProjectXPrefs.getLoadoutPills());
            // The collapse listener is attached once, after the first automatic setup, so that
            // initial toggle change does not reach it.
            if (_equipment == null && !_initialized) {
                _initialized = true;
                _collToggle.addListener$2eebd3b8(new CollapseToggleListener(this));
            }
        }

        protected Item _unusedUpgrade;
        private Container _gearStats;
        private boolean _initialized;
    }

    public final class CostumePanel extends SlotPanel
    {
        public CostumePanel (ProjectXContext ctx)
        {
            super(ctx, "ui/status/parts/panel_costume_v2.dat");

            // Every slot 0 to 15 gets a button even when the layout has no component for it. Those
            // extra buttons are never shown but make hasSlotItem true for all costume ids.
            for (int ii = 0; ii < 16; ++ii) {
                q slotConfigurable = getComponent("slot" + ii);
                SlotButton button = new SlotButton(ctx, ii, this);
                _slotButtons[ii] = button;
                if (slotConfigurable != null) {
                    slotConfigurable.getParent().replace(slotConfigurable, button);
                }
            }
        }

        @Override
        protected final boolean usesCostumeSlots ()
        {
            return true;
        }

        /**
         * The costume tab never shows a notice, so the label is always faded out.
         */
        @Override
        protected final void updateNotice ()
        {
            _noticeLabel.setAlpha(0f);
        }
    }

    /**
     * Sprite tab. Slot rings for feed, harness, perk and three attacks open sub-panels in the
     * scroll area. refreshSprite redraws all of them from the active sprite.
     */
    public final class SpritePanel extends SectionPanel
        implements com.garrotia.presents.dobj.c_2, r
    {
        public SpritePanel (ProjectXContext ctx)
        {
            super(ctx, "ui/status/parts/panel_battlesprite_v2.dat");

            replace("slot_sprite", _weaponSlot = new FeedSpriteSlot(this, ctx, LoadoutPanel.this));
            // Rings are clickable only in edit mode.
            _weaponSlot.getRing().setEnabled(_equipment == null);

            replace("slot_harness", _harnessSlot = new HarnessSpriteSlot(this, ctx, LoadoutPanel.this));
            _harnessSlot.getRing().setEnabled(_equipment == null);

            replace("slot_perk", _perkSlot = new PerkSpriteSlot(this, ctx, LoadoutPanel.this));
            _perkSlot.getRing().setEnabled(_equipment == null);

            _attackSlots = new SpriteSlot[3];
            for (int index = 0; index < _attackSlots.length; ++index) {
                final int ii = index;
                replace("slot_attack" + ii,
                    _attackSlots[ii] = new AttackSpriteSlot(this, ctx, LoadoutPanel.this, ii));
                _attackSlots[ii].getRing().setEnabled(_equipment == null);
            }

            // Sub-panels are built once here and reused. refreshSprite refreshes them rather than
            // replacing them.
            _feedPanel = new HungerPanel();
            _skillPanel = new SkillPanel();
            _harnessPanel = new HarnessList();
            _perkPanel = new PerkList();
        }

        // from r
        public final void a (EntryAddedEvent evt)
        {
            // Any add, removal or update in the player's sprite set redraws the whole tab.
            if (evt.getName().equals("sprites")) {
                refreshSprite();
            }
        }

        // from r
        public final void a (EntryRemovedEvent evt)
        {
            if (evt.getName().equals("sprites")) {
                refreshSprite();
            }
        }

        // from r
        public final void a (EntryUpdatedEvent evt)
        {
            if (evt.getName().equals("sprites")) {
                refreshSprite();
            }
        }

        // from c_2
        public final void a (AttributeChangedEvent evt)
        {
            String name = evt.getName();
            if (name.equals("equippedSprite")) {
                refreshSprite();
            } else if (name.equals("pvpGame") ||
                       name.equals("pvpSignup")) {
                updateNotice();
            } else if (name.equals("color")) {
                updatePreview();
            }
        }

        /**
         * Sets the shared _sprite from the player's active sprite or the snapshot. shouldCollapse
         * starts true when there was no sprite before, so a newly appearing sprite opens the feed
         * panel in edit mode.
         */
        private void refreshSprite ()
        {
            PlayerObject user = _ctx.getPlayerObject();
            ConfigManager cfgmgr = _ctx.getConfigManager();
            boolean shouldCollapse = _sprite == null;
            _sprite = (_equipment == null) ? user.getActiveSprite() : _equipment.sprite;
            String name = (_sprite == null) ? "" : _sprite.getDisplayName(_ctx);
            setText("label_playername", name);
            String rankstr = (_sprite == null) ? "" :
                spriteMsgs.g("m.level", String.valueOf(_sprite.getLevel() + 1));
            setText("label_playerrank", rankstr);
            setPrestigeLabel(null);

            // Without a sprite every slot is cleared, the scroll area closes and the saved sprite
            // tab resets to NONE in edit mode.
            if (_sprite == null) {
                _weaponSlot.clearSlot();
                _perkSlot.clearSlot();
                _harnessSlot.clearSlot();
                for (SpriteSlot slot : _attackSlots) {
                    slot.clearSlot();
                }
                setScrollContent(null, false);
                selectTab(SpriteTab.NONE);
            } else {
                // selectedDim ends as the highest attack index with a skill. If only skills 0 and
                // 1 exist it is 1, and a panel showing skill 2 is clamped to 1.
                int selectedDim = 0;
                for (int ii = 0; ii < _attackSlots.length; ++ii) {
                    if (_sprite.getSkillNameIcon(cfgmgr, ii) == null) {
                        _attackSlots[ii].clearSlot();
                    } else {
                        selectedDim = ii;
                        _attackSlots[ii].setIcon(_sprite.getSkillIcon(_ctx, ii, 38));
                        _attackSlots[ii].applyTooltip(createSkillTooltip(_ctx,
                            _sprite, ii, _attackSlots[ii].getRing()));
                    }
                }
                int color = (_equipment == null) ? user.color : _equipment.color;
                _weaponSlot.setIcon(_sprite.getIcon(_ctx, 38));
                _weaponSlot.applyTooltip(ArsenalPanel.createSpriteTooltip(
                    _ctx, _sprite, color, _weaponSlot.getRing()));
                _harnessSlot.setIcon(_sprite.getHarnessIcon(_ctx, 38));
                _harnessSlot.applyTooltip(createHarnessTooltip(_ctx,
                    _sprite.getHarness(), _harnessSlot.getRing()));

                // A sprite with perks but none chosen shows a placeholder variant icon. A sprite
                // without perks clears the slot and, if the perk list was open, falls back to the
                // feed panel.
                if (_sprite.hasPerks()) {
                    SpritePerk perk = _sprite.getCurrentPerk();
                    if (perk != null) {
                        _perkSlot.setIcon(perk.getIcon(_ctx, 38));
                        _perkSlot.applyTooltip(createPerkTooltip(
                            _ctx, perk, _perkSlot.getRing()));
                    } else {
                        _perkSlot.clearSlot();
                        _perkSlot.setIcon(ResolutionView.a_2.a(_ctx,
                            "ui/window/tooltip_parts/icon_variant.png", 38));
                    }
                } else {
                    _perkSlot.clearSlot();
                    if (isCurrentChild(_perkPanel)) {
                        shouldCollapse = true;
                    }
                }

                _feedPanel.refreshFeed();
                _skillPanel.clampSkillIndex(selectedDim);
                _skillPanel.refreshSkills();
                _harnessPanel.refreshOptions();
                _perkPanel.refreshOptions();

                if (shouldCollapse && _equipment == null) {
                    setScrollContent(_feedPanel, false);
                }
            }

            updateNotice();
            updatePreview();
        }

        /**
         * Only stores the choice in preferences and selects no component. Inspection mode stores
         * nothing.
         */
        protected final void selectTab (SpriteTab tab)
        {
            if (_equipment != null)
                return; // no persistence in equipment mode
            ProjectXPrefs.setSpriteTab(tab);
        }

        @Override
        protected final void updatePreview ()
        {
            PlayerObject user = _ctx.getPlayerObject();
            Model model = _previewRender.getConfigModels()[0];

            // Reads the sprite fresh rather than from _sprite, so this also works during
            // construction before refreshSprite has run. With no sprite the model config is
            // cleared.
            BattleSprite sprite = (_equipment == null) ? user.getActiveSprite() : _equipment.sprite;
            if (sprite == null) {
                model.setConfig((String)null);
                return;
            }

            int color = (_equipment == null) ? user.color : _equipment.color;
            model.setConfig(sprite.getModelReference(_ctx.getConfigManager(), color));
        }

        @Override
        protected final void updateNotice ()
        {
            com.garrotia.opengl.gui.c.b_2 icon = null;
            String noticeMsg = null;
            Runnable action = null;
            PlayerObject user = _ctx.getPlayerObject();

            // Notices appear only in edit mode with a sprite, and the first match wins: locked,
            // pending PvP signups, a maxed sprite ready to level, then available skill points.
            if (_equipment == null && _sprite != null) {
                if (!ItemRules.canEquipAny(_ctx)) {
                    noticeMsg = "m.spritelocked";
                    icon = lockedIcon;
                } else if (user.pvpSignups.size() > 0) {
                    noticeMsg = "m.pvp_gear";
                    icon = alertIcon;
                    action = new SpritePvpAction(this, LoadoutPanel.this);
                } else if (_sprite.isMaxed()) {
                    noticeMsg = "m.can_level_up";
                    icon = alertIcon;
                    action = new WeaponSlotAction(this);
                } else if (_sprite.getXpToNext() > 0) {
                    noticeMsg = "m.available_skill_points";
                    icon = alertIcon;
                    action = new AttackSlotAction(this, LoadoutPanel.this);
                }
            }
            setNotice(noticeMsg, icon, action);
        }

        @Override
        protected final void wasAdded ()
        {
            // The listener is attached before refreshSprite so no sprite change is missed, and the
            // saved sprite tab is restored once per panel.
            if (_equipment == null) {
                _ctx.getPlayerObject().addListener(this);
            }
            super.wasAdded();
            refreshSprite();
            if (_equipment == null && !_initialized) {
                _initialized = true;
                // Unknown values take the default label and do nothing. SKILL_3 falls through to
                // SKILL_2 when skill 2 is locked, and on to SKILL_1 when skill 1 is locked too, so
                // a saved SKILL_3 on a sprite with only skill 0 opens slot 0.
                switch (ProjectXPrefs.getSpriteTab()) {
                default:
                case NONE:
                    break;
                case SKILL_3:
                    if (_sprite != null && _sprite.isSkillUnlocked(2)) {
                        _attackSlots[2].useSlot();
                        break;
                    }
                case SKILL_2:
                    if (_sprite != null && _sprite.isSkillUnlocked(1)) {
                        _attackSlots[1].useSlot();
                        break;
                    }
                case SKILL_1:
                    _attackSlots[0].useSlot();
                    break;
                case FEED:
                    _weaponSlot.useSlot();
                    break;
                case HARNESS:
                    _harnessSlot.useSlot();
                    break;
                case PERK:
                    _perkSlot.useSlot();
                    break;
                }
            }
        }

        @Override
        protected final void wasRemoved ()
        {
            if (_equipment == null) {
                _ctx.getPlayerObject().removeListener(this);
            }
            super.wasRemoved();
        }

        protected SpriteSlot _weaponSlot;
        private SpriteSlot _harnessSlot;
        private SpriteSlot _perkSlot;
        protected SpriteSlot[] _attackSlots;
        protected HungerPanel _feedPanel;
        protected SkillPanel _skillPanel;
        protected HarnessList _harnessPanel;
        protected PerkList _perkPanel;
        private boolean _initialized;
    }

    /**
     * Slot ring showing an icon and tooltip, with label and count hidden. Subclasses define what
     * pressing the ring does in useSlot.
     */
    public abstract static class SpriteSlot extends ay
    {
        public SpriteSlot (ProjectXContext ctx)
        {
            // ringButton is set by its field initializer before this constructor body runs, so the
            // listener and setIcon(null) can use it.
            super(ctx, "ui/slot/interface.dat");
            ringButton.addListener$2eebd3b8(new SlotRingListener(this));
            setVisible("slot_label", false);
            setVisible("itemcount", false);
            setIcon(null);
        }

        protected abstract void useSlot();

        /**
         * A null icon hides the ring entirely. Any other icon restores the socket style and shows
         * it.
         */
        public final void setIcon(com.garrotia.opengl.gui.c.b_2 icon)
        {
            if (icon == null) {
                ringButton.setVisible(false);
            } else {
                ringButton.setStyleConfig("Socket/Socket");
                ringButton.setIcon(icon);
                ringButton.setVisible(true);
            }
        }

        public final void applyTooltip(aw tooltip)
        {
            ringButton.setTooltip(tooltip);
        }

        /**
         * An empty tooltip object replaces the old one, so the cleared ring no longer shows stale
         * text.
         */
        public final void clearSlot ()
        {
            setIcon(null);
            applyTooltip(new aw());
        }

        public final e_2 getRing()
        {
            return ringButton;
        }

        private e_2 ringButton = (e_2)getComponent("slot_ring");
    };

    /**
     * Section headers are upper-cased and fixed at 180 pixels wide in the gear-stats style.
     */
    protected final Label createHeader(String title)
    {
        Label to = new Label(_ctx, title.toUpperCase());
        to.setStyleConfig("Status/Gear Stats/Title");
        to.setPreferredWidth(180);
        return to;
    }

    /**
     * Takes the first current loadout, and any later loadout with a pending request overrides it,
     * so the last pending one wins. With loadouts [current A, B pending], B is shown. Because B is
     * not current, saving is disabled.
     */
    protected final void updateCurrentLoadout ()
    {
        Loadout current = null;
        PlayerObject user = _ctx.getPlayerObject();
        for(Loadout l : user.loadouts){
            if (l.isCurrent() && current == null) {
                current = l;
                continue;
            }
            if (LoadoutRequests.isPending(_ctx, l)) {
                current = l;
            }
        }
        setText("label_currentloadout", current.getDisplayName(_ctx));

        _saveButton.setEnabled(current.isCurrent() && !user.isEquipmentLocked());
    }

    /**
     * Set only in edit mode, and its presence is what wasAdded and wasRemoved check.
     */
    private com.garrotia.presents.dobj.SetListener _playerListener;
    protected ProjectXContext _ctx;
    protected MessageBundle _msgs;
    protected MessageBundle spriteMsgs;
    protected ClientController _cclist;
    /**
     * Null in edit mode. Non-null means the panel shows this read-only snapshot.
     */
    protected PlayerEquipment _equipment;
    /**
     * Index into WEAPON_SLOTS for the previewed weapon, shared by the equipment and costume tabs.
     */
    protected int _selectedSlot;
    protected D clientListener = new NoopConfirmListener(this);
    private e_2 _saveButton;
    private TabbedPane _ti;
    /**
     * Holds only the tabs that exist after construction, so lookups for removed tabs return null.
     */
    private EnumMap<Tab, q> _tabPanels = Maps.newEnumMap(Tab.class);
    private EquipmentPanel _equipmentPanel;
    private CostumePanel _costumePanel;
    private SpritePanel _spritePanel;
    /**
     * Sprite currently shown on the sprite tab. It is written by SpritePanel.refreshSprite and
     * read by the hunger, skill, harness and perk sub-panels.
     */
    protected BattleSprite _sprite;

    /**
     * Loaded by the first SectionPanel constructed and shared by all later instances.
     */
    protected static com.garrotia.opengl.gui.c.b_2 alertIcon;
    protected static com.garrotia.opengl.gui.c.b_2 lockedIcon;

}
