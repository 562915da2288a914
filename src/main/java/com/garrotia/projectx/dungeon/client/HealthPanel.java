/*
 * Shows the local player's health as a row of pips under a heart, along with their
 * status-condition icons and countdowns, an ambient heat gauge, a vitapod slot and a weapon
 * button. When attached, wasAdded finds the player's member id in the party object and draws the
 * initial state at once. It then registers the panel and its nested HeatUpdater as listeners and
 * joins the root's ticks, and wasRemoved undoes each of those registrations. A health change sets
 * a target, an Interval steps the displayed value toward it, and every step rebuilds the pip row.
 * Ticks rebuild the weapon icon when the controlled actor's weapon changes and rewrite the status
 * countdowns.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.Interval;
import com.garrotia.config.ConfigManager;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.Heat;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;

/**
 * Interface for displaying health and debuff status.
 */
public class HealthPanel extends UserInterface
    implements SetListener<DSet.Entry>, Tickable, ItemCodes, ElementUpdateListener
{
    /** Whether the health display is capped. */
    public static final boolean CAP_HEALTH = true;

    /**
     * Item slot bound to equipment slot 12. It rereads that slot when constructed and whenever the
     * panel sees equipment index 12 change.
     */
    protected class VitapodSlot
        extends ItemSlot
    {
        public VitapodSlot (ProjectXContext ctx)
        {
            super(ctx, false);
            setDragEnabled(true);

            updateItem();
        }

        public void updateItem ()
        {
            // equipment slot 12 holds the vitapod
            Item item = _ctx.getPlayerObject().getEquipmentItem(12);
            setItem(item);
        }

        /**
         * An empty slot shows 0. A dungeon item shows the count from its original config and
         * ignores the passed value. Any other item shows the passed count.
         */
        @Override // from ItemSlot
        public void setCount (int count)
        {
            if (_item == null) {
                super.setCount(0);

            } else {
                ItemConfig.Original original = _item.getOriginal(_ctx.getConfigManager());
                if (original instanceof ItemConfig.Dungeon) {
                    super.setCount(((ItemConfig.Dungeon)original).count);

                } else {
                    super.setCount(count);
                }
            }
        }
    }

    /**
     * Builds from the layout file, then swaps the placeholder vitapod slot and weapon ring for
     * live slot components. State that depends on the party object is loaded later, in wasAdded.
     */
    public HealthPanel (ProjectXContext ctx, ProjectXSceneView view)
    {
        super(ctx, "ui/health/interface.dat");
        _ctx = ctx;
        _view = view;

        // get a reference to the heart
        _heart = getComponent("heart");

        _pipCont = (Container) getComponent("pip_table");

        // statuses
        _statusTable = (Container) getComponent("debuffs");
        // Clears whatever the layout file put in the debuff table, so that only icons added by
        // updateStatus appear.
        _statusTable.removeAll();

        _multiplier = (Label) getComponent("multiplier");
        _multiplier.setVisible(false);

        Component oslot = getComponent("vitapod_slot");
        oslot.getParent().replace(oslot, _vslot = new VitapodSlot(ctx));

        Button oring = (Button) ((UserInterface)getComponent("weaponslot")).
            getComponent("slot_ring");
        // The tooltip is built on demand from the item in the equipment slot of the player's
        // preferred weapon. With no item there, no tooltip component is returned.
        oring.getParent().replace(oring, _ring = new ItemSlot.ItemButton(ctx) {
            @Override
            protected Component createTooltipComponent (String tiptext) {
                PlayerObject plobj = ctx.getPlayerObject();
                Item item = plobj.getEquipmentItem(WEAPON_SLOTS[plobj.preferredWeapon]);
                return (item == null) ? null : ItemSlot.createButtonTooltip(ctx, item, this, 20);
            }
        });
        // Copies the placeholder's styles and preferred size so that the replacement button lays
        // out the same way.
        _ring.setStyleConfigs(oring.getStyleConfigs());
        _ring.setPreferredSize(oring.getPreferredSize(-1, -1));

        // listen for heat changes
        _heatUpdater = new HeatUpdater((RenderableView)getComponent("heat_view"));
    }

    /**
     * Locking turns off hovering on both the vitapod slot and the weapon button.
     */
    public void setLocked (boolean locked)
    {
        _vslot.setHoverable(!locked);
        _ring.setHoverable(!locked);
    }

    // from SetListener
    public void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        // nothing doing
    }

    // from SetListener
    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        // Only health and status entries for this player's member id are handled. Entries for
        // other members and other sets are ignored.
        String name = event.getName();
        if ("health".equals(name)) {
            Health health = (Health)event.getEntry();
            if (health.getMemberId() == _memberId) {
                update(health, false);
            }
        } else if ("status".equals(name)) {
            Status status = (Status)event.getEntry();
            if (status.getMemberId() == _memberId) {
                updateStatus(status);
            }
        }
    }

    // from SetListener
    public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
    {
        // nothing doing
    }

    // from ElementUpdateListener
    public void elementUpdated (ElementUpdatedEvent event)
    {
        if (event.getName().equals("equipment")) {
            int idx = event.getIndex();
            // Index 12 is the vitapod slot, the same slot VitapodSlot.updateItem reads.
            if (idx == 12) {
                _vslot.updateItem();
            }
        }
    }

    // from Tickable
    public void tick (float elapsed)
    {
        ActorSprite sprite = _view.getControlledSprite();

        if (sprite != null) {
            Dungeoneer dungeoneer = ((Dungeoneer)sprite.getActor());
            LevelItem weapon = dungeoneer.getWeapon();
            // A clone of the last weapon shown is kept, and the icon and tooltip are rebuilt only
            // when LevelItem.equals reports a different weapon, including a change to or from
            // null.
            if (!LevelItem.equals(_weapon, weapon)) {
                _weapon = (weapon == null) ? null : weapon.clone();
                _config = dungeoneer.getWeaponConfig();

                Icon icon = null;
                if (_weapon != null) {
                    ConfigManager cfgmgr = _ctx.getConfigManager();
                    ItemConfig config = cfgmgr.getConfig(ItemConfig.class, _weapon.getConfig());
                    ItemConfig.Original original = (config == null) ? null :
                            config.getOriginal(cfgmgr);
                    // A missing config or original leaves the icon null. A cursed weapon has that
                    // icon, possibly null, wrapped by createCursedIcon.
                    icon = (original == null) ? null : original.createIcon(_ctx, ICON_SIZE);
                    if (_weapon.isCursed()) {
                        icon = ItemSlot.createCursedIcon(_ctx, icon);
                    }
                }
                _ring.setIcon(icon);
                // Tooltip text is non-null only while there is a weapon config; the tooltip's
                // content comes from the createTooltipComponent override.
                _ring.setTooltipText((_config == null) ? null : "");
                _ring.validate();
            }
        }

        Status status = _partyobj.status.get(_memberId);
        if (status == null || status.conditions == null) {
            return; // nothing to display
        }
        // Rows are matched to conditions through the "Index" property set in updateStatus, not by
        // their position, because conditions without an icon get no row.
        int ll = _statusTable.getComponentCount();
        for (int ii = 0; ii < ll; ii++) {
            UserInterface ui = (UserInterface)_statusTable.getComponent(ii);
            Label remaining = (Label)ui.getComponent("secondsleft");
            if (remaining == null) {
                continue; // don't update cosmetic status icons
            }
            int idx = (Integer)ui.getProperty("Index");
            // Remaining milliseconds are clamped at zero and truncated to whole seconds. For
            // example, 4500 ms left shows 4 and an expired condition shows 0.
            int seconds = Math.max(0, status.expires[idx] - _view.getSmoothedTime()) / 1000;
            remaining.setText(Integer.toString(seconds));
        }
    }

    @Override // from Component
    public Component getHitComponent (int mx, int my)
    {
        // Only buttons count as hits; a point over any other part of the panel reports no hit.
        Component comp = super.getHitComponent(mx, my);
        return (comp instanceof Button) ? comp : null;
    }

    @Override // from Widget
    protected void wasAdded ()
    {
        super.wasAdded();

        // update from the initial state
        _partyobj = _ctx.getPartyDirector().getDObject();
        // The member id is resolved once here and is used afterward by every entry filter and
        // lookup in the panel.
        _memberId = _partyobj.getMember(_ctx.getPlayerObject().getOid()).getMemberId();
        // Passing immediate=true draws the starting health without the stepping effect.
        update(_partyobj.health.get(_memberId), true);
        updateStatus(_partyobj.status.get(_memberId));
        _partyobj.addListener(this);
        _partyobj.addListener(_heatUpdater);
        _ctx.getPlayerObject().addListener(this);

        // add ourself as a tick participant
        _ctx.getRoot().addTickParticipant(this);
    }

    @Override // from Widget
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _partyobj.removeListener(this);
        _partyobj.removeListener(_heatUpdater);
        _ctx.getPlayerObject().removeListener(this);

        // no longer care about ticks
        _ctx.getRoot().removeTickParticipant(this);
    }

    /**
     * With immediate, displayed and target values jump straight to the entry's values. Otherwise
     * the maximum changes at once and the displayed health steps 40 toward the new target each
     * time the timer fires.
     */
    protected void update (Health health, boolean immediate)
    {
        if (immediate) {
            _tHealth = _vHealth = health.current;
            _tMax = _vMax = health.maximum;

        } else {
            // if this update is reversing course (ie. going down but then damaged again before
            // we even got to the intermediate level...) just jump to the previously desired level
            if (Math.signum(_tHealth - health.current) == Math.signum(_tHealth - _vHealth)) {
                _vHealth = _tHealth;
            }
            _tHealth = health.current;

            _vMax = _tMax = health.maximum; // update max immediately

            if (_vHealth != _tHealth) {
                // start the update timer.
                if (_healthUpdater != null) {
                    // Cancelling the previous timer leaves only one interval stepping the values.
                    _healthUpdater.cancel();
                }

                final int rate = 40;
                // Runs on the app's run queue. Example: displayed 200 with target 120 steps to
                // 160, then to 120, after which the interval cancels itself and clears the field.
                _healthUpdater = new Interval(_ctx.getApp().getRunQueue()) {
                    @Override
                    public void expired () {
                        if (_tMax < _vMax) {
                            _vMax = Math.max(_tMax, _vMax - rate);
                        } else if (_tMax > _vMax) {
                            _vMax = Math.min(_tMax, _vMax + rate);
                        }
                        if (_tHealth < _vHealth) {
                            _vHealth = Math.max(_tHealth, _vHealth - rate);
                        } else if (_tHealth > _vHealth) {
                            _vHealth = Math.min(_tHealth, _vHealth + rate);
                        }
                        updateHealth();
                        if (_vHealth == _tHealth && _vMax == _tMax) {
                            cancel();
                            _healthUpdater = null;
                        }
                    }
                };
                // The first step comes after HEALTH_UPDATE_DELAY ms and later steps every
                // HEALTH_UPDATE_RATE ms.
                _healthUpdater.schedule(HEALTH_UPDATE_DELAY, HEALTH_UPDATE_RATE, true);
            }
        }

        // Redraws right away in every case; the timer draws only the later steps.
        updateHealth();
    }

    protected void updateHealth ()
    {
        // The heart takes its Dead style only when the displayed health is 0, so during an
        // animated fall it dies on the last step.
        _heart.setStyleConfig("Heart" + (_vHealth == 0 ? ":Dead" : ""));
        _heatUpdater.setAlive(_vHealth > 0);

        capupdate2();
    }

    /**
     * Rebuilds the pip row from scratch, with 40 health per pip. Pips up to the lower of the
     * displayed and target health are filled. Pips between that and the higher value get a Heal or
     * Dmg style, depending on direction. The rest are Empty, and the row is as long as the larger
     * of the displayed and target maximum.
     */
    protected void capupdate2 ()
    {
        _pipCont.removeAll();
        final int spips = FloatMath.iceil(_vHealth / 40.0F);
        final int tpips = FloatMath.iceil(_vMax / 40.0F);
        final int tspips = FloatMath.iceil(_tHealth / 40.0F);
        final int ttpips = FloatMath.iceil(_tMax / 40.0F);

        final int mpips = Math.min(spips, tspips);
        final int xpips = Math.max(spips, tspips);
        final int tot = Math.max(tpips, ttpips);

        // A last pip holding 20 or less is drawn as a half pip. Health 100 gives 3 pips, and
        // 100+20 <= 120 makes the third one half. Health 110 gives 3 pips, and 130 > 120 leaves it
        // full.
        final boolean mhalf = (Math.min(_vHealth, _tHealth) + 20 <= (mpips * 40));
        final boolean xhalf = (Math.max(_vHealth, _tHealth) + 20 <= (xpips * 40));

        final int buffer = 6;
        final int start = spips;

        // A window of six plain "Pip" styles runs from sstart to e1start, centred on the displayed
        // count and clamped to the row. Pips further out fade through Pip1 to Pip4, one step per
        // pip. Example: with 20 pips and 10 displayed, pips 0-3 are Pip4, 4-6 are Pip3, Pip2 and
        // Pip1, 7-12 are plain, 13-15 are Pip1-Pip3 and 16 on are Pip4.
        final int sstart = Math.max(0, Math.min(start - buffer / 2, tot - buffer));
        final int e1start = Math.min(tot, Math.max(buffer, sstart + buffer));
        final int p1start = sstart - 1 - (e1start < tot ? 0 : 1);
        final int e2start = e1start + 1 + (p1start < 0 ? 1 : 0);
        final int p2start = p1start - 1 - (e2start < tot ? 0 : 1);
        final int e3start = e2start + 1 + (p2start < 0 ? 1 : 0);
        final int p3start = p2start - 1 - (e3start < tot ? 0 : 1);
        final int e4start = e3start + 1 + (p3start < 0 ? 1 : 0);

        final int nn =  tot;
        for (int ii = 0; ii < nn; ii++) {
            String pip = null;

            if (ii < p3start) {
                pip = "Pip4";
            } else if (ii < p2start) {
                pip = "Pip3";
            } else if (ii < p1start) {
                pip = "Pip2";
            } else if (ii < sstart) {
                pip = "Pip1";
            } else if (ii < e1start) {
                pip = "Pip";
            } else if (ii < e2start) {
                pip = "Pip1";
            } else if (ii < e3start) {
                pip = "Pip2";
            } else if (ii < e4start) {
                pip = "Pip3";
            } else {
                pip = "Pip4";
            }

            final boolean heal = _vHealth < _tHealth;
            if (ii < mpips) {
                // fill in
                if (ii + 1 == mpips && (mhalf && mpips < xpips || ii + 1 == xpips && mhalf !=
                    xhalf)) {
                    pip += (heal ? ":Heal" : ":Dmg");
                }

            } else if (ii < xpips) {
                pip += (heal ? ":Heal" : ":Dmg");
            } else {
                // empty
                pip += ":Empty";
            }

            // Example: 100 health of 200 with no change gives Pip, Pip, Pip:Half, Pip:Empty,
            // Pip:Empty. A second ":Half" is added unless both values end on that same half pip.
            if (mhalf && ii + 1 == mpips) {
                pip += ":Half" + (mpips == xpips && xhalf ? "" : ":Half");
            } else if (xhalf && ii + 1 == xpips) {
                pip += ":Half";
            }

            makePip(pip);

            // A spacer follows every fifth pip except the last pip in the row.
            if ((ii + 1) % 5 == 0 && (ii + 1 < nn)) {
                makePip("Pip:Spacer");
            }
        }
    }

    protected void makePip (String style)
    {
        Spacer pip = new Spacer(super._ctx);
        pip.setStyleConfig(style);
        _pipCont.add(pip);
    }

    /**
     * Rebuilds the icon table from the status entry. A null conditions array leaves the table
     * empty.
     */
    protected void updateStatus (Status status)
    {
        boolean wasEmpty = (_statusTable.getComponentCount() == 0);
        _statusTable.removeAll();
        if (status.conditions == null) {
            return;
        }

        for (int ii = 0; ii < status.conditions.length; ii++) {

            StatusConditionConfig config = _ctx.getConfigManager().getConfig(
                StatusConditionConfig.class, status.conditions[ii]);
            StatusConditionConfig.Original original = config.getOriginal(_ctx.getConfigManager());

            // sanity check
            if (original.icon == null) {
                // Conditions whose original has no icon get no row, so table positions can differ
                // from condition indices.
                continue;
            }

            UserInterface ui = new UserInterface(_ctx, original.icon);
            // This index links the icon to status.expires for the countdown in tick.
            ui.setProperty("Index", ii);
            _statusTable.add(ui);
        }
    }

    /**
     * Drives the heat gauge model from this player's entry in the party's heat set. The gauge
     * shows a level from getHeatValue, or level 0 while the player is dead.
     */
    protected class HeatUpdater
        implements SetListener<Heat>
    {
        public HeatUpdater (RenderableView view)
        {
            _heatView = view;
            // Starts at level 0 so that the gauge has a model before any heat entry arrives.
            updateHeat(null);
        }

        public void setAlive (boolean alive)
        {
            _alive = alive;
            updateHeat();
        }

        public void entryAdded (EntryAddedEvent<Heat> event)
        {
            if (event.getName().equals("heat")) {
                Heat heat = event.getEntry();
                if (heat.getKey() == getKey()) {
                    updateHeat(heat);
                }
            }
        }

        public void entryUpdated (EntryUpdatedEvent<Heat> event)
        {
            if (event.getName().equals("heat")) {
                Heat heat = event.getEntry();
                if (heat.getKey() == getKey()) {
                    updateHeat(heat);
                }
            }
        }

        public void entryRemoved (EntryRemovedEvent<Heat> event)
        {
            if (event.getName().equals("heat") && event.getKey() == getKey()) {
                // Removing the entry resets the gauge to zero.
                updateHeat(null);
            }
        }

        protected void updateHeat (Heat heat)
        {
            _amount = (heat == null) ?  0 : heat.amount;
            updateHeat();
        }

        protected void updateHeat ()
        {
            String heatValue = null;

            // the heat gauge is always zero if the player is dead
            if (!_alive || _amount == 0) {
                heatValue = "Level 0";

            } else {
                heatValue = "Level " + getHeatValue(_amount);
            }

            // The model is replaced only when the level string changes. Slot 0 of the view's
            // config models gets a new ambient heat model with HeatPower set to that level and is
            // parented to the view's scope.
            if (!heatValue.equals(_heatValue)) {
                Model[] models = _heatView.getConfigModels();
                models[0] = new Model(HealthPanel.this._ctx,
                    "ui/medalion/heat/ambient_heat.dat", "HeatPower", _heatValue = heatValue);
                models[0].setParentScope(_heatView.getScope());
            }
        }

        protected Comparable<?> getKey ()
        {
            // The key is looked up lazily through the party object set in wasAdded and cached once
            // found; until then this returns null and no heat entry matches.
            if (_key == null) {
                PartyMember member = _partyobj.getMember(_ctx.getPlayerObject().getOid());
                if (member != null) {
                    _key = member.getKey();
                }
            }
            return _key;
        }

        /** The view displaying the model. */
        protected RenderableView _heatView;

        /** The amount of ambient heat. */
        protected float _amount = 0;

        /** Whether or not we're alive. */
        protected boolean _alive = true;

        /** The current level of ambient heat. */
        protected String _heatValue;

        /** The key of the party member corresponding to the current user. */
        protected Comparable<?> _key;
    }

    /** Converts a float value representing heat into an integer level: the index of the first
     * threshold in HEAT_VALUES that the amount does not exceed. */
    static public int getHeatValue (float amount)
    {
        // Example: 100 exceeds 0, 20 and 70 but not 140, so the level is 3. An amount of 900 gets
        // 7 from the infinite last threshold, and only NaN falls through to 8.
        for(int ii = 0; ii < HEAT_VALUES.length; ++ii) {
            if (amount <= HEAT_VALUES[ii]) {
                return ii;
            }
        }
        return HEAT_VALUES.length;
    }

    /** Our context. */
    protected ProjectXContext _ctx;

    /** The scene view. */
    protected ProjectXSceneView _view;

    /** The party object. */
    protected PartyObject _partyobj;

    /** The heart itself. */
    protected Component _heart;

    /** The health pips. */
    protected Component[] _pips = new Component[20];

    /** The pip container. */
    protected Container _pipCont;

    /** The container for status icons. */
    protected Container _statusTable;

    /** The health target value. */
    protected int _tHealth;

    /** The current health value we display. */
    protected int _vHealth;

    /** The health maximum target value. */
    protected int _tMax;

    /** The current health maximum. */
    protected int _vMax;

    /** The current health update interval. */
    protected Interval _healthUpdater;

    /** The member id. */
    protected int _memberId;

    /** The heat value. */
    protected HeatUpdater _heatUpdater;

    /** The multiplier label. */
    protected Label _multiplier;

    /** The item button. */
    protected Button _ring;

    /** The level item held. */
    protected LevelItem _weapon;

    /** The config of the held weapon. */
    protected ItemConfig.Weapon _config;

    /** The vitapod slot */
    protected VitapodSlot _vslot;

    /** The pixel size of the item. */
    protected static final int ICON_SIZE = 38;

    /**
     * Ascending upper bounds for the heat levels. The infinite last entry caps any finite amount
     * at level 7.
     */
    protected static final float[] HEAT_VALUES = new float[] {
        0, 20, 70, 140, 250, 500, 800, Float.POSITIVE_INFINITY
    };

    /** The speed of that lovely thermometer effect. */
    protected static final long HEALTH_UPDATE_RATE = 75;

    /** The delay before the health update effect starts. */
    protected static final long HEALTH_UPDATE_DELAY = 500;
}
