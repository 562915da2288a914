/*
 * Builds the popup menu for another party member in a level: on top of the base knight options it
 * adds a boot item for the party leader and a revive item priced by the party object, then handles
 * those two actions. Booting always passes through a confirmation dialog whose acceptance sends
 * the request to the level party service with a feedback listener.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.Runnables;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * A popup for an entry on the levelparty panel.
 */
public class LevelPartyMemberPopupMenu extends KnightPopupMenu
    implements DungeonCodes
{
    /**
     * Static, so the same confirmation can be shown without opening a popup menu.
     */
    public static void showBootDialog (
            final ProjectXContext ctx, final Name name)
    {
        String msg = MessageBundle.tcompose("m.confirm_boot", name);
        new OptionDialog(ctx, "dungeon", msg, "m.cancel", "m.boot") {
            @Override protected void wasAccepted () {
                FeedbackListener fl = new FeedbackListener(
                        ctx, "dungeon", MessageBundle.tcompose("m.booted", name));
                // The party object is looked up when the dialog is accepted, not when it opened.
                ctx.getPartyDirector().getDObject(LevelPartyObject.class).
                    levelPartyService.bootMember(name, fl);
            }
        }.show();
    }

    public LevelPartyMemberPopupMenu (
            ProjectXContext ctx, Window parent, Name name)
    {
        super(ctx, parent, name, true, false);

        PlayerObject player = ctx.getPlayerObject();
        // A menu opened on the player's own name keeps only the base items.
        if (player.knight.equals(name)) {
            // no party options for ourselves
            return;
        }

        PartyDirector partydir = ctx.getPartyDirector();
        LevelPartyObject partyobj = partydir.getDObject(LevelPartyObject.class);
        if (partyobj == null) {
            return;
        }

        PartyMember member = partyobj.getMember(name);

        // Boot appears only for someone who is a member of the level party, and only when the
        // viewer leads it.
        if (member != null && partydir.amPartyLeader()) {
            addMenuItem("dungeon", "boot");
        }

        // A missing member maps to -1 and hides the revive item; any cost of 0 or more shows it,
        // with the cost attached as the item's argument.
        int reviveCost = (member == null) ? -1 : partyobj.getReviveCost(member.getKey());
        if (reviveCost >= 0) {
            addMenuItem("dungeon",
                MessageBundle.tcompose("m.revive_cost", reviveCost),
                IconUtil.getIcon(_ctx, "ui/icon/energy.png"), "revive", reviveCost);
        }
    }

    @Override // documentation inherited
    public void actionPerformed (ActionEvent event)
    {
        String action = event.getAction();
        if (action.equals("boot")) {
            showBootDialog(_ctx, _name);

        } else if (action.equals("revive")) {
            // Sends back the cost shown in the menu, so the revive request carries the price the
            // player agreed to.
            int approvedCost = (Integer)event.getArgument();
            _ctx.getPartyDirector().revivePlayer(_name, approvedCost, Runnables.NOOP);

        } else {
            super.actionPerformed(event);
        }
    }
}
