/*
 * Builds the PvP lobby dialog with three tabs: event cards for signing up per game mode, guild
 * team cards, and leaderboards. While the dialog is added it listens to the player object and
 * subscribes to the PvP object, whose per-key waiter and player counts fill the event cards. The
 * guild tab loads lazily: loadGuildTab asks for the guild team object's oid, subscribeGuild
 * subscribes to it, and GuildTeamListener turns its team set into sorted cards and may finish a
 * pending guild sign-up. The signupEnabled flag is shared by every card and is cleared while a
 * sign-up or withdraw request is in flight. wasRemoved undoes what wasAdded set up, so the guild
 * tab reloads on the next open.
 */
package com.garrotia.projectx.pvp.client2;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.control.ActionDispatcher;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeListener;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.pvp.PvpLog;
import com.garrotia.projectx.pvp.client.PvpLobbyItem;
import com.garrotia.projectx.pvp.data.GuildTeam;
import com.garrotia.projectx.pvp.data.GuildTeamObject;
import com.garrotia.projectx.pvp.data.Leaderboards;
import com.garrotia.projectx.pvp.data.PvpCodes;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.pvp.data.PvpDialogInfo;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.pvp.data.PvpObject;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Dialog for signing up for PvP games and viewing the leaderboards.
 */
public final class PvpDialog extends DialogView
    implements ActionListener2, PvpCodes
{
    /**
     * Constants follow tab order: actionPerformed maps the selected tab index to a constant by
     * ordinal, and wasAdded and signUp compare against GUILD.ordinal(), so this order must match
     * the tabs in the interface file.
     */
    public enum Tabs { EVENTS, GUILD, LEADERBOARDS }

    /**
     * Wires the tab, dismiss and watch listeners and adds one TypeCard per game that PvpLobbyItem
     * reports active at server time; subscriptions wait until wasAdded. _msgs is assigned before
     * the cards are built because their constructors read it.
     */
    public PvpDialog (ProjectXContext ctx, SceneView view, PvpDialogInfo info)
    {
        super(ctx, view, "ui/pvp/gameselect/interface.dat", info);
        createInterface();
        _msgs = ctx.getMessageManager().getBundle("pvp");

        PlayerObject user = _ctx.getPlayerObject();

        // On multi-region deployments the title gains the localized name of the player's region in
        // parentheses.
        if (BroadcastChannels.isMultiRegion()) {
            Label title = (Label) getComponent("title");
            title.setText(title.getText() + " (" +
                _msgs.get("m." + getRegion()) + ")");
        }

        tabs = (TabbedPane) getComponent("tabs");
        tabs.addListener(this);

        gameList = (Container) getComponent("gamelist");
        leaderboard = (Container) getComponent("leaderboard");
        guild = (Container) getComponent("guild");

        dismissButton = (Button) getComponent("dismiss");
        dismissButton.addListener(dismissListener());

        _interface.addListener("watch", ActionDispatcher.DISPATCHER);

        // create cards for each active game mode
        for (PvpGame game : PvpLobbyItem.activeGames(_ctx.getGameData(), getServerTime())) {
            TypeCard card = new TypeCard(_ctx, game);
            typeCards.put(game, card);
            gameList.add(card);
        }

        // A key handed in through the dialog info starts a sign-up at once, but only when the
        // player has no signups yet, which matches the one-signup rule the cards enforce; a
        // guild-team key is only parked as pending.
        if (info.pvpKey != null && user.pvpSignups.size() == 0) {
            signUp(info.pvpKey);
        }
    }

    /**
     * Dispatches button and tab commands: signup and jointeam go to the server through
     * requestSignUp, withdraw disables controls until the reply, and select lazily loads the guild
     * or leaderboard tab. Unknown commands are only logged.
     */
    public final void actionPerformed (ActionEvent event)
    {
        String command = event.getAction();
        if ("signup".equals(command)) {
            final PvpKey key = (PvpKey) event.getArgument();
            signUp(key);
        } else if ("jointeam".equals(command)) {
            // The argument is the card itself, and a 'new team' card carries guildTeamId 0.
            GuildTeamCard card = (GuildTeamCard) event.getArgument();
            final PvpKey key = new PvpKey(card.game, PvpGame.Mode.GUILD_TEAM);
            final int guildTeamId = card.guildTeamId;
            requestSignUp(key, guildTeamId);
        } else if ("withdraw".equals(command)) {
            final PvpDialog view = this;
            // Sign-up, withdraw and dismiss buttons stay disabled until the server answers,
            // success or failure, so a second request can't be sent meanwhile.
            view.setSignupEnabled(false);
            view._ctx.getClient().requireService(PvpGameListener.class)
                    .withdraw(new com.garrotia.presents.client.ResultListener() {
                        public void requestProcessed (Object result) {
                            view.setSignupEnabled(true);
                        }
                        public void requestFailed (String reason) {
                            ((PvpDialog)view)._ctx.getChatDirector()
                                    .displayFeedback("pvp", reason);
                            view.setSignupEnabled(true);
                        }
                    });
        } else if ("select".equals(command)) {
            final PvpDialog view = this;
            // The selected index is mapped to a Tabs constant by ordinal; EVENTS needs no loading
            // because its cards exist from construction.
            switch (Tabs.values()[tabs.getSelectedIndex()])
            {
            case EVENTS: break;
            case GUILD: loadGuildTab(); break;
            case LEADERBOARDS:
                // Leaderboards are fetched once per dialog instance; neither this flag nor the
                // leaderboard container is reset in wasRemoved, so reopening shows the cards
                // already built.
                if (view.leaderboardsRequested) {
                    break;
                }
                view.leaderboardsRequested = true;
                view._ctx.getClient().requireService(PvpGameListener.class)
                        .getLeaderboards(new InvocationListener<Leaderboards>(
                                view._ctx, "pvp") {
                            public void requestCompleted (Leaderboards r) {
                                populateLeaderboards(r);
                            }
                        });
                break;
            }
        } else {
            PvpLog.log.warning("Unknown action", "event", event);
        }
    }

    /**
     * Guild-team keys cannot be sent directly because the right team must be found first, so the
     * key is parked and the guild tab is shown.
     */
    private void signUp (PvpKey key)
    {
        if (key.getMode() == PvpGame.Mode.GUILD_TEAM) {
            pendingKey = key;
            tabs.setSelectedIndex(Tabs.GUILD.ordinal());
            // Tries to finish at once; if guild team data isn't loaded yet this returns, and
            // reloadTeams calls it again once the object arrives.
            signUpPending();
        } else {
            // Free-for-all and random-team entries need no team, so they are requested with
            // guildTeamId 0.
            int guildTeamId = 0;
            requestSignUp(key, guildTeamId);
        }
    }

    /**
     * Sends the sign-up for a key and guild team id, disabling sign-up controls until the reply;
     * on failure the reason is shown as pvp chat feedback and the controls come back.
     */
    private void requestSignUp (final PvpKey key, final int guildTeamId)
    {
        final PvpDialog view = this;
        view.setSignupEnabled(false);
        view._ctx.getClient().requireService(PvpGameListener.class)
                .signUp(key, guildTeamId,
                        new com.garrotia.presents.client.ResultListener() {
                            public void requestProcessed (Object result) {
                                view.setSignupEnabled(true);
                            }
                            public void requestFailed (String reason) {
                                view._ctx.getChatDirector()
                                        .displayFeedback("pvp", reason);
                                view.setSignupEnabled(true);
                            }
                        });
    }

    protected final void loadGuildTab ()
    {
        // Skips the request while the dialog is not added, a subscription exists or the tab
        // already shows content. wasAdded loads a selected guild tab, and wasRemoved empties the
        // tab so that reopening the dialog loads it again.
        if (!isAdded() || guildTeamSubscription != null || guild.getComponentCount() > 0) {
            return;
        }

        // A guildId of 0 means the player has no guild, so only a notice is shown and nothing is
        // requested.
        int guildId = _ctx.getPlayerObject().guildId;
        if (guildId == 0) {
            guild.add(new Label(_ctx,
                _msgs.get("m.no_guild")));
            return;
        }
        // This loading label counts toward the guild container's component count, so repeated
        // calls skip the request until refreshTeamList or wasRemoved empties the tab.
        guild.add(new Label(_ctx, _msgs.get("m.loading")));

        final PvpDialog view = this;
        if (view.isAdded()) {
            view._ctx.getClient().requireService(PvpGameListener.class)
                    .getGuildTeamOid(new InvocationListener<Integer>(view._ctx, "pvp") {
                        public void requestCompleted (Integer result) {
                            subscribeGuild(result);
                        }
                    });
        }
    }

    /**
     * Subscribes to the guild team object with the given oid; GuildTeamListener both receives the
     * object and handles its later events.
     */
    protected final void subscribeGuild (int guildOid)
    {
        // The oid arrives asynchronously, so the dialog may have been removed meanwhile;
        // subscribing then would leave a subscription that wasRemoved already ran past.
        if (!isAdded()) {
            return;
        }
        guildTeamSubscription = new com.garrotia.presents.util.ObjectSubscription<>(
            guildOid, guildTeamListener, guildTeamListener);
        guildTeamSubscription.subscribe(_ctx.getDObjectManager());
    }

    /**
     * Stores the flag every card's update reads and refreshes all cards so their buttons follow
     * it; dismiss is tied to it too, so the dialog can't be closed mid-request.
     */
    protected final void setSignupEnabled (boolean enabled)
    {
        signupEnabled = enabled;
        dismissButton.setEnabled(enabled);
        refreshCards();
    }

    protected final ConfigurableWidget createInterface ()
    {
        setHoverable(false);
        ConfigurableWidget interface_ = _interface;
        interface_.setHoverable(false);
        return interface_;
    }

    @Override
    protected final void wasAdded ()
    {
        // The dialog is made non-modal before the base class handles the add.
        setModal(false);
        super.wasAdded();
        // Packing, validating and packing again sizes the dialog to its laid-out contents before
        // it is centered.
        pack();
        validate();
        pack();
        center();

        // refresh lobby state
        _ctx.getPlayerObject().addListener(playerListener);
        // Cards are refreshed on each open because signups may have changed while the dialog was
        // closed and the player listener detached.
        refreshCards();

        // listen to pvp data
        ProjectXBootstrapData data = (ProjectXBootstrapData)
            _ctx.getClient().getBootstrapData();
        // The PvP object's oid comes from the client's bootstrap data; its counts reach the type
        // cards through PvpObjectListener.
        int pvpObjectId = data.pvpOid;
        pvpSubscription = new com.garrotia.presents.util.ObjectSubscription<>(
            pvpObjectId, pvpListener, pvpListener);
        pvpSubscription.subscribe(_ctx.getDObjectManager());

        // Reopening with the guild tab still selected gives no select event, so the tab is loaded
        // here.
        if (tabs.getSelectedIndex() == Tabs.GUILD.ordinal()) {
            loadGuildTab();
        }

        // Paired with the reset in wasRemoved, this marks a dialog as open on the HUD for as long
        // as this one is added.
        _view.getHud().setDialogOpen(true);
    }

    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();

        // Each step here undoes one from wasAdded; the PvP object is dropped so counts aren't read
        // from a stale object after reopening.
        _ctx.getPlayerObject().removeListener(playerListener);

        pvpSubscription.unsubscribe(_ctx.getDObjectManager());
        pvpSubscription = null;
        pvpObject = null;

        // The guild subscription exists only if the guild tab was loaded, hence the null check.
        if (guildTeamSubscription != null) {
            guildTeamSubscription.unsubscribe(_ctx.getDObjectManager());
            guildTeamSubscription = null;
        }
        // Clearing guild state and emptying the container lets loadGuildTab pass its checks and
        // load afresh on the next open.
        guildTeamObject = null;
        guildTeamCards.clear();
        guild.removeAll();

        _view.getHud().setDialogOpen(false);
    }

    @Override
    protected final void layout ()
    {
        // Packing before the base layout resizes the dialog to content that changes as cards and
        // rows are added, and centering keeps it in place.
        pack();
        super.layout();
        center();
    }

    /**
     * Updates every event card and every guild team card from the current player state and
     * signupEnabled.
     */
    protected final void refreshCards ()
    {
        refreshTypeCards();
        for (GuildTeamCard card : guildTeamCards.values()) {
            card.update();
        }
    }

    /**
     * Updates only the event cards, which alone show PvP object counts.
     */
    protected final void refreshTypeCards ()
    {
        for (TypeCard card : typeCards.values()) {
            card.update();
        }
    }

    /**
     * Completes a parked guild-team sign-up once guild team data exists. If any team for that game
     * at the player's tier is not ready, no request is sent and the player can join it from its
     * card; otherwise a new team is requested with guildTeamId 0.
     */
    protected final void signUpPending ()
    {
        if (pendingKey == null ||
            guildTeamObject == null || guildTeamObject.teams == null) {
            return;
        }

        // The pending key is cleared before the team check, so it is used at most once whichever
        // way this ends.
        PvpKey key = pendingKey;
        pendingKey = null;
        int tier = getTier(key.getGame());
        for (GuildTeam team : guildTeamObject.teams) {
            if (team.game == key.getGame() &&
                    team.tier == tier && !team.isReady()) {
                return;
            }
        }
        requestSignUp(key, 0);
    }

    /**
     * Base for cards bound to one game; it tracks whether the card is active and scrolls the card
     * into view when it becomes active.
     */
    public abstract static class GameCard extends ConfigurableWidget
    {
        /** The type of game. */
        public final PvpGame game;

        protected GameCard (ProjectXContext ctx, String interfaceName, PvpGame game)
        {
            super(ctx, interfaceName);
            this._ctx = ctx;
            this.game = game;
        }

        protected final void setActive (boolean active)
        {
            // Only a false-to-true change scrolls, so repeated updates of an already active card
            // don't keep jumping the list; the scroll is posted to the run queue rather than run
            // inside the update.
            if (!this.active && active) {
                // scroll the newly activated card into view
                _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
                        public void run () {
                            card.scrollRectToVisible(
                                0, 0, card.getWidth(), card.getHeight());
                        }
                        private GameCard card = GameCard.this;
                    });
            }
            this.active = active;
        }

        protected ProjectXContext _ctx;
        private boolean active;
    }

    /**
     * Event card for one game, with a sign-up button per mode, waiter and player counts, a
     * withdraw button and a status line.
     */
    public final class TypeCard extends GameCard
    {
        public TypeCard (ProjectXContext ctx, PvpGame game)
        {
            super(ctx, "ui/pvp/gameselect/interface_typecard.dat", game);

            setText("event_title", _msgs.get(game.getName()));
            // The fee shown is fixed at 200, the same amount update compares against the player's
            // crowns.
            setText("fee", PseudoPlayer.formatNumber(200));
            setText("info", _msgs.get(game.getDesc()));

            statusLabel = (Label) getComponent("status");

            PvpGame.Mode[] modes = PvpGame.Mode.values();
            signupButtons = new Button[modes.length];
            Iterator<String> modeNames = Arrays.asList(
                "ffa", "randomteam", "guildteam").iterator();

            // The loop runs over the three names, and index ii pairs the ith name with the ith
            // Mode constant, so name order must match the enum order.
            for (int ii = 0; modeNames.hasNext(); ++ii) {
                String modeName = modeNames.next();
                Button signupButton = (Button) getComponent(modeName);
                boolean isActive = game.modes.containsKey(modes[ii]);
                if (isActive) {
                    signupButton.setAction("signup");
                    signupButton.setArgument(new PvpKey(game, modes[ii]));
                    signupButton.addListener(PvpDialog.this);
                } else {
                    // Modes the game doesn't offer have their placeholder replaced by a spacer,
                    // and their button keeps no PvpKey argument.
                    String placeholder = "c_" + modeName;
                    Spacer comp = new Spacer(_ctx);
                    replace(placeholder, comp);
                }
                // Every button is stored, offered or not; update enables them all alike and shows
                // the notice icon only on buttons with a key.
                signupButtons[ii] = signupButton;
            }

            withdrawButton = (Button) getComponent("withdraw");
            withdrawButton.setAction("withdraw");
            withdrawButton.addListener(PvpDialog.this);

            ((Label) getComponent("icon")).setIcon(
                ResolutionView.IconCache.getIcon(_ctx, game.getIcon()));

            update();
        }

        /**
         * Rebuilds the card from the player object and the PvP object: sign-up buttons are enabled
         * only when signupEnabled is set and the player has no signups at all, withdraw only when
         * one of the signups is for this game.
         */
        public final void update ()
        {
            PlayerObject user = _ctx.getPlayerObject();

            boolean signedUp = false;
            for (PvpConfig signup : user.pvpSignups) {
                // signedUp becomes true if any of the player's signups is for this game.
                signedUp |= signup.getGame() == game;
            }
            // 200 crowns is the fee shown on the card; having fewer only changes the status text.
            boolean canSignUp = user.crowns >= 200;

            // decide whether or not to allow signup
            boolean enabled = signupEnabled && user.pvpSignups.size() == 0;

            // offset of the user's region in the per-key counts
            int base = PvpKey.allKeys.size() *
                (BroadcastChannels.getRegions()
                    .indexOf(getRegion()));

            // Tiers are shown one-based, so tier 0 reads as 1.
            setText("tier", game.divideByTier() ?
                _msgs.format("m.your_tier", 1 + getTier(game)) : "");

            for (Button button : signupButtons) {
                button.setEnabled(enabled);
                // A button gets the notice icon when its own key is among the player's signups,
                // marking which mode the player joined.
                button.setIcon(button.getArgument() != null
                        && user.pvpSignups.containsKey((PvpKey)button.getArgument())
                        ? ResolutionView.IconCache.getIcon(_ctx, "ui/icon/notice.png")
                        : null);
            }

            // update player and wait numbers
            PvpGame.Mode[] modes = PvpGame.Mode.values();
            Iterable<String> modeNames = Arrays.asList(
                "ffa", "randomteam", "guildteam");

            // Counts are kept per region: slot is the region offset plus the key's index in
            // PvpKey.allKeys. With 9 keys, the region second in the list and this key at index 2,
            // base is 9 and slot is 11.
            for (int ii = 0; ii < 3; ++ii) {
                if (!game.modes.containsKey(modes[ii])) {
                    continue;
                }
                int slot = base +
                    PvpKey.allKeys.indexOf(new PvpKey(game, modes[ii]));
                int waiters = 0;
                int players = 0;
                // Counts stay 0 until the PvP object is available and while either array is null.
                if (pvpObject != null) {
                    if (pvpObject.waiters != null) {
                        waiters = pvpObject.waiters[slot];
                    }
                    if (pvpObject.players != null) {
                        players = pvpObject.players[slot];
                    }
                }

                setText("wait_" + Iterables.get(modeNames, ii),
                    _msgs.formatStrings("m.waiters", PseudoPlayer.formatNumber(waiters)));
                setText("play_" + Iterables.get(modeNames, ii),
                    _msgs.formatStrings("m.players", PseudoPlayer.formatNumber(players)));
            }

            withdrawButton.setEnabled(signupEnabled && signedUp);

            // Being signed up takes precedence over the crown check, so a signed-up player who is
            // short of crowns still reads as signed up.
            String text = _msgs.get(signedUp ? "m.signed_up"
                : !canSignUp ? "m.nsf_crowns" : "m.unsigned");
            statusLabel.setText(text);

            // Activating a card the player is signed up for scrolls it into view.
            setActive(signedUp);
        }

        private Label statusLabel;
        private Button withdrawButton;
        private Button[] signupButtons;
    }

    /**
     * Guild tab card for an existing team or, with guildTeamId 0, for starting a new team in a
     * game.
     */
    public final class GuildTeamCard extends GameCard implements Comparable
    {
        public final int guildTeamId;

        /**
         * The 'new team' card takes the player's region and id 0, hides withdraw and relabels the
         * join button.
         */
        public GuildTeamCard (ProjectXContext ctx, PvpGame game)
        {
            this(ctx, 0, game, getRegion());
            withdrawButton.setVisible(false);
            joinButton.setText(_msgs.get("b.new_team"));
        }

        public GuildTeamCard (ProjectXContext ctx, GuildTeam team)
        {
            this(ctx, team.guildTeamId, team.game, team.region);
        }

        /**
         * Tier label shows only for real teams on tiered games; the region label stays empty when
         * the team's region is the player's own.
         */
        private GuildTeamCard (ProjectXContext ctx, int guildTeamId,
            PvpGame game, String region)
        {
            super(ctx, "ui/pvp/gameselect/interface_guildcard.dat", game);
            this.guildTeamId = guildTeamId;
            this.region = region;
            setText("event_title", _msgs.get(game.getName()));
            setText("fee", PseudoPlayer.formatNumber(200));

            ((Label) getComponent("icon")).setIcon(
                ResolutionView.IconCache.getIcon(_ctx, game.getIcon()));

            joinButton = (Button) getComponent("jointeam");
            joinButton.setAction("jointeam");
            joinButton.setArgument(this);
            joinButton.addListener(PvpDialog.this);

            withdrawButton = (Button) getComponent("withdraw");
            withdrawButton.setAction("withdraw");
            withdrawButton.addListener(PvpDialog.this);

            partyList = (Container) getComponent("partylist");
            partyList.removeAll();

            tierLabel = (Label) getComponent("tier");
            tierLabel.setVisible(guildTeamId != 0 && game.divideByTier());

            String guildRegion = getRegion().equals(region)
                ? "" : _msgs.get("m." + region);
            setText("region", guildRegion);

            update();
        }

        /**
         * Existing teams are read again from guildTeamObject by id, so this needs that object
         * loaded and the team present. Joining additionally needs the team's tier to equal the
         * player's, and withdraw needs the player to be a team member.
         */
        public final void update ()
        {
            PlayerObject user = _ctx.getPlayerObject();
            boolean enabled = signupEnabled && user.pvpSignups.size() == 0;

            if (guildTeamId != 0) {
                GuildTeam team = guildTeamObject.teams.get(guildTeamId);
                enabled = enabled && team.tier == getTier(game);
                boolean isParty = team.players.contains(user.knight);
                withdrawButton.setEnabled(signupEnabled && isParty);
                tierLabel.setText(_msgs.format("m.tier", 1 + team.tier));
                partyList.removeAll();

                // add a pill for each member and each vacant slot
                int vacantCount = team.size - team.players.size();
                // One pill per member plus team.size minus members vacant pills; a team of size 4
                // with 3 players yields 3 occupied pills and one vacant one.
                for (Object member : Iterables.concat(team.players,
                    Collections.nCopies(vacantCount, null)))
                {
                    ConfigurableWidget widget;
                    boolean occupied = member != null;
                    if (occupied) {
                        boolean me = user.knight.equals(member);
                        widget = new ConfigurableWidget(_ctx,
                            "ui/pvp/gameselect/team_pill_occupied.dat",
                            "Name", String.valueOf(member),
                            "Me", me ? "True" : "False");
                    } else {
                        widget = new ConfigurableWidget(_ctx,
                            "ui/pvp/gameselect/team_pill_vacant.dat",
                            "Secondary", _msgs.get("m.available"));
                    }
                    widget.setHoverable(false);
                    partyList.add(widget);
                }
                // Only real teams become active, so a 'new team' card never scrolls itself into
                // view.
                setActive(isParty);
            }

            joinButton.setEnabled(enabled);
        }

        /**
         * Orders cards by game, then real teams before the 'new team' card, then teams from the
         * player's region first, then by ascending team id.
         */
        public final int compareTo (Object other)
        {
            GuildTeamCard that = (GuildTeamCard) other;
            GuildTeamCard self = this;
            String me = getRegion();

            return ComparisonChain.start()
                .compare(self.game, that.game)
                .compareFalseFirst(
                    self.guildTeamId == 0, that.guildTeamId == 0)
                .compareTrueFirst(me.equals(self.region), me.equals(that.region))
                .compare(self.guildTeamId, that.guildTeamId)
                .result();
        }

        private Button joinButton;
        private Container partyList;
        private Button withdrawButton;
        private Label tierLabel;
        private String region;
    }

    /**
     * Receives the guild team object and keeps guildTeamCards and the guild container in step with
     * its teams set.
     */
    public final class GuildTeamListener
        implements AttributeListener, SetListener<DSet.Entry>,
            Subscriber
    {
        protected GuildTeamListener ()
        {
        }

        /**
         * On a failed subscription the tab is emptied and loadGuildTab sends a new oid request at
         * once.
         */
        public final void requestFailed (int oid,
            ObjectAccessException cause)
        {
            guildTeamSubscription = null;
            guild.removeAll();
            loadGuildTab();
        }

        /**
         * Replacing the whole teams set rebuilds every card.
         */
        public final void attributeChanged (AttributeChangedEvent event)
        {
            final String name = event.getName();
            if ("teams".equals(name)) {
                reloadTeams();
            }
        }

        /**
         * A new team gets its own card, and the whole list is re-sorted so the card lands in
         * order.
         */
        public final void entryAdded (
            EntryAddedEvent<DSet.Entry> event)
        {
            String name = event.getName();
            if ("teams".equals(name)) {
                GuildTeam team = (GuildTeam) event.getEntry();
                guildTeamCards.put(team.guildTeamId,
                    new GuildTeamCard(_ctx, team));
                refreshTeamList();
            }
        }

        /**
         * Updated teams refresh their existing card in place, keeping its position.
         */
        public final void entryUpdated (
            EntryUpdatedEvent<DSet.Entry> event)
        {
            if ("teams".equals(event.getName())) {
                guildTeamCards.get(event.getKey())
                        .update();
            }
        }

        /**
         * A removed team's card is dropped from both the map and the container; the remaining
         * order holds, so no re-sort is needed.
         */
        public final void entryRemoved (
            EntryRemovedEvent<DSet.Entry> event)
        {
            if ("teams".equals(event.getName())) {
                int guildTeamId = (Integer) event.getKey();
                guild.remove(guildTeamCards
                        .remove(guildTeamId));
            }
        }

        /**
         * Rebuilds all cards from the teams set and adds a 'new team' card per active game that
         * offers guild teams. If the set is null the map stays empty and the tab is cleared.
         */
        private void reloadTeams ()
        {
            guildTeamCards.clear();
            if (guildTeamObject.teams != null) {
                for (GuildTeam team : guildTeamObject.teams) {
                    guildTeamCards.put(team.guildTeamId,
                        new GuildTeamCard(_ctx, team));
                }

                // create a 'new team' card for each team type available
                int id = -1;
                for (PvpGame game :
                    PvpLobbyItem.activeGames(_ctx.getGameData(), getServerTime()))
                {
                    if (game.modes.containsKey(PvpGame.Mode.GUILD_TEAM)) {
                        // 'New team' cards are keyed by ids counting down from -1 so they stay
                        // separate from team entries, while each card itself holds guildTeamId 0.
                        guildTeamCards.put(id--,
                            new GuildTeamCard(_ctx, game));
                    }
                }
            }

            refreshTeamList();
            // A guild sign-up parked before the teams arrived can now be completed.
            signUpPending();
        }

        /**
         * Empties the container, which also removes the loading label, then adds the cards in
         * compareTo order.
         */
        private void refreshTeamList ()
        {
            guild.removeAll();
            for (GuildTeamCard card :
                Ordering.natural().immutableSortedCopy(
                    guildTeamCards.values()))
            {
                guild.add(card);
            }
        }

        /**
         * The object is stored first because reloadTeams and the cards' update read it.
         */
        public final void objectAvailable (DObject object)
        {
            guildTeamObject = (GuildTeamObject) object;
            reloadTeams();
        }
    }

    /**
     * Keeps the PvP object current for the type cards' counts.
     */
    public final class PvpObjectListener implements AttributeListener, Subscriber
    {
        protected PvpObjectListener ()
        {
        }

        /**
         * Only logged; the cards keep showing zero counts.
         */
        public final void requestFailed (int oid, ObjectAccessException cause)
        {
            PvpLog.log.warning("Could not subscribe to pvp Object", cause);
        }

        /**
         * Only the player and waiter count arrays affect the cards.
         */
        public final void attributeChanged (AttributeChangedEvent event)
        {
            String name = event.getName();
            boolean update =
                "players".equals(name) || "waiters".equals(name);
            if (update) {
                refreshTypeCards();
            }
        }

        public final void objectAvailable (DObject object)
        {
            pvpObject = (PvpObject) object;
            refreshTypeCards();
        }
    }

    /**
     * Refreshes all cards when the player's signups, loadouts or equipment slots change.
     */
    public final class PlayerObjectListener
        implements AttributeListener, ElementUpdateListener,
            SetListener<DSet.Entry>
    {
        protected PlayerObjectListener ()
        {
        }

        public final void attributeChanged (AttributeChangedEvent event)
        {
            String name = event.getName();
            if ("pvpSignups".equals(name)) {
                refreshCards();
            }
        }

        /**
         * Only equipment changes at indexes in ItemCodes.allSlots trigger a refresh.
         */
        public final void elementUpdated (ElementUpdatedEvent event)
        {
            String name = event.getName();
            if ("equipment".equals(name) &&
                Ints.asList(ItemCodes.allSlots)
                    .contains(event.getIndex()))
            {
                refreshCards();
            }
        }

        public final void entryAdded (
            EntryAddedEvent<DSet.Entry> event)
        {
            handleLoadoutEntry(event);
        }

        public final void entryRemoved (
            EntryRemovedEvent<DSet.Entry> event)
        {
            handleLoadoutEntry(event);
        }

        public final void entryUpdated (
            EntryUpdatedEvent<DSet.Entry> event)
        {
            handleLoadoutEntry(event);
        }

        /**
         * Added, removed and updated entries in loadouts or pvpSignups all lead to the same full
         * refresh.
         */
        private void handleLoadoutEntry (EntryEvent<DSet.Entry> event)
        {
            String name = event.getName();
            if ("loadouts".equals(name) || "pvpSignups".equals(name)) {
                refreshCards();
            }
        }
    }

    /**
     * Card with one leaderboard for a game, one row per entry plus a row for the player when they
     * rank outside the listed entries.
     */
    public final class LeaderboardCard extends ConfigurableWidget
    {
        public LeaderboardCard (ProjectXContext ctx, PvpGame game,
            String titleKey, Map<Integer, String> names, Leaderboards.Board board,
            int id, String secondary)
        {
            super(ctx,
                "ui/pvp/gameselect/interface_leaderboard-card.dat");

            setText("event_title",
                _msgs.translate(MessageBundle.compose(titleKey, game.getName())));
            ((Label) getComponent("icon")).setIcon(
                ResolutionView.IconCache.getIcon(_ctx, game.getIcon()));

            Container table = (Container) getComponent("entrytable");
            boolean hasSelfRank = false;

            // Ranks follow entry order starting at 1; the row whose id matches the given id gets
            // the "You" style.
            int rank = 1;
            for (Leaderboards.Entry entry : board.entries) {
                boolean self = id == entry.id;
                String entryName = names.get(entry.id);
                table.add(entryRow(rank++, entryName, entry.points, self));
                hasSelfRank |= self;
            }
            // myRank is zero-based, with -1 meaning unranked; a myRank of 41 adds a row ranked 42
            // labelled with the secondary name.
            if (!hasSelfRank && board.myRank != -1) {
                table.add(entryRow(board.myRank + 1, secondary,
                    board.myPoints, true));
            }
        }

        /**
         * Names missing from the map show as unknown.
         */
        private ConfigurableWidget entryRow (int rank, String name,
            int points, boolean self)
        {
            if (name == null) {
                name = _msgs.get("m.unknown");
            }
            ConfigurableWidget row = new ConfigurableWidget(_ctx,
                "ui/pvp/gameselect/interface_leaderboard-entry.dat",
                "Style", self ? "You" : "None");
            row.setText("entry_rank", PseudoPlayer.formatNumber(rank));
            row.setText("entry_name", name);
            row.setText("entry_dailypoints", PseudoPlayer.formatNumber(points));
            return row;
        }
    }

    /**
     * Boards are consumed from the front of each list in ACTIVE_VALUES order: one knights board
     * and one friends board per game, and a guilds board only for games with guild teams. The
     * passed object's lists are changed.
     */
    protected final void populateLeaderboards (Leaderboards knightBoards)
    {
        PlayerObject user = _ctx.getPlayerObject();
        for (PvpGame game : PvpGame.ACTIVE_VALUES) {
            boolean guildView = game.modes
                    .containsKey(PvpGame.Mode.GUILD_TEAM);

            // Boards are taken even for games that are no longer active, so later games still line
            // up with their own boards; an inactive guild-mode game at the front takes the first
            // board of all three lists.
            Leaderboards.Board global = knightBoards.knights.remove(0);
            Leaderboards.Board friends = knightBoards.friends.remove(0);
            Leaderboards.Board guilds = guildView ?
                knightBoards.guilds.remove(0) : null;
            if (!PvpLobbyItem.isGameActive(_ctx.getGameData(), getServerTime(), game))
            {
                continue;
            }

            // knights global
            leaderboard.add(new LeaderboardCard(_ctx, game, "t.global",
                knightBoards.knightNames, global,
                user.knightId, user.knight.toString()));

            // knights friends
            leaderboard.add(new LeaderboardCard(_ctx, game, "t.friends",
                knightBoards.knightNames, friends,
                user.knightId, user.knight.toString()));

            // guilds global
            if (guildView) {
                leaderboard.add(new LeaderboardCard(_ctx, game, "t.guilds",
                    knightBoards.guildNames, guilds,
                    user.guildId, String.valueOf(user.guild)));
            }
        }
    }

    /**
     * Returns the region of the player's games: the first that this deployment serves.
     */
    protected final String getRegion ()
    {
        return BroadcastChannels.getRegions().get(0);
    }

    /**
     * Returns the server's current time.
     */
    protected final long getServerTime ()
    {
        return _ctx.getClient().toServerTime(System.currentTimeMillis());
    }

    /**
     * Tiered games place the player by PvpLobbyItem's half count; other games use tier 0.
     */
    protected final int getTier (PvpGame game)
    {
        PlayerObject user = _ctx.getPlayerObject();
        return game.divideByTier() ? PvpLobbyItem.getHalfCount(user) : 0;
    }

    protected MessageBundle _msgs;
    private Container gameList;
    private Container leaderboard;
    protected Container guild;
    private Button dismissButton;
    private TabbedPane tabs;
    /**
     * Set on the first leaderboard request so tab switching doesn't fetch again.
     */
    private boolean leaderboardsRequested;
    private com.garrotia.presents.util.ObjectSubscription pvpSubscription;
    private PvpObjectListener pvpListener = new PvpObjectListener();
    private PlayerObjectListener playerListener = new PlayerObjectListener();
    protected com.garrotia.presents.util.ObjectSubscription guildTeamSubscription;
    protected PvpObject pvpObject;
    /**
     * False while a sign-up or withdraw request awaits the server.
     */
    protected boolean signupEnabled = true;
    private Map<PvpGame, TypeCard> typeCards = Maps.newEnumMap(PvpGame.class);
    /**
     * Keyed by team id for real teams and by negative ids for 'new team' cards.
     */
    protected Map<Integer, GuildTeamCard> guildTeamCards = Maps.newHashMap();
    protected GuildTeamObject guildTeamObject;
    private GuildTeamListener guildTeamListener = new GuildTeamListener();
    /**
     * A guild-team key waiting for guild team data before signUpPending can send it.
     */
    private PvpKey pendingKey;
}
