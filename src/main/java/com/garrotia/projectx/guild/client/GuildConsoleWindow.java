/*
 * Builds the guild hall console dialog. The constructor first works out design mode and the
 * player's permissions from the zone id and guild membership. It then shows or hides the treasury,
 * upkeep, message-of-the-day and open-toggle widgets, and builds a list of action cards that
 * replaces the "cards" slot. Outside design mode it listens to the hall scene object so that
 * changes to hallOpen and motd refresh the widgets, and wasRemoved detaches that listener. Card
 * actions send requests with callbacks from createCardCallback, which disables the currently
 * enabled widgets and card buttons until the request completes.
 */
package com.garrotia.projectx.guild.client;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.EditableTextComponent;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.CardPanel;
import com.garrotia.projectx.client.ui.MaxLengthDocument;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.ConsoleDialogInfo;
import com.garrotia.projectx.guild.data.GuildAttribute;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildHallSceneObject;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.guild.data.HallGlobalType;
import com.garrotia.projectx.guild.data.GuildLogDialogInfo;
import com.garrotia.projectx.design.data.DesignSceneObject;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * The guild hall console window, offering hall options and a set of action cards.
 */
public final class GuildConsoleWindow extends DialogView
    implements GuildCodes
{
    /**
     * Custom listener class for processing hall scene events.
     */
    public final class GuildHallListener
        implements AttributeChangeListener
    {
        // from interface AttributeChangeListener
        public void attributeChanged (AttributeChangedEvent event)
        {
            // Only these two attribute names are handled; any other change on the hall scene is
            // ignored.
            String name = event.getName();
            if ("hallOpen".equals(name)) {
                updateHallOpen();
            } else if ("motd".equals(name)) {
                updateMotd();
            }
        }

        /**
         * Only one instance is created, held in the hallListener field, so the same object can be
         * added and later removed.
         */
        protected GuildHallListener ()
        {
        }
    }

    /**
     * Creates a new guild console window with the supplied data.
     */
    public GuildConsoleWindow (
        final ProjectXContext ctx, SceneView view, ConsoleDialogInfo info)
    {
        // Passes the console layout resource and the dialog info to DialogView; the _interface
        // used below is then available.
        super(ctx, view, "ui/guild/interface_console.dat", info);

        // set up the listeners
        _interface.addListener("dismiss", dismissListener());

        // the top byte of the zone id holds the zone type; 7 is guild design mode
        boolean designMode = (ctx.getPlayerObject().zoneId & 0xFF000000) >> 24 == 7;
        
        // get some relevant info
        final int guildId = _ctx.getZoneDirector().getHallGuildId();
        PlayerObject player = _ctx.getPlayerObject();
        boolean isAdmin = player.tokens.isAdmin();
        // For a non-admin, hasStorageAccess is true only when guild is non-null, so later calls on
        // guild guarded by isAdmin or hasStorageAccess never see null.
        GuildObject guild = (player.guildId == guildId) ?
            (GuildObject)_ctx.getGuildDirector().getGuildObject() : null;

        // admins and members of this hall's guild get access to the guild cards
        final boolean hasStorageAccess = isAdmin || (guild != null);
        // canEdit gates the design-mode cards and the edit card.
        final boolean canEdit = isAdmin || (guild != null && guild.canEditHall(player));
        
        if (designMode) {
            _interface.setText("title", ctx.xlate("guild", "t.design_console"));
        }

        // Treasury and upkeep widgets show only outside design mode and only for admins or guild
        // members.
        _interface.setVisible("treasury", !designMode && hasStorageAccess);
        _interface.setVisible("upkeep", !designMode && hasStorageAccess);

        if (designMode) {
            // hide the motd and options panels in design mode
            _interface.setVisible("motd_panel", false);
            _interface.setVisible("options_panel", false);

        } else {
            final int guildIdCopy = guildId;
            
            // listen to the hall scene
            hallScene = (GuildHallSceneObject)_ctx.getLocationDirector().getPlaceObject();
            // hallScene is assigned only on this branch, so it stays null in design mode; the
            // listener added here is removed in wasRemoved.
            hallScene.addListener(hallListener);

            // configure the welcome text field and button
            boolean canEditMotd = isAdmin || (guild != null && guild.canEditHall(player));
            // The OK button starts disabled and is enabled only by the text listener below, once
            // the trimmed text differs from the hall's current motd.
            final e_2 motdOk = (e_2)_interface.getComponent("motd_ok");
            motdOk.setEnabled(false);
            motdOk.setVisible(canEditMotd);
            // Several components share the name "motd". Editors see only the editable one and
            // everyone else sees only the read-only ones; listeners are attached only to the
            // editable one, and only when editing is allowed.
            for (Component comp : _interface.getComponents("motd")) {
                boolean editable = comp instanceof EditableTextComponent;
                comp.setVisible(canEditMotd == editable);
                if (!editable || !canEditMotd) {
                    continue;
                }
                final EditableTextComponent motdField = (EditableTextComponent)comp;
                // Caps the message at 255 characters.
                motdField.setDocument(new MaxLengthDocument(255));
                ActionListener listener = new ActionListener() {
                    @Override
                    public void actionPerformed (ActionEvent event)
                    {
                        // Enter in the field and the OK button both run this listener. The enabled
                        // check blocks a submit when the text is unchanged or a request is
                        // pending, since the button is disabled on the next lines.
                        if (!motdOk.isEnabled()) {
                            return;
                        }
                        String text = motdField.getText().trim();
                        motdOk.setEnabled(false);
                        // The ButtonSet callback is given motdField through disable, so the field
                        // is tied to the pending setGuildMotto request.
                        _ctx.getClient().requireService(GuildService.class).setGuildMotto(
                            guildIdCopy, text, new ButtonSet(_ctx, "guild").disable(motdField));
                    }
                };
                motdField.addListener(listener);
                motdOk.addListener(listener);
                // Recorded so that createCardCallback can disable these widgets while other
                // requests run.
                enabledComponents.add(motdField);
                enabledComponents.add(motdOk);
                motdField.addListener(new TextListener() {
                    @Override
                    public void textChanged (TextEvent event)
                    {
                        // Trimming matters here: if motd is "Welcome" and the field reads "
                        // Welcome ", the two match and OK stays disabled.
                        motdOk.setEnabled(!hallScene.motd.equals(motdField.getText().trim()));
                    }
                });
            }

            // configure the open toggle
            boolean canOpen = isAdmin || (guild != null && guild.canToggleOpen(player));
            // Without permission the checkbox stays visible but disabled, so it still shows the
            // hall's open state.
            CheckBox toggle = (CheckBox)getComponent("open");
            toggle.setEnabled(canOpen);
            if (canOpen) {
                toggle.addListener(new ActionListener() {
                    public void actionPerformed (ActionEvent event)
                    {
                        // The callback reports errors and does not dismiss the console when the
                        // request succeeds.
                        getHallService().setHallOpen(
                            guildIdCopy, toggle.isSelected(),
                            createCardCallback(true, false));
                        // Resets the checkbox to the hall scene's current value, so it shows the
                        // server state until a hallOpen attribute change arrives.
                        updateHallOpen();
                    }
                });
                enabledComponents.add(toggle);
            }

            // update the gui from the hall scene
            updateHallOpen();
            // Fills both widgets from the hall scene once, before any change events arrive.
            updateMotd();
        }
        
        // build the action cards
        List<CardPanel.Card> cardList = Lists.newArrayList();
        if (hasStorageAccess) {
            cardList.add(new CardPanel.Card("m.show_treasury", cardImagePath("treasury")) {
                public void execute () {
                    GuildBagWindow.show(
                        _ctx, guildId, GuildBagType.TREASURY, GuildBagWindow.Mode.TRADE);
                    // The console closes once the treasury bag window has been opened.
                    dismiss();
                }
            });
            // The shop card is enabled for admins or members allowed to spend; reaching guild here
            // needs a non-admin member, so guild is non-null.
            cardList.add(new CardPanel.Card("b.guild_shop", cardImagePath("shop"),
                    isAdmin || guild.canSpend(player)) {
                public void execute () {
                    getHallService().openShop(
                            guildId, createCardCallback(true, false));
                }
            });
        }
        // Design cards appear only in design mode for editors, and each is enabled only when
        // canManage holds.
        if (designMode && canEdit) {
            final boolean canManage = isAdmin || guild != null && guild.canSpend(player);
            cardList.add(new CardPanel.Card(
                    "b.buy_expansions", cardImagePath("expansions"), canManage) {
                public void execute () {
                    // The default callback reports errors and dismisses the console on success.
                    getHallService().buyExpansions(guildId, createDefaultCallback());
                }
            });
            cardList.add(new CardPanel.Card(
                    "b.buy_themes", cardImagePath("themes"), canManage) {
                public void execute () {
                    getHallService().buyHallGlobal(
                            guildId, HallGlobalType.THEME, createDefaultCallback());
                }
            });
            cardList.add(new CardPanel.Card(
                    "b.buy_environments", cardImagePath("environments"), canManage) {
                public void execute () {
                    getHallService().buyHallGlobal(
                            guildId, HallGlobalType.ENVIRONMENT, createDefaultCallback());
                }
            });
            cardList.add(new CardPanel.Card(
                    "b.console_publish", cardImagePath("publish"), canManage) {
                public void execute () {
                    // Publishing posts a "publish" controller action instead of calling the guild
                    // service. On failure its callback silently re-enables the disabled widgets;
                    // on success it dismisses the console.
                    com.garrotia.opengl.gui.util.ControllerUtil.postAction(
                        GuildConsoleWindow.this, "publish", createCardCallback(false, true));
                }
            });
        }
        if (hasStorageAccess) {
            cardList.add(new CardPanel.Card("b.guild_log", cardImagePath("log")) {
                public void execute () {
                    // Opens the log by setting a scene dialog on the player object.
                    _ctx.getPlayerObject().setSceneDialog(new GuildLogDialogInfo(guildId));
                }
            });
        }
        if (!designMode) {
            if (hasStorageAccess) {
                cardList.add(new CardPanel.Card(
                        "b.console_edit", cardImagePath("designmode"),
                        canEdit) {
                    public void execute () {
                        getHallService().enterDesignMode(guildId, createDefaultCallback());
                    }
                });
            }
            // hallScene is non-null here because this block runs only outside design mode. The
            // storage cards also need the hall to have the STORAGE attribute.
            if (hasStorageAccess && hallScene.attributes.contains(GuildAttribute.STORAGE)) {
                // Each storage card passes a different rank value to hasRank, and admins skip the
                // check.
                boolean canUse = isAdmin || guild.hasRank(player, (byte)3);
                cardList.add(new CardPanel.Card(
                        "b.member_storage", cardImagePath("memberstorage"), canUse) {
                    public void execute () {
                        GuildBagWindow.show(_ctx, guildId, GuildBagType.MEMBER_STORAGE,
                            GuildBagWindow.Mode.TRADE);
                        dismiss();
                    }
                });
                
                canUse = isAdmin || guild.hasRank(player, (byte)2);
                cardList.add(new CardPanel.Card(
                        "b.veteran_storage", cardImagePath("veteranstorage"), canUse) {
                    public void execute () {
                        GuildBagWindow.show(_ctx, guildId, GuildBagType.VETERAN_STORAGE,
                            GuildBagWindow.Mode.TRADE);
                        dismiss();
                    }
                });
                
                canUse = isAdmin || guild.hasRank(player, (byte)1);
                cardList.add(new CardPanel.Card(
                        "b.officer_storage", cardImagePath("officerstorage"), canUse) {
                    public void execute () {
                        GuildBagWindow.show(_ctx, guildId, GuildBagType.OFFICER_STORAGE,
                            GuildBagWindow.Mode.TRADE);
                        dismiss();
                    }
                });
            }
        }
        // The help card is always added; it dismisses the console before opening the help window.
        cardList.add(new CardPanel.Card("b.guild_help", cardImagePath("help")) {
            public void execute () {
                dismiss();
                new GuildHelpWindow(_ctx);
            }
        });
        // Force regen is offered only to admins in design mode, where the place object is cast to
        // DesignSceneObject.
        if (designMode && isAdmin) {
            cardList.add(new CardPanel.Card("b.force_regen", cardImagePath("publish")) {
                public void execute () {
                    ((DesignSceneObject)_ctx.getLocationDirector().getPlaceObject())
                        .designService.g(createDefaultCallback());
                }
                @Override public String K () {
                    return "~";
                }
            });
        }
        // cards must be assigned before any callback is created, since createCardCallback reads
        // its buttons; callbacks are only built on user actions, after this line.
        cards = new CardPanel(_ctx, "guild", cardList);
        // Replaces the layout's placeholder component with the built card panel.
        _interface.replace("cards", cards);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        // hallScene is null in design mode, so the removal is skipped there.
        if (hallScene != null) {
            hallScene.removeListener(hallListener);
            hallScene = null;
        }

        super.wasRemoved();
    }

    /**
     * Updates the open toggle from the hall scene object.
     */
    protected final void updateHallOpen ()
    {
        // Needs a non-null hallScene, so it is called only outside design mode or from hall scene
        // events.
        _interface.getComponent("open", CheckBox.class).setSelected(hallScene.hallOpen);
    }

    /**
     * Updates the message of the day from the hall scene object.
     */
    protected final void updateMotd ()
    {
        _interface.setText("motd", hallScene.motd);
    }

    /**
     * Retrieves an instance of the guild service.
     */
    protected final GuildService getHallService ()
    {
        // Looks up the service on each call instead of caching it.
        return _ctx.getClient().requireService(GuildService.class);
    }

    /**
     * Creates and returns a default callback.
     */
    protected final <Q> ButtonSet<Q> createDefaultCallback ()
    {
        // Equivalent to createCardCallback(true, true): errors are reported and the console is
        // dismissed on success.
        return createCardCallback(true, true);
    }

    /**
     * Creates and returns a callback that disables the currently enabled widgets
     * while the request is pending.
     */
    protected final <Q> ButtonSet<Q> createCardCallback (
            final boolean reportErrors, final boolean dismissOnSuccess)
    {
        // Snapshots only the widgets enabled at call time, so the failure path re-enables exactly
        // these. Example: a shop card disabled for lacking spend rights is not collected and stays
        // disabled afterwards.
        final List<Component> disable = Lists.newArrayList(Iterables.filter(
            Iterables.concat(enabledComponents, cards.getCardButtons()), new Predicate() {
                public boolean apply (Object obj) {
                    return ((Component)obj).isEnabled();
                }
            }));
        return new ButtonSet(_ctx, "guild") {
            public void requestCompleted (Object result) {
                // The isAdded check stops dismiss from running on a window already removed;
                // otherwise the default completion handling applies.
                if (dismissOnSuccess && isAdded()) {
                    dismiss();
                } else {
                    super.requestCompleted(result);
                }
            }
            public void requestFailed (Exception cause) {
                // When reportErrors is false, failures are not reported, but the widgets that
                // were disabled for the request are enabled again.
                if (reportErrors) {
                    super.requestFailed(cause);
                } else {
                    for (Component comp : disable) {
                        comp.setEnabled(true);
                    }
                }
            }
        }.disabling(disable.toArray(new Component[0]));
    }

    /**
     * Generates an image path for the supplied card name.
     */
    private static String cardImagePath (String name)
    {
        // Example: "treasury" gives "ui/guild/images/cards/treasury.png".
        return "ui/guild/images/cards/" + name + ".png";
    }

    /** The hall scene object we listen to. */
    protected GuildHallSceneObject hallScene;

    /** The action cards. */
    private CardPanel cards;

    /** Listens for hall scene attribute changes. */
    private GuildHallListener hallListener = new GuildHallListener();

    /** A list of enabled widgets. */
    private List<Component> enabledComponents = Lists.newArrayList();
}
