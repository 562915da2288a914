/*
 * Handles the reply to posting an offer: a non-null CoinExOfferInfo is passed with the panel's
 * buyOffers or sellOffers to ArrayUtil.b, and the returned array is stored back and redrawn before
 * the form is reset. isBuy, the spinner and the price field come from placeOffer, so one class
 * serves both sides.
 */
package com.garrotia.projectx.exchange.client;

import com.samskivert.util.ArrayUtil;
import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.opengl.gui.GuiPopup;
import com.garrotia.opengl.gui.Spinner;
import com.garrotia.opengl.gui.Widget;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Invoked when a buy or sell offer of the player is placed.
 */
final class PlaceOfferCallback extends ButtonSet
{
    PlaceOfferCallback (ExchangePanel view, ProjectXContext ctx, Widget feeInfoLabel,
        String moduleName, boolean isBuy, Spinner quantitySpinner, GuiPopup priceField)
    {
        super(ctx, feeInfoLabel, moduleName);
        this.view = view;
        this.isBuy = isBuy;
        this.quantitySpinner = quantitySpinner;
        this.priceField = priceField;
    }

    /**
     * Handles the received response.
     * 
     * @param args the payload to handle.
     */
    @Override public void handleResponse (Object args)
    {
        CoinExOfferInfo result = (CoinExOfferInfo)args;
        super.handleResponse(result);
        // A null result leaves the lists, the display and the entered quantity and price as they
        // were.
        if (result != null) {
            if (isBuy)  
                view.displayCoinOffers(view.buyMyOffers,
                    view.buyOffers = ArrayUtil.b(
                        view.buyOffers, result));
            else
                view.displayCoinOffers(view.sellMyOffers,
                    view.sellOffers = ArrayUtil.b(
                        view.sellOffers, result));

            // 1 is the spinner model's minimum; when the value changes, stateChanged re-checks the
            // submit button, and the emptied price field makes submitOffer ignore a click until a
            // price is entered.
            quantitySpinner.getModel().setValue(1);
            priceField.setText("");
        }
    }

    private boolean isBuy;
    private Spinner quantitySpinner;
    private GuiPopup priceField;    
    private ExchangePanel view;
}
