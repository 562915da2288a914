/*
 * Shows a bar whose slider glides toward a target taken from a separate source model times scale.
 * Source changes set the target and rescale the range, and a tick callback, registered only while
 * added, moves the slider part way each tick. Choosing a coin package in the view's menu sets the
 * source model to that package's index in packageIds.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.billing.data.CoinPackage;
import com.garrotia.opengl.gui.Q;
import com.garrotia.opengl.gui.X;
import com.garrotia.opengl.gui.BoundedRangeModel;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.ChangeEvent;
import com.garrotia.opengl.gui.event.ChangeListener;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.util.Tickable;

import java.util.List;

final class PromoPager extends X
{
    /** The model of the displayed slider. */
    protected BoundedRangeModel sliderModel;

    /** The target value of the slider. */
    protected int targetValue;

    final BoundedRangeModel sourceModel;

    /**
     * Multiplier from source units to slider units; source value 2 with scale 100 gives target
     * 200.
     */
    final int scale;

    /**
     * Position i in this list matches source model value i.
     */
    final List packageIds;

    final CoinExchangeView view;

    PromoPager (CoinExchangeView view, com.garrotia.openal.a.a_2 ctx,
        q parent, boolean horizontal, boolean reversed,
        BoundedRangeModel sourceModel, int scale, List packageIds)
    {
        super(ctx, parent, false, true);
        this.view = view;
        this.sourceModel = sourceModel;
        this.scale = scale;
        this.packageIds = packageIds;

        sliderModel = _hbar.getModel();
        targetValue = sourceModel.getValue() * scale;
        sliderModel.setValue(targetValue);

        Q newhbar = new Q(_ctx$2c98ba92, 0, sliderModel);
        // Arguments are evaluated left to right, so replace gets the old bar then the new one
        // while the field takes the new bar, which shares sliderModel and so keeps its value.
        replace(_hbar, _hbar = newhbar);

        sourceModel.addChangeListener(new ChangeListener() {
            public void stateChanged (ChangeEvent event) {
                targetValue = PromoPager.this.sourceModel.getValue() *
                    PromoPager.this.scale;
                // The range is rescaled but the current value is kept, so the bar does not jump;
                // the ticker then animates it.
                sliderModel.setRange(
                    0, sliderModel.getValue(),
                    PromoPager.this.sourceModel.getExtent() * PromoPager.this.scale,
                    PromoPager.this.sourceModel.getMaximum() * PromoPager.this.scale);
            }
        });

        ticker = new Tickable() {
            public void tick (float elapsed) {
                // see if we need to adjust the slider position
                int ovalue = sliderModel.getValue();
                if (ovalue != targetValue) {
                    // asymptotically approach the target
                    double delta = (targetValue - ovalue) *
                        (1.0 - Math.exp(elapsed * -15.0));
                    // Casting a fraction to int would give a zero step and stall short of the
                    // target, so the last stretch moves one unit per tick.
                    if (Math.abs(delta) < 1) {
                        delta = (targetValue < ovalue) ? -1 : 1;
                    }
                    sliderModel.setValue(ovalue + (int)delta);
                }
            }
        };

        selectionListener = new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                CoinPackage sel = view.coinPackMenu.getSelected();

                // Find the index in packageIds if it exists then set the value
                if (sel != null) {
                    // No selection, or a package absent from the list, leaves the source model as
                    // it is.
                    int index = PromoPager.this.packageIds.indexOf(Integer.valueOf(sel.id));
                    if (index != -1) {
                        PromoPager.this.sourceModel.setValue(index);
                    }
                }
            }
        };
    }

    @Override // documentation inherited
    protected final void wasAdded ()
    {
        super.wasAdded();
        view._ctx.getRoot()
            .addTickParticipant(ticker);
        view.coinPackMenu.addListener$2eebd3b8(selectionListener);
    }

    @Override // documentation inherited
    protected final void wasRemoved ()
    {
        view.coinPackMenu.removeListener$2eebd3b4(selectionListener);
        view._ctx.getRoot()
            .removeTickParticipant(ticker);
        super.wasRemoved();
    }

    /** Moves the slider toward the target value on every tick. */
    private Tickable ticker;

    /** Moves the source model to the selected package. */
    private ActionListener selectionListener;
}
