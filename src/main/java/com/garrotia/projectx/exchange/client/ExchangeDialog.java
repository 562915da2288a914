/*
 * Builds the exchange dialog from a UI config and wires its widgets into two areas: a purchase
 * panel that buys energy packages through Steam, a stored or newly entered credit card, or web
 * pages; and, for players with a knight, an exchange panel for instant trades and posted buy and
 * sell offers. The constructor fetches components by name and leaves trade controls disabled.
 * wasAdded then listens to the player object and subscribes to the shared ExchangeObject, and
 * objectAvailable enables posting and fills top offers, own offers and last price. Attribute, text
 * and spinner events rerun the submit checks. Card details and energy packages sit in static
 * fields, so later dialogs in the same client reuse them, and wasRemoved undoes what wasAdded
 * registered.
 */
package com.garrotia.projectx.exchange.client;

import com.google.common.collect.Lists;
import com.samskivert.util.ArrayUtil;
import com.samskivert.util.QuickSort;
import com.samskivert.util.StringUtil;
import com.garrotia.billing.data.CreditCard;
import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.froth.SteamAPI;
import com.garrotia.froth.SteamUser;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.SpinnerLogic;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.opengl.gui.text.IntegerDocument;
import com.garrotia.opengl.gui.text.LengthLimitedDocument;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;
import com.garrotia.presents.util.SecureUtil;
import com.garrotia.projectx.billing.client.BillingService;
import com.garrotia.projectx.billing.data.BillingResponseCode;
import com.garrotia.projectx.billing.data.EnergyPackage;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.ui.NumericDocument;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.client.ui.PlayerCrownsDocument;
import com.garrotia.projectx.client.ui.RequestLabeler;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.exchange.Log;
import com.garrotia.projectx.exchange.data.ConsolidatedOffer;
import com.garrotia.projectx.exchange.data.ExchangeDialogInfo;
import com.garrotia.projectx.exchange.data.ExchangeObject;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Crown Exchange control panel.
 */
public class ExchangeDialog extends SceneDialog
    implements Subscriber<ExchangeObject>, AttributeChangeListener, TextListener, ChangeListener,
               SteamUser.MicroTxnCallback
{
    public ExchangeDialog (ProjectXContext ctx, ProjectXSceneView msv, ExchangeDialogInfo info)
    {
        // Every getComponent call below looks up a named widget from this config file, so all of
        // them depend on this super call running first.
        super(ctx, msv, "ui/exchange/interface.dat", info);

        // Every get and xlate call in the dialog resolves its keys against this "exchange" bundle.
        _msgs = ctx.getMessageManager().getBundle("exchange");
        _tabs = (TabbedPane)getComponent("exchange_tabs");

        // hide all the tabs except the first...
        PlayerObject player = ctx.getPlayerObject();
        // Players without a knight see only the first tab and no crowns count. The same check in
        // wasAdded skips the exchange subscription for them, so objectAvailable never runs and the
        // trade controls stay disabled.
        if (player.knight == null) {
            int nn = _tabs.getTabCount();
            // The loop starts at 1, so tab 0 stays visible. The Crowns payment branch in
            // purchase() selects tab 1, which is hidden for these players.
            for (int ii = 1; ii < nn; ii++) {
                _tabs.getTabButton(ii).setVisible(false);
            }
            _interface.setVisible("catagory_crowns", false);
            _interface.setVisible("mycrowns", false);
        }

        // other general controls
        _crystal = (Label)getComponent("myenergy");
        _crowns = (Label)getComponent("mycrowns");

        // listen for the dismiss button
        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                dismiss();
            }
        });

        // credit card info
        _creditCardPanel = (Container)getComponent("info_creditcard");

        _cardholderName = (TextField)getComponent("cardholdername");
        _cardNumber = (TextField)getComponent("cardnumber");
        // Input is limited to CARD_NUMBER_LENGTH (16) digits. chargeCreditCard rejects anything
        // shorter than 16, so only exactly 16 digits reach the server.
        _cardNumber.setDocument(new NumericDocument(CARD_NUMBER_LENGTH));

        _expirationMonth = (ComboBox)getComponent("expiration_month");
        // Index 0 is the first month. setCreditCard maps a stored month m to index m-1, so month 1
        // gives index 0.
        _expirationMonth.setSelectedIndex(0);

        _expirationYear = (ComboBox)getComponent("expiration_year");
        _expirationYear.clearItems();
        // The year list is rebuilt as 20 consecutive years starting at the current one. For a
        // current year Y, the items are Y through Y+19. setCreditCard selects by string value, so
        // a stored year must appear in this text form.
        Calendar cal = Calendar.getInstance();
        for (int year = 0; year < 20; year++) {
            _expirationYear.addItem(String.valueOf(cal.get(Calendar.YEAR)));
            cal.add(Calendar.YEAR, 1);
        }
        _expirationYear.setSelectedIndex(0);

        _zipCode = (TextField)getComponent("zipcode");
        // Postal codes are limited to 16 characters. chargeCreditCard only rejects a blank one.
        _zipCode.setDocument(new LengthLimitedDocument(16));

        _cvc = (TextField)getComponent("cvc");
        // The field accepts at most 4 digits, and both charge paths reject fewer than 3, so a CVC
        // has 3 or 4 digits.
        _cvc.setDocument(new NumericDocument(4));

        _cardSecurityCodeLink = (Button)getComponent("link_cvcinfo");
        _cardSecurityCodeLink.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                ExchangeNavigator.openCvcHelp(_ctx);
            }
        });
        _saveCard = (CheckBox)getComponent("checkbox_savecard");
        // Saving is on by default. The flag is sent with buy and buyWithCard, and
        // BuyResultListener clears the cached card after a success when it is off.
        _saveCard.setSelected(true);

        _gotoBilling = (Button)getComponent("gotobilling");
        _gotoBilling.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                ExchangeNavigator.openOtherPurchase(_ctx);
            }
        });

        // status label for messages
        _billingStatus = (StatusLabel)getComponent("status");
        // The status label stays hidden until setStatus makes it visible.
        clearStatus();

        _checkboxCreditCard = (CheckBox)getComponent("checkbox_creditcard");
        _checkboxPaypal = (CheckBox)getComponent("checkbox_paypal");
        _checkboxMobilePhone = (CheckBox)getComponent("checkbox_mobilephone");
        _checkboxCrowns = (CheckBox)getComponent("checkbox_crowns");
        _checkboxOther = (CheckBox)getComponent("checkbox_other");

        // The group ties the five payment checkboxes together. purchase() tests them in a fixed
        // order and falls through to the billing page when none of the first four is selected.
        _paymentMethods = new ButtonGroup(_checkboxCreditCard, _checkboxPaypal,
                _checkboxMobilePhone, _checkboxCrowns, _checkboxOther);

        // This is selected before its listener is attached, so PaymentSelectionListener does not
        // run for the initial state. The card panel and coin selection start as the config leaves
        // them.
        _checkboxCreditCard.setSelected(true);
        // Credit card enables both the card panel and the package choice, PayPal enables only the
        // package choice, and the three-argument forms below disable both. A disabled package
        // choice shows "--.--" as the price.
        _checkboxCreditCard.addListener(new PaymentSelectionListener(
                        true, true, "m.checkout", "m.credit_card_tooltip"));
        _checkboxPaypal.addListener(new PaymentSelectionListener(
                        true, "m.web_checkout", "m.paypal_tooltip"));
        _checkboxMobilePhone.addListener(new PaymentSelectionListener(
                        "m.web_checkout", "m.mobile_tooltip"));
        _checkboxCrowns.addListener(new PaymentSelectionListener(
                        "m.goto_crown_exchange", "m.crowns_tooltip"));
        _checkboxOther.addListener(new PaymentSelectionListener(
                        "m.goto_billing", "m.other_tooltip"));

        // energy amounts & total for purchases
        _packageAmounts = (ComboBox)getComponent("getenergy_energy");
        // Changing the chosen package redraws the dollar amount from the matching EnergyPackage.
        _packageAmounts.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                updatePackagePrice();
            }
        });
        _packagePrice = (Label)getComponent("getenergy_dollars");

        // purchase button
        _purchaseButton = (Button)getComponent("submit_getenergy");
        _purchaseButton.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                purchase();
            }
        });

        // With Steam credentials the payment-type choices are hidden. purchase() then takes its
        // Steam branch before looking at any checkbox, and the constructor skips the saved-card
        // lookup at its end.
        if (haveSteamCredentials()) {
            _interface.setText("purchase_title", _msgs.get("m.steam_title"));
            _interface.setVisible("payment_types", false);
            _purchaseButton.setText(_msgs.get("m.web_checkout"));
            _purchaseButton.setTooltipText(_msgs.get("m.steam_tooltip"));
        }

        // info for instant trades
        _crownsForEnergyCrowns = (Label)getComponent("trade4energy_crowns");

        _submitCrownsForEnergy = (Button)getComponent("submit_trade4energy");
        _submitCrownsForEnergy.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // _buyHelper is assigned further down in this constructor. The anonymous listener
                // reads the field when clicked, which is after construction, so it sees the
                // tracker.
                _buyHelper.placeOrder();
            }
        });

        _feeInfo = (Label)getComponent("fee_info");

        // offer quantity amounts for instant trades
        _interface.setText("trade4crowns_crowns", String.valueOf(100));

        _submitEnergyForCrowns = (Button)getComponent("submit_trade4crowns");
        _submitEnergyForCrowns.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                _sellHelper.placeOrder();
            }
        });

        // top offers
        _topBuyOffers = (Container)getComponent("topoffers_buy");
        // removeAll drops whatever the config put in the container. updateEmpty then sees zero
        // children and adds the no-offers label on the first empty update.
        _topBuyOffers.removeAll();
        _topSellOffers = (Container)getComponent("topoffers_sell");
        _topSellOffers.removeAll();

        // post-offer stuff
        _postBuyEnergy = new SpinnerLogic((TextComponent)getComponent("postbuy_energy"),
            (Button)getComponent("postbuy_next"), (Button)getComponent("postbuy_prev"),
            new SpinnerNumberModel(1, 1, 999, 1));
        _postBuyEnergy.getModel().addChangeListener(this);

        _postBuyCrowns = (TextField)getComponent("postbuy_crowns");
        // Buy prices use a PlayerCrownsDocument built from the context, while sell prices below
        // use an IntegerDocument. Both fields report edits to textChanged.
        _postBuyCrowns.setDocument(new PlayerCrownsDocument(ctx));
        _postBuyCrowns.addListener(this);

        _postBuySubmit = (Button)getComponent("postbuy_submit");
        _postBuySubmit.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                postOffer(true, _postBuyEnergy, _postBuyCrowns, _postBuySubmit);
            }
        });

        _myBuyOffers = (Container)getComponent("postbuy_myoffers");
        _myBuyOffers.removeAll();

        _postSellEnergy = new SpinnerLogic((TextComponent)getComponent("postsell_energy"),
            (Button)getComponent("postsell_next"), (Button)getComponent("postsell_prev"),
            new SpinnerNumberModel(1, 1, 999, 1));
        _postSellEnergy.getModel().addChangeListener(this);

        _postSellCrowns = (TextField)getComponent("postsell_crowns");
        _postSellCrowns.setDocument(new IntegerDocument(true));
        _postSellCrowns.addListener(this);

        _postSellSubmit = (Button)getComponent("postsell_submit");
        _postSellSubmit.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                postOffer(false, _postSellEnergy, _postSellCrowns, _postSellSubmit);
            }
        });

        _mySellOffers = (Container)getComponent("postsell_myoffers");
        _mySellOffers.removeAll();

        // set up the fee info
        byte fee = _ctx.getServerObject().coinExchangeFee;
        _feeInfoText = (fee > 0) ? MessageBundle.tcompose("m.fee", Byte.valueOf(fee)) :
            MessageBundle.taint("");
        _feeInfo.setText(_msgs.xlate(_feeInfoText));

        // disable everything, pending initialization...
        _submitCrownsForEnergy.setEnabled(false);
        _submitEnergyForCrowns.setEnabled(false);

        _postBuyEnergy.setEnabled(false);
        _postBuyCrowns.setEnabled(false);
        _postBuySubmit.setEnabled(false);

        _postSellEnergy.setEnabled(false);
        _postSellCrowns.setEnabled(false);
        _postSellSubmit.setEnabled(false);

        // create helpers for instant trades
        _buyHelper = new PriceTracker(ctx, true, new PriceTracker.PriceDisplay() {
            public void setDisplay (String price, boolean enabled) {
                _crownsForEnergyCrowns.setText(price);
                _submitCrownsForEnergy.setEnabled(enabled);
            }
        });
        _sellHelper = new PriceTracker(ctx, false, new PriceTracker.PriceDisplay() {
            public void setDisplay (String price, boolean enabled) {
                _submitEnergyForCrowns.setText(_msgs.get("m.trade4crowns_submit",
                    new String[] { price }));
                _submitEnergyForCrowns.setEnabled(enabled);
            }
        });

        // This uses the static package cache when it already holds entries, and otherwise requests
        // the list from the billing service.
        setEnergyPackages();

        // The stored card is only fetched for non-Steam clients, matching the hidden payment panel
        // above.
        if (!haveSteamCredentials()) {
            lookupCreditCard();
        }
    }

    // documentation inherited from interface Subscriber
    public void objectAvailable (ExchangeObject object)
    {
        // The exchange object is stored before any use. updateLastPrice, fetchMyOffers, postOffer
        // and cancelOffer all read _exchangeobj, and they are only reachable once it is set here.
        _exchangeobj = object;

        // Only the inputs are enabled here. The submit buttons stay off until valid values pass
        // updatePostBuySubmit or updatePostSellSubmit.
        _postBuyEnergy.setEnabled(true);
        _postBuyCrowns.setEnabled(true);

        _postSellEnergy.setEnabled(true);
        _postSellCrowns.setEnabled(true);

        updateTopOffers(_topBuyOffers, object.buyOffers);
        updateTopOffers(_topSellOffers, object.sellOffers);

        // Own offers arrive asynchronously. Until gotOffers runs, _ownBuyOffers and _ownSellOffers
        // keep their previous values.
        fetchMyOffers();
        updateLastPrice();
    }

    // documentation inherited from interface Subscriber
    public void requestFailed (int oid, ObjectAccessException cause)
    {
        // On failure the trade controls stay disabled, and the player only sees the internal-error
        // feedback.
        Log.log.warning("Failed to subscribe to exchange object.", "oid", oid, cause);
        _ctx.getChatDirector().displayFeedback("exchange", "m.internal_error");
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        // One handler serves both the player object (crystal, crowns) and the exchange object
        // (lastPrice, buyOffers, sellOffers), and it dispatches on the attribute name string. A
        // crystal change rechecks the sell form because selling is limited by crystal, and a
        // crowns change rechecks the buy form because buying is limited by crowns.
        String name = event.getName();
        if (name.equals("crystal")) {
            _crystal.setText(String.valueOf(event.getIntValue()));
            updatePostSellSubmit();

        } else if (name.equals("crowns")) {
            _crowns.setText(String.valueOf(event.getIntValue()));
            updatePostBuySubmit();

        } else if (name.equals("lastPrice")) {
            updateLastPrice();

        } else if (name.equals("buyOffers")) {
            updateTopOffers(_topBuyOffers, (ConsolidatedOffer[])event.getValue());

        } else if (name.equals("sellOffers")) {
            updateTopOffers(_topSellOffers, (ConsolidatedOffer[])event.getValue());
        }
    }

    // documentation inherited from interface TextListener
    public void textChanged (TextEvent event)
    {
        Object source = event.getSource();
        // The two price fields share this listener, so the source reference picks which form to
        // revalidate.
        if (source == _postBuyCrowns) {
            updatePostBuySubmit();
        } else if (source == _postSellCrowns) {
            updatePostSellSubmit();
        }
    }

    // documentation inherited from interface ChangeListener
    public void stateChanged (ChangeEvent event)
    {
        Object source = event.getSource();
        if (source == _postBuyEnergy.getModel()) {
            updatePostBuySubmit();
        } else if (source == _postSellEnergy.getModel()) {
            updatePostSellSubmit();
        }
    }

    // from interface MicroTxnCallback
    public void microTxnAuthorizationResponse (int appId, long orderId, boolean authorized)
    {
        // purchase() disabled the button for Steam, and this callback re-enables it for both
        // answers. Only an authorized transaction shows a success status.
        _purchaseButton.setEnabled(true);

        if (authorized) {
            setStatus(_msgs.get("m.steam_success"));
        } else {
            clearStatus();
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // The price trackers are active only while the dialog is on screen, and wasRemoved turns
        // them off again.
        _buyHelper.setActive(true);
        _sellHelper.setActive(true);

        PlayerObject player = _ctx.getPlayerObject();
        // These labels are seeded from the current player values, and attributeChanged keeps them
        // current after this listener is added.
        _crystal.setText(String.valueOf(player.crystal));
        _crowns.setText(String.valueOf(player.crowns));
        player.addListener(this);

        // subscribe to the exchange object
        _safesub = new SafeSubscriber<ExchangeObject>(
            ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).exchangeOid, this, this);
        if (player.knight != null) {
            _safesub.subscribe(_ctx.getDObjectManager());
        }

        // The Steam callback is registered only when the Steam API is initialized, and wasRemoved
        // repeats the same check before removing it.
        if (SteamAPI.isInitialized()) {
            SteamUser.addMicroTxnCallback(this);
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _buyHelper.setActive(false);
        _sellHelper.setActive(false);

        _ctx.getPlayerObject().removeListener(this);
        _safesub.unsubscribe(_ctx.getDObjectManager());

        if (SteamAPI.isInitialized()) {
            SteamUser.removeMicroTxnCallback(this);
        }
    }

    protected void updatePackagePrice ()
    {
        // The label shows the package's amount string, which EnergyPackHandler formats from
        // pennies or which comes from the DeploymentConfig defaults.
        _packagePrice.setText(getSelectedEnergyPackage().amount);
    }

    /**
     * Fetches the energy package object corresponding to the selected amount.
     */
    protected EnergyPackage getSelectedEnergyPackage ()
    {
        // setEnergyPackages fills the combo in the same order as _energyPackages, so combo index i
        // maps to package i.
        return _energyPackages[_packageAmounts.getSelectedIndex()];
    }

    /**
     * Returns the ID of the coin package corresponding to the selected amount.
     */
    protected int getSelectedCoinPackId ()
    {
        return getSelectedEnergyPackage().id;
    }

    protected void updateLastPrice ()
    {
        // This reads _exchangeobj, so it may only run after objectAvailable has stored it.
        _interface.setText("last_price", String.valueOf(_exchangeobj.lastPrice));
    }

    protected void updateTopOffers (Container cont, ConsolidatedOffer[] offers)
    {
        // updateEmpty handles an empty array and removes a leftover no-offers label, so the loop
        // below always starts from real rows.
        if (updateEmpty(cont, offers)) {
            return;
        }

        // update the existing components, adding more if necessary
        int idx = 0;
        // Existing rows are reused in order, and row i shows offer i. With 3 rows and 5 offers, 3
        // rows are reconfigured and 2 added. With 5 rows and 2 offers, 2 are reconfigured and 3
        // removed. The delete toggle is off because top offers cannot be cancelled here.
        for (ConsolidatedOffer offer : offers) {
            UserInterface comp;
            if (idx < cont.getComponentCount()) {
                comp = (UserInterface)cont.getComponent(idx);
            } else {
                cont.add(comp = new UserInterface(_ctx));
            }
            comp.setConfig("ui/exchange/parts/interface_offer.dat",
                "Volume", _msgs.get("m.volume", Integer.valueOf(offer.volume)),
                "Crowns", String.valueOf(offer.price),
                "Delete Toggle", Boolean.valueOf(false));
            idx++;
        }

        // clear out the rest
        while (idx < cont.getComponentCount()) {
            // Removing at idx shifts the later rows down, so idx stays fixed until the count drops
            // to idx.
            cont.remove(idx);
        }
    }

    protected void fetchMyOffers ()
    {
        // Both arrays are sorted before they are stored, because cancelOffer finds entries with
        // Arrays.binarySearch, which needs sorted input.
        _exchangeobj.exchangeService.getMyOffers(new ExchangeService.OfferListener() {
            public void gotOffers (CoinExOfferInfo[] buys, CoinExOfferInfo[] sells) {
                QuickSort.sort(buys);
                QuickSort.sort(sells);
                updateMyOffers(_myBuyOffers, _ownBuyOffers = buys);
                updateMyOffers(_mySellOffers, _ownSellOffers = sells);
            }
            public void requestFailed (String cause) {
                _ctx.getChatDirector().displayFeedback("exchange", cause);
            }
        });
    }

    protected void updatePostBuySubmit ()
    {
        int volume, crowns;
        try {
            // An unparsable field, such as an empty price, returns early and leaves the button as
            // it was. With volume 3 and price 50, the button enables only if 3*50 = 150 does not
            // exceed the player's crowns.
            volume = ((Number)_postBuyEnergy.getValue()).intValue();
            crowns = Integer.parseInt(_postBuyCrowns.getText());
        } catch (NumberFormatException e) {
            return;
        }
        _postBuySubmit.setEnabled(
            volume > 0 && crowns > 0 && crowns*volume <= _ctx.getPlayerObject().crowns);
    }

    protected void updatePostSellSubmit ()
    {
        int volume, crowns;
        try {
            volume = ((Number)_postSellEnergy.getValue()).intValue();
            crowns = Integer.parseInt(_postSellCrowns.getText());
        } catch (NumberFormatException e) {
            return;
        }
        // Selling is limited by crystal through coinsForVolume. A volume of 3 needs at least 300
        // crystal, and the price only has to be positive.
        _postSellSubmit.setEnabled(
            volume > 0 && crowns > 0 && coinsForVolume(volume) <= _ctx.getPlayerObject().crystal);
    }

    protected void postOffer (final boolean buy, final SpinnerLogic energy,
        final TextField crowns, final Button button)
    {
        // An empty price does nothing, since parseInt below would throw on it.
        if ("".equals(crowns.getText())) {
            return;
        }
        final int price = Integer.parseInt(crowns.getText());
        final int volume = ((Number)energy.getValue()).intValue();
        // buyOffers[0] is treated as the best bid. Only sells are checked: selling at 100 while
        // the top buy offer is 120 opens a confirmation with both prices, and the offer is posted
        // only if the player accepts.
        if (!buy && _exchangeobj.buyOffers.length > 0 && _exchangeobj.buyOffers[0].price > price) {
            int bestBuyPrice = _exchangeobj.buyOffers[0].price;
            String msg = MessageBundle.tcompose(
                "m.confirm_low_sell", price, bestBuyPrice);

            // want to confirm if it's a sale at a price lower than asked for buying.
            new OptionDialog(_ctx, "exchange", msg, "m.cancel", "m.confirm") {
                @Override
                protected void wasAccepted () {
                    postOffer2(buy, price, volume, energy, crowns, button);
                }
            }.show();
            return;
        }

        postOffer2(buy, price, volume, energy, crowns, button);
    }

    protected void postOffer2 (final boolean buying, final int price, int volume,
        final SpinnerLogic energy, final TextField crowns, final Button button)
    {
        // The labeler reports the outcome on the fee label, and setOriginalText gives it
        // _feeInfoText to return to. A non-null result is appended to the matching own-offer
        // array, and the form resets to volume 1 with an empty price.
        RequestLabeler<CoinExOfferInfo> listener =
            new RequestLabeler<CoinExOfferInfo>(_ctx, _feeInfo, "exchange") {
                @Override
                public void requestCompleted (CoinExOfferInfo offer) {
                    super.requestCompleted(offer);
                    if (offer != null) {
                        if (buying) {
                            updateMyOffers(_myBuyOffers,
                                _ownBuyOffers = ArrayUtil.append(_ownBuyOffers, offer));
                        } else {
                            updateMyOffers(_mySellOffers,
                                _ownSellOffers = ArrayUtil.append(_ownSellOffers, offer));
                        }
                        energy.getModel().setValue(Integer.valueOf(1));
                        crowns.setText("");
                    }
                }
            }.setOnComplete(new Runnable() {
                    public void run () {
                        energy.setEnabled(true);
                        crowns.setEnabled(true);
                        button.setEnabled(true);
                    }
                }).setOriginalText(_feeInfoText, 5);

        // The form is locked while the request runs, and the onComplete runnable above unlocks it.
        energy.setEnabled(false);
        crowns.setEnabled(false);
        button.setEnabled(false);

        _exchangeobj.exchangeService.postOffer(volume, price, buying, false, listener);
    }

    protected void updateMyOffers (final Container cont, final CoinExOfferInfo[] offers)
    {
        if (updateEmpty(cont, offers)) {
            return;
        }

        // update the existing components, adding more if necessary
        int idx = 0;
        for (final CoinExOfferInfo offer : offers) {
            UserInterface comp;
            if (idx < cont.getComponentCount()) {
                comp = (UserInterface)cont.getComponent(idx);
            } else {
                cont.add(comp = new UserInterface(_ctx));
            }
            comp.setConfig("ui/exchange/parts/interface_offer.dat",
                "Volume", _msgs.get("m.volume", Integer.valueOf(offer.volume)),
                "Crowns", String.valueOf(offer.price),
                "Delete Toggle", Boolean.valueOf(true));

            // Rows are reused, so old listeners are stripped first. Without this, a reused row
            // would keep the previous offer's cancel listener, and one click would cancel both
            // offers.
            Button button = (Button)comp.getComponent("deleteoffer");
            button.removeAllListeners();
            button.addListener(new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    cancelOffer(offer);
                }
            });

            idx++;
        }

        // clear out the rest
        while (idx < cont.getComponentCount()) {
            cont.remove(idx);
        }
    }

    protected void cancelOffer (final CoinExOfferInfo offer)
    {
        // After the server confirms, the offer is located by binary search in the sorted own-offer
        // array and spliced out before the rows are redrawn. A negative index leaves both the
        // array and the display unchanged.
        FeedbackListener listener = new FeedbackListener(_ctx, "exchange") {
            @Override
            public void requestProcessed () {
                if (offer.buy) {
                    int idx = Arrays.binarySearch(_ownBuyOffers, offer);
                    if (idx >= 0) {
                        updateMyOffers(_myBuyOffers,
                            _ownBuyOffers = ArrayUtil.splice(_ownBuyOffers, idx, 1));
                    }
                } else {
                    int idx = Arrays.binarySearch(_ownSellOffers, offer);
                    if (idx >= 0) {
                        updateMyOffers(_mySellOffers,
                            _ownSellOffers = ArrayUtil.splice(_ownSellOffers, idx, 1));
                    }
                }
            }
        };
        _exchangeobj.exchangeService.cancelOffer(offer.offerId, listener);
    }

    protected boolean updateEmpty (Container cont, Object[] offers)
    {
        // A container holding exactly one Label is in its placeholder state. Empty input adds that
        // placeholder once and returns true. Non-empty input removes it so offer rows start at
        // index 0, and returns false so the caller fills the rows.
        boolean isLabel = (cont.getComponentCount() == 1 &&
                           cont.getComponent(0) instanceof Label);
        if (offers.length == 0) {
            if (!isLabel) {
                cont.removeAll();
                Label label = new Label(cont.getContext(), _msgs.get("m.nooffers"));
                label.setStyleConfig("NoOffers");
                cont.add(label);
            }
            return true;
        }
        if (isLabel) {
            cont.removeAll();
        }
        return false;
    }

    protected void lookupCreditCard ()
    {
        // The static cache is reused when present, and the billing service is only asked when no
        // card has been cached in this client.
        if (_creditCard != null) {
            setCreditCard(_creditCard);
        } else {
            _ctx.getClient().requireService(BillingService.class).getLastFour(
                new InvocationService.ResultListener() {
                    public void requestProcessed (Object cardInfo) {
                        // The reply is split on "|" into card number, month, year, postal code and
                        // cardholder. A non-numeric first field skips prefill. Fewer than five
                        // fields throws the index exception, which is logged. Prefill only happens
                        // if the player has not typed a number yet.
                        String[] values = StringUtil.split(cardInfo.toString(), "|");
                        try {
                            String cardNumber = values[0];

                            try {
                                Integer.parseInt(cardNumber); // throws if this isn't a
                                                              // card number...
                                if (StringUtil.isBlank(_cardNumber.getText())) {
                                    CreditCard card = new CreditCard();
                                    card.cardNumber = cardNumber;
                                    card.month = Integer.parseInt(values[1]);
                                    card.year = Integer.parseInt(values[2]);
                                    card.postalCode = values[3];
                                    card.cardholder = values[4];
                                    setCreditCard(card);
                                }
                            } catch(NumberFormatException ex) {
                                // just don't prepopulate then
                            }
                        } catch(IndexOutOfBoundsException ex) {
                            Log.log.warning("Could not parse credit card lookup response",
                                            ex);
                        }
                    }

                    public void requestFailed (String error) {
                        // don't do anything - just don't prepopulate the controls
                    }
                });
        }
    }

    protected void setCreditCard (CreditCard card)
    {
        _creditCard = card;
        if (!StringUtil.isBlank(_creditCard.cardNumber)) {
            // The stored number is padded to 16 characters with 'X' and shown only as a
            // placeholder, so "1234" displays as XXXXXXXXXXXX1234. The field text stays empty,
            // which makes purchase() charge the existing card.
            _cardNumber.setPlaceholder(StringUtil.prepad(
                _creditCard.cardNumber, CARD_NUMBER_LENGTH, CARD_NUMBER_PADDING));
        }
        // A stored month from 1 to 12 maps to a combo index from 0 to 11.
        _expirationMonth.setSelectedIndex(_creditCard.month-1); // January == 0
        _expirationYear.selectValue(String.valueOf(_creditCard.year));
        _zipCode.setText(_creditCard.postalCode);
        _cardholderName.setText(_creditCard.cardholder);
    }

    protected void lookupEnergyPackages ()
    {
        _ctx.getClient().requireService(BillingService.class).getEnergyPacks(
            new InvocationService.ResultListener() {
                public void requestProcessed (Object coinPackXML) {

                    // parse the XML
                    try {
                        // The handler collects packages in document order. Any parse or
                        // number-format exception lands in the catch below and falls back to the
                        // defaults.
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        // don't resolve external entities in the received XML
                        factory.setFeature(
                            "http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature(
                            "http://xml.org/sax/features/external-parameter-entities", false);
                        SAXParser parser = factory.newSAXParser();
                        EnergyPackHandler coinHandler = new EnergyPackHandler();

                        parser.parse(
                            new InputSource(new StringReader(coinPackXML.toString())),
                            coinHandler);

                        setEnergyPackages(coinHandler.getPacks());

                    } catch(Exception ex) {
                        // fall back to the default packages
                        Log.log.warning("Horrible carnage occurred while trying to "
                            + "fetch energy pack prices.", ex);

                        setDefaultEnergyPackages();
                    }
                }

                public void requestFailed (String error) {
                    Log.log.warning("Bleh. Could not get energy pack prices.", "error", error);
                    // some error - not much we can do.
                    setDefaultEnergyPackages();
                }
            });
    }

    protected void setDefaultEnergyPackages ()
    {
        // The defaults are also written to the static cache, so later dialogs skip the server
        // lookup.
        _energyPackages = DeploymentConfig.getEnergyPackages();
        setEnergyPackages(_energyPackages);
    }

    protected void setEnergyPackages ()
    {
        // The static array starts empty, so only the first dialog in a client asks the server.
        // Both the reply and the fallback go through setEnergyPackages(packages), which fills the
        // cache.
        if (_energyPackages.length == 0) {
            lookupEnergyPackages();
        } else {
            setEnergyPackages(_energyPackages);
        }
    }

    protected void setEnergyPackages (EnergyPackage[] packages)
    {
        _energyPackages = packages;
        // Combo items show coin counts formatted for the default locale, so 2500 might appear as
        // "2,500".
        String[] amounts = new String[packages.length];
        NumberFormat format = NumberFormat.getNumberInstance();
        for (int ii = 0; ii < _energyPackages.length; ii++) {
            amounts[ii] = format.format(_energyPackages[ii].coins);
        }
        _packageAmounts.setItems(amounts);

        if (amounts.length > 0) {
            // default selection: the middle one
            _packageAmounts.setSelectedIndex(amounts.length / 2);
            updatePackagePrice();
        }
    }

    protected void purchase ()
    {
        clearStatus();

        // The Steam path takes priority over every checkbox. The button stays disabled until
        // requestFailed or microTxnAuthorizationResponse re-enables it.
        if (haveSteamCredentials()) {
            _purchaseButton.setEnabled(false);
            setStatus(_msgs.xlate("m.charging_steam"));

            _ctx.getClient().requireService(BillingService.class).initMicroTxn(
                getSelectedCoinPackId(), new InvocationService.ConfirmListener() {
                    // Success does nothing here, because the outcome arrives later through the
                    // Steam microtransaction callback.
                    public void requestProcessed () {
                    }
                    public void requestFailed (String cause) {
                        _purchaseButton.setEnabled(true);
                        setStatus(_msgs.xlate(cause), true);
                    }
                });

        } else if (_checkboxCreditCard.isSelected()) {
            setChargingCard(true);
            setStatus(_msgs.xlate("m.charging_credit_card"));

            // charge the saved card if no new card number was entered,
            // otherwise charge the entered card
            if (hasExistingCard() && "".equals(_cardNumber.getText())) {
                chargeExistingCard();
            } else {
                chargeCreditCard();
            }

        } else if (_checkboxPaypal.isSelected()) {
            setStatus(_msgs.xlate("m.opening_paypal"));
            ExchangeNavigator.openPaypalPurchase(_ctx, getSelectedCoinPackId());

        } else if (_checkboxMobilePhone.isSelected()) {
            setStatus(_msgs.xlate("m.opening_mobile"));
            ExchangeNavigator.openMobilePurchase(_ctx);

        } else if (_checkboxCrowns.isSelected()) {
            // go to the Crown Exchange
            _tabs.setSelected(_tabs.getTab(1));

        } else {
            // anything else -> open up the billing page
            setStatus(_msgs.xlate("m.opening_billing"));
            ExchangeNavigator.openOtherPurchase(_ctx);
        }
    }

    protected boolean haveSteamCredentials ()
    {
        return ((ProjectXCredentials)_ctx.getClient().getCredentials()).hasSteamId();
    }

    protected void chargeExistingCard ()
    {
        BuyResultListener listener = new BuyResultListener();

        String cardSecurityCode = _cvc.getText();
        // A short CVC is rejected locally through the same listener, which shows BAD_CVC without a
        // server call.
        if (cardSecurityCode.length() < 3) {
            listener.requestProcessed(BillingResponseCode.BAD_CVC.getCode());
            return;
        }

        try {
            // Any exception from encryption or the service lookup is logged and reported as ERROR
            // through the listener.
            cardSecurityCode = encrypt(cardSecurityCode);

            _ctx.getClient().requireService(BillingService.class).buy(
                cardSecurityCode, getSelectedCoinPackId(), _saveCard.isSelected(), listener);

        } catch (Exception ex) {
            Log.log.warning("Could not encrypt credit card security code.", ex);
            listener.requestFailed();
        }
    }

    /**
     * Checks the entered card details and calls over to the server to charge the card.
     * Also handles encrypting card info for transport to the server.
     */
    protected void chargeCreditCard ()
    {
        BuyResultListener listener = new BuyResultListener();

        String cardholder = _cardholderName.getText();
        // Checks run in order (name of at least 5 characters, 16-digit number, non-blank postal
        // code, CVC of at least 3), and the first failure is reported with its own response code.
        if (cardholder.length() < 5) {
            listener.requestProcessed(BillingResponseCode.BAD_NAME.getCode());
            return;
        }

        String cardNumber = _cardNumber.getText();
        if (cardNumber.length() < 16) {
            listener.requestProcessed(BillingResponseCode.BAD_CARD.getCode());
            return;
        }

        // Month and year are parsed from the combo item text, so those items must be numeric
        // strings.
        int month = Integer.parseInt(_expirationMonth.getSelected().toString());
        int year = Integer.parseInt(_expirationYear.getSelected().toString());
        String zipCode = _zipCode.getText();
        if (StringUtil.isBlank(zipCode)) {
            listener.requestProcessed(BillingResponseCode.BAD_ZIP.getCode());
            return;
        }

        String cardSecurityCode = _cvc.getText();
        if (cardSecurityCode.length() < 3) {
            listener.requestProcessed(BillingResponseCode.BAD_CVC.getCode());
            return;
        }

        // The cache is updated before the charge is sent and keeps only the last four digits. For
        // "0000111122223333", substring(12) stores "3333". BuyResultListener clears it after a
        // success when saving is off.
        if (_creditCard == null) {
            _creditCard = new CreditCard();
        }
        _creditCard.cardholder = cardholder;
        _creditCard.cardNumber = cardNumber.substring(12); // store last four
        _creditCard.month = month;
        _creditCard.year = year;
        _creditCard.postalCode = zipCode;

        try {
            // One cipher encrypts both fields. Each doFinal returns the cipher to its initialized
            // state, so it can be reused for the second call.
            Cipher cipher = getCipher();
            cardNumber = encrypt(cardNumber, cipher);
            cardSecurityCode = encrypt(cardSecurityCode, cipher);

            _ctx.getClient().requireService(BillingService.class).buyWithCard(cardholder,
                cardNumber, month, year, zipCode, cardSecurityCode, getSelectedCoinPackId(),
                _saveCard.isSelected(), listener);

        } catch(GeneralSecurityException ex) {
            Log.log.warning("Could not encrypt credit card info.", ex);
            listener.requestFailed();
        }
    }

    protected Cipher getCipher ()
    {
        // AES in encrypt mode, keyed with the client's session secret.
        return SecureUtil.getAESCipher(Cipher.ENCRYPT_MODE, _ctx.getClient().getSecret());
    }

    protected String encrypt (String src)
        throws IllegalBlockSizeException, BadPaddingException
    {
        return encrypt(src, getCipher());
    }

    protected String encrypt (String src, Cipher cipher)
        throws IllegalBlockSizeException, BadPaddingException
    {
        // The string's bytes in the platform default charset are encrypted in one doFinal call and
        // hex-encoded for transport.
        return StringUtil.hexlate(cipher.doFinal(src.getBytes()));
    }

    protected int coinsForVolume (int volume)
    {
        // Each unit of volume costs 100 crystal, so a volume of 3 needs 300.
        return volume*100;
    }

    protected void clearStatus ()
    {
        _billingStatus.setText("");
        _billingStatus.setVisible(false);
    }

    protected void setStatus (String message)
    {
        setStatus(message, false);
    }

    protected void setStatus (String message, boolean flash)
    {
        _billingStatus.setVisible(true);
        _billingStatus.setStatus(message, flash);
    }

    protected void setChargingCard (boolean inProgress)
    {
        // The button, checkboxes and card panel are locked together during a card charge.
        // BuyResultListener.requestProcessed unlocks them, including for locally rejected input.
        _purchaseButton.setEnabled(!inProgress);
        setCheckboxesEnabled(!inProgress);
        setCreditCardEnabled(!inProgress);
    }

    protected void setCreditCardVisible (boolean visible)
    {
        _creditCardPanel.setVisible(visible);
    }

    protected void setCreditCardEnabled (boolean enabled)
    {
        _creditCardPanel.setEnabled(enabled);
    }

    protected void setCheckboxesEnabled (boolean enabled)
    {
        _checkboxCreditCard.setEnabled(enabled);
        _checkboxPaypal.setEnabled(enabled);
        _checkboxMobilePhone.setEnabled(enabled);
        _checkboxCrowns.setEnabled(enabled);
        _checkboxOther.setEnabled(enabled);
    }

    protected void setCoinPackSelectionEnabled (boolean enabled)
    {
        _packageAmounts.setEnabled(enabled);
        if (enabled) {
            updatePackagePrice();
        } else {
            // The price placeholder replaces a stale amount while the package choice is disabled.
            _packagePrice.setText("--.--");
        }
    }

    protected boolean hasExistingCard ()
    {
        // An existing card needs a cached CreditCard with a non-blank (last four) number.
        return (_creditCard != null && !StringUtil.isBlank(_creditCard.cardNumber));
    }

    /**
     * This handles both server replies and local validation failures. Each route ends in
     * requestProcessed with a BillingResponseCode value.
     */
    protected class BuyResultListener implements InvocationService.ResultListener
    {
        public void requestProcessed (Object responseCode)
        {
            setChargingCard(false);

            // The response must be an Integer code that BillingResponseCode.lookup maps to an
            // entry.
            BillingResponseCode response = BillingResponseCode.lookup((Integer)responseCode);
            String message = response.getMessage();

            if (response == BillingResponseCode.SUCCESS) {
                // The success message is composed with the displayed price and the package's coin
                // count, then shown in both the status label and chat.
                message = MessageBundle.tcompose(message, _packagePrice.getText(),
                    getSelectedEnergyPackage().coins);
                setStatus(_msgs.xlate(message));
                _ctx.getChatDirector().displayFeedback("exchange", message);
                if (!_saveCard.isSelected()) {
                    // user's not keeping card info - blank out the cached values
                    _creditCard.clear();
                }
            } else {
                setStatus(_msgs.xlate(message), true); // animate the status if it's an error
            }

            // Every requestFailed call maps to ERROR, so encryption failures and service failures
            // also open the web credit card form for the selected package.
            if (response == BillingResponseCode.ERROR) {
                // on a server error, send the user to the credit card form
                ExchangeNavigator.openCreditCardPurchase(_ctx, getSelectedCoinPackId());
            }
        }

        public void requestFailed ()
        {
            requestFailed(null);
        }

        public void requestFailed (String error)
        {
            requestProcessed(BillingResponseCode.ERROR.getCode());
        }
    }

    /**
     * Each payment checkbox gets one of these, holding what to enable and the button text and
     * tooltip keys. The shorter constructors default the omitted flags to false.
     */
    protected class PaymentSelectionListener implements ActionListener
    {
        public PaymentSelectionListener (String purchaseButtonText, String purchaseTooltip)
        {
            this(false, false, purchaseButtonText, purchaseTooltip);
        }

        public PaymentSelectionListener (boolean enableCoinSelection, String purchaseButtonText,
            String purchaseTooltip)
        {
            this(false, enableCoinSelection, purchaseButtonText, purchaseTooltip);
        }

        public PaymentSelectionListener (boolean enableCreditCard, boolean enableCoinSelection,
            String purchaseButtonText, String purchaseTooltip)
        {
            _enableCreditCard = enableCreditCard;
            _enableCoinSelection = enableCoinSelection;
            _purchaseButtonText = purchaseButtonText;
            _purchaseTooltip = purchaseTooltip;
        }

        public void actionPerformed (ActionEvent event)
        {
            // The card panel is enabled and shown together, so hidden card fields are also
            // disabled.
            setCreditCardEnabled(_enableCreditCard);
            setCreditCardVisible(_enableCreditCard);
            setCoinPackSelectionEnabled(_enableCoinSelection);
            _purchaseButton.setText(_msgs.xlate(_purchaseButtonText));
            _purchaseButton.setTooltipText(_msgs.xlate(_purchaseTooltip));
        }

        protected boolean _enableCreditCard;
        protected boolean _enableCoinSelection;
        protected String _purchaseButtonText;
        protected String _purchaseTooltip;
    }


    /**
     * Handles the energy package-specific XML handling.
     */
    protected static class EnergyPackHandler extends DefaultHandler
    {
        /**
         * A coinPackage start tag opens a new package and appends it to the list. Any other tag
         * name becomes the current element, and characters() uses it to decide which field the
         * text fills.
         */
        @Override
        public void startElement (String uri, String localName, String qName, Attributes attributes)
            throws SAXException
        {
            if (qName.equals("coinPackage")) {
                _currentPack = new EnergyPackage();
                _packs.add(_currentPack);
            } else {
                _currentElement = qName;
            }
        }

        @Override
        public void characters (char[] ch, int start, int length)
            throws SAXException
        {
            String value = new String(ch, start, length);

            if (_currentElement.equals("coinPackageId")) {
                _currentPack.id = Integer.parseInt(value);

            } else if (_currentElement.equals("pennies")) {
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMinimumFractionDigits(2);
                format.setMaximumFractionDigits(2);
                // Pennies become a two-decimal amount, so "499" gives 4.99, formatted as "4.99" in
                // the default locale.
                _currentPack.amount = format.format(Float.parseFloat(value)/100);

            } else if (_currentElement.equals("coins")) {
                _currentPack.coins = Integer.parseInt(value);
            }
        }

        public EnergyPackage[] getPacks ()
        {
            // Packages come back in document order, which fixes their combo order and index
            // mapping.
            return _packs.toArray(new EnergyPackage[_packs.size()]);
        }

        protected String _currentElement;
        protected EnergyPackage _currentPack;
        protected List<EnergyPackage> _packs = Lists.newArrayList();
    }

    protected MessageBundle _msgs;
    protected TabbedPane _tabs;

    /** The label used to show the number of crystal that the player has. */
    protected Label _crystal;

    /** The label used to show the number of crowns that the player has. */
    protected Label _crowns;

    /** The dismiss button. */
    protected Button _dismiss;

    // elements related to the payment panel
    /** The energy package amounts. */
    protected ComboBox _packageAmounts;
    /**
     * This label shows the selected package's amount, or "--.--" while the selection is disabled.
     */
    protected Label _packagePrice;
    /**
     * The button text and tooltip change with the payment method. The button is disabled during
     * card charges and Steam requests.
     */
    protected Button _purchaseButton;

    /** The trade-crowns-for-energy crown price. */
    protected Label _crownsForEnergyCrowns;

    /** The submit button for trade-crowns-for-energy. */
    protected Button _submitCrownsForEnergy;

    /** The fee warning info label. */
    protected Label _feeInfo;

    /** The text to use for the fee warning. */
    protected String _feeInfoText;

    /** The submit button for trade-energy-for-crowns. */
    protected Button _submitEnergyForCrowns;

    /** Container for the top buy offers. */
    protected Container _topBuyOffers;

    /** Container for the top sell offers. */
    protected Container _topSellOffers;

    /** Controls for posting new buy offers. */
    protected SpinnerLogic _postBuyEnergy;
    /**
     * The buy price field, revalidated by textChanged through updatePostBuySubmit.
     */
    protected TextField _postBuyCrowns;
    protected Button _postBuySubmit;

    /** Container for my buy offers. */
    protected Container _myBuyOffers;

    /** Controls for posting new sell offers. */
    protected SpinnerLogic _postSellEnergy;
    /**
     * The sell price field, revalidated by textChanged through updatePostSellSubmit.
     */
    protected TextField _postSellCrowns;
    protected Button _postSellSubmit;

    /** Container for my sell offers. */
    protected Container _mySellOffers;

    /** The safe subscriber for the exchange object. */
    protected SafeSubscriber<ExchangeObject> _safesub;

    /** The player's exchange object subscription. */
    protected ExchangeObject _exchangeobj;

    /** Current vector of my buy offers. */
    protected CoinExOfferInfo[] _ownBuyOffers;

    /** Current vector of my sell offers. */
    protected CoinExOfferInfo[] _ownSellOffers;

    /** Helper for buy instant trades. */
    protected PriceTracker _buyHelper;

    /** Helper for sell instant trades. */
    protected PriceTracker _sellHelper;

    /**
     * Holds the five payment checkboxes together; purchase() reads the checkboxes directly.
     */
    protected ButtonGroup _paymentMethods;
    /**
     * This panel is toggled for both visibility and enabled state by PaymentSelectionListener and
     * setChargingCard.
     */
    protected Container _creditCardPanel;
    protected TextField _cardholderName;
    protected TextField _cardNumber;
    protected ComboBox _expirationMonth;
    protected ComboBox _expirationYear;
    protected TextField _zipCode;
    protected TextField _cvc;
    protected Button _cardSecurityCodeLink;
    protected CheckBox _saveCard;
    protected Button _gotoBilling;

    /**
     * This label shows billing progress and results, and is hidden by clearStatus.
     */
    protected StatusLabel _billingStatus;

    // selected by ButtonGroup _paymentMethods:
    protected CheckBox _checkboxCreditCard;
    protected CheckBox _checkboxPaypal;
    protected CheckBox _checkboxMobilePhone;
    protected CheckBox _checkboxCrowns;
    protected CheckBox _checkboxOther;

    // the card details cached within this client instance:
    protected static CreditCard _creditCard;

    /**
     * The energy packages offered for purchase; looked up from the server while empty.
     */
    protected static EnergyPackage[] _energyPackages = new EnergyPackage[0];
    /**
     * Sets both the digit limit of the number field and the width of the placeholder padding in
     * setCreditCard.
     */
    protected static final int CARD_NUMBER_LENGTH = 16;
    /**
     * Fills the hidden digits of the placeholder shown for a saved card.
     */
    protected static final char CARD_NUMBER_PADDING = 'X';

    protected static final int PRICE_CHANGE_DELAY = 1200;
}
