package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.client.k;
import com.garrotia.export.b_2;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.aj;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.model.a_2;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.state.ColorState;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.client.ui.SkyboxView;
import com.garrotia.projectx.data.AvailableKnight;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.NameResolver;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Displays the user's characters and allows them to be selected, created or deleted.
 */
public final class CharacterSelectView extends aj
        implements com.garrotia.opengl.gui.event.ActionListener, ProjectXCodes
{
    /**
     * Animates a knight model.
     */
    public static final class KnightCardModel
    {
        /**
         * The config's argument map is edited in place: "Weapon Idle" is removed from it, and when
         * present the normal config is a copy with "Weapon" removed too, so the highlighted config
         * keeps the weapon and the resting one does not.
         */
        public KnightCardModel (Model model, ConfigReference<ModelConfig> config)
        {
            _model = model;

            // pull out the weapon idle animation, if any
            String wconfig = (String)config.gU().remove("Weapon Idle");
            if (wconfig != null) {
                this.highlightConfig = config;
                this.normalConfig = config.gV();
                this.normalConfig.gU().remove("Weapon");

            } else {
                this.normalConfig = config;
                this.highlightConfig = config;
            }

            // start out with the idle animation
            _model.setConfig(normalConfig);
            // The idle animation is looked up after the normal config is applied, so it comes from
            // the weaponless model.
            idleAnimation = _model.getAnimation("idle");

            // we have a different animation for using weapons
            String sname = (wconfig == null) ? "ready_sword" : wconfig;

            // keep track of this first set of animations in a list
            if (wconfig != null) {
                // Without a weapon idle entry only "ready_sword" is queued; with one, closing
                // hands and drawing the weapon come first.
                animations.add(_model.getAnimation("hands_closed"));
                animations.add(_model.getAnimation("draw_weapon"));
            }

            // and finish with the ready animation
            a_2 danim = _model.getAnimation(sname);
            // The ready animation plays at two thirds speed, for example a 3 second clip takes
            // about 4.5 seconds.
            danim.setSpeed(0.667f);
            animations.add(danim);
        }

        /**
         * Highlighting swaps to the weapon config and starts every queued animation;
         * unhighlighting stops only those still playing and restarts idle.
         */
        public final void setHighlighted (boolean highlight)
        {
            // change the state
            _model.setConfig(highlight ? this.highlightConfig : this.normalConfig);

            if (highlight) {
                // start each animation in turn
                for (a_2 anim : animations) {
                    anim.start();
                }

            } else {
                // stop any animations still playing
                for (a_2 anim : animations) {
                    if (anim.isPlaying()) {
                        anim.stop();
                    }
                }
                // reset to the idle
                idleAnimation.start();
            }
        }

        private Model _model;
        private ConfigReference<ModelConfig> normalConfig, highlightConfig;
        private a_2 idleAnimation;

        /** A list of animations to run in sequence. */
        private List<a_2> animations = Lists.newArrayList();
    }

    /**
     * Creates a new select view with the specified context.
     */
    public CharacterSelectView (ProjectXContext ctx)
    {
        // Card widgets are looked up by name, so the interface file must define "card0" through
        // "card2", each with label, preview, delete, backing and createbanner children.
        super(ctx, new VGroupLayout());
        _ctx = ctx;
        _msgs = ctx.getMessageManager().dI("projectx");

        // load the interface from configuration
        ay iface = new ay(ctx, "ui/pick/interface.dat");
        add(iface);

        // keep a reference to the back button
        _back = (e_2)iface.getComponent("back");
        _back.addListener(this);

        // and the card widgets
        for (int ii = 0; ii < 3; ii++) {
            _cards[ii] = (ay)iface.getComponent("card" + ii);
        }

        // status
        _status = (StatusLabel)iface.getComponent("status");

        // initialize the skybox
        _skybox = new SkyboxView(ctx, (ay)iface.getComponent("skybox"),
            "ui/logon/parts/skybox.dat");

        // replace the energy view with a properly configured one for this screen
        EnergyDisplay evw = new EnergyDisplay(ctx);
        q oldcomp;
        (oldcomp = iface.getComponent("energy")).getParent().replace(oldcomp, evw);
        // The swapped-in energy view takes its visibility from the player's showEnergy setting at
        // construction time.
        evw.setVisible(ctx.uk().showEnergy);

        // configure the model displays
        for (int ii = 0; ii < 3; ii++) {
            final int cardIndex = ii;
            final ay card = _cards[ii];
            final Label nameLabel = (Label)card.getComponent("label");
            final L preview = (L)card.getComponent("preview");
            final e_2 deleteButton = (e_2)card.getComponent("delete");

            // listen for press events on the delete button
            deleteButton.addListener(new com.garrotia.opengl.gui.event.ActionListener() {
                public void actionPerformed (ActionEvent event)
                {
                    // Delete presses are ignored while a select request is pending.
                    if (!_busy) {
                        confirmDelete(cardIndex, new Name(nameLabel.getText()));
                    }
                }
            });

            final q cardBacking = card.getComponent("backing");
            final q createBanner = card.getComponent("createbanner");

            Model pmodel = preview.getConfigModels()[0];

            // Each preview starts tinted with the dimmed color; CardListener brightens it on hover
            // through this shared color state.
            final ColorState colorState = new ColorState(_highlightColor);
            pmodel.setColorState(colorState);

            // we need a listener to pass to each model button so that when the
            // cursor hovers over each slot the color of their model changes
            preview.addListener(new CardListener(CharacterSelectView.this,
                deleteButton, cardIndex, nameLabel, cardBacking, createBanner, colorState));
        }

        // When migrating the legacy control scheme returns false, the normal card UI is hidden and
        // the control scheme panel is shown instead.
        if (!ProjectXPrefs.migrateLegacyControlScheme()) {
            iface.setVisible("container_back", false);
            iface.setVisible("container_select", false);
            iface.setVisible("container_cards", false);
            iface.replace("ui_controlscheme", new ControlSchemeDialog(ctx,
                new Runnable() {
                    public void run ()
                    {
                        _ctx.getClient().D(true);
                    }
                },
                new Runnable() {
                    public void run ()
                    {
                        iface.runScript("Control Scheme, Return");
                    }
                }));
            iface.setVisible("ui_controlscheme", true);
        }
    }

    // documentation inherited from interface
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == _back) {
            _ctx.getClient().D(true);
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // populate the interface with knight info
        AvailableKnight[] knights = _ctx.uk().availableKnights;
        // Slots past the end of the knight list are cleared; a knight with sessionSeconds of -1 is
        // shown as an empty slot carrying its name.
        for (int ii = 0; ii < 3; ii++) {
            if (ii < knights.length) {
                AvailableKnight knight = knights[ii];
                ay card = _cards[ii];
                if (knight.sessionSeconds != -1) {
                    card.setText("label", knight.name.toString());

                    // show the mail notice if any sender is not muted
                    k chatFilter = _ctx.xc();
                    boolean unread = false;
                    for (Iterator<?> it = knight.senders.iterator(); it.hasNext(); ) {
                        // The notice shows as soon as one sender passes the chat filter check; no
                        // senders means no notice.
                        if (!chatFilter.isMuted((Name)it.next())) {
                            unread = true;
                            break;
                        }
                    }
                    card.setVisible("mailnotice", unread);
                    card.setText("rank", (knight.rank == 0) ? "---" :
                        _ctx.xlate("mission", "m.rank_title_" + knight.rank));
                    card.setText("guild", (knight.guild == null) ? "---" : knight.guild);
                    // Played time is split as days:hours:minutes:seconds, for example 93784
                    // seconds gives "01:02:03:04".
                    int secs = knight.sessionSeconds, mins = secs / 60, hours = mins / 60;
                    card.setText("played", _twoDigitFormat.format(hours / 24) + ":" + //days
                                           _twoDigitFormat.format(hours % 24) + ":" + //hours
                                           _twoDigitFormat.format(mins % 60) + ":" +  //minutes
                                           _twoDigitFormat.format(secs % 60));        //seconds

                    Model pmodel = ((L)card.getComponent("preview")).getConfigModels()[0];

                    // display the knight through the level model, keeping its arguments
                    ConfigReference<ModelConfig> config = knight.model;
                    // Any other model is replaced by the level model, with the knight's arguments
                    // copied across so the look is kept.
                    if (!"character/pc/model_level.dat".equals(config.getName())) {
                        ConfigReference<ModelConfig> level =
                            new ConfigReference<>("character/pc/model_level.dat");
                        config.gU().copy(level.gU());
                        config = level;
                    }
                    _cardModels[ii] = new KnightCardModel(pmodel, config);
                    // Ticking by a random amount offsets the animations so the cards do not play
                    // in step.
                    pmodel.tick(b_2.g.f(0.5F, 1.0F));

                } else {
                    clearCard(ii);
                    Label nameLabel = (Label)card.getComponent("label");
                    nameLabel.setText(knight.name.toString());
                    // The name is stored as a property because CardListener reads it from here
                    // when starting creation on an empty slot.
                    nameLabel.setProperty("knight", knight.name);
                }
            } else {
                clearCard(ii);
            }
        }

        // see if we should auto-select a knight
        String dname;
        // A remembered knight name triggers an automatic select with index -1, which leaves all
        // card styles unchanged.
        if ((dname = _ctx.xb().wK()) != null) {
            selectKnight(-1, NameResolver.NB().dn(dname));
        }

        // get some status updates
        _updater = new ServerStatusMonitor(_ctx, _status);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // The monitor is created in wasAdded, so removal assumes wasAdded ran first.
        _updater.shutdown();
        _skybox.shutdown();
    }

    /**
     * Attempts to select the specified knight.
     */
    protected void selectKnight (int cardIndex, Name name)
    {
        _ctx.xb().I(0.5f);

        // display a selecting message
        _status.setStatus(_msgs.get("m.choosing"), false);

        // update the model if this is not an auto-select
        final q previewWidget;
        // A negative index means auto-select, so there is no preview to restyle and none to
        // restore on failure.
        if ((previewWidget = cardIndex < 0 ? null :
                _cards[cardIndex].getComponent("preview")) != null) {
            previewWidget.setStyleConfig("Preview-Selected");
        }

        // disable the card selection
        _busy = true;

        // wire up a listener to handle the results
        D listener = new D() {
            // On success the startup count is cleared and the view stays busy; only failure clears
            // _busy and restores the preview style.
            public void pQ ()
            {
                ProjectXPrefs.clearStartupCount();

                _ctx.xb().wR();
                _ctx.xm().JR();
            }
            public void aq (String cause) {
                if (previewWidget != null) {
                    previewWidget.setStyleConfig("Preview");
                }
                _status.setStatus(_msgs.get(cause), true);
                _busy = false;
            }
        };

        // pass the select on to the server
        _ctx.getClient().aR(IdentService.class).b(name, _ctx.xm().JQ(), listener);
    }

    /**
     * Confirms that the specified card should be deleted.
     */
    protected void confirmDelete (int cardIndex, final Name name)
    {
        final String msg = MessageBundle.tcompose("m.confirm_delete", name);
        new DeleteConfirmDialog(this, _ctx, "projectx", null, msg,
            "m.cancel", "m.delete", name, cardIndex).show();
    }

    /**
     * Deletes the specified knight.
     */
    protected void deleteKnight (final int cardIndex, final Name name)
    {
        // disable the delete button
        final e_2 deleteButton = (e_2)_cards[cardIndex].getComponent("delete");
        // The button stays disabled until the server answers, so repeated presses cannot send
        // duplicate deletes.
        deleteButton.setEnabled(false);

        // wire up a listener to handle the results
        D listener = new D() {
            public void pQ () {
                clearCard(cardIndex);
                deleteButton.setEnabled(true);
            }
            public void aq (String cause) {
                _status.setStatus(_msgs.get(cause), true);
                deleteButton.setEnabled(true);
            }
        };

        // pass the delete on to the server
        _ctx.getClient().aR(IdentService.class).g(name, listener);
    }

    /**
     * Clears out the knight info under the specified card.
     */
    protected void clearCard (int cardIndex)
    {
        ay card = _cards[cardIndex];
        card.setText("label", _msgs.get("m.empty"));
        card.setVisible("title", false);
        card.setVisible("mailnotice", false);
        card.setText("rank", "---");
        card.setText("guild", "---");
        card.setText("played", "--:--:--:--");
        ((L)card.getComponent("preview")).getConfigModels()[0].clearConfig();
        // An empty slot hides its delete button, and CardListener treats a hidden delete button as
        // "create new".
        card.setVisible("delete", false);
        card.setVisible("createbanner", true);
        _cardModels[cardIndex] = null;
    }

    /** The context in effect. */
    protected ProjectXContext _ctx;

    /** The translation message bundle. */
    protected MessageBundle _msgs;

    /** The interface widget for each available card. */
    private ay[] _cards = new ay[3];

    /** Models for the displayed knights. */
    protected KnightCardModel[] _cardModels = new KnightCardModel[3];

    /** The label that contains login status information. */
    protected StatusLabel _status;

    /** The back button. */
    private e_2 _back;

    /** Indicates that a request is pending and card input is disabled. */
    protected boolean _busy;

    /** Monitors server status and updates the interface accordingly. */
    private ServerStatusMonitor _updater;

    /** The animated skybox. */
    private SkyboxView _skybox;

    /** The color applied to models that are not hovered. */
    protected Color4f _highlightColor = new Color4f(0.5f, 0.5f, 0.5f, 1.0f);

    /** Formats the time played value. */
    private DecimalFormat _twoDigitFormat = new DecimalFormat("00");
}
