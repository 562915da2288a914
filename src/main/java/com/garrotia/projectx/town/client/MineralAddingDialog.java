/*
 * Lets the player pick a gate tier and sell muffins from a cart to add minerals to it. It also
 * lets the player buy crown subsidies for that tier. The dialog starts hidden, and wasAdded
 * registers the gate listener and builds the GatePanel. The panel's selected subtier (-1 for none)
 * drives tierChanged, the cart total and which subsidy rows show. Cart sales go through
 * submitTransaction, and the optimize button asks the server to add minerals itself; both show the
 * server's result, negated, as a crown gain or loss. Spinner changes recompute the subsidy cost,
 * and the gate listener closes the dialog when the gate's countdown reaches zero or the gate
 * leaves the "gates" set.
 */
package com.garrotia.projectx.town.client;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.SpinnerLogic;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetAdapter;
import com.garrotia.projectx.client.BaseListPanel;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ui.RequestLabeler;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.item.data.Muffin;
import com.garrotia.projectx.shop.client.BaseShopDialog;
import com.garrotia.projectx.shop.client.GoodSlot;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.town.data.MineralAddingDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.Resulting;

import java.util.List;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays various options and sells various muffins to add minerals to a gate.
 */
public class MineralAddingDialog extends BaseShopDialog
{
    public MineralAddingDialog (ProjectXContext ctx, ProjectXSceneView view,
        MineralAddingDialogInfo info)
    {
        super(ctx, view, "ui/dropbox/interface.dat", info, "town");
        _info = info;

        // The dialog itself handles this button's clicks, in actionPerformed.
        _optimize = getComponent("optimize");
        _optimize.addListener(this);
        _status.setText("");

        _subsidyStatus = (StatusLabel)getComponent("subsidy_status");
        _subsidyStatus.setText("");
        _subsidyCost = getComponent("subsidy_cost");

        Container subsidies = getComponent("list_subsidy");
        // Builds Mineral.COUNT + 1 rows, one per mineral index plus a last row that mineralName
        // labels as any mineral and that is used at subtier 6. The <= bound fills both arrays,
        // which are sized Mineral.COUNT + 1, and it also indexes COLORS, so COLORS needs at least
        // that many entries.
        for (int ii = 0; ii <= Mineral.COUNT; ii++) {
            UserInterface ui = new UserInterface(ctx, "ui/dropbox/parts/interface_booster.dat",
                "Mineral Name", mineralName(ii),
                "Mineral Color", COLORS[ii]);

            // Each spinner runs from 0 to 10 in steps of 1 and starts at 0, and every change
            // recomputes the subsidy cost label.
            SpinnerNumberModel model = new SpinnerNumberModel(0, 0, 10, 1);
            new SpinnerLogic(ui.getComponent("count"), ui.getComponent("up"),
                ui.getComponent("down"), model);
            model.addChangeListener(_spinnerListener);

            _subsidies[ii] = ui;
            _subsidyModels[ii] = model;
            subsidies.add(ui);
        }
        _submitSubsidy = getComponent("confirm_subsidy");
        _submitSubsidy.addListener(new ActionListener() {
            @Override public void actionPerformed (ActionEvent event) {
                submitSubsidies();
            }
        });

        // Stays hidden until tierChanged sees a selected subtier.
        setVisible(false);
    }

    /**
     * Called when the selected tier changes.
     */
    public void tierChanged ()
    {
        // A subtier of -1 means nothing is selected, which the code calls filled, and the dialog
        // is then hidden.
        boolean filled = (_gpanel.getSelectedSubtier() == -1);
        setVisible(!filled);
        // The item panel is toggled only when its showing state differs from the wanted one, so
        // repeat calls with the same selection leave it alone.
        if (_ipanel.isShowing() == filled) {
            if (filled) {
                _ipanel.dismiss();
            } else {
                _ipanel.show();
            }
        }

        updateSubsidies();
        updateCart();
    }

    @Override // from BaseShopDialog
    protected boolean showArsenal ()
    {
        return false;
    }

    @Override // from BaseShopDialog
    protected void wasAdded ()
    {
        // _gpanel stays null until this method runs, which is why updateCart, updateSubsidies and
        // updateSubsidyCost check for null before using it.
        super.wasAdded();

        // listen for the gate to disappear
        _ctx.getServerObject().addListener(_closer);

        // create our mine panel
        _gpanel = new GatePanel(_ctx, _info, this);
    }

    @Override // from BaseShopDialog
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // unregister ourselves
        _ctx.getServerObject().removeListener(_closer);

        // close any subwindows
        if (_gpanel != null && _gpanel.isAdded()) {
            _gpanel.dismiss();
        }
    }

    @Override // from BaseShopDialog
    protected ArsenalPanel createArsenalPanel ()
    {
        // The arsenal lists only the MINERAL item group, its search mode button is disabled, and
        // it keeps no tab preference.
        return new ShopArsenalPanel() {
            @Override protected void wasAdded () {
                super.wasAdded();

                _searchBtn.setEnabled(false); // don't allow them to change search modes
            }
            @Override protected String prefsName () {
                return null; // no tab history preference for this panel
            }
            @Override protected void createGroups (List<GroupInfo<? extends BaseListPanel.UIInfo>> groups) {
                groups.add(createGroupInfo(ItemCodes.Group.MINERAL));
            }
        };
    }

    @Override // from BaseShopDialog
    protected SellSlot createSellSlot (Item item, int value)
    {
        // Cart slots show no price: the price tag and crown icon are hidden and the name uses the
        // priceless style.
        return new SellSlot(_ctx, item, value, 0) {
            {
                setVisible("price_tag", false);
                setVisible("crown_icon", false);
                _name.setStyleConfig("Item Name (Priceless)");
            }
            @Override public void setGood (GoodConfig good, GoodSlot.Mode mode) {
                // Whatever mode the caller passes, the slot is always set up in PRICELESS mode.
                super.setGood(good, GoodSlot.Mode.PRICELESS);
            }
            @Override protected Icon createIcon (GoodConfig good) {
                return good.createIcon(_ctx, 34);
            }
        };
    }

    @Override // from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == _optimize) {
            // The button stays disabled while the request is out, and the completion callback
            // enables it again. The cart is emptied first because the server chooses the minerals.
            _optimize.setEnabled(false);
            emptyCart(); // reset the cart
            _info.mineralAddingService.optimizeAddMinerals(
                new RequestLabeler<Integer>(_ctx, _status, "town") {
                public void requestCompleted (Integer result) {
                    // The result is negated into a gain, so a result of 50 shows as a loss of -50
                    // and a result of -30 shows as a gain of 30.
                    int gain = -result;
                    displayGain(gain);
                    super.requestCompleted(result);
                }
            }.setOnComplete(new Runnable() {
                public void run () {
                    _optimize.setEnabled(true);
                }
            }));

        } else {
            // Clicks from any other source go to the base shop dialog.
            super.actionPerformed(event);
        }
    }

    /**
     * Use the passed value to display a crown gain or loss.
     */
    protected void displayGain (int gain)
    {
        // Zero counts as a gain and shows as plain text; only negative values use setStatus with
        // the true flag.
        if (gain >= 0) {
            _status.setText(_msgs.get("m.crown_gain", gain));
        } else {
            _status.setStatus(_msgs.get("m.crown_lost", gain), true);
        }
    }

    @Override // from BaseShopDialog
    protected boolean maybeSellItem (Item item, int count)
    {
        // only muffins may be sold here
        ItemConfig.Original original =
            ((Item)item).getOriginal(_ctx.getConfigManager());
        // Anything whose original config is not a muffin is refused. getMuffins relies on this
        // when it casts each cart slot's original to ItemConfig.Muffin.
        if (!(original instanceof ItemConfig.Muffin)) {
            return false;
        }

        return super.maybeSellItem(item, count);
    }

    @Override // from BaseShopDialog
    protected void submitTransaction (long[] sellIds, int[] sellCounts,
                                      InvocationService.ConfirmListener cl)
    {
        int subtier = _gpanel.getSelectedSubtier();
        // The cost of the muffins now in the cart, at the selected subtier, goes with the request
        // as the approved cost.
        int approvedCost = _gpanel.costAtTier(getMuffins());
        _info.mineralAddingService.addMinerals(
            subtier, approvedCost, sellIds, sellCounts,
            new Resulting<Integer>(cl) {
                public void requestCompleted (Integer result) {
                    // On success the cart is emptied and the negated result is shown as a gain, as
                    // in the optimize path.
                    emptyCart();

                    int gain = -result;
                    displayGain(gain);
                }
        });
    }

    @Override // from BaseShopDialog
    protected void updateCart (boolean clearStatus)
    {
        // The superclass is always called with false, whatever clearStatus holds.
        super.updateCart(false);

        // update the total crown value
        int total = 0;
        if (_gpanel != null) {
            // With no subtier selected, the confirm button is disabled and the total shows 0.
            // Otherwise the total is the negated tier cost, so a cost of 120 shows as -120.
            if (_gpanel.getSelectedSubtier() == -1) {
                _confirm.setEnabled(false);
            } else {
                total = -1 * _gpanel.costAtTier(getMuffins());
            }
        }
        _total.setText(String.valueOf(total));
    }

    /**
     * Sets the visibility of the right subsidy panel and enables/disables
     * appropriate widgets based on what is currently selected.
     */
    protected void updateSubsidies ()
    {
        if (_gpanel == null) {
            return; // not initialized yet
        }

        int selected = _gpanel.getSelectedSubtier();
        // Submit stays off while no subtier is selected or while a subsidy request is still out.
        _submitSubsidy.setEnabled(selected != -1 && !_subsidyReqOut);

        // Subtiers 0 to 5 show the per-mineral rows and 6 shows only the last row. Any other
        // value, including -1, hides every row.
        boolean minerals = (selected >= 0 && selected < 6);
        boolean core = (selected == 6);

        for (int ii = 0; ii < Mineral.COUNT; ii++) {
            _subsidies[ii].setVisible(minerals);
        }
        _subsidies[Mineral.COUNT].setVisible(core);

        // and update the cost total
        updateSubsidyCost();
    }

    /**
     * Updates the total crown amount required to submit the currently selected subsidies.
     */
    protected void updateSubsidyCost ()
    {
        if (_gpanel == null) {
            return; // not initialized yet
        }
        // The cost comes from the gate panel, given the current spinner values in the form
        // getSubsidies returns.
        int cost = _gpanel.subsidyCost(getSubsidies());
        _subsidyCost.setText(String.valueOf(cost));
    }

    /**
     * Retrieves the subsidy selections and sends them to the server.
     */
    protected void submitSubsidies ()
    {
        _submitSubsidy.setEnabled(false);
        // This flag stops updateSubsidies from enabling submit again until the completion callback
        // clears it.
        _subsidyReqOut = true;
        _info.mineralAddingService.addSubsidies(
            _gpanel.getSelectedSubtier(), getSubsidies(),
            new RequestLabeler<Void>(_ctx, _subsidyStatus, "town") .setOnComplete(new Runnable() {
            @Override public void run () {
                // Setting each spinner back to 0 fires the spinner listener, so the cost label is
                // recomputed as the values drop.
                for (int ii = 0; ii <= Mineral.COUNT; ii++) {
                    _subsidyModels[ii].setValue(0);
                }
                _subsidyReqOut = false;
                // This refresh enables submit again if a subtier is still selected.
                updateSubsidies();
            }
        }));
    }

    /**
     * Returns a multiset of the sold muffins.
     */
    protected Multiset<Muffin> getMuffins ()
    {
        ConfigManager cfgMgr = _ctx.getConfigManager();
        Multiset<Muffin> muffins = HashMultiset.create();
        // Counts add up per muffin type, so two slots of the same type holding 3 each give a count
        // of 6.
        int nn = _cart.getComponentCount();
        for (int ii = 0; ii < nn; ii++) {
            SellSlot slot = (SellSlot)_cart.getComponent(ii);
            ConfigReference<ItemConfig> cfgref = slot.getItemConfig();
            ItemConfig icfg = cfgMgr.getConfig(ItemConfig.class, cfgref);
            ItemConfig.Muffin muffinCfg = (ItemConfig.Muffin)icfg.getOriginal(cfgMgr);
            muffins.add(muffinCfg.getMuffinType(), slot.getTotalCount());
        }
        return muffins;
    }

    /**
     * Returns an array of the currently selected subsidies.
     */
    protected int[] getSubsidies ()
    {
        int subtier = _gpanel.getSelectedSubtier();
        // At subtier 6 only the last row's value is sent, as a one-element array. Otherwise one
        // value per mineral is sent in mineral index order, and the last row is left out.
        if (subtier == 6) {
            return new int[] { _subsidyModels[Mineral.COUNT].getNumber().intValue() };
        }

        // otherwise, get the appropriate number for each mineral
        int[] crowns = new int[Mineral.COUNT];
        for (int ii = 0; ii < Mineral.COUNT; ii++) {
            crowns[ii] = _subsidyModels[ii].getNumber().intValue();
        }
        return crowns;
    }

    /**
     * Returns a string identifying the specified mineral's type.
     */
    protected String mineralName (int mineral)
    {
        // Index Mineral.COUNT is the extra last row and gets the town "any mineral" text. Other
        // indices build an item bundle key from the lowercased enum name.
        if (mineral == Mineral.COUNT) {
            return _ctx.xlate("town", "m.any_mineral");
        }
        return _ctx.xlate("item", "m." + Mineral.VALUES.get(mineral).name().toLowerCase());
    }

    /** Listens for the gate we're in to go down. */
    protected SetAdapter<GateSummary> _closer = new SetAdapter<GateSummary>() {
        @Override public void entryUpdated (EntryUpdatedEvent<GateSummary> event) {
            // Only updates to the "gates" set for this dialog's gate id are acted on.
            if (!event.getName().equals("gates")) {
                return;
            }
            GateSummary ngate = event.getEntry();
            if (ngate.getGateId() != _info.gateId) {
                return;
            }
            // The entry is read as a RotatingGateSummary, and the dialog closes once its countdown
            // reaches 0.
            int ncountdown =  ((RotatingGateSummary)ngate).getCountdown();
            if (ncountdown == 0) {
                dismiss();
            }
        }

        @Override public void entryRemoved (EntryRemovedEvent<GateSummary> event) {
            if (!(event.getName().equals("gates"))) {
                return;
            }
            // Removing this gate's entry from the "gates" set also closes the dialog.
            if (event.getKey().equals(_info.gateId)) {
                dismiss();
            }
        }
    };

    /** The place info for the mine we're creating a sub-view for. */
    protected MineralAddingDialogInfo _info;

    /** Components of the interface. */
    protected Button _optimize;
    protected Button _submitSubsidy;
    /**
     * True from the moment submitSubsidies sends its request until its completion callback runs.
     */
    protected boolean _subsidyReqOut;
    protected Label _subsidyStatus;
    protected Label _subsidyCost;

    /** The panel used to select gates and tiers. */
    protected GatePanel _gpanel;

    /** UIs for the subsidies. */
    protected UserInterface _subsidies[] = new UserInterface[Mineral.COUNT + 1];
    /**
     * In both arrays, index Mineral.COUNT is the any-mineral row used at subtier 6.
     */
    protected SpinnerNumberModel _subsidyModels[] = new SpinnerNumberModel[Mineral.COUNT + 1];

    /** The colors for the mineral icons. */
    protected String COLORS[] = {
        "Red", "Green", "Blue", "Yellow", "Purple", "Yellow"
    };

    /** A listener that updates the subsidy cost when spinners change. */
    protected ChangeListener _spinnerListener = new ChangeListener() {
        public void stateChanged (ChangeEvent event) {
            updateSubsidyCost();
        }
    };
}
