/*
 * Lets the local player trigger a descent and choose which other party members to bring along. One
 * checkbox per other member is built from the level party object at construction and kept in a map
 * keyed by player oid. Set callbacks for the members set add or drop checkboxes. Pressing the
 * button disables it, gathers the oids of ticked boxes and sends them to the party's descend
 * service, with replies going to a dungeon chat listener.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DescendPanel extends ay
    implements ActionListener, DungeonCodes, SetListener<PartyMember>
{
    public DescendPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/hud/parts/interface_goahead.dat");
        _ctx = ctx;

        partyObject = _ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);

        descendButton = (e_2)getComponent("descend");
        descendButton.addListener$2eebd3b8(this);

        // add party members that aren't me to the invite list
        inviteContainer = (Container)getComponent("invite_cont");
        // Empties whatever the layout file placed in the container, so it holds only the
        // checkboxes built here.
        inviteContainer.removeAll();
        // Members are compared by oid, so the initial list leaves out the local player.
        int me = _ctx.getPlayerObject().getOid();
        Iterable members = partyObject.getMembers();
        for (Iterator iterator = members.iterator(); iterator.hasNext();)
        {
            PartyMember member = (PartyMember)iterator.next();
            if (member.getPlayerOid() != me)
            {
                addMemberCheckbox(member);
            }
        }
    }

    // from a_2
    public final void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == descendButton)
        {
            // Nothing in this class turns the button back on, so one press sends one request.
            descendButton.setEnabled(false);

            // Unticked boxes are skipped; with none ticked the list is empty and the descend call
            // still goes out.
            List targetIds = Lists.newArrayList();
            for (Map.Entry<Integer, CheckBox> entry : memberCheckboxes.entrySet())
            {
                if (entry.getValue().isSelected())
                {
                    targetIds.add(entry.getKey());
                }

            }

            partyObject.levelPartyService.descend(
                targetIds, true, new ChatEntryListener(_ctx, "dungeon"));
        }
    }

    // from SetListener
    public final void entryAdded (EntryAddedEvent<PartyMember> event)
    {
        if ("members".equals(event.getName()))
        {
            addMemberCheckbox(event.getEntry());
        }
    }

    // from SetListener
    public final void entryUpdated (EntryUpdatedEvent<PartyMember> event)
    {
    }

    // from SetListener
    public final void entryRemoved (EntryRemovedEvent<PartyMember> event)
    {
        // Events for other sets on the party object are ignored. The removed member's oid finds
        // its checkbox; a member that never got one gives null and nothing is removed.
        if ("members".equals(event.getName()))
        {
            CheckBox toggle = memberCheckboxes.remove(event.getOldEntry().getPlayerOid());
            if (toggle != null)
            {
                inviteContainer.remove(toggle);
            }
        }
    }

    /**
     * Labels the checkbox with the member's name and records it under the player oid, so
     * entryRemoved can find it later.
     */
    private void addMemberCheckbox (PartyMember member)
    {
        CheckBox toggle = new CheckBox(_ctx, member.name.toString());
        memberCheckboxes.put(member.getPlayerOid(), toggle);
        inviteContainer.add(toggle);
    }

    /** The current context. */
    private ProjectXContext _ctx;

    /** The party object. */
    private LevelPartyObject partyObject;

    /** The Go Ahead! button. */
    private e_2 descendButton;

    /** The container on the panel that holds the invite checkboxes. */
    private Container inviteContainer;

    /** Hold references to invite checkboxes so we can remove them later. */
    private Map<Integer, CheckBox> memberCheckboxes = Maps.newHashMap();
}
