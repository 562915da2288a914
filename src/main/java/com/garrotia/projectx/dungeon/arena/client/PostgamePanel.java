/*
 * Builds the end-of-game report from the arena party object. It sets up to three stat headers,
 * then adds one row per player with rank, name, stats, score, payout and daily points, and gives
 * the local player's row its own style. While added, it ticks each frame to count down to the
 * party's dismiss time as minutes and seconds. Clicking a name opens a player popup menu, and the
 * exit action leaves the party.
 */
package com.garrotia.projectx.dungeon.arena.client;

import com.samskivert.util.RunAnywhere;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.pvp.data.PvpPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PostgamePanel extends UserInterface
    implements ActionListener, Tickable
{
    public PostgamePanel (ProjectXContext ctx)
    {
        super(ctx, "ui/pvp/hud/postgame_report/interface.dat");

        // Using GMT stops the local zone offset from shifting the millisecond span, so 90000 ms
        // formats as 01:30.
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        _ctx = ctx;
        ArenaPartyObject pobj = (ArenaPartyObject)ctx.getPartyDirector().getDObject();

        addListener("exit", this);
        _bootTime = pobj.dismiss;
        _bootTimer = (Label)getComponent("boottimer");

        // gameHeaders ends one past the last non-null header, so headers [a, null, c] give 3 and
        // keep the empty middle column.
        int gameHeaders = 0;
        for (int ii = 0; ii < HEADERS; ii++) {
            String header = pobj.config.game.getStatHeader(ii);
            if (header != null) {
                gameHeaders = ii + 1;
            }
            header = header == null ? "" : ctx.xlate("pvp", header);
            setText("header_x" + (ii + 1), header);
        }

        Name myName = ctx.getPlayerObject().knight;

        Container table = (Container)getComponent("table_list");
        for (final PvpPlayer player : pobj.endGameReport) {
            // The row gets the You style when its knight name matches the local player's.
            UserInterface ui = new UserInterface(ctx,
                "ui/pvp/hud/postgame_report/parts/interface_playerscore.dat",
                    "Style", player.name.equals(myName) ? "You" : "None");
            // Ranks are zero-based in the report, so 0 shows as 1.
            ui.setText("entry_rank", String.valueOf(player.rank + 1));
            Label name = (Label)ui.getComponent("entry_name");
            name.setText(String.valueOf(player.name));
            name.addListener(new MouseAdapter() {
                @Override public void mousePressed (MouseEvent event) {
                    KnightPopupMenu.createPopupMenu(_ctx, getWindow(),
                        player.name, !player.withdrew, false).
                        popupLater(event.getX(), event.getY(), false);
                }
            });

            ui.setText("entry_name", String.valueOf(player.name));

            // Fills only the columns counted in gameHeaders above.
            for (int ii = 0; ii < gameHeaders; ii ++) {
                ui.setText("entry_x" + (ii + 1),
                        pobj.config.game.getStat(ii, player.gameStats));
            }

            ui.setText("entry_score", String.valueOf(player.score));
            ui.setText("entry_payout", String.valueOf(player.payout));
            ui.setText("entry_dailypoints", formatDailyPoints(player.dailyPoints));

            table.add(ui, GroupLayout.FIXED);
        }
    }

    public void actionPerformed (ActionEvent e)
    {
        _ctx.getPartyDirector().leaveParty();
    }

    public void tick (float elapsed)
    {
        // Local time is converted to server time so it can be compared with the dismiss time.
        long now = _ctx.getClient().toServerTime(RunAnywhere.currentTimeMillis());
        long diff = _bootTime - now;
        // Clamped so the timer stops at 00:00 instead of showing a negative span.
        if (diff < 0) {
            diff = 0;
        }
        _bootTimer.setText(SDF.format(diff));
    }

    @Override // from Widget
    protected void wasAdded ()
    {
        super.wasAdded();

        // Ticks only while added; wasRemoved unregisters the panel.
        _ctx.getRoot().addTickParticipant(this);
    }

    @Override // from Widget
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _ctx.getRoot().removeTickParticipant(this);
    }

    /**
     * Examples: 5 gives +5, 0 gives --, and -3 gives -3.
     */
    protected String formatDailyPoints (int points)
    {
        if (points > 0) {
            return "+" + points;
        }
        else if (points == 0) {
            return "--";
        }
        return String.valueOf(points);
    }

    protected ProjectXContext _ctx;

    protected long _bootTime;
    protected Label _bootTimer;

    /**
     * Formats a millisecond span as minutes:seconds once the constructor has set it to GMT.
     */
    protected SimpleDateFormat SDF = new SimpleDateFormat("mm:ss");

    protected static final int HEADERS = 3;
}
