package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.ElevatorDialogInfo;
import com.garrotia.projectx.dungeon.data.Energy;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.exchange.data.ExchangeDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Displays elevator information.
 */
public class ElevatorDialog extends SceneDialog
    implements SetListener, ActionListener, DungeonCodes
{
    /**
     * Creates a new Elevator dialog.
     */
    public ElevatorDialog (ProjectXContext ctx, ProjectXSceneView view, ElevatorDialogInfo info)
    {
        super(ctx, view, "ui/elevator/interface.dat", info);
        _msgs = ctx.getMessageManager().getBundle("dungeon");

        // make the window stretch
        GroupLayout layout = (GroupLayout)getLayoutManager();
        layout.setPolicy(GroupLayout.STRETCH);
        layout.setOffAxisPolicy(GroupLayout.STRETCH);
        setLayer(3);

        // add a listener to the buttons
        _label = (Label)getComponent("label");

        _continue = (Button)getComponent("continue");
        _continue.addListener(this);

        _return = (Button)getComponent("return");
        _return.addListener(this);

        _buy = (Button)getComponent("buy");
        _buy.addListener(this);

        // create our very own party panel
        Component oparty = getComponent("party");
        // The layout's placeholder component is swapped for a panel subclass that opens every
        // member's energy when it is added.
        oparty.getParent().replace(oparty, _ppanel = new LevelPartyPanel(_ctx) {
            @Override
            protected void wasAdded () {
                super.wasAdded();

                // go ahead and open all of the energies
                for (int ii = 0, nn = _cards.getComponentCount(); ii < nn; ii++) {
                    ((LevelMemberCard)_cards.getComponent(ii)).maybeOpenEnergy();
                }
            }
            protected void energyClosed () {
                // if all energies are closed, press the continue button
                if (_continue.isVisible() && _continue.isEnabled()) {
                    for (int ii = 0, nn = _cards.getComponentCount(); ii < nn; ii++) {
                        if (((LevelMemberCard)_cards.getComponent(ii)).isEnergyOpen()) {
                            return;
                        }
                    }
                    _continue.doClick();
                }
            }
        });

        // close all the energy cards in the hud panel
        if (view instanceof LevelSceneView) {
            // This assumes a LevelSceneView always has a LevelHudWindow whose party panel is a
            // LevelPartyPanel.
            LevelHudWindow hud = (LevelHudWindow)view.getHudWindow();
            ((LevelPartyPanel)hud.getPartyPanel()).closeAllEnergy();
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        // Only changes to the energy set affect who can afford the elevator.
        if (event.getName().equals("energy")) {
            update();
        }
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent event)
    {
        if (event.getName().equals("energy")) {
            update();
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent event)
    {
        if (event.getName().equals("energy")) {
            update();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _continue) {
            // Disabled so repeated clicks cannot send duplicate continue requests. The code here
            // never re-enables it.
            _continue.setEnabled(false);
            _ctx.getPartyDirector().getDObject(LevelPartyObject.class).levelPartyService.
                continueOn(new FeedbackListener(_ctx, "dungeon"));

        } else if (source == _return) {
            _return.setEnabled(false);
            ((PartyObject)_ctx.getPartyDirector().getDObject()).partyService.
                leaveParty(new FeedbackListener(_ctx, "dungeon"));

        } else { // source == _buy
            // Any source other than continue or return falls through to here.
            ExchangeDialogInfo.openDialog(_ctx, _view);
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // add ourselves as a listener to the party object
        _partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        // Refresh right away so the dialog reflects the current energy state and does not wait for
        // the first event.
        _partyobj.addListener(this);
        update();
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // remove our party listener
        _partyobj.removeListener(this);
    }

    @Override // documentation inherited
    protected boolean isDismissable ()
    {
        // we certainly don't want a close button!
        return false;
    }

    /**
     * Update with the list of party members who can't afford the elevator.
     */
    protected void update ()
    {
        LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        // The party object can be gone, for example after leaving the party, so there is nothing
        // to show.
        if (partyobj == null) {
            return;
        }
        // Energy is checked against server time so that client clock skew does not change the
        // result.
        long now = _ctx.getClient().toServerTime(System.currentTimeMillis());
        List<Name> names = Lists.newArrayList();
        for (PartyMember member : partyobj.members) {
            // This assumes every member has an energy entry keyed by getKey().
            Energy energy = partyobj.energy.get(member.getKey());
            if (!energy.canAffordCost(now, partyobj.elevatorCost)) {
                names.add(member.name);
            }
        }

        // check for problems
        int size = names.size();
        if (size == 0) {
            // If everyone can afford the cost, clear the message and let the player continue.
            _label.setText("");
            _continue.setVisible(true);
            _return.setVisible(false);
            _buy.setVisible(false);
            return;
        }

        // create the message
        if (partyobj.members.size() == 1) {
            // A solo player gets its own wording instead of a one-name list.
            _label.setText(_msgs.get("m.cannot_afford_solo"));
        } else {
            // The list message key is chosen by count. For example, two names use "m.list.2" with
            // both names as arguments.
            String list = _msgs.get("m.list." + size, names.toArray());
            _label.setText(_msgs.get("m.cannot_afford", list));
        }

        // update buttons
        PlayerObject player = _ctx.getPlayerObject();
        // If the local player cannot pay, they can only return or buy. Continuing is hidden.
        if (names.contains(player.knight)) {
            _continue.setVisible(false);
            _return.setText(_msgs.xlate(MessageBundle.compose("m.return", player.lastPermanentName)));
            _return.setVisible(true);
            _buy.setVisible(true);
        } else if (partyobj.canAddToTab(player, now)) {
            _continue.setVisible(true);
            _return.setVisible(false);
            _buy.setVisible(false);
        } else {
            _continue.setVisible(true);
            _return.setVisible(false);
            _buy.setVisible(true);
        }
    }

    /** Provides translations for messages. */
    protected MessageBundle _msgs;

    /** The party object. */
    protected LevelPartyObject _partyobj;

    /** Our very own party panel. */
    protected LevelPartyPanel _ppanel;

    protected Label _label;
    protected Button _continue, _return, _buy;
}
