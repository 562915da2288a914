/*
 * Connects a mini buy panel's widgets to a PriceTracker: init finds the crowns label and trade
 * button, then builds the tracker with a display callback that writes the price text and enables
 * or disables trading. Pressing trade places an order through the tracker. setActive forwards to
 * the tracker, so it needs a successful init first.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Controls a mini buy panel.
 */
public class MiniBuyController
    implements UserInterface.Controller
{
    public boolean init$69ed3ccc (com.garrotia.openal.a.a_2 model, ay root)
    {
        // On failure no tracker is built and _helper stays null.
        if (!(model instanceof ProjectXContext)) {
            return false;
        }
        final ProjectXContext ctx = (ProjectXContext) model;

        final Label crowns = (Label) root.getComponent("crowns");
        final e_2 trade = (e_2) root.getComponent("trade");

        // isBuy is read here once, so an override fixes the tracker's side for the panel's life.
        _helper = new PriceTracker(ctx, isBuy(), new PriceTracker.PriceDisplay() {
            public final void setDisplay (String price, boolean enableControl) {
                crowns.setText(price);
                trade.setEnabled(enableControl);
            }
        });

        trade.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                _helper.placeOrder();
            }});

        return true;
    }

    public void setActive (boolean active)
    {
        _helper.setActive(active);
    }

    protected boolean isBuy ()
    {
        return true;
    }

    /** Does the heavy lifting. */
    protected PriceTracker _helper;
}
