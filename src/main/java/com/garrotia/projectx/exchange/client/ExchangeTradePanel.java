/*
 * Builds a panel from a layout resource with two order forms, the trade4energy and trade4crowns
 * widgets, each driven by its own PriceTracker. Each tracker reports price text and an enabled
 * flag through a PriceDisplay callback, which updates that form's label or button. Each submit
 * button forwards clicks to its tracker's placeOrder. Both trackers are switched on in wasAdded
 * and switched off in wasRemoved.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

public final class ExchangeTradePanel extends ay
{
    /** An exchange trading panel.
     */
    public ExchangeTradePanel (ProjectXContext ctx)
    {
        super(ctx, "ui/exchange/parts/interface_trade.dat");
        _msgs = ctx.getMessageManager().dI("exchange");
        
        // initialize trade4energy widgets
        crownsLabel = (Label) getComponent("trade4energy_crowns");
        energySubmitButton =
            (e_2) getComponent("submit_trade4energy");
        // The listener reads energyTrader when clicked, not when created, so assigning the tracker
        // later in this constructor works.
        energySubmitButton.addListener$2eebd3b8(
            new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    energyTrader.placeOrder();
                }
            });

        // initialize trade4crowns widgets
        setText("trade4crowns_crowns", String.valueOf(100));
        crownsSubmitButton =
            (e_2) getComponent("submit_trade4crowns");
        crownsSubmitButton.addListener$2eebd3b8(
            new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    crownsTrader.placeOrder();
                }
            });

        // Both buttons stay disabled until a tracker's setDisplay call passes enabled as true.
        energySubmitButton.setEnabled(false);
        crownsSubmitButton.setEnabled(false);
        
        // construct the trade4energy price tracker
        energyTrader = new PriceTracker(ctx, true,
            new PriceTracker.PriceDisplay() {
                public void setDisplay (String text, boolean enabled) {
                    crownsLabel.setText(text);
                    energySubmitButton.setEnabled(enabled);
                }
            });
        
        // and construct the trade4crowns price tracker
        crownsTrader = new PriceTracker(ctx, false,
            new PriceTracker.PriceDisplay() {
                // Unlike the other form, this form's price text goes into the button caption
                // through the m.trade4crowns_submit message instead of a separate label.
                public void setDisplay (String text, boolean enabled) {
                    crownsSubmitButton.setText(
                        _msgs.g("m.trade4crowns_submit", text));
                    crownsSubmitButton.setEnabled(enabled);
                }
            });
    }

    @Override // documentation inherited
    protected final void wasAdded ()
    {
        // Tracker activity is tied to the panel being added; wasRemoved turns it off again.
        super.wasAdded();
        energyTrader.setActive(true);
        crownsTrader.setActive(true);
    }

    @Override // documentation inherited
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        energyTrader.setActive(false);
        crownsTrader.setActive(false);
    }
    
    /** The exchange message bundle. */
    protected MessageBundle _msgs;
    
    /** A label that shows the crowns price of the trade for energy. */
    protected Label crownsLabel;
    
    protected e_2 energySubmitButton;

    protected e_2 crownsSubmitButton;

    protected PriceTracker energyTrader;

    protected PriceTracker crownsTrader;
}
