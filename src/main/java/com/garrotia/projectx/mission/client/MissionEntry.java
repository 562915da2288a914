/*
 * Builds the popup shown when joining another member. showJoinPrompt checks the member's
 * whereabouts. Outside a mission, it runs onJoin at once, or after a confirmation if the player is
 * already in a party. In a mission, it works out whether the member sits in a lobby wedge and
 * hands off to showPopup. showPopup places a MissionEntry in a note window with cancel and
 * join/unlock buttons. The entry decides at construction whether an unlock is needed and which
 * eligibility text to show.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.ActionButton;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.mission.config.MissionConfig;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.mission.util.MissionLister;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

public final class MissionEntry extends ConfigurableWidget
    implements MissionCodes
{

    public static void showJoinPrompt(final ProjectXContext ctx, final Name displayName, Whereabouts where, final Runnable onJoin)
    {
        // A null where also fails instanceof, so it takes this non-mission path.
        if (!(where instanceof com.garrotia.projectx.social.data.Whereabouts.Mission))
        {
            if (ctx.getPartyDirector().isInParty())
                (new ConfirmDialog(ctx, "dungeon", MessageBundle.compose("p.join_leave_party", displayName), "m.cancel", "m.ok") {

                    @Override
                    protected final void onConfirm()
                    {
                        onJoin.run();
                    }

                }).show();
            else
                onJoin.run();
            return;
        }
        com.garrotia.projectx.social.data.Whereabouts.Mission mission = (com.garrotia.projectx.social.data.Whereabouts.Mission)where;
        GateSummary summary = ctx.getServerObject().gates.get(mission.gateId);
        int wheelIndex = mission.floor; // wheel 0 is the entrance, so floor N is wheel N
        boolean inLobby = false;
        GateSummary.Wheel wheels[] = summary.getWheels();
        // An out-of-range floor or wedge index leaves inLobby false, so the member is shown as
        // deployed.
        if (wheelIndex >= 0 && wheelIndex < wheels.length)
        {
            GateSummary.Wedge wedges[] = wheels[wheelIndex].getWedges();
            inLobby = mission.wedgeIndex >= 0 && mission.wedgeIndex < wedges.length && wedges[mission.wedgeIndex].isLobby();
        }
        showPopup(ctx, mission.getShortName(), displayName, inLobby, onJoin);
    }

    public static void showPopup(final ProjectXContext ctx, String id, final Name member, boolean inLobby, final Runnable onJoin)
    {
        final InterfaceWindow note = new InterfaceWindow(ctx, "ui/social/note_popup.dat");
        // The title is blanked and the dismiss control hidden, which leaves the cancel button as
        // the way to close.
        note.getInterface().setText("title", "");
        note.getInterface().setVisible("dismiss", false);
        Container notes = (Container)note.getComponent("notes");
        // qualified, as MissionCodes.MissionEntry hides this class's simple name in its body
        final com.garrotia.projectx.mission.client.MissionEntry entry =
            new com.garrotia.projectx.mission.client.MissionEntry(ctx, member, id, inLobby, onJoin);
        Container buttons = GroupLayout.makeHBox(entry._ctx, GroupLayout.CENTER);
        ((Container)entry.getComponent(0)).add(buttons);
        buttons.add(new ActionButton(entry._ctx, entry._msgs.get("m.cancel"), note.dismissListener(), ""));
        // The label and the click action both branch on needsUnlock, which the constructor fixed.
        buttons.add(new ActionButton(entry._ctx, entry._msgs.get(entry.needsUnlock ? "b.unlock" : "b.join"), new ActionListener2() {

            public final void actionPerformed(ActionEvent actionevent)
            {
                if (entry.needsUnlock)
                {
                    // The unlock path opens mission selection on this mission and closes the
                    // window holding the entry, which is the note.
                    ClientController.getInstance(entry.context).selectMission(entry.missionId);
                    entry.getWindow().dismiss();
                } else
                {
                    entry.onJoin.run();
                    if (note != null)
                        note.dismiss();
                }
            }

        }, ""));
        notes.add(entry);
        ctx.getRoot().addWindow(note, true);
    }

    private MissionEntry(final ProjectXContext context, Name member, String id, boolean inLobby, Runnable runnable)
    {
        super(context, "ui/mission/interface_confirmjoin.dat");
        this.context = context;
        missionId = id;
        onJoin = runnable;
        _msgs = _ctx.getMessageManager().getBundle("mission");
        PlayerObject player = context.getPlayer();
        ConfigManager configManager = context.getConfigManager();
        com.garrotia.projectx.mission.config.MissionConfig.Original original = MissionLister.getMissionConfig(configManager, id);
        // An unlock is needed only for expansion missions whose required expansion the player
        // lacks.
        needsUnlock = original instanceof MissionConfig.Expansion && !player.expansions.contains(((MissionConfig.Expansion)original).getRequiredExpansion(configManager));
        // Eligibility is checked at server time, converted from the local clock.
        boolean eligible = original.isAllowed(configManager, player, context.getServerObject(),
            context.getClient().toServerTime(System.currentTimeMillis()));
        String summaryText = _msgs.xlate(MissionLister.getSummaryKey(configManager, id));
        setText("joining", _msgs.format("m.joining", new Object[] {
            member, _msgs.get("m." + id), summaryText
        }));
        setText("status", _msgs.get(inLobby ? "m.status_lobby" : "m.status_deployed"));
        // The unlock case takes precedence. Otherwise eligible players see the replay text if they
        // already completed this id, else the plain ok text; ineligible players see elig_not.
        setText("eligibility", _msgs.get(needsUnlock ? "m.elig_unlock" : eligible ? player.completedMissions.containsKey(id) ? "m.elig_ok_replay" : "m.elig_ok" : "m.elig_not"));
    }

    protected ProjectXContext context;
    protected Runnable onJoin;
    protected String missionId;
    protected boolean needsUnlock;
    private MessageBundle _msgs;
}
