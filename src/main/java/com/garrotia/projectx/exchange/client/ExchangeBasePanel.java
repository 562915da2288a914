package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.text.NumberFormat;

/**
 * Purchase panel shell; subclasses supply onSubmit and enable the submit button.
 */
public abstract class ExchangeBasePanel extends ay
{
    public ExchangeBasePanel (
        ProjectXContext ctx, SupplyDepotDialog model, Integer amount)
    {
        super(ctx, "ui/exchange/parts/interface_purchase.dat");
        _ctx = ctx;
        this.model = model;
        _msgs = ctx.getMessageManager().dI("exchange");
        this.amount = amount;

        // initialize widgets
        statusLabel = (StatusLabel) getComponent("status");
        // The status line stays hidden until setStatus is called.
        clearStatus();
        dollarsLabel = (Label) getComponent("getenergy_dollars");
        submitButton =
            (e_2) getComponent("submit_getenergy");
        // Disabled until a subclass enables it.
        submitButton.setEnabled(false);
        submitButton.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                onSubmit();
            }
        });
    }

    /** Called when they hit our submit button. */
    protected abstract void onSubmit ();

    /** Update the dollars required. */
    protected final void showDollars (float crowns)
    {
        NumberFormat nfmt = NumberFormat.getNumberInstance();
        nfmt.setMinimumFractionDigits(2);
        nfmt.setMaximumFractionDigits(2);
        // Crowns are shown as dollars at 100 per dollar with exactly two decimals, e.g. 1250
        // becomes 12.50 in the default locale's format.
        dollarsLabel.setText(nfmt.format(crowns / 100.0F));
    }

    /**
     * Returns the amount given to the constructor the first time it is
     * called (and then throws it away), otherwise the package id stored
     * in the ProjectXPrefs.
     */
    protected final int consumeAmount ()
    {
        if (null != amount) {
            // The finally block clears the field after its value is read, so the next call falls
            // back to the stored preference.
            try {
                return amount.intValue();
            } finally {
                // the amount is only used once
                amount = null;
            }
        }
        
        // Also used when the constructor was given null.
        return ProjectXPrefs.getEnergyPackageId();
    }
    
    /** Hide the status display. */
    protected final void clearStatus ()
    {
        statusLabel.setText("");
        statusLabel.setVisible(false);
    }

    /** Show the status display. */
    protected final void setStatus (String msg)
    {
        setStatus(msg, false);
    }

    /** Show the status display. */
    protected final void setStatus (String msg, boolean warning)
    {
        statusLabel.setVisible(true);
        statusLabel.setStatus(msg, warning);
    }

    protected MessageBundle _msgs;

    protected ProjectXContext _ctx;

    protected SupplyDepotDialog model;

    protected Integer amount;

    protected Label dollarsLabel;

    protected e_2 submitButton;

    private StatusLabel statusLabel;
}
