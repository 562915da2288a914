/*
 * Builds the party-split panel: it shows the elevator cost and one invite checkbox for each other
 * party member, then sends the checked members to the party service. The constructor fills the
 * checkboxes from the party object's current members. Later membership changes arrive through the
 * set listener methods, which add or drop boxes in the same container. The member-id-to-checkbox
 * map is the state shared by construction, the set events and the descend action.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Map;

/**
 * A separate panel in which a user can split up the group they're in.
 */
public class SplitPanel extends UserInterface
    implements ActionListener, DungeonCodes, SetListener<PartyMember>
{
    public SplitPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/hud/parts/interface_goahead.dat");
        _ctx = ctx;
        _partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);

        _cost = (Label)getComponent("cost");
        // The cost is read once here and is not refreshed elsewhere in this class.
        _cost.setText(String.valueOf(_partyobj.elevatorCost));

        _descend = (Button)getComponent("descend");
        _descend.addListener(this);

        _inviteCont = (Container)getComponent("invite_cont");

        // Clears any children that the layout file put in the container, so it holds only the
        // member checkboxes added below.
        _inviteCont.removeAll();
        for (PartyMember member : _partyobj.members) {
            // The local player gets no box, so they can only invite others.
            if (member.playerOid != _ctx.getPlayerObject().getOid()) {
                newBox(member);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == _descend) {
            // Disabling the button stops repeated clicks from sending more than one split request;
            // nothing in this class enables it again.
            _descend.setEnabled(false);
            List<Integer> memberIds = Lists.newArrayList();
            // Only checked boxes count: with three boxes and two checked, two member ids are sent,
            // and with none checked an empty list is still sent.
            for (Map.Entry<Integer, CheckBox> entry : _invites.entrySet()) {
                if (entry.getValue().isSelected()) {
                    memberIds.add(entry.getKey());
                }
            }
            _partyobj.levelPartyService.split(memberIds, true, new FeedbackListener(_ctx, "dungeon"));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void entryAdded (EntryAddedEvent<PartyMember> event)
    {
        newBox(event.getEntry());
    }

    /**
     * {@inheritDoc}
     */
    public void entryUpdated (EntryUpdatedEvent<PartyMember> event)
    {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    public void entryRemoved (EntryRemovedEvent<PartyMember> event)
    {
        // The map lookup returns null for a member who never got a box, such as the local player,
        // so the container is left unchanged.
        CheckBox box = _invites.remove(event.getOldEntry().getMemberId());
        if (box != null) {
            _inviteCont.remove(box);
        }
    }

    /**
     * Make a box to invite someone.
     */
    protected void newBox (PartyMember member)
    {
        CheckBox check = new CheckBox(_ctx, member.name.toString());
        // Keyed by member id so that entryRemoved can find this box again.
        _invites.put(member.getMemberId(), check);
        _inviteCont.add(check);
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** The party object. */
    protected LevelPartyObject _partyobj;

    /** The label displaying the descend cost. */
    protected Label _cost;

    /** The button for confirming a split mission. */
    protected Button _descend;

    /** Container in which to place the invite checkboxes. */
    protected Container _inviteCont;

    /** A mapping of member ids to their invite checkboxes. */
    protected Map<Integer, CheckBox> _invites = Maps.newHashMap();
}
