/*
 * Modal window shown while a forge request is pending. Its result appears only after both the 3000
 * ms ForgingTimeout has expired and the server has replied without error; whichever happens last
 * triggers the script that shows the result. The response listener it hands to ForgePanel records
 * the server's reply, and removing the window tells the panel that forging has ended.
 */
package com.garrotia.projectx.item.client;

import com.samskivert.util.Interval;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.presents.client.F;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displayed to the user when forging starts.
 */
public final class ForgingWindow extends InterfaceWindow implements ItemCodes
{
    private ProjectXContext _ctx;
    protected MessageBundle _msgs;
    private ForgePanel forgePanel;

    /** The bonus text from the server, or null if forging failed. */
    protected String bonusText;

    /** Set once the minimum display time has passed. */
    protected boolean timedOut;

    /** True only if the server responds. */
    protected boolean serverResponded;

    /** Set if the server reported an error. */
    private boolean _errored;

    /** The timeout interval. */
    private Interval _interval;

    private F responseListener;

    public ForgingWindow (final ProjectXContext ctx,
        ForgePanel forgePanel, Item item,
        int tier)
    {
        super(ctx, "ui/forge/interface_forging.dat", "Power", String.valueOf(tier));
        _ctx = ctx;
        this.forgePanel = forgePanel;

        _msgs = ctx.getMessageManager().dI("item");

        setModal(true);
        _interface.setText("itemname", item.getDisplayName(ctx).toUpperCase());
        ResolutionView.a_2.a(ctx, _interface.getComponent("icon"),
            item.getOriginal(_ctx.getConfigManager()).createIcon(ctx, 128));
        _interface.addListener("confirm", dismissListener());
        _interface.setVisible("dismiss", false);

        _interval = new ForgingTimeout(this, ctx.getClient().getRunQueue());
        // 3000 ms is the least time the window shows before any result, however fast the server
        // answers.
        _interval.schedule(3000L);

        ctx.getRoot().addWindow(this, true);

        // The aN handler stores the result as the bonus text and tries to show it; the aq handler
        // marks the window as errored and shows the cause text, so showResult then plays neither
        // script.
        responseListener = new F() {
            @Override
            public void aN (Object result) {
                ForgingWindow.this.serverResponded = true;
                ForgingWindow.this.bonusText = (String) result;
                showResult();
            }

            @Override
            public void aq (String cause) {
                ForgingWindow.this.serverResponded = true;
                ForgingWindow.this._errored = true;
                _interface.setText("status", _msgs.get(cause));
            }
        };
    }

    public final F getResponseListener () {
        return responseListener;
    }

    protected final void showResult () {
        if (timedOut && serverResponded && !_errored) {
            // A null bonus text from the server means the forge failed.
            if (bonusText == null) {
                _interface.runScript("Failure");
            } else {
                _interface.setText("bonus_text", _msgs.xlate(bonusText));
                _interface.runScript("Success");
            }
        }
    }

    @Override
    protected final void wasRemoved () {
        super.wasRemoved();
        // Clearing the forging flag lets the panel redraw with the forge's outcome.
        forgePanel.setForging(false);
    }
}
