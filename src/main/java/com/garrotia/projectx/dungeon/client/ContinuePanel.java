/*
 * Shows the revive-yourself, revive-everyone and leave-party buttons together with their energy
 * costs. Each revive button carries its cost as its argument. A click disables all buttons and
 * sends that cost to the party director, and the revive callback re-enables them. While added, the
 * panel listens to the level party object: changes to the health, status or energy sets recompute
 * the party-wide cost and briefly lock the all button if the total changed. The _enabled flag acts
 * as the master switch that every re-enable path checks.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.Interval;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.OptionsDialog;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Displays continue panel.
 */
public class ContinuePanel extends UserInterface
    implements SetListener<DSet.Entry>, ActionListener, DungeonCodes
{
    public ContinuePanel (ProjectXContext ctx)
    {
        super(ctx, "ui/continue/interface.dat");

        _ctx = ctx;
        _partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);

        _allCost = (Label)getComponent("costall");
        _selfCost = (Label)getComponent("costself");
        _self = (Button)getComponent("reviveself");
        _all = (Button)getComponent("reviveall");
        _leave = (Button)getComponent("leaveparty");
        _allTable = getComponent("reviveall_table");

        _self.addListener(this);
        _all.addListener(this);
        _leave.addListener(this);

        Label town = (Label)getComponent("destination");
        // When no return destination name is available, the destination label is hidden instead of
        // left blank.
        String name = OptionsDialog.getReturnName(ctx);
        if (name == null) {
            town.setVisible(false);
        } else {
            town.setText(name);
        }
    }

    /**
     * Toggle the enabled state of the buttons.
     */
    public void setButtonsEnabled (boolean enabled)
    {
        // Stored so that updateAllCost and the lockout interval can respect it; the all button is
        // routed through updateAllCost rather than set directly, so its own cost rules still
        // apply.
        _enabled = enabled;
        _self.setEnabled(enabled);
        updateAllCost(false);
        _leave.setEnabled(enabled);
    }

    // from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Every button is disabled before any request goes out, which blocks a second click while
        // one is pending; the leave path never re-enables them.
        setButtonsEnabled(false);

        Object src = event.getSource();
        if (src == _leave) {
            _ctx.getPartyDirector().leaveParty();
            return;
        }

        // A null name asks the director to revive everyone, while the self button names the
        // player's own knight.
        Name name = (src == _all) ? null : _ctx.getPlayerObject().knight;
        // The cost comes from the clicked button's argument, which updateSelfCost or updateAllCost
        // set to the cost shown on screen.
        int approvedCost = (Integer) event.getArgument();

        // The self cost is refreshed only here and in wasAdded, not on set events, so it updates
        // after each revive completes.
        _ctx.getPartyDirector().revivePlayer(name, approvedCost, new Runnable() {
            public void run () {
                updateSelfCost();
                setButtonsEnabled(true);
            }
        });
    }

    // from SetListener
    public void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        checkEvent(event);
    }

    // from SetListener
    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        checkEvent(event);
    }

    // from SetListener
    public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
    {
        checkEvent(event);
    }

    /**
     * Check an event, ensuring that the total cost to revive all players is correct.
     */
    protected void checkEvent (NamedEvent event)
    {
        String name = event.getName();
        // Only changes to these three named sets can alter revive costs; events on any other field
        // are ignored.
        if ("health".equals(name) || "status".equals(name) || "energy".equals(name)) {
            updateAllCost(true);
        }
    }

    protected void updateSelfCost ()
    {
        // The button argument keeps the sign of the cost, while the label shows its absolute
        // value.
        int costSelf = _partyobj.getEnergy(_ctx.getPlayerObject().getOid()).reviveCost;
        _self.setArgument(costSelf);
        _selfCost.setText(String.valueOf(Math.abs(costSelf)));
    }

    protected void updateAllCost (boolean fromEvent)
    {
        // determine if we should show the table of energy amounts
        _allTable.setVisible(_partyobj.members.size() > 1);

        int cost = 0;
        boolean enable = false;
        // Only non-negative revive costs count. Costs of 10, -1 and 5 give a total of 15 and an
        // enabled button. If every cost is negative, the button is disabled and its argument and
        // label keep their previous values.
        for (PartyMember member : _partyobj.members) {
            int reviveCost = _partyobj.getReviveCost(member.getKey());
            if (reviveCost >= 0) {
                enable = true;
                cost += reviveCost;
            }
        }

        if (enable) {
            Integer allCost = cost;
            // A changed total from a set event cancels any pending lockout and starts a new 2000
            // ms one, so repeated changes keep extending it. On expiry the button goes back to the
            // master enabled state.
            if (fromEvent && !allCost.equals(_all.getArgument())) {
                // briefly disable the "ALL" revive button on an event about others
                if (_interval != null) {
                    _interval.cancel();
                }

                _interval = new Interval(_ctx.getApp().getRunQueue()) {
                    public void expired () {
                        _all.setEnabled(_enabled);
                        _interval = null;
                    }
                };
                _interval.schedule(2000L);
            }
            _all.setArgument(allCost);
            _allCost.setText(String.valueOf(allCost));
            // While a lockout is pending the all button stays disabled even when the costs allow
            // it, including on non-event calls.
            enable = (_interval == null);
        }

        _all.setEnabled(enable && _enabled);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        // The buttons start disabled and are enabled by the 1200 ms interval below, so there is a
        // short pause before the first click. The listener is attached before the costs are first
        // computed.
        setButtonsEnabled(false);

        super.wasAdded();

        _partyobj.addListener(this);

        updateSelfCost();
        updateAllCost(false);

        new Interval(_ctx.getApp().getRunQueue()) {
            public void expired () {
                setButtonsEnabled(true);
            }
        }.schedule(1200L);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // Detaching here stops set events from updating the panel after it has left the interface.
        _partyobj.removeListener(this);
    }

    protected ProjectXContext _ctx;
    protected LevelPartyObject _partyobj;

    protected boolean _enabled = true;

    protected Label _allCost, _selfCost;
    protected Button _self, _all;
    protected Component _allTable;
    protected Button _leave;

    /**
     * Non-null only while the all-button lockout is pending; the interval clears it when it
     * expires.
     */
    protected Interval _interval;
}
