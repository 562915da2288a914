/*
 * Shows the outcome of a crafting attempt in a modal dialog, holding the result back until a fixed
 * minimum delay has passed. setSuccessful and setFailed store the outcome, and show it at once
 * only if that delay has already expired. Otherwise the timer scheduled in wasAdded sets the
 * expiry flag and shows whichever outcome is already stored, so the result appears at the later of
 * the two events. Success looks up the crafted item among the player's items, swaps in a ready
 * particle effect and rebuilds the item slot with a tooltip; failure shows the translated cause.
 * The dismiss and confirm buttons both close the dialog.
 */
package com.garrotia.projectx.craft.client;

import com.samskivert.util.Interval;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays crafting status.
 */
public class TransmutingDialog extends UserInterfaceDialog
    implements ActionListener, ItemCodes
{
    /**
     * Creates a new transmuting dialog.
     */
    public TransmutingDialog (ProjectXContext ctx)
    {
        super(ctx, "ui/recipes/interface_transmute.dat");
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("craft");
        setModal(true);

        _title = (Label)getComponent("title");
        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(this);

        _status = (StatusLabel)getComponent("status");
        _effect = (RenderableView)getComponent("renderable");
        _uniqueEffect = getComponent("unique_effect");
        _uniqueText = getComponent("unique_text");

        _confirm = (Button)getComponent("confirm");
        _confirm.addListener(this);
        // The icon stays hidden until showSuccessful replaces this component with the crafted
        // item's icon.
        getComponent("icon").setVisible(false);
    }

    /**
     * Notifies the UI that crafting has ended in success.
     */
    public void setSuccessful (long itemId)
    {
        _itemId = itemId;
        // Before the delay expires this only records the id, and the timer in wasAdded calls
        // showSuccessful later.
        if (_hasExpired) {
            showSuccessful();
        }
    }

    /**
     * Notifies the UI that crafting has ended in failure.
     */
    public void setFailed (String cause)
    {
        _cause = cause;
        // The cause is used as a message key in showFailed, so it must name an entry in the craft
        // bundle.
        if (_hasExpired) {
            showFailed();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if ((source == _dismiss) || (source == _confirm)) {
            dismiss();
        }
    }

    /**
     * Displays successfully crafted item.
     */
    protected void showSuccessful ()
    {
        final Item item = _ctx.getPlayerObject().items.get(_itemId);

        // update UI elements
        _title.setText(_msgs.get("t.success"));
        _confirm.setVisible(true);
        // An item index of -1 selects the arsenal message; any other index selects the inventory
        // message.
        _status.setStatus(_msgs.get(item.getIndex() == -1
            ? "m.moved_arsenal" : "m.moved_inventory"), false);

        // replace default renderable with the "ready" particle effect
        Model[] models = _effect.getConfigModels();
        Model nmodel = new Model(_ctx, "particle/charging_ready.dat");
        // Copying the old model's transform places the ready effect where the default renderable
        // was.
        nmodel.setLocalTransform(models[0].getLocalTransform());
        nmodel.setParentScope(_effect.getScope());
        // The new model is written into slot 0 of the array returned by getConfigModels.
        models[0] = nmodel;

        // if it's a variant item, show special effects
        if (item instanceof LevelItem && ((LevelItem)item).hasVariants()) {
            _uniqueEffect.setVisible(true);
            _uniqueText.setVisible(true);
        }

        final ItemConfig.Original original = item.getOriginal(_ctx.getConfigManager());
        final ProjectXContext ctx = _ctx;
        final Label icon = IconUtil.replaceComponentWithIcon(
            _ctx, getComponent("icon"),
            original.createIcon(_ctx, ICON_SIZE));

        // make a nicer inventory slot
        Component oslot = getComponent("iconslot");
        // The plain slot is swapped for a spacer whose tooltip is built on demand from the item's
        // config and the new icon.
        Spacer nslot = new Spacer(_ctx) {
            @Override public float getTooltipTimeout () {
                return 0.1f; // tooltips pop up quickly
            }
            @Override public String getTooltipWindowStyle () {
                return "Default/Window";
            }
            @Override protected Component createTooltipComponent (String tiptext) {
                Component tcomp = original.createTooltipComponent(ctx, item);
                return ItemSlot.createButtonTooltip(ctx, tcomp, icon, 35);
            }
        };
        // The replacement keeps the old slot's style so it looks the same in the layout.
        nslot.setStyleConfigs(oslot.getStyleConfigs());
        nslot.setTooltipText(original.getName(_ctx, item.getConfig()));
        oslot.getParent().replace(oslot, nslot);
    }

    /**
     * Called when an error has occurred during crafting.
     */
    protected void showFailed ()
    {
        // update UI elements
        _title.setText(_msgs.get("t.failed"));
        _status.setStatus(_msgs.get(_cause), true);
        _effect.setVisible(false);
        _confirm.setVisible(true);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // show the result once the minimum transmutation time has passed
        new Interval(_ctx.getClient().getRunQueue()) {
            public void expired() {
                _hasExpired = true;
                // An id above -1 means a success was already reported; if no outcome has arrived
                // yet, the later setSuccessful or setFailed call sees the flag and shows it.
                if (_itemId > -1) {
                    showSuccessful();

                } else if (_cause != null) {
                    showFailed();
                }
            }
        }.schedule(MIN_TRANSMUTE);
    }

    protected ProjectXContext _ctx;
    protected MessageBundle _msgs;

    protected Label _title;
    protected Button _dismiss;
    protected Button _confirm;
    protected StatusLabel _status;
    protected RenderableView _effect;
    protected Component _uniqueEffect, _uniqueText;

    /**
     * Set only by the timer, this tells the two set methods whether they may display their result
     * immediately.
     */
    protected boolean _hasExpired = false;
    /**
     * -1 means no successful result has been received yet.
     */
    protected long _itemId = -1;
    protected String _cause;

    /** Size of item image. */
    protected static final int ICON_SIZE = 75;

    /** Minimum transmutation animation length. */
    protected static final long MIN_TRANSMUTE = 3*1000L;
}
