package com.garrotia.projectx.mission.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.social.client.SocialService;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Asks whether to join a friend's party. Besides cancel and join, the dialog offers to block the
 * friend, through the action the caller supplies.
 */
public class PartyJoinDialog extends OptionDialog
{
    /**
     * Shows the dialog for joining the party of the named player.
     */
    public static void show (
        ProjectXContext ctx, Name player, Whereabouts.Party party, Runnable blocker)
    {
        // The dialog is built and shown in one step; the caller keeps no reference to it.
        new PartyJoinDialog(ctx, player, party, blocker).show();
    }

    /**
     * The blocker is final so that the button's listener can call it.
     */
    protected PartyJoinDialog (
        ProjectXContext ctx, Name player, Whereabouts.Party party, final Runnable blocker)
    {
        super(ctx, "social", MessageBundle.compose("m.confirm_join_party",
            MessageBundle.taint(player), party.getDescription()), "m.cancel", "b.join");
        _player = player;

        // the block button goes between cancel and join, in the row of buttons added last
        Container buttons = getComponent(getComponentCount() - 1);
        // The index counts from the end of the row, so the button goes before its last two
        // components, whatever precedes them.
        buttons.add(buttons.getComponentCount() - 2, new Button(ctx, _msgs.get("b.block"),
            new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    // The dialog is dismissed before the blocker runs, so it is gone whatever the
                    // blocker does.
                    dismiss();
                    blocker.run();
                }
            }, "block"));
    }

    @Override
    protected void wasAccepted ()
    {
        // Only acceptance sends the join request; cancel does nothing here.
        _ctx.getClient().requireService(SocialService.class).joinFriend(
            _player, new ButtonSet<Object>(_ctx, "social"));
    }

    /** The player whose party is joined. */
    protected Name _player;
}
