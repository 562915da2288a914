/*
 * Shows a three-card knight picker loaded from "ui/pick/interface.dat" and routes each card's
 * clicks to choosing, creating or deleting a knight. The constructor wires the back button, each
 * card's delete button and each card's preview hover and press handlers. wasAdded fills the cards
 * from the player object's available knights and may auto-choose a knight named on the command
 * line. The shared _choosing flag blocks card input from the moment choose sends its request until
 * that request fails. A card with its delete button hidden is treated as empty, and pressing it
 * opens knight creation instead of choosing.
 */
package com.garrotia.projectx.client;

import com.garrotia.crowd.chat.client.MuteDirector;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.StretchWindow;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.state.ColorState;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.client.ui.EnablingValidator;
import com.garrotia.projectx.client.ui.NameDialog;
import com.garrotia.projectx.data.AvailableKnight;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.NameFactory;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.text.DecimalFormat;

/**
 * Allows the player to pick one of their knights, create a new knight or delete an existing one.
 */
public class PickKnightWindow extends StretchWindow
    implements ActionListener, ProjectXCodes
{
    public PickKnightWindow (ProjectXContext ctx)
    {
        super(ctx, new VGroupLayout());
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("projectx");

        final UserInterface iface = new UserInterface(ctx, "ui/pick/interface.dat");
        add(iface);

        _back = (Button)iface.getComponent("back");
        _back.addListener(this);

        // The card count of three here must match the size of _cards and the loop in wasAdded.
        for (int ii = 0; ii < 3; ii++) {
            _cards[ii] = (UserInterface)iface.getComponent("card" + ii);
        }
        _status = (StatusLabel)iface.getComponent("status");

        // The "energy" component from the layout file is only a placeholder; it is swapped in its
        // parent for a live EnergyPanel.
        Component ocomp = iface.getComponent("energy");
        ocomp.getParent().replace(ocomp, new EnergyPanel(ctx));

        // intercept mouse events for the relevant parts of the cards
        for (int ii = 0; ii < 3; ii++) {
            final int idx = ii;
            final UserInterface card = _cards[ii];
            final Label label = (Label)card.getComponent("label");
            final RenderableView preview = (RenderableView)card.getComponent("preview");
            final Button delete = (Button)card.getComponent("delete");
            delete.addListener(new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    // The name sent for deletion is read from the label when the button is
                    // pressed, so it reflects whatever wasAdded last put there.
                    if (!_choosing) {
                        confirmDelete(idx, new Name(label.getText()));
                    }
                }
            });

            final Component backing = card.getComponent("backing");
            final Component banner = card.getComponent("createbanner");
            // Assumes each preview has at least one config model. The ColorState made here stays
            // shared with update below, which recolours it in place.
            final Model model = preview.getConfigModels()[0];
            final ColorState cstate = new ColorState(UNSELECTED_COLOR);
            model.setColorState(cstate);
            preview.addListener(new MouseAdapter() {
                public void mousePressed (MouseEvent event) {
                    if (!_choosing) {
                        // The delete button's visibility marks an occupied card: setToEmpty hides
                        // it, so empty or invalid cards fall through to knight creation.
                        if (delete.isVisible()) {
                            choose(new Name(label.getText()));
                        } else {
                            // go to the knight creation window
                            _ctx.getApp().setView(
                                new CreateKnightWindow(_ctx, false,
                                    (Name)label.getProperty("knight")));
                        }
                    }
                }
                public void mouseEntered (MouseEvent event) {
                    if (!_choosing) {
                        update(Color4f.WHITE, "walk_forward");
                        backing.setStyleConfig("CardBackingHover");
                        banner.setStyleConfig("CreateBannerHover");
                    }
                }
                public void mouseExited (MouseEvent event) {
                    if (!_choosing) {
                        update(UNSELECTED_COLOR, "idle");
                        backing.setStyleConfig("CardBacking");
                        banner.setStyleConfig("CreateBanner");
                    }
                }
                // Mutates the shared colour object and marks the state dirty so the new tint is
                // applied. Empty cards get only the tint, since their animation call is skipped.
                protected void update (Color4f color, String animation) {
                    cstate.getColor().set(color);
                    cstate.setDirty(true);
                    if (delete.isVisible()) {
                        model.startAnimation(animation);
                    }
                }
            });
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Pressing back logs the client off rather than moving to another window.
        if (event.getSource() == _back) {
            _ctx.getClient().logoff(true);
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // configure the knight cards with the knight information
        AvailableKnight[] knights = _ctx.getPlayerObject().availableKnights;
        for (int ii = 0; ii < 3; ii++) {
            if (ii < knights.length) {
                AvailableKnight knight = knights[ii];
                UserInterface card = _cards[ii];
                // A session time of -1 marks an invalid knight. The card is emptied but keeps the
                // knight's name on its label and in its "knight" property, so a press opens
                // creation for that name.
                if (knight.getSessionSeconds() == -1) { // invalid character
                    setToEmpty(ii);
                    Label label = (Label)card.getComponent("label");
                    label.setText(knight.getName().toString());
                    label.setProperty("knight", knight.getName());
                    continue;
                }
                card.setText("label", knight.getName().toString());
                if (knight.getTitle() == null) {
                    card.setVisible("title", false);

                } else {
                    card.setText("title", _msgs.get("m.title", knight.getTitle()));
                }
                // The mail notice shows only if at least one sender of the knight's mail is not
                // muted.
                card.setVisible("mailnotice", anyUnmuted(knight.getSenders()));
                card.setText("location", (knight.getLocation() == null) ? "---" :
                    ProjectXUtil.getSceneTitle(_ctx.xlate("projectx", knight.getLocation())));
                card.setText("guild", (knight.getGuild() == null) ? "---" : knight.getGuild());
                // Splits total seconds into days, hours, minutes and seconds. For example, 93784
                // seconds gives minutes 1563 and hours 26, which prints "01:02:03:04". The "00"
                // format pads to two digits but does not cap a field, so 100 or more days prints
                // three digits.
                int seconds = knight.getSessionSeconds();
                int minutes = seconds/60;
                int hours = minutes/60;
                card.setText("played", TIME_FORMAT.format(hours/24) + ":" +
                    TIME_FORMAT.format(hours % 24) +  ":" +
                    TIME_FORMAT.format(minutes % 60) +  ":" +
                    TIME_FORMAT.format(seconds % 60));
                Model model = ((RenderableView)card.getComponent("preview")).getConfigModels()[0];
                model.setConfig(knight.getModel());
                // Advances the freshly configured model by a random amount between 0.5 and 1,
                // which offsets each preview's animation from the others.
                model.tick(FloatMath.random(0.5f, 1f));

            } else { // set the card to empty
                setToEmpty(ii);
            }
        }

        // The command-line knight is chosen only after every card is filled, using the cased form
        // the name validator produces.
        String knight = _ctx.getApp().getCommandLineKnight();
        if (knight != null) {
            choose(NameFactory.getValidator().makeCasedName(knight));
        }
    }

    /**
     * Returns true at the first sender the mute director does not mute. An empty iterable returns
     * false.
     */
    protected boolean anyUnmuted (Iterable<Name> names)
    {
        MuteDirector mutedir = _ctx.getMuteDirector();
        for (Name name : names) {
            if (!mutedir.isMuted(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the stream, shows a choosing status and locks all card input. On success only the
     * window title is updated and _choosing stays true. On failure the translated cause is shown
     * and input is unlocked.
     */
    protected void choose (Name name)
    {
        _ctx.getApp().stopStream(0.5f);
        _status.setStatus(_msgs.get("m.choosing"), false);
        _choosing = true;
        InvocationService.ConfirmListener cl = new InvocationService.ConfirmListener() {
            public void requestProcessed ()
            {
                _ctx.getApp().updateTitle();
            }
            public void requestFailed (String cause) {
                _status.setStatus(_msgs.get(cause), true);
                _choosing = false;
            }
        };
        _ctx.getClient().requireService(KnightService.class).chooseKnight(name, cl);
    }

    /**
     * The dialog's accept button is enabled only while the typed text forms a Name equal to the
     * knight's name. Accepting then starts the delete.
     */
    protected void confirmDelete (final int idx, final Name name)
    {
        String msg = MessageBundle.tcompose("m.confirm_delete", name);
        new NameDialog(_ctx, "projectx", null, msg, "m.cancel", "m.delete") {
            protected void createInputValidator () {
                new EnablingValidator(_input, _accept) {
                    protected boolean checkEnabled(String text) {
                        return name.equals(new Name(text));
                    }
                };
            }
            protected void wasAccepted (String input) {
                delete(idx, name);
            }
        }.show();
    }

    /**
     * Disables this card's delete button while the request is pending and re-enables it on either
     * outcome. On success the card is emptied, which also hides that button. This path does not
     * set _choosing.
     */
    protected void delete (final int idx, final Name name)
    {
        final Button button = (Button)_cards[idx].getComponent("delete");
        button.setEnabled(false);
        InvocationService.ConfirmListener cl = new InvocationService.ConfirmListener() {
            public void requestProcessed () {
                setToEmpty(idx);
                button.setEnabled(true);
            }
            public void requestFailed (String cause) {
                _status.setStatus(_msgs.get(cause), true);
                button.setEnabled(true);
            }
        };
        _ctx.getClient().requireService(KnightService.class).deleteKnight(name, cl);
    }

    /**
     * Resets every displayed field, clears the preview model and hides delete while showing the
     * create banner. Hiding delete is what makes later preview presses open knight creation.
     */
    protected void setToEmpty (int idx)
    {
        UserInterface card = _cards[idx];
        card.setText("label", _msgs.get("m.empty"));
        card.setVisible("title", false);
        card.setVisible("mailnotice", false);
        card.setText("location", "---");
        card.setText("guild", "---");
        card.setText("played", "--:--:--:--");
        ((RenderableView)card.getComponent("preview")).getConfigModels()[0].clearConfig();
        card.setVisible("delete", false);
        card.setVisible("createbanner", true);
    }

    /** Provides access to services and what not. */
    protected ProjectXContext _ctx;

    /** Translation messages. */
    protected MessageBundle _msgs;

    /** The knight cards. */
    protected UserInterface[] _cards = new UserInterface[3];

    /** The back button. */
    protected Button _back;

    /** Contains status messages. */
    protected StatusLabel _status;

    /** Are we choosing a knight? (if so don't accept any more input) */
    protected boolean _choosing;

    /** The color of unselected models. */
    protected static final Color4f UNSELECTED_COLOR = new Color4f(0.5f, 0.5f, 0.5f, 1f);

    /** Used for formatting the fields of the played time. */
    protected static final DecimalFormat TIME_FORMAT = new DecimalFormat("00");
}
