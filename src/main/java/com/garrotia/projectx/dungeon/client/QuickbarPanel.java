/*
 * Runs the hud's quickbar: four QuickbarSlot widgets, three SpriteSlot widgets and a VitaSlot
 * replace placeholders from the interface file. While added to the hud, it listens on the player
 * object, refreshing every slot when the items set changes and one quickbar slot or the vita slot
 * on element updates. Also while added, a SpriteHelpTicker feeds sprite skill cooldowns to the
 * sprite slots on every tick. The ticker also advances helpState from SKILL, set by
 * showSpriteHelp, through COOLDOWN to NONE, showing and hiding the shared HelpTip. bindCommands
 * wires quickslot keys to the slots after construction.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.export.ExportUtil.GridUtil;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.input.KeyMap;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.HelpTip;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.data.actor.SpriteActor;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.SpriteCodes;
import com.garrotia.projectx.sprites.ui.SpriteSlot;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.util.MessageBundle;

/**
 * The quickbar hud component.
 */
public final class QuickbarPanel extends ConfigurableWidget
    implements ElementUpdateListener, SetListener<Item>, ClientController.HoverListener,
        ItemCodes, SpriteCodes
{
    public QuickbarPanel(ProjectXContext ctx, SceneView sceneView)
    {
        super(ctx, "ui/hud_v2/interface_quickbar.dat");
        _ctx = ctx;
        this.sceneView = sceneView;
        helpTip = new HelpTip(_ctx);

        // Each placeholder slotN is swapped, within its own parent, for a QuickbarSlot built with
        // 2000 + N and N, e.g. slot2 gets 2002 and 2.
        this.slots = new QuickbarSlot[4];
        for (int ii = 0; ii < slots.length; ii++) {
            WidgetBase oldSlot = getComponent("slot" + ii);
            slots[ii] = new QuickbarSlot(ctx, 2000 + ii, ii);
            oldSlot.getParent().replace(oldSlot, slots[ii]);
        }
        // Sprite slots replace components bs0 to bs2 by name through this widget's replace, unlike
        // the quickbar slots, which are replaced inside their own parent.
        this.spriteSlots = new SpriteSlot[3];
        for (int ii = 0; ii < spriteSlots.length; ii++) {
            getComponent("bs" + ii);
            spriteSlots[ii] = new SpriteSlot(ctx, ii);
            replace("bs" + ii, spriteSlots[ii]);
        }

        WidgetBase oldSlot = getComponent("vitaslot");
        vitaSlot = new VitaSlot(_ctx);
        oldSlot.getParent().replace(oldSlot, vitaSlot);

        // Turns off hovering for the panel widget itself; hovering of the slots is switched
        // separately through setHoverSuppressed.
        _hoverable = false;
    }

    public QuickbarSlot getSlot (int index)
    {
        // Out-of-range indices return null rather than throwing, so callers must check the result.
        if (index >= slots.length || index < 0) {
            return null;
        }
        return slots[index];
    }

    public VitaSlot getVitaSlot ()
    {
        return vitaSlot;
    }

    public void bindCommands (BaseDungeonController ctrl)
    {
        MessageBundle msgs = _ctx.getMessageManager().getBundle("projectx");
        // Walks QUICKSLOT in order, binding the n-th command to slots[n] and labeling that slot
        // with its mapped key name. Each listener keeps its own index through i, while index[0]
        // keeps advancing. The command lists must not be longer than the slot arrays (four
        // quickslots, three sprite actions), or the indexing throws.
        final int[] index = new int[] { 0 };
        for (Command command : Command.QUICKSLOT) {
            final int i = index[0];
            ctrl.bindCommand(command, new KeyMap.KeyListener() {
                // documentation inherited
                @Override
                public void keyPressed (long when, int keyCode, float amount) {
                    slots[i].activate();
                }
            });
            slots[index[0]++].setLabel(
                ProjectXPrefs.getMappableKeyName(msgs, command));
        }
        // The counter is reset so sprite action labels start at spriteSlots[0]; sprite actions
        // only get labels here, not key bindings.
        index[0] = 0;
        for (Command command : Command.SPRITE_ACTIONS) {
            spriteSlots[index[0]++].setLabel(ProjectXPrefs.getMappableKeyName(msgs, command));
        }
    }

    public void showSpriteHelp ()
    {
        // Entering SKILL lets SpriteHelpTicker hide this tip once a sprite skill starts cooling
        // down, and later show the cooldown tip.
        helpTip.show(spriteSlots[0], "helptips", "m.new_sprite", false, true);
        helpState = SpriteHelpState.SKILL;
    }

    /**
     * Sets whether hovering is temporarily suppressed.
     */
    public final void setHoverSuppressed (boolean suppressed)
    {
        // The flag is also pushed to every quickbar slot and to the vita slot; the sprite slots
        // are left unchanged.
        hoverSuppressed = suppressed;
        for (QuickbarSlot slot : slots) {
            slot.setHoverSuppressed(suppressed);
        }
        vitaSlot.setHoverSuppressed(suppressed);
    }

    // documentation inherited
    @Override
    public final WidgetBase getHitComponent (int mx, int my)
    {
        // While suppressed, the panel reports no hit component at any point.
        return hoverSuppressed ? null : super.getHitComponent(mx, my);
    }

    // documentation inherited from interface SetListener
    public void onItemAdded (EntryAddedEvent<Item> event)
    {
        // Only changes to the items set refresh the slots; events for other sets are ignored.
        if (event.getName().equals("items")) {
            refreshSlots();
        }
    }

    // documentation inherited from interface SetListener
    public void onItemRemoved (EntryRemovedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            refreshSlots();
        }
    }

    // documentation inherited from interface SetListener
    public void onItemUpdated (EntryUpdatedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            refreshSlots();
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<Item> event)
    {
        // The SetListener callbacks forward to the onItem handlers, so both entry points share the
        // items filter.
        onItemAdded(event);
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<Item> event)
    {
        onItemRemoved(event);
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        onItemUpdated(event);
    }

    // documentation inherited from interface ElementUpdateListener
    public void onElementUpdated (ElementUpdatedEvent event)
    {
        String field = event.getName();
        if ("quickbar".equals(field)) {
            // A quickbar element update refreshes just the slot at the event's index, which must
            // lie between 0 and 3; an equipment update refreshes the vita slot.
            slots[event.getIndex()].refreshFromInventory();
        } else if ("equipment".equals(field)) {
            vitaSlot.refreshFromInventory();
        }
    }

    // documentation inherited
    @Override
    protected void wasAdded ()
    {
        // After registering for player updates and starting a new help ticker, all slots are
        // refreshed once, because the listeners only report later changes.
        super.wasAdded();

        // listen on the player for inventory changes
        _ctx.getPlayerObject().addListener(this);

        // add ticker for the sprite help
        _ctx.getWindowManager().addTickParticipant(helpTicker = new SpriteHelpTicker());

        // refresh slot icons
        refreshSlots();
    }

    // documentation inherited
    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // stop listening
        _ctx.getPlayerObject().removeListener(this);

        // The ticker reference is dropped after removal, so a later wasAdded installs a fresh one.
        _ctx.getWindowManager().removeTickParticipant(helpTicker);
        helpTicker = null;
    }

    /**
     * Refreshes all quickbar slots and the vita slot.
     */
    private void refreshSlots ()
    {
        for (int ii = 0; ii < slots.length; ii++) {
            slots[ii].refreshFromInventory();
        }
        vitaSlot.refreshFromInventory();
    }

    /**
     * Updates the sprite slots and the sprite help tips from the sprite skill cooldowns.
     */
    public final class SpriteHelpTicker implements Tickable
    {
        protected SpriteHelpTicker ()
        {
            panel = QuickbarPanel.this;
        }

        // documentation inherited from interface Tickable
        public void tick (float elapsed)
        {
            // Looks up the sprite actor by the controlled dungeoneer's sprite id; with no
            // controlled actor or no such sprite actor, the sprite slots are cleared with null.
            ActorSprite playerActor = panel.sceneView.getControlledActor();
            if (playerActor != null) {
                // see if we have a sprite
                Dungeoneer dungeoneer = (Dungeoneer) (playerActor.getActor());
                SpriteActor meActor = (SpriteActor)panel.sceneView.getActorById(
                    dungeoneer.getSpriteId());
                if (meActor != null) {
                    updateHelp(meActor);
                    return;
                }
            }
            // otherwise clear the sprite slots
            updateHelp(null);
        }

        private void updateHelp (SpriteActor meActor)
        {
            BattleSprite mySprite = (meActor == null) ? null : meActor.getSprite();
            // cool downs
            int[] remainders = new int[panel.spriteSlots.length];
            int maxRemainder = 0;
            for (int ii = 0; ii < panel.spriteSlots.length; ii++) {
                // Each cooldown is getNextSkill minus the scene time, divided by 1000, passed
                // through GridUtil.ceilSeconds and clamped at zero; e.g. 12500 and 10000 give 2.5
                // before rounding. With no sprite actor, every remainder is 0.
                remainders[ii] = (meActor == null) ? 0 : meActor.getNextSkill(ii);
                remainders[ii] = Math.max(0, GridUtil.ceilSeconds((remainders[ii] - panel.sceneView.getTime())/ 1000f));
                panel.spriteSlots[ii].setSprite(mySprite, remainders[ii]);
                maxRemainder = Math.max(remainders[ii], maxRemainder);
            }

            // SKILL waits for any skill to start cooling down, then hides the intro tip and sets
            // lastCooldown one below the longest cooldown. COOLDOWN shows the cooldown tip once
            // the longest remainder falls below that mark: starting at 5, lastCooldown is 4 and
            // the tip shows at 3, then lastCooldown is cleared so it shows only once. When all
            // cooldowns reach zero, the tip is hidden and the state returns to NONE; a starting
            // cooldown of 1 gives lastCooldown 0, so the tip never shows. NONE does nothing.
            switch (panel.helpState) {
                case SKILL:
                    if (maxRemainder > 0) {
                        panel.helpState = SpriteHelpState.COOLDOWN;
                        panel.helpTip.hide();
                        lastCooldown = maxRemainder - 1;
                    }
                    break;

                case COOLDOWN:
                    if (lastCooldown > 0 && lastCooldown > maxRemainder) {
                        panel.helpTip.show(panel.spriteSlots[0], "helptips",
                            "m.sprite_cooldown", false, true);
                        lastCooldown = 0;
                    } else if (maxRemainder <= 0) {
                        panel.helpState = SpriteHelpState.NONE;
                        panel.helpTip.hide();
                    }
                    break;
            }
        }

        // the remaining cooldown below which the cooldown tip is shown
        private int lastCooldown;

        /**
         * The outer panel, captured in the constructor and used for all slot, scene and help-state
         * access.
         */
        private QuickbarPanel panel;
    }

    /**
     * Stages of the sprite help tip sequence, advanced by SpriteHelpTicker.updateHelp.
     */
    public static enum SpriteHelpState
    {
        NONE, SKILL, COOLDOWN;
    }

    /** The context. */
    private ProjectXContext _ctx;

    /** The scene view. */
    protected SceneView sceneView;
    
    /** Whether hovering is temporarily suppressed. */
    private boolean hoverSuppressed;

    /** Quickbar slots. */
    protected QuickbarSlot[] slots;

    /** Vita slot */
    private VitaSlot vitaSlot;

    /** The "skill" slots. */
    protected SpriteSlot[] spriteSlots;

    /** Tracks cooldowns. */
    private SpriteHelpTicker helpTicker;

    /** The current state of the sprite help tips. */
    protected SpriteHelpState helpState = SpriteHelpState.NONE;

    /** The tooltip used to show helpful hints. */
    protected HelpTip helpTip;
}
