/*
 * Builds the popup menu for an occupant, adding party commands when the target is another member
 * of the player's level party, and routes the chosen commands. The constructor stops early,
 * leaving only the base occupant items, when the target is the player's own knight, when there is
 * no level party object, or when the target is not a member. Boot is offered only to the party
 * leader and revive only for a non-negative cost. handleCommand sends both to the boot dialog or
 * the party director and passes every other command to the base menu.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.Runnables;

import com.garrotia.opengl.gui.aE;
import com.garrotia.projectx.client.OccupantPopupMenu;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * The occupant menu for a member of the player's level party: besides the occupant commands, the
 * party leader may boot the member, and a fallen member may be revived for energy (as in
 * {@link LevelPartyMemberPopupMenu}).
 */
public class DungeonOccupantPopupMenu extends OccupantPopupMenu
{
    public DungeonOccupantPopupMenu (ProjectXContext ctx, aE host, Name target)
    {
        super(ctx, host, target, true, null);
        if (ctx.getPlayerObject().knight.equals(target)) {
            return;
        }
        PartyDirector partydir = ctx.getPartyDirector();
        LevelPartyObject partyobj = partydir.getDObject(LevelPartyObject.class);
        // With no level party object, member stays null, so the same check covers both missing
        // cases.
        PartyMember member = (partyobj == null) ? null : partyobj.getMember(target);
        if (member == null) {
            return;
        }
        if (partydir.amPartyLeader()) {
            addAction("dungeon", "boot");
        }
        // A negative cost hides the revive item, while a cost of 0 still shows it; for a cost of
        // 30, the text is composed with 30, and 30 comes back as the argument.
        int reviveCost = partyobj.getReviveCost(member.getKey());
        if (reviveCost >= 0) {
            addMenuItem("dungeon", MessageBundle.tcompose("m.revive_cost", reviveCost),
                IconUtil.getIcon(_ctx, "ui/icon/energy.png"), "revive", reviveCost);
        }
    }

    @Override
    public void handleCommand (String action, Object argument)
    {
        if (action.equals("boot")) {
            LevelPartyMemberPopupMenu.showBootDialog(_ctx, target);
        } else if (action.equals("revive")) {
            // The argument is the Integer cost attached when the item was added, and nothing is
            // run once the request completes.
            _ctx.getPartyDirector().revivePlayer(target, (Integer)argument, Runnables.NOOP);
        } else {
            super.handleCommand(action, argument);
        }
    }
}
