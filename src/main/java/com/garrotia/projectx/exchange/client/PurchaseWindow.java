package com.garrotia.projectx.exchange.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.D;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.projectx.client.ui.WindowDecorator;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.equip.ConfigManagerSource;
import com.garrotia.projectx.mission.client.MissionService;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.shop.util.ItemPreparer;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Confirmation window for purchases.
 */
public final class PurchaseWindow extends aC
    implements ActionListener, MissionCodes
{
    /**
     * Creates a new purchase confirmation window.
     */
    public PurchaseWindow (ProjectXContext ctx, GoodsListener goodsListener)
    {
        // Loads the purchase layout; the components looked up below ("preview", "confirm",
        // "status") must exist in it or the casts fail.
        super(ctx, false, "ui/mission/parts/interface_purchase_2.dat");
        _ctx = ctx;
        _gl = goodsListener;

        ActionListener dialogDismisser = dismissListener();
        _interface.addListener$77688d7e("dismiss", dialogDismisser);

        _previewButton = (e_2)getComponent("preview");
        _previewButton.addListener$2eebd3b8(this);
        _confirmButton = (e_2)getComponent("confirm");
        _confirmButton.addListener$2eebd3b8(this);
        _status = (StatusLabel)getComponent("status");

        // The depot ad starts hidden; showGood shows it only when the player lacks energy for the
        // chosen good.
        _interface.add(_depotAd = new DepotAdWidget(ctx,
            _ctx.xlate("shop", "m.purchaseWindowDepotAd"), "purchase"),
            com.garrotia.opengl.gui.layout.BorderLayout.SOUTH);
        _depotAd.setVisible(false);

        // constructed for its side effects on this window
        new WindowDecorator(this);
    }

    public final void showGood (int goodId, GoodConfig config)
    {
        // For example, with 40 energy available and a good needing 50, the ad appears; at 50 or
        // more it stays hidden.
        _depotAd.setVisible(_ctx.getPlayerObject().getEnergy(System.currentTimeMillis()) < config.energy);
        _id = goodId;
        // The price shown here is the one sent with claimReward, so the player confirms exactly
        // the amount submitted.
        _price = config.getPrice();
        _interface.setText("cost", PseudoPlayer.formatNumber(config.getPrice()));

        int count = config.getCount();
        // The quantity row only appears for goods that come in more than one unit.
        _interface.setVisible("quantityContainer", count > 1);
        _interface.setText("quantity", _ctx.getMessageManager(
            ).dI("mission").e("m.quantity", count));

        // swap the item into the UI
        ConfigReference<ItemConfig> ref =
            ItemPreparer.DEPOT.prepareItem(_ctx, config);
        ItemConfig.Original itemConfig = Item.getOriginal(_ctx.getConfigManager(), ref);
        Item item = itemConfig.createItem((ConfigManagerSource)_ctx, ref);
        _previewButton.setVisible(itemConfig.isPreviewable());
        // Kept so the preview button opens this good's item rather than a previously shown one.
        _ref = ref;
        _interface.replace("item", itemConfig.createTooltipComponent(_ctx, ref, item));

        // Every call, including a re-show after the goods reload, disables confirm again until the
        // new 500 ms timer runs out.
        _canConfirm = false;
        updateConfirmEnabled();
        // Adding the window only once lets showGood be called on an open window to refresh its
        // contents in place.
        if (!isAdded()) {
            _status.setVisible(false);
            _ctx.getRoot().addWindow(this, true);
            setModal(true);
        }

        // start a half-second timer to enforce the confirmation
        // minimum delay
        new ExpiryTimer(this, _ctx.getClient().getRunQueue()).schedule(500L);
    }

    public final void setListener (D listener)
    {
        _listener = listener;
    }

    // documentation inherited from interface a_2
    public final void actionPerformed (ActionEvent evt)
    {
        Object source = evt.getSource();
        if (source == _previewButton) {
            _ctx.getPreviewer().showPreview(_ref);
            return;
        }

        // dispatch purchase to the server
        if (source == _confirmButton) {
            // Confirm stays disabled while the request is in flight, so a second click cannot send
            // a duplicate claim.
            _purchasing = true;
            updateConfirmEnabled();
            _ctx.getClient().aR(MissionService.class).claimReward(
                _id, _price, new D() {
                public void pQ ()
                {
                    // Dismisses first, then tells the caller's listener, and only then clears the
                    // in-flight flag.
                    dismiss();
                    if (_listener != null) {
                        _listener.pQ();
                    }
                    _purchasing = false;
                    updateConfirmEnabled();
                }
                public void aq (String cause)
                {
                    // make sure we're enabled
                    _purchasing = false;
                    // reload the list if our price changed
                    if ("m.price_changed".equals(cause) ||
                        "e.good_unavailable".equals(cause)) {
                        // The panel reloads its goods, and if this good is still listed it calls
                        // showGood again with fresh data.
                        _gl.reloadGoods();
                    }
                    // display the message in the status and re-layout
                    // the dialog
                    _status.setVisible(true);
                    _status.setStatus("mission", cause, true);
                    // Re-packs because the status label has just become visible and changes the
                    // window's size.
                    pack();
                    if (_listener != null) {
                        _listener.aq(cause);
                    }
                }
            });
        }
    }

    @Override
    protected final void layoutWindow (int screenWidth, int screenHeight)
    {
        super.layoutWindow(screenWidth, screenHeight);
        pack();
        // The window is centred when it fits on screen; otherwise it is pinned to the top so its
        // upper edge stays visible.
        if (screenHeight > getHeight()) {
            center();
        } else {
            topCenter();
        }
    }

    @Override
    protected final void wasAdded ()
    {
        super.wasAdded();
        // The same listener is passed to e in wasRemoved; keep these two calls paired.
        _ctx.getPlayerObject().addListener(_energyListener);
    }

    @Override
    protected final void wasRemoved ()
    {
        // Detaches before the superclass teardown, the reverse of the order used in wasAdded.
        _ctx.getPlayerObject().removeListener(_energyListener);
        super.wasRemoved();
    }

    /**
     * Updates the enabled state of the confirm button if we're no longer
     * in the post-expiry state.
     */
    protected final void updateConfirmEnabled ()
    {
        // Confirm is enabled only after the delay has run out and while no purchase is pending.
        _confirmButton.setEnabled(_canConfirm && !_purchasing);
    }

    /** Notified when the goods need to be reloaded. */
    protected GoodsListener _gl;

    /** Listens for energy changes to update the enabled state of the confirmation button. */
    private c_2 _energyListener = new c_2() {
        public void a (AttributeChangedEvent attrEvt) {
            if ("energy".equals(attrEvt.getName())) {
                updateConfirmEnabled();
            }
        }
    };

    /** Indicates if we're allowed to confirm, i.e. the delay is up. */
    protected boolean _canConfirm;

    /** Indicates if we're awaiting a response to a purchase request. */
    protected boolean _purchasing;

    /** The depot advertisement widget. */
    private DepotAdWidget _depotAd;

    /** The context reference. */
    private ProjectXContext _ctx;

    /** The reference of the item currently under preview, if any. */
    private ConfigReference<ItemConfig> _ref;

    /** The user-specified listener. */
    protected D _listener;

    /** The preview button. */
    private e_2 _previewButton;

    /** The confirm button. */
    private e_2 _confirmButton;

    /** A label used for displaying status. */
    protected StatusLabel _status;

    /** The id and price of the current purchase. */
    private int _id, _price;
}
