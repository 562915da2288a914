package com.garrotia.projectx.dungeon.arena.hud;

import com.google.common.collect.Lists;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.presents.dobj.h;
import com.garrotia.projectx.client.PlayerProfilePanel;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.projectx.pvp.data.PvpPlayer;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * A panel that displays the results of a finished game in arena mode.
 */
public final class PostgameReportPanel extends ay
    implements com.garrotia.opengl.gui.event.ActionListener, Tickable
{
    /**
     * Creates and returns a new postgame panel, or <code>null</code> if there is no party object.
     */
    public static PostgameReportPanel create (ProjectXContext ctx)
    {
        // A null party object yields a null panel instead of an exception, so callers must check
        // the result.
        ArenaPartyObject partyObj = (ArenaPartyObject)ctx.getPartyDirector().getPartyObject();
        return (partyObj == null) ? null : new PostgameReportPanel(ctx, partyObj);
    }

    /**
    * Creates a report panel for the given party object.
    */
   private PostgameReportPanel (ProjectXContext ctx, ArenaPartyObject partyObj)
   {
       super(ctx, "ui/pvp/hud/postgame_report/interface.dat");

       // The timers show durations, not clock times, so formatting in GMT keeps the time-zone
       // offset out of the mm:ss output.
       timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

       // save references
       _ctx = ctx;
       partyObject = partyObj;

       // listen for commands
       addListener$77688d7e("cmd", com.garrotia.opengl.gui.util.ControllerUtil.DISPATCHER);

       // listen for "play other" button
       playOtherButton = (e_2)getComponent("play_other");
       playOtherButton.addListener$2eebd3b8(com.garrotia.opengl.gui.util.ControllerUtil.DISPATCHER);

       // show the play again button only to players
       playAgainButton = (e_2)getComponent("play_again");
       // Only players see "play again"; "watch other" below is the opposite case, so exactly one
       // of the two is visible.
       playAgainButton.setVisible(_ctx.getPartyDirector().isPlaying());
       playAgainButton.addListener$2eebd3b8(this);

       // show the watch other button to everyone else
       watchOtherButton = (e_2) getComponent("watch_other");
       watchOtherButton.setVisible(!_ctx.getPartyDirector().isPlaying());
       watchOtherButton.addListener$2eebd3b8(com.garrotia.opengl.gui.util.ControllerUtil.DISPATCHER);

       // the time at which the player will be dismissed
       dismissTime = partyObject.dismiss;
       bootTimerLabel = (Label)getComponent("boottimer");
       playAgainTimerLabel = (Label)getComponent("playagaintimer");

       // populate the headers
       PvpGame game = partyObject.key.getGame();
       MessageBundle pvpBundle = ctx.getMessageManager().dI("pvp");
       // There are always three stat columns; a null header shows as blank instead of a missing
       // translation.
       for (int ii = 0; ii < 3; ii++) {
           String statHeader = game.getStatHeader(ii);
           String xheader = statHeader == null ? "" : pvpBundle.get(statHeader);
           setText("header_x" + (ii + 1), xheader);
       }

       // Get the list container to add the entries to.
       final int knightId = ctx.getKnightObject().knightId;
       Container listContainer = (Container) getComponent("table_list");
       // Distinct rank values in first-seen order; ties share one column number.
       List<Byte> ranks = Lists.newArrayList();
       for (final PvpPlayer pvpPlayer : partyObject.endGameReport) {
           boolean amThisGuy = knightId == pvpPlayer.knightId;
           String background = "None";
           int recolor = 0;
           // Team colouring applies only when the team id falls within the team info array;
           // otherwise the row falls back to the plain or "You" style.
           if (partyObject.teamInfo != null && pvpPlayer.teamId >= 0
                   && pvpPlayer.teamId < partyObject.teamInfo.length) {
               background = amThisGuy ? "You - Recolor" : "Recolor";
               recolor = partyObject.teamInfo[pvpPlayer.teamId].color;
           } else if (amThisGuy) {
               background = "You";
           }
           ay entryPanel = new ay(ctx,
                   "ui/pvp/hud/postgame_report/parts/interface_playerscore.dat", "Style",
                   background, "Colorization", recolor, "Play Again", "False");

           // Store the player's rank.
           byte rank = pvpPlayer.rank;
           if (!ranks.contains(rank)) {
               ranks.add(rank);
           }
           // Display rank is the position among distinct ranks, so ranks 1, 1, 3 show as 1, 1, 2,
           // provided the report is ordered by rank.
           int rankColumn = ranks.indexOf(rank) + 1;

           // Set the rank column.
           String rankText;
           // Only players who played show a number; early leavers get a message, and any other
           // presence, such as dishonor, shows "X".
           switch(pvpPlayer.presence) {
           case PLAYED:
               rankText = String.valueOf(rankColumn);
               break;
           case LEFT_EARLY:
               rankText = pvpBundle.get("m.left_early");
               break;
           default:
               rankText = "X";
               break;
           }
           entryPanel.setText("entry_rank", rankText);

           // Set the player's name, and listen for a click.
           Label label = (Label) entryPanel.getComponent("entry_name");
           label.setText(String.valueOf(pvpPlayer.name));
           if (pvpPlayer.presence == PvpPlayer.Presence.DISHONOR) label.setStyleConfig("Entry Text (Dishonored)");
           // Clicking a name opens that player's profile in this panel's window.
           label.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.MouseAdapter() {
               public void mousePressed (MouseEvent event) {
                   PlayerProfilePanel.create(_ctx, getWindow(), pvpPlayer.name,
                           pvpPlayer.getProfileKey(), null).show(false);
               }
           });

           // Set gamespecific score info.
           for (int ii = 0; ii < 3; ii++) {
               entryPanel.setText("entry_x" + (ii + 1), game.getStat(ii, pvpPlayer.gameStats));
           }

           // Set the total info
           entryPanel.setText("entry_score", PseudoPlayer.formatNumber(pvpPlayer.score));
           entryPanel.setText("entry_payout", PseudoPlayer.formatNumber(pvpPlayer.payout));
           int knightPoints = pvpPlayer.knightPoints;
           // Positive points get a leading plus, zero shows "--", and negatives keep their own
           // minus sign, e.g. 5 gives "+5" and -3 gives "-3".
           String tappedout = knightPoints > 0 ? "+" + knightPoints : knightPoints == 0 ? "--" : String.valueOf(knightPoints);
           entryPanel.setText("entry_dailypoints", tappedout);


           // Finally, add the panel
           listContainer.add(entryPanel, com.garrotia.opengl.gui.d.e.FIXED);


           // save the reference
           entryPanels.add(entryPanel);
       }
   }

   /**
    * Handles the "play again" command.
    * @param event The action event.
    */
   public void actionPerformed (ActionEvent event)
   {
       if ("play_again".equals(event.getAction())) {
           // Setting the pending flag before the request disables both buttons, which blocks a
           // second click while the reply is outstanding.
           playAgainPending = true;
           updateButtons();
           partyObject.arenaPartyService.playAgain(
               new ChatEntryListener(_ctx, "pvp") {
               // After a successful "play again", "play other" stays disabled until the timer code
               // re-enables it.
               @Override public void aN (Object result) {
                   playAgainPending = false;

                   // disable the "play other" button
                   playOtherAllowed = false;
                   updateButtons();

                   super.aN(result);
               }
               // On failure only the pending flag is cleared, so the buttons return to their
               // previous states.
               @Override public void aq (String reason) {
                   playAgainPending = false;
                   updateButtons();

                   super.aq(reason);
               }
           });
       }
   }

   // documentation inherited from interface Tickable
   public void tick (float elapsed)
   {
       long now = _ctx.getServerTime();
       // The boot countdown is measured against server time, so it does not depend on the client's
       // clock.
       showTime(bootTimerLabel, dismissTime - now);
       updatePlayAgainTimer(now);
   }

   /**
    * Updates the remaining "play again" time label.
    */
   private void updatePlayAgainTimer (long now)
   {
       long playAgainStart = partyObject.playAgainStart;
       // A start time of zero means "play again" is not in effect, so the timer and button states
       // are left alone.
       if (playAgainStart == 0L) {
           return; // no play again handling
       }
       long remainingTime = playAgainStart - now;
       showTime(playAgainTimerLabel, remainingTime);

       // disable the "play again" button when the timer expires
       if (canPlayAgain && remainingTime <= 0L) {
           canPlayAgain = false;
           updateButtons();
       }

       // re-enable the "play other" button two seconds after the timer expires
       if (! playOtherAllowed && (remainingTime <= - 2000L)) {
           playOtherAllowed = true;
           updateButtons();
       }
   }

   /**
    * Formats a time in milliseconds and shows it in the supplied label.
    *
    * @param time to format.
    */
   private void showTime (Label label, long time)
   {
       // ensure it isn't negative
       if (time < 0) time = 0L;
       // The "mm:ss" pattern wraps at one hour, so 3,725,000 ms (62:05) shows as 02:05.
       label.setText(timeFormat.format(time));
   }

   @Override protected void wasAdded ()
   {
       super.wasAdded();
       // Ticking and listeners are registered only while the panel is shown and removed in
       // wasRemoved, so a hidden panel receives no updates.
       _ctx.getRoot().addTickParticipant(this);
       partyObject.addListener(elementListener);
       _ctx.getKnightObject().addListener(signupListener);
       // Brings the visibility and play-again marks up to date with any changes made while the
       // panel was detached.
       updatePlayAgainVisibility();
       refreshEntryPlayAgain();
   }

   @Override protected void wasRemoved ()
   {
       super.wasRemoved();
       _ctx.getRoot().removeTickParticipant(this);
       partyObject.removeListener(elementListener);
       _ctx.getKnightObject().removeListener(signupListener);
   }

   /**
    * Updates the components dealing with playing again.
    */
   protected void updatePlayAgainVisibility ()
   {
       boolean doingAgain = partyObject.playAgainStart != 0L;
       setVisible("playagainlabel", doingAgain);
       playAgainTimerLabel.setVisible(doingAgain);
       if (doingAgain) {
           updatePlayAgainTimer(_ctx.getServerTime());
       }
   }

   /**
    * Updates which entry panels are shown as playing again.
    */
   protected void refreshEntryPlayAgain ()
   {
       // Assumes the report, the playAgain array and the entry panels all have the same length and
       // order.
       int length = partyObject.endGameReport.length;
       for (int ii = 0; ii < length; ii++) {
           ay entryPanel = entryPanels.get(ii);
           entryPanel.getComponent("entry_playagain").setAlpha(partyObject.playAgain[ii] ? 1.0f : 0.0f);
       }
   }

   /**
    * Updates the button enabled states.
    */
   protected void updateButtons ()
   {
       boolean signedUp = _ctx.getKnightObject().pvpSignup != null;
       // "Play again" needs no pending request, no current signup and an unexpired timer; "play
       // other" needs no pending request and permission.
       playAgainButton.setEnabled(!playAgainPending && !signedUp && canPlayAgain);
       playOtherButton.setEnabled(!playAgainPending && playOtherAllowed);
   }

   /**
    * Listens for party object changes.
    */
   public final class ReportListener
       implements c_2, h
   {
       protected ReportListener ()
       {
           // Keeps a reference to the enclosing panel so the handlers can reach its update
           // methods.
           report = PostgameReportPanel.this;
       }

       // documentation inherited from interface c_2
       public void a (AttributeChangedEvent event)
       {
           if ("playAgainStart".equals(event.getName())) {
               report.updatePlayAgainVisibility();
           }
       }

       // documentation inherited from interface h
       public void a (ElementUpdatedEvent event)
       {
           // Any element update redraws every play-again mark, not just the one that changed.
           report.refreshEntryPlayAgain();
       }

       /** The enclosing report panel. */
       private PostgameReportPanel report;
   }

   /** The client context. */
   protected ProjectXContext _ctx;

   /** The party object that we are reporting on. */
   private ArenaPartyObject partyObject;

   /** The time at which the player will be dismissed. */
   private long dismissTime;

   /** The boot timer label. */
   private Label bootTimerLabel;

   /** The play again/watch timer label. */
   private Label playAgainTimerLabel;

   /** The "play again" button. */
   private e_2 playAgainButton;

   /** The "play other" button. */
   private e_2 playOtherButton;

   /** The watch other button. */
   private e_2 watchOtherButton;

   /** Whether or not we're waiting for a "play again" response. */
   protected boolean playAgainPending;

   /** Whether or not we can still play again. */
   private boolean canPlayAgain = true;

   /** Whether or not we can currently play the other game. */
   protected boolean playOtherAllowed = true;

   /** The player entry panels. */
   private List<ay> entryPanels = Lists.newArrayList();

   /** Reusable listener for signup changes. */
   private c_2 signupListener = new c_2() {
        public void a (AttributeChangedEvent event) {
            // A signup change can enable or disable "play again", so the buttons are refreshed.
            if ("pvpSignup".equals(event.getName())) {
                updateButtons();
            }
        }
    };

    /** time format for boot timer */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    /** The change reporter */
    private ReportListener elementListener = new ReportListener();
}
