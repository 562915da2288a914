/*
 * Builds the coin exchange screen from a widget config: the top consolidated buy and sell offers,
 * the player's own offers and two forms for posting buy and sell offers. Adding the panel listens
 * to the player object and subscribes to the shared exchange object, and objectAvailable then
 * stores that object, enables the inputs, draws the top offers and requests the player's own
 * offers, while removal undoes this and disables everything. Crowns, crystal, price edits and
 * spinner changes drive the checks that enable each submit button. Posting and cancelling go
 * through the exchange service with PlaceOfferCallback and CancelOfferCallback, which replace
 * buyOffers or sellOffers and redraw them through displayCoinOffers.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.GuiPopup;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spinner;
import com.garrotia.opengl.gui.Widget;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeListener;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.CrownsDocument;
import com.garrotia.projectx.client.ui.PriceDocument;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.exchange.ExchangeLog;
import com.garrotia.projectx.exchange.data.ConsolidatedOffer;
import com.garrotia.projectx.exchange.data.ExchangeObject;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ExchangePanel extends ConfigurableWidget
    implements TextListener, AttributeListener, Subscriber, ChangeListener
{
    public ExchangePanel (ProjectXContext ctx)
    {
        super(ctx, "ui/exchange/parts/interface_market.dat");
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("exchange");
        // Subscribes by the exchange oid from the bootstrap data, with the panel passed as both of
        // the subscriber's callback arguments.
        _safesub = new SafeSubscriber<ExchangeObject>(
            ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).exchangeOid, this, this);

        // Each cast assumes the config file holds a component of that type under that name.
        feeInfoLabel = (Label)getComponent("fee_info");
        topBuyOffers = (Container)getComponent("topoffers_buy");
        topSellOffers = (Container)getComponent("topoffers_sell");

        // initialize our buy widgets
        buyQuantitySpinner = new Spinner(
            (Widget)getComponent("postbuy_energy"),
            (Button)getComponent("postbuy_next"),
            (Button)getComponent("postbuy_prev"),
            new SpinnerNumberModel(1, 1, 999, 1));
        // Quantity runs from 1 to 999 in steps of 1; every change re-checks whether the buy button
        // may be enabled.
        buyQuantitySpinner.getModel().addChangeListener(this);
        buyPriceField = (GuiPopup)getComponent("postbuy_crowns");
        // Edits to the price text come back through textChanged, which re-checks the buy button.
        buyPriceField.setDocument(new CrownsDocument(ctx));
        buyPriceField.addListener(this);
        buySubmitButton = (Button)getComponent("postbuy_submit");
        // The handler passes the buy side's own widgets, so submitOffer and placeOffer serve both
        // sides and read the values at click time.
        buySubmitButton.addListener(new ActionListener2() {
            public final void actionPerformed (ActionEvent event) {
                submitOffer(true, buyQuantitySpinner, buyPriceField, buySubmitButton);
            }
        });
        buyMyOffers = (Container)getComponent("postbuy_myoffers");

        // initialize our sell widgets
        sellQuantitySpinner = new Spinner(
            (Widget)getComponent("postsell_energy"),
            (Button)getComponent("postsell_next"),
            (Button)getComponent("postsell_prev"),
            new SpinnerNumberModel(1, 1, 999, 1));
        sellQuantitySpinner.getModel().addChangeListener(this);
        sellPriceField = (GuiPopup)getComponent("postsell_crowns");
        sellPriceField.setDocument(new PriceDocument());
        sellPriceField.addListener(this);
        sellSubmitButton = (Button)getComponent("postsell_submit");
        sellSubmitButton.addListener(new ActionListener2() {
            public final void actionPerformed (ActionEvent event) {
                submitOffer(false, sellQuantitySpinner, sellPriceField, sellSubmitButton);
            }
        });
        sellMyOffers = (Container)getComponent("postsell_myoffers");

        // disable all that to start
        disableControls();
    }

    @Override // from Subscriber
    public void requestFailed (int oid, ObjectAccessException cause)
    {
        // Without objectAvailable the controls stay as the constructor's disableControls left
        // them, so the player sees only the chat feedback.
        ExchangeLog.log.warning("Failed to subscribe to exchange object.", "oid", oid, cause);
        _ctx.getChatDirector().displayFeedback("exchange", "m.internal_error");
    }

    // from AttributeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        // crystal and crowns come from the player object; lastPrice, buyOffers and sellOffers come
        // from the exchange object.
        String name = event.getName();
        // Crystal limits selling and crowns limit buying, so each re-checks only its own side's
        // button.
        if (name.equals("crystal")) {
            updateSellButtonState();

        } else if (name.equals("crowns")) {
            updateBuyButtonState();

        } else if (name.equals("lastPrice")) {
            updateLastPrice();

        } else if (name.equals("buyOffers")) {
            // The event carries the new array, which is drawn directly instead of being read back
            // from exchangeObject.
            displayEnergyOffers(topBuyOffers, (ConsolidatedOffer[])event.getValue());

        } else if (name.equals("sellOffers")) {
            displayEnergyOffers(topSellOffers, (ConsolidatedOffer[])event.getValue());
        }
    }

    // from TextListener
    public void textChanged (TextEvent event)
    {
        Object source = event.getSource();
        // Sources are compared by identity, so only the two price fields count.
        if (source == buyPriceField) {
            updateBuyButtonState();

        } else if (source == sellPriceField) {
            updateSellButtonState();
        }
    }

    @Override // from ChangeListener
    public void stateChanged (ChangeEvent event)
    {
        Object source = event.getSource();
        // Spinner events come from the models, not the spinners, hence the comparison with
        // getModel().
        if (source == buyQuantitySpinner.getModel()) {
            updateBuyButtonState();

        } else if (source == sellQuantitySpinner.getModel()) {
            updateSellButtonState();
        }
    }

    @Override // from Widget
    protected void wasAdded ()
    {
        super.wasAdded();
        // Listening to the player object keeps the crowns and crystal checks current while the
        // panel is shown.
        _ctx.getPlayerObject().addListener(this);
        _safesub.subscribe(_ctx.getDObjectManager());

        // use the config params to determine our fee text
        byte fee = _ctx.getServerObject().coinExchangeFee;
        // The fee byte is read from the server object on every add; a fee of zero or less gives a
        // tainted empty message so no fee text is shown. feeText is also the success message of
        // the load, place and cancel callbacks.
        feeText = (fee > 0) ? MessageBundle.compose("m.fee", fee) : MessageBundle.taint("");
        feeInfoLabel.setText(_msgs.xlate(feeText));
    }

    @Override // from Widget
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getPlayerObject().removeListener(this);
        _safesub.unsubscribe(_ctx.getDObjectManager());
        // Clears all four offer containers as well as the inputs, so a re-added panel redraws from
        // the next objectAvailable.
        disableControls();
    }

    private void disableControls ()
    {
        topBuyOffers.removeAll();
        topSellOffers.removeAll();
        buyMyOffers.removeAll();
        sellMyOffers.removeAll();

        // Submit buttons come back on only through the two update methods or placeOffer's
        // Runnable, never through objectAvailable, so they stay off until a valid quantity and
        // price are entered.
        buyQuantitySpinner.setEnabled(false);
        buyPriceField.setEnabled(false);
        buySubmitButton.setEnabled(false);
        sellQuantitySpinner.setEnabled(false);
        sellPriceField.setEnabled(false);
        sellSubmitButton.setEnabled(false);
    }

    private void updateLastPrice ()
    {
        // Reads exchangeObject, which is set only in objectAvailable.
        setText("last_price", PseudoPlayer.formatNumber(exchangeObject.lastPrice));
    }

    private void displayEnergyOffers (Container container, ConsolidatedOffer[] offers)
    {
        // An empty array leaves a single placeholder label and returns; a non-empty one first
        // clears that label, so the casts below only meet ConfigurableWidget children.
        if (showNoOffersIfEmpty(container, offers)) {
            return;
        }

        int cidx = 0;
        for (ConsolidatedOffer offer : offers) {
            ConfigurableWidget ow;
            // Existing rows are reused in place and only missing ones are added; for example, 3
            // offers over 5 children reconfigure children 0 to 2, and the loop below removes index
            // 3 twice.
            if (cidx < container.getComponentCount()) {
                ow = (ConfigurableWidget)container.getComponent(cidx);
            } else {
                container.add(ow = new ConfigurableWidget(_ctx));
            }
            ow.setConfig(
                "ui/exchange/parts/interface_offer.dat",
                "Volume", _msgs.getFormatted("m.volume", offer.volume),
                "Crowns", PseudoPlayer.formatNumber(offer.price),
                "Delete Toggle", false);
            cidx++;
        }

        // purge any leftover offers
        while (cidx < container.getComponentCount()) {
            // Each removal shifts later children down, so the same index is removed until the
            // count equals cidx.
            container.remove(cidx);
        }
    }

    private void updateBuyButtonState ()
    {
        int quantity, price;
        try {
            // If the price is empty or not a number, parseInt throws and the method returns
            // without touching the button, which keeps whatever enabled state it had.
            quantity = ((Number)buyQuantitySpinner.getValue()).intValue();
            price = Integer.parseInt(buyPriceField.getText());
        } catch (NumberFormatException e) {
            return;
        }
        // The total cost must fit in the player's crowns; for example 3 at a price of 40 costs
        // 120, so 120 crowns enable the button and 119 do not.
        buySubmitButton.setEnabled(
            quantity > 0 && price > 0 && price * quantity <= _ctx.getPlayerObject().crowns);
    }

    private void updateSellButtonState ()
    {
        int quantity, price;
        try {
            quantity = ((Number)sellQuantitySpinner.getValue()).intValue();
            price = Integer.parseInt(sellPriceField.getText());
        } catch (NumberFormatException e) {
            return;
        }
        // Quantity is checked against crystal at 100 per unit, so quantity 3 needs at least 300
        // crystal; the price only has to be positive.
        sellSubmitButton.setEnabled(
            quantity > 0 && price > 0 &&
            quantity * 100 <= _ctx.getPlayerObject().crystal);
    }

    protected final void submitOffer (final boolean isBuy, final Spinner quantitySpinner,
                                      final GuiPopup priceField, final Button submitButton)
    {
        // Returning here also keeps the Integer cast of getValue below from running on an empty
        // field.
        if ("".equals(priceField.getText())) {
            return; // nothing to submit without a price
        }

        final int price = (Integer)(priceField.getValue());
        final int quantity = ((Number)quantitySpinner.getValue()).intValue();

        // Selling below the top buy offer, taken as buyOffers[0], asks for confirmation first; for
        // example, selling at 40 while that offer pays 45 shows the prompt and the offer is placed
        // only from onConfirm, while buys and sells at 45 or more skip the dialog.
        if (!isBuy && (exchangeObject.buyOffers.length > 0) &&
                exchangeObject.buyOffers[0].price > price) {
            int highestBuy = exchangeObject.buyOffers[0].price;
            String prompt = MessageBundle.tcompose("m.confirm_low_sell", price, highestBuy);
            new ConfirmDialog(_ctx, "exchange", prompt, "m.cancel", "m.confirm") {
                @Override
                protected final void onConfirm () {
                    placeOffer(isBuy, price, quantity, quantitySpinner, priceField, submitButton);
                }
            }.show();
            // Returning here keeps the offer from also being placed without confirmation.
            return;
        }

        placeOffer(isBuy, price, quantity, quantitySpinner, priceField, submitButton);
    }

    protected final void placeOffer (
        boolean isBuy, int price, int quantity, Spinner quantitySpinner, GuiPopup priceField,
        Button submitButton)
    {
        // The spinner and price field go to the callback so it can reset them after a successful
        // post.
        ButtonSet placed = new PlaceOfferCallback(
            this, _ctx, feeInfoLabel, "exchange", isBuy, quantitySpinner, priceField)
            .onCompletion(new Runnable() {
                public void run () {
                    quantitySpinner.setEnabled(true);
                    priceField.setEnabled(true);
                    submitButton.setEnabled(true);
                }
            })
            .setSuccessMessage(feeText);

        // Disabling before postOffer keeps a second click from posting the same offer while the
        // request is out.
        quantitySpinner.setEnabled(false);
        priceField.setEnabled(false);
        submitButton.setEnabled(false);
        exchangeObject.exchangeService.postOffer(quantity, price, isBuy, false, placed);
    }

    protected final void displayCoinOffers (Container parent, final CoinExOfferInfo[] offers)
    {
        if (showNoOffersIfEmpty(parent, offers)) {
            return;
        }

        int cidx = 0;
        for (final CoinExOfferInfo offer : offers) {
            ConfigurableWidget ow;
            if (cidx < parent.getComponentCount()) {
                ow = (ConfigurableWidget)parent.getComponent(cidx);
            } else {
                parent.add(ow = new ConfigurableWidget(_ctx));
            }
            ow.setConfig(
                "ui/exchange/parts/interface_offer.dat",
                "Volume", _msgs.getFormatted("m.volume", offer.volume),
                "Crowns", PseudoPlayer.formatNumber(offer.price),
                "Delete Toggle", true);
            // Reused rows keep listeners from earlier redraws, so these are dropped first;
            // otherwise one click would also cancel whatever offer the row showed before.
            Button deleter = (Button)ow.getComponent("deleteoffer");
            deleter.removeAllListeners();
            deleter.addListener(new ActionListener2() {
                public void actionPerformed (ActionEvent event) {
                    // Each listener captures its own final offer, so a row's button cancels only
                    // the offer drawn in that row.
                    cancelOffer(offer);
                }
            });
            cidx ++;
        }

        // purge any leftover offers
        while (cidx < parent.getComponentCount()) {
            parent.remove(cidx);
        }
    }

    protected final void cancelOffer (final CoinExOfferInfo offer)
    {
        // Only the offer id goes to the service; the callback gets the whole offer to pick the
        // side and find its index in the local list.
        exchangeObject.exchangeService.cancelOffer(offer.offerId,
            new CancelOfferCallback(this, _ctx, feeInfoLabel, "exchange", offer)
                .setSuccessMessage(feeText));
    }

    private <T> boolean showNoOffersIfEmpty (Container container, T[] offers)
    {
        // A container holding exactly one Label counts as already showing the placeholder, so
        // repeated empty updates do not rebuild it.
        boolean label = (container.getComponentCount() == 1 &&
                         container.getComponent(0) instanceof Label);
        if (offers.length == 0) {
            if (!label) {
                // if we have no offers, display the label
                container.removeAll();
                Label nolabel = new Label(container.getContext(), _msgs.get("m.nooffers"));
                nolabel.setStyleConfig("NoOffers");
                container.add(nolabel);
            }
            return true; // the caller leaves the displayed offers alone
        } else if (label) {
            // otherwise remove that label if it exists
            container.removeAll();
        }

        // False tells the caller to draw the offers itself.
        return false;
    }

    @Override // from Subscriber
    public void objectAvailable (DObject object)
    {
        // updateLastPrice, submitOffer, placeOffer and cancelOffer all read the exchange object
        // stored here.
        exchangeObject = (ExchangeObject)object;

        // Only the inputs are enabled; the submit buttons wait for the update methods.
        buyQuantitySpinner.setEnabled(true);
        buyPriceField.setEnabled(true);
        sellQuantitySpinner.setEnabled(true);
        sellPriceField.setEnabled(true);

        // Draws the current arrays once; later changes arrive through attributeChanged.
        displayEnergyOffers(topBuyOffers, exchangeObject.buyOffers);
        displayEnergyOffers(topSellOffers, exchangeObject.sellOffers);

        // The player's own offers are requested here, and LoadOffersCallback fills buyOffers and
        // sellOffers from the reply.
        exchangeObject.exchangeService.getMyOffers((LoadOffersCallback)
            new LoadOffersCallback(this, _ctx, feeInfoLabel, "exchange").setSuccessMessage(feeText));

        updateLastPrice();
    }

    private ProjectXContext _ctx;
    private MessageBundle _msgs;

    private Label feeInfoLabel;
    /**
     * Set in wasAdded before any callback is created, and reused as every callback's success
     * message.
     */
    private String feeText;

    private Container topBuyOffers;
    private Container topSellOffers;

    protected Spinner buyQuantitySpinner;
    protected GuiPopup buyPriceField;
    protected Button buySubmitButton;
    protected Container buyMyOffers;

    protected Spinner sellQuantitySpinner;
    protected GuiPopup sellPriceField;
    protected Button sellSubmitButton;
    protected Container sellMyOffers;

    private SafeSubscriber<ExchangeObject> _safesub;

    /**
     * The player's own offers, replaced by the three callbacks; these are separate from the
     * exchange object's consolidated buyOffers and sellOffers arrays.
     */
    protected CoinExOfferInfo[] buyOffers;
    protected CoinExOfferInfo[] sellOffers;

    private ExchangeObject exchangeObject;
}
