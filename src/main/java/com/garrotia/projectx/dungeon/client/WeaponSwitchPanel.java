package com.garrotia.projectx.dungeon.client;

import com.google.common.eventbus.Subscribe;
import com.google.common.primitives.Ints;
import com.samskivert.util.Interval;
import com.garrotia.expr.MutableInteger;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.util.ActorLogic;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.ArrayDeque;

/**
 * A panel that pops up whenever the player switches weapons.
 */
public class WeaponSwitchPanel extends ay
    implements Tickable
{
    /**
     * Creates a new panel.
     */
    public WeaponSwitchPanel (ProjectXContext ctx, SceneView dstate)
    {
        super(ctx, "ui/hud/parts/interface_weaponswitch.dat");
        _ctx = ctx;
        _dstate = dstate;
        _interval = new WeaponSwitchHideInterval(this, _ctx.getClient().getRunQueue());
        setHoverable(false);
        setVisible(false);
    }

    /**
     * Re-reads the prefs setting to determine whether the weapon switcher should be enabled.
     */
    @Subscribe
    public void rereadPrefs (final ProjectXPrefs.PrefChangedEvent event)
    {
        // Enabled only while added and the pref is on. Ticking is registered only when that state
        // flips, so it is never added twice.
        final boolean oldEnabled = _enabled;
        _enabled = isAdded() && ProjectXPrefs.getShowWeaponSwitcher();
        if (_enabled != oldEnabled)
        {
            if (_enabled)
            {
                // With -1, the first tick just records the current slot and does not animate a
                // switch.
                _previousSlot = -1;
                _ctx.getApp().addTickParticipant(this);
            }
            else
            {
                _ctx.getApp().removeTickParticipant(this);
                // Stale scroll directions are dropped so they cannot steer a later animation.
                _scrollHistory.clear();
                setVisible(false);
            }
        }
    }

    /**
     * Records the direction chosen by the last scroll operation if it's appropriate to do so.
     */
    public void recordScroll (boolean down)
    {
        // History is capped at 10 entries; further scrolls are discarded.
        if (_enabled && _scrollHistory.size() < MAX_HISTORY_LENGTH)
        {
            _scrollHistory.addLast(down);
        }
    }

    // from Tickable
    public void tick (float elapsed)
    {
        // Nothing to compare until a sprite is under control.
        com.garrotia.tudey.a.b.a_2 sprite = _dstate.getControlledSprite();
        if (sprite == null)
        {
            return;
        }

        ActorLogic logic;
        int weaponIndex = ItemCodes.weaponSlots[_ctx.getPlayerObject().preferredWeapon];
        // Maps the weapon index to its position in weaponSlots, or -1 if it is not there.
        int slot = Ints.indexOf(ItemCodes.weaponSlots, weaponIndex);
        if (_previousSlot != slot)
        {
            if (_previousSlot != -1)
            {
                // The switch runs later from the run queue, not inside the tick; the slots are
                // copied into finals for the runnable.
                final int fslot = slot, fpreviousSlot = _previousSlot;
                _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        switchWeapon(fslot, fpreviousSlot);
                    }
                });
            }
            _previousSlot = slot;
        }
    }

    /**
     * Show the weapon switcher panel.
     */
    protected void switchWeapon (int slot, int previousSlot)
    {
        PlayerObject player = _ctx.getPlayerObject();

        LevelItem previousWeapon = player.getEquippedItem(ItemCodes.weaponSlots[previousSlot]);
        if (previousWeapon == null)
        {
            // no previous weapon, no weapon change
            return;
        }
        LevelItem currentWeapon = player.getEquippedItem(ItemCodes.weaponSlots[slot]);
        if (currentWeapon == null)
        {
            // no new weapon, no weapon change
            return;
        }

        // Used as a step: adding weaponSlots - 1 modulo weaponSlots moves back one slot, e.g. with
        // 3 slots from 0: (0 + 2) % 3 = 2.
        int slotCount = player.weaponSlots - 1;

        // next and fiveAgo walk backward from slot through equipped weapons in turn; the ref is
        // then reset to slot so previous and fiveLater walk forward.
        MutableInteger current = new MutableInteger(slot);
        LevelItem next = findNextWeapon(player, current, slotCount);
        LevelItem fiveAgo = findNextWeapon(player, current, slotCount);
        current.value = slot;
        LevelItem previous = findNextWeapon(player, current, 1);
        LevelItem fiveLater = findNextWeapon(player, current, 1);

        setSlotIcon("icon_rolloff_top", fiveAgo, 30);
        setSlotIcon("icon_next", next, 40);
        setSlotIcon("icon_current", currentWeapon, 60);
        setSlotIcon("icon_prev", previous, 40);
        setSlotIcon("icon_rolloff_bottom", fiveLater, 30);
        setText("weapon_name", currentWeapon.getDisplayName(_ctx));

        // With no recorded scroll, the direction is inferred: if the old weapon is the one a step
        // forward, it counts as a scroll down.
        boolean scrollDown;
        if (_scrollHistory.isEmpty())
        {
            scrollDown = (previousWeapon == previous);
        }
        else
        {
            scrollDown = _scrollHistory.removeFirst();
            boolean sameAsScrollDown = (previousWeapon == previous);
            boolean sameAsScrollUp = (previousWeapon == next);

            // A recorded direction that contradicts where the old weapon sits is flipped, and the
            // rest of the history is cleared.
            if (scrollDown ? sameAsScrollUp && !sameAsScrollDown : sameAsScrollDown && !sameAsScrollUp)
            {
                // try the other direction, yo
                scrollDown = !scrollDown;
                _scrollHistory.clear();
            }
        }

        runScript(scrollDown ? "Scroll Down" : "Scroll Up");
        setVisible(true);
        // WeaponSwitchHideInterval hides the panel again after 900 ms.
        _interval.schedule(SHOW_TIME);
    }

    private void setSlotIcon (String name, LevelItem item, int size)
    {
        ((Label)getComponent(name)).setIcon(
            ItemRules.getIconOfSize(_ctx, item, size));
    }

    /**
     * Steps slotRef by dir modulo weaponSlots until an equipped weapon turns up, and leaves
     * slotRef on it. Callers only get here after confirming a weapon at the start slot, and steps
     * of 1 or weaponSlots - 1 reach every slot, so the loop finds one.
     */
    private static LevelItem findNextWeapon (PlayerObject player, MutableInteger slotRef, int dir)
    {
        LevelItem result;
        do
        {
            slotRef.value += dir;
            slotRef.value %= player.weaponSlots;
        }
        while ((result = player.getEquippedItem(ItemCodes.weaponSlots[slotRef.value])) == null);

        return result;
    }

    @Override // from ay
    protected void wasAdded ()
    {
        super.wasAdded();
        _ctx.getEventBus().register(this);
        // Re-evaluates the enabled state now that the panel is added.
        rereadPrefs(null);
    }

    @Override // from ay
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getEventBus().unregister(this);
        // Relies on isAdded() being false here, so the switcher disables, clears its history and
        // hides.
        rereadPrefs(null);
    }

    /** The current context. */
    private ProjectXContext _ctx;

    /** The sprite state. */
    private SceneView _dstate;

    /** Enabled? */
    private boolean _enabled;

    /** The weapon slot in effect as of the previous tick. */
    private int _previousSlot;

    /** Hides the panel after a specified length of time. */
    private Interval _interval;

    /** A record of the most recent scroll operations. A value of true means down. */
    private ArrayDeque<Boolean> _scrollHistory = new ArrayDeque<Boolean>(4);

    /** The maximum length of the scroll operation history. */
    private static final int MAX_HISTORY_LENGTH = 10;

    /** The amount of time in milliseconds that the switcher will be shown. */
    private static final long SHOW_TIME = 900L;
}
