/*
 * Runs the coin purchase panel: it loads billing info from the server, fills a menu of coin
 * packages and a promo banner area, and sends the purchase through the chosen payment method.
 * Billing info flows from loadBillingInfo (or a fallback) into setBillingInfo, which fills the
 * card fields, filters packages by the current payment method and rebuilds the menu and banners.
 * Payment toggles change the shared paymentMethod field and re-run that filter and refresh, and
 * onSubmit branches on the same field. Credit card numbers and security codes are AES-encrypted
 * with the client secret before being sent, and PurchaseResultListener turns the server's response
 * code into status text and reloads the panel after a success.
 */
package com.garrotia.projectx.exchange.client;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.samskivert.util.an;
import com.samskivert.util.StringUtil;
import com.garrotia.billing.data.BillingInfo;
import com.garrotia.billing.data.CoinPackage;
import com.garrotia.billing.data.CreditCard;
import com.garrotia.billing.data.PaymentMethod;
import com.garrotia.billing.data.PromoLabel;
import com.garrotia.froth.SteamAPI;
import com.garrotia.froth.SteamUser;
import com.garrotia.froth.SteamUtils;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.text.LengthLimitedDocument;
import com.garrotia.presents.client.D;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.projectx.billing.client.BillingService;
import com.garrotia.projectx.billing.data.BillingResponseCode;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.MaxLengthDocument;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.exchange.ExchangeLog;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.util.MessageBundle;

import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Displays an interface for purchasing coins.
 */
public final
class CoinExchangeView extends ExchangeBasePanel
    implements SteamUser.MicroTxnCallback, c_2
{
    /**
     * Builds the form in a fixed order: widgets first, then payment toggles, then the Steam and
     * system property overrides, then applyBillingInfo. The overrides run last so they can
     * overwrite the default paymentMethod. applyBillingInfo runs at the end because billingInfo is
     * still null, which starts the server load.
     */
    public CoinExchangeView (ProjectXContext ctx, SupplyDepotDialog dialog, Integer selectedId) {
        super(ctx, dialog, selectedId);

        // coin package options
        coinPackMenu = getAndClearComboBox("getenergy_energy");
        // Until billing info arrives, the menu holds a single null item labelled as loading, so
        // updatePrice shows the "--.--" placeholder.
        coinPackMenu.addItem(null, _msgs.get("m.loading"));
        coinPackMenu.setSelectedIndex(0);
        updatePrice();
        coinPackMenu.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                CoinPackage pack = coinPackMenu.getSelected();
                if (pack != null) {
                    // Remembers the chosen package id in the preferences only for real packages,
                    // not for the null loading or failure placeholder.
                    ProjectXPrefs.setEnergyPackageId(pack.id);
                }
                updatePrice();
            }
        });

        // card info
        cardInfo = (Container)getComponent("info_creditcard");
        cardholderField = (au)getComponent("cardholdername");
        cardNumberField = (au)getComponent("cardnumber");
        // A 16-character cap fits the longest card numbers this form accepts; onSubmit separately
        // rejects anything under 15.
        cardNumberField.setDocument(new MaxLengthDocument(16));

        // exp. month menu
        monthMenu = getComboBox("expiration_month");
        monthMenu.setSelectedIndex(0);

        // exp. year menu
        yearMenu = getAndClearComboBox("expiration_year");
        Calendar cal = Calendar.getInstance();
        // Offers twenty expiry years starting with the current one, so if the current year is Y
        // the menu runs from Y to Y+19.
        for (int ii = 0; ii < 20; ii++) {
            yearMenu.addItem(cal.get(Calendar.YEAR));
            cal.add(Calendar.YEAR, 1);
        }
        yearMenu.setSelectedIndex(0);

        // all the rest
        zipField = (au)getComponent("zipcode");
        zipField.setDocument(new LengthLimitedDocument(16));
        cvcField = (au)getComponent("cvc");
        cvcField.setDocument(new MaxLengthDocument(4));
        cvcInfoLink = (e_2)getComponent("link_cvcinfo");
        cvcInfoLink.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                ExchangeNavigator.openCvcHelp(_ctx);
            }
        });
        saveCardToggle = (CheckBox)getComponent("checkbox_savecard");
        saveCardToggle.setSelected(true);
        removeCardLink = (e_2)getComponent("btn_removecard");
        removeCardLink.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // Besides calling clearBillingInfo, it blanks the local saved card so
                // updateCardFields clears the masked number. The link is hidden because no saved
                // card remains to remove.
                ExchangeNavigator.clearBillingInfo(_ctx);
                if (billingInfo != null) {
                    billingInfo.creditCard = new CreditCard();
                }
                updateCardFields();
                removeCardLink.setVisible(false);
            }
        });
        billingLink = (e_2)getComponent("gotobilling");
        billingLink.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                ExchangeNavigator.openOtherPurchase(_ctx);
            }
        });

        // payment method toggles
        creditCardToggle = (CheckBox)getComponent("checkbox_creditcard");
        payPalToggle = (CheckBox)getComponent("checkbox_paypal");
        mobileToggle = (CheckBox)getComponent("checkbox_mobilephone");
        crownsToggle = (CheckBox)getComponent("checkbox_crowns");
        otherToggle = (CheckBox)getComponent("checkbox_other");
        // Groups the five toggles so that only one payment method is selected at a time.
        new com.garrotia.opengl.gui.ButtonGroup(
            new ToggleButton[] { creditCardToggle, payPalToggle, mobileToggle, crownsToggle, otherToggle });
        creditCardToggle.setSelected(true);
        creditCardToggle.addListener$2eebd3b8(
            new PaymentMethodListener(PaymentMethod.CREDITCARD, true, true, "m.checkout", "m.credit_card_tooltip"));
        payPalToggle.addListener$2eebd3b8(
            new PaymentMethodListener(PaymentMethod.PAYPAL, true, "m.web_checkout", "m.paypal_tooltip"));
        mobileToggle.addListener$2eebd3b8(
            new PaymentMethodListener(PaymentMethod.BOKU, "m.web_checkout", "m.mobile_tooltip"));
        crownsToggle.addListener$2eebd3b8(
            new PaymentMethodListener(PaymentMethod.OTHER, "m.goto_crown_exchange", "m.crowns_tooltip"));
        otherToggle.addListener$2eebd3b8(
            new PaymentMethodListener(PaymentMethod.OTHER, "m.goto_billing", "m.other_tooltip"));
        paymentMethod = PaymentMethod.CREDITCARD;

        // special stuff if they logged in via Steam
        if (((ProjectXCredentials)_ctx.getClient().getCredentials()).hasSteamId()) {
            setText("purchase_title", _msgs.get("m.steam_title"));
            setVisible("payment_types", false);
            submitButton.setText(_msgs.get("m.web_checkout"));
            submitButton.setTooltipText(_msgs.get("m.steam_tooltip"));
            paymentMethod = PaymentMethod.STEAM;
        }

        // credit card only when the "armor" or "newgrounds" system property is set
        if (Boolean.getBoolean("armor") || Boolean.getBoolean("newgrounds")) {
            setVisible("category_paypal", false);
            setVisible("category_mobile", false);
            setVisible("category_crowns", false);
            setVisible("category_other", false);
            saveCardToggle.setSelected(false);
            saveCardToggle.setVisible(false);
            paymentMethod = PaymentMethod.CREDITCARD;
        }

        // With purchasing turned off the form still loads, but updatePurchaseEnabled keeps the
        // submit button disabled and this status explains why.
        if (!BroadcastChannels.isPurchasingEnabled()) {
            setStatus(_msgs.get("m.preview_purchasing"), true);
        }

        applyBillingInfo();
    }

    // documentation inherited
    public void a (final AttributeChangedEvent event) {
        // Only a change to "rewardIds" matters here; the billing info is fetched again and the
        // menu and banners are rebuilt when the response arrives.
        final String name = event.getName();

        // if the player's rewardIds change, reload the billing info
        if (name.equals("rewardIds")) {
            loadBillingInfo();
        }
    }

    // from interface SteamUser.MicroTxnCallback
    public void microTxnAuthorizationResponse (int appId, long orderId, boolean authorized) {
        // Steam reports the outcome of the purchase started in onSubmit. Either way the button is
        // re-enabled and the billing info is reloaded; a success message is shown only when the
        // transaction was authorized.
        updatePurchaseEnabled(true);
        resetForLoading();
        if (authorized) {
            setStatus(_msgs.get("m.steam_success"));
        } else {
            clearStatus();
        }
    }

    @Override
    protected void wasAdded ()
    {
        // Listeners are added here and removed in wasRemoved, so events and Steam callbacks reach
        // the view only while it is on screen.
        super.wasAdded();
        // listen to the local player
        _ctx.uk().addListener(this);
        // listen for authorization responses if Steam is active
        if (SteamAPI.isInitialized()) {
            SteamUser.addMicroTxnCallback(this);
        }
        _ctx.xb().a(an.Ct, false, true);
    }

    @Override
    protected void wasRemoved ()
    {
        // Removes the same two listeners that wasAdded registered, which keeps callbacks from
        // reaching a panel that is no longer shown.
        super.wasRemoved();
        _ctx.uk().removeListener(this);
        if (SteamAPI.isInitialized()) {
            SteamUser.removeMicroTxnCallback(this);
        }
    }

    protected void updatePrice () {
        // A null selection means the loading or failure placeholder, so no price can be shown.
        if (coinPackMenu.getSelected() == null) {
            dollarsLabel.setText("--.--");
        } else {
            int pennies = coinPackMenu.getSelected().pennies;
            showDollars(pennies);
        }
    }

    protected int selectedPackId () {
        // Callers need a real package selected; a null selection here throws NullPointerException.
        return coinPackMenu.getSelected().id;
    }

    /**
     * Update the card info fields with the saved card from the billing info.
     */
    protected void updateCardFields () {
        // Steam purchases have no card form, and without billing info there is no saved card to
        // show.
        if (billingInfo == null || paymentMethod == PaymentMethod.STEAM) {
            return;
        }
        // Replaces a missing card with an empty one so the field reads below can't hit null.
        if (billingInfo.creditCard == null) {
            billingInfo.creditCard = new CreditCard();
        }

        if (!StringUtil.Z(billingInfo.creditCard.cardNumber)) {
            // The saved card keeps only its trailing digits, so padding to 16 with 'X' turns
            // "1234" into "XXXXXXXXXXXX1234" as a placeholder. The field text stays empty, which
            // onSubmit reads as "use the saved card".
            cardNumberField.setPlaceholder(
                    StringUtil.prepad(billingInfo.creditCard.cardNumber, 16, 'X'));
            removeCardLink.setVisible(true);

        } else {
            cardNumberField.setPlaceholder("");
            cardNumberField.setText("");
        }
        // Card months run 1 to 12 while the menu indexes run 0 to 11, so month 3 selects index 2.
        monthMenu.setSelectedIndex(billingInfo.creditCard.month-1);
        yearMenu.setSelected(billingInfo.creditCard.year);
        zipField.setText(billingInfo.creditCard.postalCode);
        cardholderField.setText(billingInfo.creditCard.cardholder);
    }

    /**
     * Loads (or reloads) the billing info from the server.
     */
    private void loadBillingInfo () {
        // Asynchronous: the result arrives later through setBillingInfo, or through
        // onBillingLoadFailed on error.
        _ctx.getClient().aR(BillingService.class).getBillingInfo(ProjectXPrefs.getLanguage(),
                new com.garrotia.presents.client.F() {
            public final void aN (Object result) {
                setBillingInfo((BillingInfo) result);
            }
            public final void aq (String cause) {
                ExchangeLog.log.warning("Bleh. Could not get billingInfo.", "error", cause);
                onBillingLoadFailed();
            }
        });
    }

    /**
     * Called when the billing info could not be loaded.
     */
    protected void onBillingLoadFailed () {
        // A fallback billing info from the broadcast channels is used as if the server had sent
        // it. Without one, the menu shows a single null failure item, so no package can be bought.
        if (BroadcastChannels.hasFallbackBillingInfo()) {
            setBillingInfo(BroadcastChannels.getFallbackBillingInfo());
            return;
        }
        coinPackMenu.clearItems();
        coinPackMenu.addItem(null, _msgs.get("m.failed_load"));
        coinPackMenu.setSelectedIndex(0);
        setStatus(_msgs.get("m.failed_status"));
    }

    /**
     * Resets the menu and reloads the billing info.
     */
    protected void resetForLoading () {
        // The button stays disabled until refreshCoinPacks re-enables it. Clearing billingInfo
        // makes applyBillingInfo fetch fresh data from the server instead of reusing the old copy.
        submitButton.setEnabled(false);
        coinPackMenu.clearItems();
        coinPackMenu.addItem(null, _msgs.get("m.loading"));
        coinPackMenu.setSelectedIndex(0);
        billingInfo = null;
        applyBillingInfo();
    }

    private void applyBillingInfo () {
        // A null billingInfo means nothing is loaded yet, so a server request is made; otherwise
        // the cached info is applied again without a round trip.
        if (billingInfo == null) {
            loadBillingInfo();
        } else {
            setBillingInfo(billingInfo);
        }
    }

    /**
     * Filters out packages that don't accept the current payment method.
     */
    protected void filterCoinPacks () {
        // Rebuilds the shared coinPacks list from the full billingInfo package list, keeping the
        // server's order and only the packages that accept the current paymentMethod.
        coinPacks.clear();
        for (CoinPackage pack : billingInfo.coinPacks) {
            if (pack.acceptsPaymentMethod(paymentMethod)) {
                coinPacks.add(pack);
            }
        }
    }

    /**
     * Sets up the UI for the enclosed billing info.
     */
    protected void setBillingInfo (BillingInfo info) {
        _ctx.uk();

        // Order matters: the card fields and the filtered list must be ready before
        // refreshCoinPacks rebuilds the menu and banners from coinPacks.
        billingInfo = info;
        updateCardFields();
        filterCoinPacks();
        refreshCoinPacks();
    }

    /**
     * Initializes the menu of coin pack options using the filtered packages.
     */
    protected void refreshCoinPacks () {
        // The menu shows exactly the filtered coinPacks, labelled by CoinPackLabeler.getText.
        coinPackMenu.setItems(coinPacks, labeler);

        // update the promo spot
        if (billingInfo != null) {
            _ctx.uk();
            List<q> packed = Lists.newArrayList();
            List<Integer> packedIds = Lists.newArrayList();
            Set<String> dupeFilter = Sets.newHashSet();

            // collect a promo image for each coin package with a distinct banner
            List<CoinPackage> rewards = Lists.newArrayList(coinPacks);
            // Shuffling gives the banners a random order each time the menu is refreshed.
            // dupeFilter then keeps only the first package per banner URL, so packages sharing a
            // banner get one image.
            Collections.shuffle(rewards);
            com.garrotia.openal.a.a_2 gctx = getComponent("promoimage").getContext$5ec37e51();
            for (CoinPackage pack : rewards) {
                if (StringUtil.Z(pack.details.banner)) {
                    continue;
                }
                if (!dupeFilter.add(pack.details.banner)) {
                    continue;
                }
                final CoinPackage roe = pack;
                final com.garrotia.openal.a.a_2 ctx = gctx;
                Label image = new Label(ctx, _ctx.xb().getPromoImageCache().loadImage(
                        roe.details.banner.toLowerCase().startsWith("https:") ?
                                "http:" + roe.details.banner.substring(6) : roe.details.banner,
                        633, 305));
                image.setStyleConfig("Blank");
                q manyo = image;
                // Fine print is laid over the banner's lower left corner inside a 633 by 305 box,
                // except for packages listed in promoExcludedIds.
                if (!StringUtil.Z(roe.details.finePrint) && !promoExcludedIds.contains(roe.id)) {
                    // overlay the fine print on the banner
                    ay fine = new ay(ctx,
                            "ui/exchange/parts/interface_fineprint.dat", "Text",
                            roe.details.finePrint);
                    Container box = new Container(ctx, new com.garrotia.opengl.gui.d.b_2());
                    box.setPreferredSize(633, 305);
                    box.add(manyo, com.garrotia.opengl.gui.d.b_2.CENTER);
                    box.add(fine, com.garrotia.opengl.gui.d.b_2.SOUTHWEST);
                    manyo = box;
                }
                packed.add(manyo);
                // packedIds stays parallel to packed, so index i in both lists refers to the same
                // package; the pager uses this for its start page and clicks.
                packedIds.add(pack.id);
            }
            int numPics = packed.size();
            // Two or more banners go into a pager; one banner simply replaces "steamspromos"; with
            // none the current promo area is left as it is.
            if (numPics > 1) {
                Container pics1 = (Container)getComponent("promogroup");
                // The promo group container is detached from its old parent and emptied before it
                // is reused as the pager's content.
                pics1.getParent().remove(pics1);
                pics1.removeAll();
                for (int ii = 0; ii < numPics; ii++) {
                    pics1.add(packed.get(ii));
                }
                int startIndex = 0;
                if (amount != null) {
                    // start on the selected package's image
                    startIndex = Math.max(0, packedIds.indexOf(amount));
                }
                final com.garrotia.opengl.gui.BoundedRangeModel pagerModel =
                    new com.garrotia.opengl.gui.BoundedRangeModel(0, startIndex, 1, numPics);
                final Container pics = pics1;
                final List<Integer> clickList = packedIds;
                int picWidth = packed.get(0).getPreferredSize(-1, -1).width; // get exact width
                final int promoImageWidth = picWidth;
                // remove existing image and replace with paging display
                replace("steamspromos", new PromoPager(
                    this, _ctx, pics, false, true, pagerModel, promoImageWidth, clickList));
            } else if (numPics == 1) {
                // replace the current promo image
                replace("steamspromos", packed.get(0));
            }
        }

        // choose the appropriate initially selected option
        int wantedId = consumeAmount();
        for (int ii = 0, ll= coinPacks.size(); ii < ll; ii++) {
            if (coinPacks.get(ii).id == wantedId) {
                coinPackMenu.setSelectedIndex(ii);
                break;
            }
        }

        // ensure that everything is enabled, this method is used by the initialization too
        updatePurchaseEnabled(true);
    }

    @Override protected void onSubmit () {
        clearStatus();
        CoinPackage pack = coinPackMenu.getSelected();
        switch (paymentMethod) {
            case STEAM: {
                // The button stays disabled until Steam's authorization callback or the failure
                // handler below re-enables it.
                submitButton.setEnabled(false);
                setStatus(_msgs.xlate("m.charging_steam"));
                _ctx.getClient().aR(BillingService.class).initMicroTxn(pack.id,
                        new D() {
                    public void pQ () {
                        // if this succeeded, Steam will send us a callback
                    }
                    public void aq (String cause) {
                        updatePurchaseEnabled(true);
                        setStatus(_msgs.xlate(cause), true);
                    }
                });
                break;
            }
            case CREDITCARD: {
                // Locks the payment toggles and card form so the method can't change mid-charge.
                // Every credit card exit, including local validation failures, goes through
                // PurchaseResultListener.aN, which unlocks them again.
                setPaymentBusy(true);
                setStatus(_msgs.xlate("m.charging_credit_card"));

                // check to see what form we're on
                boolean obfuscated = billingInfo != null &&
                    (billingInfo.creditCard != null && !StringUtil.Z(billingInfo.creditCard.cardNumber)) &&
                    "".equals(cardNumberField.getText());

                if (obfuscated) {
                    PurchaseResultListener prl = new PurchaseResultListener();
                    String cvc = cvcField.getText();
                    // Checks run before any request; each failure sends its BillingResponseCode
                    // through the listener, so the user sees the same message a server rejection
                    // would produce.
                    if (cvc.length() < 3) {
                        prl.aN(BillingResponseCode.BAD_CVC.getCode());
                        break;
                    }
                    try {
                        // Encrypts the security code with a cipher keyed by the client secret
                        // before it is sent to the server.
                        cvc = encrypt(cvc, createCipher());
                        // re-purchase with saved card data
                        _ctx.getClient().aR(BillingService.class).buy(cvc, selectedPackId(),
                                saveCardToggle.isSelected(), prl);
                    } catch (Exception e) {
                        ExchangeLog.log.warning("Could not encrypt credit card security code.", e);
                        // Any failure to encrypt is reported as a generic ERROR, which also opens
                        // the external credit card page.
                        prl.notifyError();
                    }

                } else {
                    PurchaseResultListener prl = new PurchaseResultListener();
                    String name = cardholderField.getText();
                    // Cardholder names under five characters are rejected.
                    if (name.length() < 5) {
                        prl.aN(BillingResponseCode.BAD_NAME.getCode());
                        break;
                    }
                    String number = cardNumberField.getText();
                    // card numbers shorter than 15 digits are rejected
                    if (number.length() < 15) {
                        prl.aN(BillingResponseCode.BAD_CARD.getCode());
                        break;
                    }
                    // Month menu entries are numeric strings, so for example "7" parses to 7.
                    int month = Integer.parseInt(monthMenu.getSelected());
                    int year = yearMenu.getSelected();
                    String zip = zipField.getText();
                    if (StringUtil.Z(zip)) {
                        prl.aN(BillingResponseCode.BAD_ZIP.getCode());
                        break;
                    }
                    String cvc = cvcField.getText();
                    if (cvc.length() < 3) {
                        prl.aN(BillingResponseCode.BAD_CVC.getCode());
                        break;
                    }

                    if (pendingCard == null) {
                        pendingCard = new CreditCard();
                    }
                    // remember the entered card info
                    pendingCard.cardholder = name;
                    // Keeps only the digits after the twelfth, so a 16-digit number keeps its last
                    // four and a 15-digit number keeps its last three; the full number is never
                    // stored here.
                    pendingCard.cardNumber = number.substring(12);
                    pendingCard.month = month;
                    pendingCard.year = year;
                    pendingCard.postalCode = zip;

                    try {
                        // encrypting sensitive fields
                        Cipher cipher = createCipher();
                        // doFinal returns the cipher to its initial state, so the same cipher
                        // instance can encrypt the number and then the security code.
                        number = encrypt(number, cipher);
                        cvc = encrypt(cvc, cipher);

                        // do the business!
                        _ctx.getClient().aR(BillingService.class).buyWithCard(
                            name, number, month, year, zip, cvc, selectedPackId(), saveCardToggle.isSelected(), prl);

                    } catch (GeneralSecurityException e) {
                        ExchangeLog.log.warning("Could not encrypt credit card info.", e);
                        prl.notifyError();
                    }
                }
                break;
            }

            case PAYPAL:
                setStatus(_msgs.xlate("m.opening_paypal"));
                // PayPal and mobile purchases happen outside the client; only a status message is
                // shown here and the button is not locked.
                ExchangeNavigator.openPaypalPurchase(_ctx, pack.id);
                break;

            case BOKU:
                setStatus(_msgs.xlate("m.opening_mobile"));
                ExchangeNavigator.openMobilePurchase(_ctx);
                break;

            default:
                // PaymentMethod.OTHER is shared by the crowns and "other" toggles, so the toggle
                // decides between the in-panel trade tab and the external billing page.
                if (crownsToggle.isSelected()) {
                    model.selectTabByAction("trade");

                } else {
                    setStatus(_msgs.xlate("m.opening_billing"));
                    ExchangeNavigator.openOtherPurchase(_ctx);
                }
                break;
        }
    }

    /**
     * Creates a cipher with our crypto service
     */
    private Cipher createCipher ()
    {
        // AES cipher in encrypt mode, keyed by the client's secret; it is created fresh for each
        // submit.
        return com.garrotia.presents.util.SecureUtil.getAESCipher(Cipher.ENCRYPT_MODE,
            _ctx.getClient().getSecret());
    }

    /**
     * Encrypts a string with the supplied cipher
     */
    private static String encrypt (String raw, Cipher cipher)
        throws BadPaddingException, IllegalBlockSizeException
    {
        // Encodes the text as UTF-8, encrypts it in one doFinal call and turns the bytes into a
        // hex string for sending.
        return StringUtil.hexlate(cipher.doFinal(raw.getBytes(com.google.common.base.Charsets.UTF_8)));
    }

    /**
     * Locks down the buy button, status, and payment fields to prevent the user from switching
     * payment methods while the current method is still processing.
     */
    protected void setPaymentBusy (boolean busy) {
        // When busy, the submit button, all five toggles and the card form are disabled; when not
        // busy, all of them are enabled again.
        updatePurchaseEnabled(!busy);
        creditCardToggle.setEnabled(!busy);
        payPalToggle.setEnabled(!busy);
        mobileToggle.setEnabled(!busy);
        crownsToggle.setEnabled(!busy);
        otherToggle.setEnabled(!busy);
        setCardInfoEnabled(!busy);
    }

    protected void setCardInfoVisible (boolean visible) {
        cardInfo.setVisible(visible);
    }

    protected void setCardInfoEnabled (boolean enabled) {
        cardInfo.setEnabled(enabled);
    }

    protected void setCoinMenuEnabled (boolean enabled) {
        coinPackMenu.setEnabled(enabled);
        // Disabling the menu also blanks the price, since no package can be chosen while it is
        // disabled.
        if (enabled) {
            updatePrice();
        } else {
            dollarsLabel.setText("--.--");
        }
    }

    /**
     * Enables the purchase button and handles any special edge cases, such as when Steam is being
     * used and the overlay is disabled.
     */
    protected void updatePurchaseEnabled (boolean enabled) {
        // The first matching rule wins: a disabled Steam overlay blocks Steam purchases, then an
        // anonymous player blocks everything, and each case leaves an error status.
        if (paymentMethod == PaymentMethod.STEAM && !SteamUtils.isOverlayEnabled()) {
            setStatus(_msgs.get("m.steam_overlay_disabled"), true);
            enabled = false;
        } else if (_ctx.uk().isAnonymous()) {
            setStatus(_msgs.get("m.anonymous_purchasing"), true);
            enabled = false;
        }
        // CREDITCARD, PAYPAL and STEAM need a real package; BOKU and OTHER can go ahead without
        // one.
        if (coinPackMenu.getSelected() == null && selectionRequired.contains(paymentMethod)) {
            enabled = false;
        }
        // Even with enabled true, the button stays off until billing info is loaded and purchasing
        // is enabled on the broadcast channels.
        submitButton.setEnabled(enabled && billingInfo != null &&
                BroadcastChannels.isPurchasingEnabled());
    }

    // listens for charging a credit card
    public class PurchaseResultListener implements com.garrotia.presents.client.F
    {
        /**
         * The result is an Integer response code. The form is unlocked first so that every
         * outcome, including local validation failures, restores the controls.
         */
        public void aN (Object result) {
            setPaymentBusy(false);
            BillingResponseCode code =
                    BillingResponseCode.lookup(((Integer)result).intValue());
            String responseText = code.getMessage();
            if (code == BillingResponseCode.SUCCESS) {
                // Uses the price text and coin count captured when the listener was created,
                // because resetForLoading below replaces the menu with a loading placeholder.
                responseText = MessageBundle.tcompose(
                    responseText, originalText, originalCoins);
                setStatus(_msgs.xlate(responseText));
                _ctx.getChatDirector().displayFeedback("exchange", responseText);
                if (!saveCardToggle.isSelected()) {
                    // Forgets the entered card when the user chose not to save it.
                    pendingCard = new CreditCard();
                }
                resetForLoading();
            } else {
                // error with the credit card
                setStatus(_msgs.xlate(responseText), true);
            }
            // A generic ERROR, including local encryption failures and failed requests, also opens
            // the external credit card purchase page for the selected package.
            if (code == BillingResponseCode.ERROR) {
                ExchangeNavigator.openCreditCardPurchase(_ctx, selectedPackId());
            }
        }

        public void notifyError () {
            // Local failures take the same path as a failed request, which reports ERROR through
            // aN.
            this.aq(null);
        }

        public void aq (String cause) {
            aN(Integer.valueOf(BillingResponseCode.ERROR.getCode()));
        }

        /**
         * Captured at construction, that is when onSubmit creates the listener, so these show the
         * price and coins as they were at submit.
         */
        private String originalText = dollarsLabel.getText();
        private int originalCoins = coinPackMenu.getSelected().coins;
    }

    public class PaymentMethodListener implements ActionListener
    {
        public PaymentMethodListener (
                PaymentMethod paymentMethod,
                String titleKey, String tooltipKey)
        {
            // Methods handled outside the client: the card form is hidden and the coin menu is
            // disabled.
            this(paymentMethod, false, false, titleKey, tooltipKey);
        }

        public PaymentMethodListener (
                PaymentMethod paymentMethod, boolean showPostInput,
                String titleKey, String tooltipKey)
        {
            // This form hides the card form but keeps the coin menu enabled so a package can be
            // chosen before leaving the client.
            this(paymentMethod, false, true, titleKey, tooltipKey);
        }

        public PaymentMethodListener (
                PaymentMethod paymentMethod,
                boolean showCardInfo, boolean enableCoinMenu,
                String titleKey, String tooltipKey)
        {
            this.showCardInfo = showCardInfo;
            this.enableCoinMenu = enableCoinMenu;
            this.titleKey = titleKey;
            this.tooltipKey = tooltipKey;
            // The method is required because onSubmit and the package filter branch on it.
            this.paymentMethod = com.google.common.base.Preconditions.checkNotNull(paymentMethod);
        }

        // documentation inherited from interface
        public void actionPerformed (ActionEvent event) {
            // Switching methods refilters the packages before the menu and banners are rebuilt,
            // because packages accept only some payment methods.
            CoinExchangeView.this.paymentMethod = this.paymentMethod;
            filterCoinPacks();
            refreshCoinPacks();
            setCardInfoEnabled(showCardInfo);
            setCardInfoVisible(showCardInfo);
            setCoinMenuEnabled(enableCoinMenu);
            submitButton.setText(_msgs.xlate(this.titleKey));
            submitButton.setTooltipText(_msgs.xlate(this.tooltipKey));
        }

        private PaymentMethod paymentMethod;
        private boolean showCardInfo;
        private boolean enableCoinMenu;
        private String titleKey;
        private String tooltipKey;
    }

    /**
     * Formats the coin package options
     */
    public class CoinPackLabeler implements com.garrotia.opengl.gui.o.d {

        protected CoinPackLabeler ()
        {
        }

        /**
         * A package with no promo labels is wrapped in the "m.crystal" message; a package with
         * promos is returned as describe built it.
         */
        public String b (CoinPackage pack)
        {
            String name = describe(pack);
            if (pack.promoLabels.isEmpty()) {
                name = _msgs.g("m.crystal", MessageBundle.taint(name));
            }
            return name;
        }

        private String describe (CoinPackage pack)
        {
            NumberFormat.getNumberInstance();
            String name = pack.details.name;
            if (pack.promoLabels.isEmpty()) {
                return name;
            }

            // merge identical promos, summing their amounts
            Multiset<String> promos = HashMultiset.create();
            List<String> list = Lists.newArrayList();
            for (PromoLabel pl : pack.promoLabels) {
                if (pl.buttonLabel != null) {
                    // Labels without a button label are skipped; a missing or unparsable amount
                    // counts as 1.
                    int amount = 1;
                    if (pl.label != null) {
                        try {
                            // The amount is read from the label's text after its first two
                            // characters.
                            amount = Integer.valueOf(pl.label.substring(2));
                        } catch (NumberFormatException nfe) {
                            ExchangeLog.log.warning("Invalid promo label", "pl.label", pl.label);
                        }
                    }
                    promos.add(pl.buttonLabel, amount);
                }
            }
            for (Multiset.Entry<String> e : promos.entrySet()) {
                list.add(_msgs.xlate(MessageBundle.tcompose("m.promo",
                        Integer.valueOf(e.getCount()), e.getElement())));
            }
            if (!list.isEmpty()) {
                // promo tokens formats the promo types into something locale friendly
                String promoTokens = MessageBundle.composeList(
                    "m.list." + list.size(),
                    list.toArray(new String[list.size()]));
                // coin_pack formats the full name and promos into something locale friendly
                name = _msgs.xlate(
                    MessageBundle.compose("m.coin_pack", MessageBundle.taint(name), promoTokens));
            }
            return name;
        }

        // documentation inherited from interface
        public String getText (Object value) {
            // The menu uses describe directly, so its entries don't get the "m.crystal" wrapping
            // that b applies.
            return describe((CoinPackage)value);
        }

        // documentation inherited from interface
        public com.garrotia.opengl.gui.c.b_2 getIcon (Object value) {
            return null;
        }
    }
    private CoinPackLabeler labeler = new CoinPackLabeler();

    protected com.garrotia.opengl.gui.o<CoinPackage> coinPackMenu;
    private Container cardInfo;
    private au cardholderField;
    private au cardNumberField;
    private com.garrotia.opengl.gui.o<String> monthMenu;
    private com.garrotia.opengl.gui.o<Integer> yearMenu;
    private au zipField;
    private au cvcField;
    private e_2 cvcInfoLink;
    protected CheckBox saveCardToggle;
    protected e_2 removeCardLink;
    private e_2 billingLink;
    private CheckBox creditCardToggle, payPalToggle, mobileToggle, crownsToggle, otherToggle;
    protected BillingInfo billingInfo;
    /**
     * Filtered packages for the current payment method; filterCoinPacks rewrites it, and
     * refreshCoinPacks and the menu read it.
     */
    private List<CoinPackage> coinPacks = Lists.newArrayList();
    /**
     * Holds the name, trailing card digits, expiry and postal code from the last credit card
     * submit; it is replaced with an empty card after a success when saving is off.
     */
    protected CreditCard pendingCard;
    protected PaymentMethod paymentMethod;
    /** Coin packages whose promo images never show the fine print. */
    private ImmutableSet<Integer> promoExcludedIds = ImmutableSet.of(81, 82, 83, 85, 86, 94, 107,
            108, 109, 111, 113, 114);
    /** Payment methods that require a coin package to be selected. */
    private ImmutableSet<PaymentMethod> selectionRequired = Sets.immutableEnumSet(
            PaymentMethod.CREDITCARD, PaymentMethod.PAYPAL, PaymentMethod.STEAM);
}
