/*
 * Shows the local player's own party panel: health and shield bars, status-condition icons with
 * countdowns, heat level, voice icon, party leader icon and border color. setupPanel runs from
 * wasAdded only when the dungeon director has a party object; it reads the local body's entries
 * from that PartyObject, builds the widgets, and then registers this view as a set listener and
 * tick participant, which wasRemoved undoes before cancelling both bar animators. Set events drive
 * health, status, member and leader updates, while tick polls condition timers and the scene
 * actor's shield. Health and shield bars share one scheme: a target value and a shown value that
 * an Interval steps toward it by 10 per firing.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.Interval;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.BorderStyle;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.SceneController;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.hud.StatusPanel;
import com.garrotia.projectx.dungeon.client.dungeoneer.DungeoneerSprite;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.Heat;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the client's party status.
 */
public class PartyStatusView extends StatusPanel
    implements Tickable, SetListener<DSet.Entry>
{
    public PartyStatusView (ProjectXContext ctx, SceneView view)
    {
        super(ctx, view);
    }

    /**
     * Sets up the command for talk.
     */
    public final void bindCommands (SceneController controller)
    {
        // The talk key is bound only when voice chat is enabled and sound is initialized;
        // otherwise Command.TALK is left unbound by this view.
        if (_ctx.getVoiceChat().isEnabled() && _ctx.getSoundManager().isInitialized()) {
            controller.bindCommand(Command.TALK, new com.garrotia.opengl.gui.e.f.b_2() {
                // Pressing the key starts transmitting and releasing it stops, so transmission
                // follows the key state.
                public final void keyPressed (long tick, int keyCode, float cvalue) {
                    _ctx.getVoiceChat().setTransmitting(true);
                }
                public final void keyReleased (long tick, int keyCode) {
                    _ctx.getVoiceChat().setTransmitting(false);
                }
            });
        }
    }

    // documentation inherited from interface SetListener
    public final void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        // A member joining can change the party size, which the leader icon rule depends on.
        if ("members".equals(event.getName())) {
            updatePartyLeaderIcon();
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        // Only entries keyed by the local body id matter; the set name then picks which part of
        // the panel to refresh.
        if (localBodyId.equals(event.getKey())) {
            if ("health".equals(name)) {
                // Passing false makes the bar animate toward the new value instead of jumping to
                // it.
                updateHealth(false);
            } else if ("status".equals(name)) {
                updateStatus((Status)event.getEntry());
            } else if ("members".equals(name)) {
                // The cached member is replaced with the set's current entry so getBorderColor
                // uses the updated color.
                localMember = partyObject.members.get(localBodyId);
                updateBorderColor();
            }
        }
    }

    // documentation inherited from interface SetListener
    public final void entryRemoved (EntryRemovedEvent<DSet.Entry> event) {
        if ("members".equals(event.getName())) {
            updatePartyLeaderIcon();
        }
    }

    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        // update effect timers
        Status status;
        // Timers refresh only while the local status has a conditions array; updateStatus built
        // conditionLabels from that array, so index ii names the same condition in both.
        if ((status = partyObject.status.get(localBodyId)) != null &&
                status.conditions != null) {
            for (int ii = 0, nn = conditionLabels.length; ii < nn; ii++) {
                Label label;
                // Slots stay null for conditions whose config has no icon, and those are skipped.
                if ((label = conditionLabels[ii]) != null) {
                    // The difference is clamped at zero before integer division by 1000 truncates,
                    // so 2999 shows 2 and an expired condition shows 0.
                    int secondsLeft =
                        Math.max(0, status.expires[ii] - sceneView.Oo()) / 1000;
                    label.setText(Integer.toString(secondsLeft));
                }
            }
        }

        // update shield
        int shieldHealth = 0, maxShieldHealth = 0;
        boolean hasShield = false;
        // With no actor the shield values stay at 0 and not visible, which hides and empties the
        // shield display.
        com.garrotia.tudey.a.b.a_2 actor = sceneView.Ot();
        ItemConfig.Shield shield = null;
        if (actor != null) {
            DungeoneerSprite sprite = (DungeoneerSprite)actor.OJ();
            shieldHealth = sprite.getShieldHealth();
            Dungeoneer dungeoneer = (Dungeoneer)actor.OK();
            maxShieldHealth = dungeoneer.getShieldMaxHealth();
            // The shield counts as present only with positive shield health and when Ps() returns
            // one of two fixed values.
            hasShield = (shieldHealth > 0 &&
                (dungeoneer.Ps() == 284 ||
                 dungeoneer.Ps() == 277));
            shield = sprite.getShieldConfig();
        }
        // Visibility and the bar are only touched when they differ from what the panel last
        // recorded, so an unchanged shield does no work per tick.
        if (hasShield != shieldVisible) {
            setShieldVisible(hasShield);
        }
        if (shieldHealth != shieldCurrent || maxShieldHealth != shieldMax) {
            setShieldConfig(shield);
            // A changed maximum passes extend as true, which resets the bar at once; a change of
            // the current value alone is animated.
            updateShield(maxShieldHealth != shieldMax,
                shieldHealth, maxShieldHealth);
        }
    }

    @Override
    public final void setHoverDisabled (boolean disabled)
    {
        // The voice icon follows the panel's hover state; it stays null until setupPanel runs.
        super.setHoverDisabled(disabled);
        if (voiceView != null) {
            voiceView.setHoverDisabled(disabled);
        }
    }

    protected void setupPanel ()
    {
        // wire up various observers
        localBodyId = _ctx.getUserObject().getBodyId();
        // localBodyId, read just above, keys every lookup into the party object's sets from here
        // on.
        partyObject = _ctx.getDungeonDirector().getObject(PartyObject.class);
        localMember = partyObject.members.get(localBodyId);
        voiceView = new PartyMemberVoiceIcon(_ctx, localMember,
            (Button)getComponent("mic"));
        voiceView.register();

        // initialize heat listener
        setVisible("heat", showsHeat());
        // debuffContainer must be assigned before updateStatus, which empties and refills it.
        debuffContainer = (Container)getComponent("container_debuffs");
        debuffContainer.removeAll();
        debuffContainer.setVisible(true);
        updateStatus(partyObject.status.get(localBodyId));

        // initialize health bar
        updateHealth(true);

        // configure heat display
        if (showsHeat()) {
            createHeatListener();
        }

        // colorize borders
        updateBorderColor();
        updatePartyLeaderIcon();

        // add listeners
        partyObject.addListener(this);
        // Ticking and the set listener start only after every field and widget is set up, since
        // tick reads partyObject, conditionLabels and the shield state.
        _ctx.getUiRoot().addTickParticipant(this);
    }

    /**
     * Subclasses can return false to hide the heat widget and skip creating its listener.
     */
    protected boolean showsHeat()
    {
        return true;
    }

    protected void createHeatListener()
    {
        // The heat display is a second listener on the same party object and applies zero heat in
        // its own constructor.
        heatListener = new HeatDisplay((UserInterface)
            getComponent("heat"), (com.garrotia.opengl.gui.L)getComponent("heat_view"));
        partyObject.addListener(heatListener);
    }

    /**
     * Sets whether the party leader icon should be displayed.
     */
    private void updatePartyLeaderIcon ()
    {
        // The icon shows only when the local body is the leader of a party of more than one, so a
        // solo leader sees no icon.
        PartyMember pm = partyObject.getLeader();
        setVisible("icon_partyleader", (pm != null) &&
            (localBodyId.equals(pm.getBodyId())) && (partyObject.members.size() > 1));
    }


    @Override
    protected final void updateHealth (boolean immediate)
    {
        // just mimic the base class if there is no party object
        if (partyObject == null) {
            // Without a party object the base class computes health on its own.
            super.updateHealth(immediate);
            return;
        }

        Health health = partyObject.health.get(localBodyId);
        // A missing health entry zeroes every value and shows an empty bar without animating.
        if (health == null) {
            healthMaxShown = healthMax = healthShown = healthCurrent = 0;
            updateHealthDisplay();
            return;
        }

        // An immediate update copies the entry into both target and shown values, so nothing
        // animates.
        if (immediate) {
            healthMaxShown = healthMax = health.maximum;
            healthCurrent = healthShown = health.current;

        } else {
            // animate the health bar if necessary
            if (Math.signum(healthCurrent - health.current) ==
                    Math.signum(healthCurrent - healthShown)) {
                // This snap runs when the new change reverses the bar's pending motion: shown 90
                // rising toward 100, then health drops to 80, gives signum 1 on both sides, so
                // shown becomes 100 and the drop animates from 100 down to 80.
                healthShown = healthCurrent;
            }
            healthMaxShown = healthMax = health.maximum;
            healthCurrent = health.current;
            if (healthShown != healthCurrent) {
                // An existing animator is cancelled and scheduled again below, which restarts its
                // initial delay.
                if (healthAnimator != null) {
                    healthAnimator.cancel();
                } else {
                    healthAnimator = new Interval(
                            _ctx.getApplication().getRunQueue()) {
                        @Override
                        public final void expired () {
                            // animate the background toward the current value
                            if (healthMax < healthMaxShown) {
                                // Maximum and current values each move by 10 per firing and are
                                // clamped at their targets, so they never overshoot.
                                healthMaxShown = Math.max(healthMax, healthMaxShown-10);
                            } else if (healthMax > healthMaxShown) {
                                healthMaxShown = Math.min(healthMax, healthMaxShown+10);
                            }
                            // animate toward the actual current value
                            if (healthCurrent < healthShown) {
                                healthShown = Math.max(healthCurrent, healthShown-10);
                            } else if (healthCurrent > healthShown) {
                                healthShown = Math.min(healthCurrent, healthShown+10);
                            }
                            updateHealthDisplay();
                            // The interval stops itself only once both shown values have reached
                            // their targets.
                            if (healthShown == healthCurrent && healthMaxShown == healthMax) {
                                cancel();
                            }
                        }
                    };
                }
                // The animation starts after 500 ms and then fires every 20 ms; a drop from 100 to
                // 40 takes six firings.
                healthAnimator.schedule(500L, 20L, true);
                // The shake plays only for a loss, when the target is below the shown value.
                if (healthCurrent < healthShown) {
                    ((UserInterface)getComponent("health_ui")).
                        runScript("Shake");
                }
            }
        }
        // The display refreshes at once on every path that gets here; the interval carries any
        // remaining animation.
        updateHealthDisplay();
    }

    @Override
    protected final void updateHealthDisplay()
    {
        super.updateHealthDisplay();
        // red low-health vignette
        boolean low = (float)healthShown / healthMax < 0.3f;
        // The effect is switched only when the state flips, so repeated refreshes don't call
        // SpriteUtil again.
        if (low != lowHealth) {
            lowHealth = low;
            SpriteUtil.get(_ctx).setLowHealthEffect(lowHealth);
        }
    }

    @Override
    protected final void refreshHealth (boolean immediate)
    {
        // With a party object, health changes arrive only through set events, so this refresh does
        // nothing.
        if (partyObject == null) {
            super.updateHealth(true);
        }
    }

    protected void updateShield (boolean extend, int current, int maximum)
    {
        // A new maximum resets target and shown values together without animation.
        if (extend) {
            shieldShown = shieldCurrent = current;
            shieldMaxShown = shieldMax = maximum;
        } else {
            // A rise above the shown value jumps at once, and the reversal snap below does not
            // apply.
            if (current > shieldShown) {
                shieldShown = current;
            } else if (Math.signum(shieldCurrent - current) ==
                    Math.signum(shieldCurrent - shieldShown)) {
                // Same reversal snap as the health bar, moving shown to the previous target before
                // animating.
                shieldShown = shieldCurrent;
            }
            shieldCurrent = current;
            shieldMax = maximum;
            if (shieldShown != shieldCurrent) {
                if (shieldAnimator != null) {
                    shieldAnimator.cancel();
                } else {
                    shieldAnimator = new Interval(_ctx.getApplication().getRunQueue()) {
                        @Override
                        public final void expired () {
                            // animate toward the current value
                            if (shieldCurrent < shieldShown) {
                                shieldShown = Math.max(shieldCurrent, shieldShown - 10);
                            } else if (shieldCurrent > shieldShown) {
                                shieldShown = Math.min(shieldCurrent, shieldShown + 10);
                            }
                            updateShieldDisplay();
                            // Unlike health, only the current value animates; the shield maximum
                            // was already set directly above.
                            if (shieldShown == shieldCurrent) {
                                cancel();
                            }
                        }
                    };
                }
                shieldAnimator.schedule(500L, 20L, true);
                if (shieldCurrent < shieldShown) {
                    ((UserInterface)getComponent("shield_ui")).
                        runScript("Shake");
                }
            }
        }
        updateShieldDisplay();
    }

    private void updateStatus (Status status)
    {
        // The revive marker shows only for a non-null status whose isSet(1) check passes.
        setVisible("revive", status != null && status.isSet(1));

        // Icons are rebuilt from scratch on each status update, so the labels tick writes to match
        // the latest conditions array.
        debuffContainer.removeAll();
        if (status == null || status.conditions == null) {
            conditionLabels = null;
            return;
        }
        int length = status.conditions.length;
        // One slot per condition, filled only where the condition's config supplies an icon.
        conditionLabels = new Label[length];
        for (int ii = 0; ii < length; ii++) {
            StatusConditionConfig scc =
                _ctx.getConfigManager().getConfig(
                    StatusConditionConfig.class, status.conditions[ii]);
            // The icon is read from the config's getOriginal result rather than from scc itself.
            StatusConditionConfig.Original original =
                scc.getOriginal(_ctx.getConfigManager());

            if (original.icon != null) {
                UserInterface widget =
                    new UserInterface(_ctx, original.icon);
                debuffContainer.add(widget);
                // This secondsleft label is the one tick rewrites with the remaining seconds.
                conditionLabels[ii] =
                    (Label)widget.getComponent("secondsleft");
            }
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // Without a party object setupPanel is skipped and partyObject stays null, so the health
        // overrides fall back to the base class.
        if (_ctx.getDungeonDirector().hasPartyObject()) {
            setupPanel();
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // Unregistering happens only when setupPanel ran, which a non-null partyObject marks.
        if (partyObject != null) {
            partyObject.removeListener(heatListener);
            partyObject.removeListener(this);
            voiceView.unregister();
            _ctx.getUiRoot().removeTickParticipant(this);
        }
        // Animators are cancelled so they stop updating a panel that is no longer shown.
        if (shieldAnimator != null) {
            shieldAnimator.cancel();
        }
        if (healthAnimator != null) {
            healthAnimator.cancel();
        }
    }

    /**
     * Updates the heat display as the local member's heat changes.
     */
    public final class HeatDisplay implements SetListener<Heat>
    {
        public HeatDisplay (UserInterface heatUi, com.garrotia.opengl.gui.L heatView)
        {
            this.heatUi = heatUi;
            this.heatView = heatView;

            // Applying null heat sets Level 0 on the model, because lastHeatLabel starts null and
            // so differs from any label.
            applyHeat(null);
        }

        public final void entryAdded (EntryAddedEvent<Heat> event)
        {
            onHeatEvent(event);
        }

        public final void entryUpdated (EntryUpdatedEvent<Heat> event)
        {
            onHeatEvent(event);
        }

        public final void entryRemoved (EntryRemovedEvent<Heat> event)
        {
            onHeatEvent(event);
        }


        private void onHeatEvent (EntryEvent<Heat> event)
        {
            // Only the "heat" set entry for the owner's local body is applied; other players' heat
            // is ignored.
            if (event.getName().equals("heat") &&
                    owner.localBodyId.equals(event.getKey())) {
                applyHeat(event.getEntry());
            }
        }

        /**
         * Apply heat update.
         */
        private void applyHeat (final Heat heat)
        {
            // pulse when the heat rises

            float amount = heat == null ? 0f : heat.amount;

            // The pulse runs only when heat rises, so 50 to 80 pulses while 80 to 50 does not.
            if (amount > heatAmount) {
                heatUi.runScript("Get Heat, Pulse");
            }

            this.heatAmount = amount;

            // update HeatView

            String heatLabel;

            // Zero heat shows Level 0 directly without calling heatLevel.
            if (!active || this.heatAmount == 0f) {
                heatLabel = "Level 0";

            } else {

                int heatLevel = heatLevel(this.heatAmount);

                heatLabel = "Level " + heatLevel;
            }

            // The model is reconfigured only when the label text changes, so heat moving within
            // one band costs nothing.
            if (!heatLabel.equals(lastHeatLabel)) {

                // Only the first config model of the heat view receives the HeatPower setting.
                Model model =
                    this.heatView.getConfigModels()[0];

                this.lastHeatLabel = heatLabel;

                model.setConfig(
                        "ui/hud_v2/parts/ambient_heat.dat",
                        "HeatPower", heatLabel);
            }
        }

        private final PartyStatusView owner = PartyStatusView.this;

        /** Whether the heat level is shown. */
        private boolean active = true;

        /** The last heat amount applied. */
        private float heatAmount = 0f;

        /** ref: owner HUD objects */
        private UserInterface heatUi;
        private com.garrotia.opengl.gui.L heatView;

        /** ref: last model states */
        private String lastHeatLabel;
    }

    /**
     * Convert HeatAmount to HeatLevel
     */
    static public int heatLevel (float amount)
    {
        // Returns the index of the first threshold the amount does not exceed: 0 gives 0, 20 gives
        // 1, 21 gives 2, and 900 gives 7 since the last threshold is infinite.
        for (int j = 0, z = HEAT_THRESHOLDS.length; j < z; ++j) {

            if (amount <= HEAT_THRESHOLDS[j]) {
                return j;
            }
        }

        // Reached only when no comparison holds, as for NaN.
        return HEAT_THRESHOLDS.length;
    }

    @Override
    protected final int getBorderColor()
    {
        // Once the local member is known its party color replaces the base border color.
        return localMember == null ? super.getBorderColor() : localMember.color;
    }

    @Override
    protected final BorderStyle configureBorder(BorderStyle border)
    {
        // The base class configures the style returned by border.derive() rather than the given
        // border.
        return super.configureBorder(border.derive());
    }

    protected Integer localBodyId;
    protected PartyObject partyObject;
    protected PartyMember localMember;

    /**
     * Stays null when showsHeat returns false, since createHeatListener is then never called.
     */
    private HeatDisplay heatListener;

    private Interval healthAnimator;
    private Interval shieldAnimator;

    private Container debuffContainer;
    private Label[] conditionLabels;

    private PartyMemberVoiceIcon voiceView;

    /** Are we currently displaying a "low" health indicator. */
    private boolean lowHealth;

    /** The amounts of heat at which we level up. */
    private static float[] HEAT_THRESHOLDS = { 0f, 20f, 70f, 140f, 250f, 500f, 800f, Float.POSITIVE_INFINITY };
}
