/*
 * Shows a player's progress as at most one tier assignment plus a list of rotating gates with
 * per-tier status. The assignment and gate list are built once in the constructor and rebuilt from
 * the player and server objects whenever relevant events arrive. It registers as a listener on
 * both objects in wasAdded and unregisters in wasRemoved. progressFlags attribute changes and
 * equipment element updates rebuild the assignment. Set changes named "gateProgress" or "gates"
 * rebuild the gate list.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.opengl.util.GlContext;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays an overview of a player's current progress.
 */
public class ProgressPanel extends UserInterface
    implements SetListener, AttributeChangeListener,
               ProjectXCodes, ItemCodes, DungeonCodes, ElementUpdateListener
{
    /**
     * Creates a new progress panel.
     */
    public ProgressPanel (ProjectXContext ctx)
    {
        // Both displays are built here from current state, before any listener is registered.
        super(ctx, "ui/status/parts/panel_progress.dat");
        _xctx = ctx;
        _msgs = _xctx.getMessageManager().getBundle("projectx");

        // Show the assignment based on player's progress
        updateAssignments();

        // Display the player's gate progress
        updateGateAccess();
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        if (event.getName().equals("progressFlags")) {
            updateTierAccess();
        }
    }

    // documentation inherited from interface ElementUpdateListener
    public void elementUpdated (ElementUpdatedEvent event)
    {
        if (event.getName().equals("equipment")) {
            // Check to see if this progresses the player any further
            updateTierAccess();
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        maybeUpdateGateAccess(event.getName());
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent event)
    {
        maybeUpdateGateAccess(event.getName());
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent event)
    {
        maybeUpdateGateAccess(event.getName());
    }

    /**
     * Ensures that the assignments match up with the player's current progress.
     */
    protected void updateAssignments ()
    {
        updateTierAccess();
    }

    /**
     * Clears the assignment container, then adds the tier 2 assignment if progress flag 1 is
     * missing, or else the tier 3 one if flag 2 is missing. With both flags set the container
     * stays empty.
     */
    protected void updateTierAccess ()
    {
        PlayerObject plobj = _xctx.getPlayerObject();
        Container cont = (Container)getComponent("assignment_cont");
        cont.removeAll();
        // If not completed tier 1, only display that
        if (!plobj.hasProgress(1)) {
            cont.add(createTierAssignment(2));
            return;
        }
        // If not completed tier 2, only display that
        if (!plobj.hasProgress(2)) {
            cont.add(createTierAssignment(3));
            return;
        }
    }

    protected Component createTierAssignment (final int tier)
    {
        GroupLayout layout = GroupLayout.makeVert(
                GroupLayout.NONE, GroupLayout.CENTER, GroupLayout.STRETCH);
        layout.setGap(0);
        Container cont = new Container(_ctx, layout);

        // Check tier progress
        PlayerObject plobj = _xctx.getPlayerObject();
        // Tier 2 counts LEVEL_TIER_1 tokens up to 15 and needs gear of rarity 2. Tier 3 counts
        // LEVEL_TIER_2 tokens up to 25 and needs rarity 4. Tokens above the maximum are clipped.
        int maxTokens = ((tier == 2) ? 15 : 25);
        LevelTokenType ltt = ((tier == 2) ?
                LevelTokenType.LEVEL_TIER_1 : LevelTokenType.LEVEL_TIER_2);
        int tokens = Math.min(ltt.getTokens(plobj), maxTokens);
        int rarity = ((tier - 1) * 2);
        String helm = isRarityEquipped(HELM_SLOTS, rarity);
        String armor = isRarityEquipped(ARMOR_SLOTS, rarity);
        String shield = isRarityEquipped(SHIELD_SLOTS, rarity);
        String weapon = isRarityEquipped(WEAPON_SLOTS, rarity);
        // Tokens give up to half of the progress, and each of the four gear kinds gives another
        // 0.125. For example, 9 of 15 tokens with only helm and weapon equipped gives 0.3 + 0.25 =
        // 0.55, a bar width of (int)(0.55 * 239) = 131. Completion needs every token and all four
        // kinds. The identity checks against EQUIPPED hold because isRarityEquipped returns only
        // its two constants.
        float progress = ((float)tokens / (float)maxTokens) * 0.5f +
            ((helm == EQUIPPED) ? 0.125f : 0f) +
            ((armor == EQUIPPED) ? 0.125f : 0f) +
            ((shield == EQUIPPED) ? 0.125f : 0f) +
            ((weapon == EQUIPPED) ? 0.125f : 0f);
        boolean completed = (progress >= 1f);

        // Create the assignment header with progress and icon
        UserInterface header = new UserInterface( _ctx,
                "ui/status/parts/interface_assignheader.dat",
                "Icon Enabled", Boolean.valueOf(completed),
                "Progress Bar Width", Integer.valueOf((int)(progress * 239f)),
                "Quest Title", _msgs.get("t.tier_assignment", Integer.valueOf(tier)));
        final CheckBox selected = (CheckBox)header.getComponent("entryselect");

        // Configure the assignment body
        final UserInterface body = new UserInterface( _ctx,
                "ui/status/parts/interface_assignbody.dat");
        Container requirements = (Container)body.getComponent("requirement_list");
        GlContext ctx = body.getContext();
        requirements.removeAll();
        // Tier 2 reads key "m.tier1-label" and tier 3 reads "m.tier2-label".
        String tokenLabel = _msgs.get("m.tier" + (tier - 1) + "-label");
        Label label = new Label(ctx, _msgs.get("m.req_completes", tokenLabel,
                                               Integer.valueOf(tokens), Integer.valueOf(maxTokens)));
        label.setEnabled(tokens == maxTokens);
        label.setStyleConfig("Requirement");
        requirements.add(label);
        requirements.add(equipLabel(ctx, "m.req_helm", rarity, helm));
        requirements.add(equipLabel(ctx, "m.req_armor", rarity, armor));
        requirements.add(equipLabel(ctx, "m.req_shield", rarity, shield));
        requirements.add(equipLabel(ctx, "m.req_weapon", rarity, weapon));

        Container rewards = (Container)body.getComponent("rewards_list");
        rewards.removeAll();
        label = new Label(ctx, _msgs.get("m.rew_tier", Integer.valueOf(tier)));
        label.setEnabled(completed);
        label.setStyleConfig("Requirement");
        rewards.add(label);
        if (completed) {
            label = new Label(ctx, _msgs.get("m.rew_completed"));
            label.setEnabled(completed);
            label.setStyleConfig("Requirement");
            rewards.add(label);
        }

        // Add the header and body to the assignment
        cont.add(header);
        cont.add(body);
        // The header checkbox starts selected, and toggling it shows or hides the body.
        selected.setSelected(true);

        selected.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                body.setVisible(selected.isSelected());
            }
        });

        return cont;
    }

    /**
     * Builds a requirement line from the key, the rarity and the translated equipped or missing
     * text. It is enabled only when that gear kind is equipped.
     */
    protected Label equipLabel (GlContext ctx, String key, int rarity, String equipped)
    {
        Label label = new Label(ctx, _msgs.get(key, Integer.valueOf(rarity), _msgs.get(equipped)));
        label.setEnabled(equipped == EQUIPPED);
        label.setStyleConfig("Requirement");
        return label;
    }

    /**
     * Returns EQUIPPED as soon as any listed slot holds an item whose original config rarity is at
     * least the given rarity. Empty slots are skipped, and an empty slot list returns MISSING.
     */
    protected String isRarityEquipped (int[] slots, int rarity)
    {
        for (int slot : slots) {
            LevelItem item = _xctx.getPlayerObject().getEquipmentItem(slot);
            if (item != null &&
                    item.getOriginal(_xctx.getConfigManager()).rarity >= rarity) {
                return EQUIPPED;
            }
        }
        return MISSING;
    }

    protected void maybeUpdateGateAccess (String name)
    {
        if (name.equals("gateProgress") || name.equals("gates")) {
            updateGateAccess();
        }
    }

    /**
     * Rebuilds the whole gate list from the home town's rotating gates.
     */
    protected void updateGateAccess ()
    {
        PlayerObject plobj = _xctx.getPlayerObject();
        ServerObject serverobj = _xctx.getServerObject();

        Container gateList = (Container)getComponent("gatelist");
        gateList.removeAll();

        int townId = plobj.homeTown.getTownId();
        // Walks gate indices from 0 until the server object returns null, so the list ends at the
        // first missing index.
        for (int ii = 0; true; ii++) {
            RotatingGateSummary gate = serverobj.getRotatingGate(townId, ii);
            if (gate == null) {
                break;
            }

            // Skip gates the player can't access
            if (!gate.canAccess(plobj)) {
                continue;
            }

            // Determine if accessible
            int segments = gate.getSegmentCount();
            // Tier 1 is always ACTIVE. Higher tiers are checked in order: too few segments gives
            // SHORT, then missing progress gives LOCKED, then missing gate access gives EMPTY,
            // else ACTIVE. For a three-segment gate where the player has progress 1 but not 2,
            // tier 3 is LOCKED and tier 2 depends on gate access.
            String tier1 = ACTIVE;
            String tier2 = ((segments < 2) ? SHORT :
                            (!plobj.hasProgress(1) ? LOCKED :
                             (!plobj.hasGateAccess(gate.getGateId(), 1, true) ? EMPTY : ACTIVE)));
            String tier3 = ((segments < 3) ? SHORT :
                            (!plobj.hasProgress(2) ? LOCKED :
                             (!plobj.hasGateAccess(gate.getGateId(), 2, true) ? EMPTY : ACTIVE)));

            gateList.add(new UserInterface(_ctx, "ui/status/parts/progress_entry.dat",
                                           "Icon", gate.getIconPath(),
                                           "Colorization", gate.getColorizations(),
                                           "Gate Name", _xctx.xlate("dungeon", gate.getName()),
                                           "Tier 1", tier1,
                                           "Tier 2", tier2,
                                           "Tier 3", tier3));
        }
    }

    /**
     * Registration here and removal in wasRemoved must stay paired, or events would keep
     * rebuilding a panel that is no longer shown.
     */
    @Override // from Component
    protected void wasAdded ()
    {
        super.wasAdded();
        _xctx.getPlayerObject().addListener(this);
        _xctx.getServerObject().addListener(this);
    }

    @Override // from Component
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _xctx.getPlayerObject().removeListener(this);
        _xctx.getServerObject().removeListener(this);
    }

    /** Context reference. */
    protected ProjectXContext _xctx;

    /** Translation messages. */
    protected MessageBundle _msgs;

    /**
     * These gate-status strings are passed as template parameters to the progress entry layout.
     */
    protected static final String ACTIVE = "Active";
    protected static final String EMPTY = "Empty";
    protected static final String LOCKED = "Locked";
    protected static final String SHORT = "Missing";
    /**
     * EQUIPPED and MISSING are message keys, translated in equipLabel, and are also compared by
     * identity in createTierAssignment.
     */
    protected static final String EQUIPPED = "m.equipped";
    protected static final String MISSING = "m.missing";
}
