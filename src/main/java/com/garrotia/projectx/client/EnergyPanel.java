package com.garrotia.projectx.client;

import java.util.Map;

import com.google.common.collect.Maps;

import com.samskivert.util.Interval;
import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.util.ControllerUtil;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.exchange.data.ExchangeDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays various kinds of energy that adjust along with gameplay.
 */
public class EnergyPanel extends UserInterface
    implements Tickable, ProjectXCodes
{
    /**
     * Pressing and releasing the panel opens the exchange; both mouse events are consumed so they
     * do not reach whatever lies behind it.
     */
    public EnergyPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/energy/interface.dat");
        _ctx = ctx;

        _crystal = (Label) getComponent("crystalenergy");
        _vapor = getComponent("mistenergy");
        _vaporNumber = (Label) getComponent("mistenergy_number");
        _level = (RenderableView) getComponent("level");

        addListener(new MouseAdapter() {
            public void mousePressed (MouseEvent event) {
                // The press is consumed only so that this panel also receives the matching
                // release.
                event.consume();
            }

            public void mouseReleased (MouseEvent event) {
                event.consume();
                Component parent = getParent();
                // The event coordinates are absolute, while contains() takes the parent's
                // coordinate space. A release outside the panel therefore cancels the click.
                if (event.getButton() == MouseEvent.BUTTON1 &&
                        contains(event.getX() - parent.getAbsoluteX(),
                                event.getY() - parent.getAbsoluteY())) {
                    // If the player has no knight then display dialog directly instead
                    // of posting an action on the Energy panel.
                    if (_ctx.getPlayerObject().knight == null) {
                        // A player without a knight gets the dialog opened here. Otherwise the
                        // "exchange" action goes up to the controllers.
                        ExchangeDialogInfo.openDialog(_ctx, null);
                    } else {
                        ControllerUtil.postAction(EnergyPanel.this, "exchange");
                    }
                }
            }
        });
    }

    /**
     * The form the head-up display's {@link ClientController} creates the panel with.
     */
    public EnergyPanel (ProjectXContext ctx, ClientController controller)
    {
        this(ctx);
    }

    /**
     * Sets the amount counted in a bucket (a source of energy, such as an open dialog).
     */
    public void update (Object bucket, long amount)
    {
        _buckets.put(bucket, amount);
        refresh();
    }

    /**
     * Clears a bucket.
     */
    public void reset (Object bucket)
    {
        _buckets.remove(bucket);
        refresh();
    }

    /**
     * Shows the total of the buckets in the "amount" component, where the interface has one.
     */
    protected void refresh ()
    {
        long total = 0L;
        for (Long amount : _buckets.values()) {
            total += amount;
        }
        Component label = getComponent("amount");
        if (label instanceof TextComponent) {
            ((TextComponent)label).setText(String.valueOf(total));
        }
    }

    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        PlayerObject plobj = _ctx.getPlayerObject();
        if (plobj == null) {
            return;
        }
        updateCrystalEnergy(plobj);

        // Vapor is derived from time, so the local clock is converted to server time before it is
        // read.
        int vapor = plobj.getVapor(_ctx.getClient().toServerTime(System.currentTimeMillis()));
        if (vapor != _lastVapor) {
            _vaporNumber.setText(String.valueOf(_lastVapor = vapor));
            // The bar is 110 wide at 100 vapor and capped there. For example, 50 vapor gives a
            // width of 55, and 250 gives 110.
            _vapor.setPreferredSize(110 * Math.min(100, vapor) / 100, 16);
            _vapor.invalidate();
        }

        // The cog level uses crystal plus vapor combined. It is reconfigured only when the level
        // bucket changes, not on every tick.
        int pct = getLevelPercent(plobj.crystal + vapor);
        if (pct != _lastPercent) {
            Model model = _level.getConfigModels()[0];
            model.setConfig("ui/energy/ambient_cogpower.dat", "power", (_lastPercent = pct) + "%",
                    "Color variant", "Blue");
        }
    }

    public void updateCrystalEnergy (PlayerObject plobj)
    {
        // _lastCrystal starts at -1, so the first update always sets the text and never flashes.
        if (plobj != null && plobj.crystal != _lastCrystal) {
            // based on the current total, make sure we have a certain certain number of lpads
            final int pad = Math.max(5, (int)Math.ceil(Math.log10(plobj.crystal + 1)) + 1);
            // There are always at least 5 digits. For 123456, log10(123457) is about 5.09, ceil
            // gives 6, and adding 1 gives 7, so the result is "0123456".
            final String newTotal = StringUtil.prepad(String.valueOf(plobj.crystal), pad, '0');
            // Only an increase flashes. The interval runs every 400 ms, with odd counts showing
            // the label and even counts hiding it. At count 7, about 2.8 s in, the label is
            // visible and the new total replaces the old one.
            if (_lastCrystal != -1 && plobj.crystal > _lastCrystal) {
                // we have received more crystal energy since the last
                // update: flash the new value for a moment
                new Interval(_ctx.getApp().getRunQueue()) {
                    @Override public void expired () {
                        _flashCount++;
                        _crystal.setVisible(_flashCount % 2 == 1);
                        if (_flashCount == 7) {
                            _crystal.setText(newTotal);
                            cancel();
                        }
                    }
                    protected int _flashCount = 0;

                }.schedule(400L, true);

            } else {
                _crystal.setText(newTotal);
            }
            _lastCrystal = plobj.crystal;
            // The style switches right away, even while the old number is still flashing.
            _crystal.setStyleConfig(plobj.crystal > 0 ? "CrystalEnergy" : "CrystalEnergyEmpty");
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // The panel ticks only while it is in the hierarchy. wasRemoved() must undo this
        // registration, or the panel keeps ticking after it is detached.
        _ctx.getRoot().addTickParticipant(this);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(this);
    }

    /**
     * Totals map to buckets as follows: 0 or less gives 0, 1 to 25 gives 25, 26 to 75 gives 75, 76
     * to 100 gives 100, and above 100 gives 200.
     */
    protected int getLevelPercent (int total) {
        if (total > 100) {
            return 200;
        }
        if (total > 75) {
            return 100;
        }
        if (total > 25) {
            return 75;
        }
        if (total > 0) {
            return 25;
        }
        return 0;
    }

    /** Our giver of life. */
    protected ProjectXContext _ctx;

    /** The display for crystal energy. */
    protected Label _crystal;

    /** The display for vapor energy. */
    protected Component _vapor;

    /** The numeric display for vapor energy. */
    protected Label _vaporNumber;

    /** The pretty for on-cog energy-level display. */
    protected RenderableView _level;

    /** The vapor level the last time we checked it. */
    protected int _lastVapor = -1;

    /** The crystal energy level the last time we checked it. */
    protected int _lastCrystal = -1;

    /** The last energy level percent we updated the energy bar with. */
    protected int _lastPercent = -1;

    /** The amount counted in each bucket. */
    protected Map<Object, Long> _buckets = Maps.newHashMap();
}
