/*
 * Extends the occupant popup menu for a guild member with promote, demote and remove items, added
 * only when the target's entry canManage the viewer's own entry. Choosing one of these opens a
 * confirmation dialog. Confirming sends changeMemberRank or removeMember through GuildService with
 * a ChatEntryListener for the guild bundle. Any other command goes to the base menu.
 */
package com.garrotia.projectx.guild.client;

import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.client.OccupantPopupMenu;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

/**
 * Guild-related operations for a member.
 */
public final class GuildMemberMenu extends OccupantPopupMenu
    implements GuildCodes
{
    /**
     * Create a new member popup menu.
     */
    public GuildMemberMenu (
        ProjectXContext ctx, aE host, GuildMemberEntry entry)
    {
        // The member's name and online state feed the shared occupant menu items, so those
        // appear even when no guild items are added below.
        super(ctx, host, entry.name, entry.whereabouts.isOnline(),
            entry.whereabouts);
        memberEntry = entry;
        // _guildObj is read later only for the guild name in the remove message.
        _guildObj = (GuildObject)_ctx.getGuildDirector().getDObject();
        GuildMemberEntry self = _ctx.getGuildDirector().getMemberEntry();
        if (!entry.canManage(self)) {
            // nothing to do
            return;
        }
        // Promotion subtracts one from the rank, so it is offered only when the target's rank
        // number exceeds the viewer's: with viewer 1 and target 3, the target can be promoted to
        // 2.
        if (entry.rank > self.rank) {
            addMenuItem("promote_member");
        }
        // Demotion adds one, so it stops at 4: rank 3 can be demoted to 4, but rank 4 gets no
        // demote item.
        if (entry.rank < 4) {
            addMenuItem("demote_member");
        }
        // Remove is offered for every member that passes the canManage check.
        addMenuItem("remove_member");
    }

    @Override
    public final void actionPerformed (ActionEvent event)
    {
        String command = event.getAction();
        if (command.equals("promote_member")) {
            // The new rank is computed before confirmation and captured, so the request sends the
            // same rank named in the message, e.g. m.rank.2 for a rank 3 member.
            final byte rank = (byte)(memberEntry.rank - 1);
            String message = N.compose("m.confirm_promote",
                N.taint(memberEntry.name), "m.rank." + rank);
            new ConfirmDialog(_ctx, "guild", message,
                    "m.cancel", "m.promote_member") {
                @Override // documentation inherited
                protected final void onConfirm () {
                    _ctx.getClient().getService(GuildService.class).changeMemberRank(memberEntry.name,
                        rank, new ChatEntryListener(_ctx, "guild"));
                }
            }.show();
            // Each handled command returns here, so the base menu never sees it.
            return;
        } else if (command.equals("demote_member")) {
            final byte rank = (byte)(memberEntry.rank + 1);
            String message = N.compose("m.confirm_demote",
                N.taint(memberEntry.name), "m.rank." + rank);
            new ConfirmDialog(_ctx, "guild", message,
                    "m.cancel", "m.demote_member") {
                @Override // documentation inherited
                protected final void onConfirm () {
                    _ctx.getClient().getService(GuildService.class).changeMemberRank(memberEntry.name,
                        rank, new ChatEntryListener(_ctx, "guild"));
                }
            }.show();
            return;
        } else if (command.equals("remove_member")) {
            String message = N.tcompose("m.confirm_remove",
                memberEntry.name, _guildObj.name);
            new ConfirmDialog(_ctx, "guild", message,
                    "m.cancel", "m.remove_member") {
                @Override // documentation inherited
                protected final void onConfirm () {
                    _ctx.getClient().getService(GuildService.class).removeMember(
                        memberEntry.name, new ChatEntryListener(_ctx, "guild"));
                }
            }.show();
            return;
        }

        // Commands other than the three guild ones fall through to the base occupant menu.
        super.actionPerformed(event);
    }

    /**
     * Add a menu item with the specified title/command.
     */
    private void addMenuItem (String suffix)
    {
        addItem("guild", suffix);
    }

    /** Our guild object. */
    private GuildObject _guildObj;

    /** Our target's member entry. */
    protected GuildMemberEntry memberEntry;
}
