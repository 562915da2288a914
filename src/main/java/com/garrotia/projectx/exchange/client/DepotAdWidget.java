/*
 * Loads a layout resource holding a description label and depotButton, then sets the label text,
 * the button text and the button's click action from the arguments. The short constructor supplies
 * a translated default button text and an action that opens the depot for infoId.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.exchange.data.DepotDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Label + button that advertise something in the depot.
 */
public final class DepotAdWidget extends ay
{
    public DepotAdWidget (
        final ProjectXContext ctx, String description, final String infoId)
    {
        // The anonymous listener captures ctx and infoId, which is why both parameters are final.
        this (ctx, description, ctx.xlate("shop", "b.depotAd"), new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                DepotDialogInfo.openDepot(ctx, infoId);
            }
        });
    }

    public DepotAdWidget (
        final ProjectXContext ctx, String description, String buttonText, ActionListener listener)
    {
        super(ctx, "ui/supplydepot/interface_ad_widget.dat");
        depotButton = (e_2) getComponent("depotButton");
        if (_buttonListener != null) {
            depotButton.removeListener$2eebd3b4(_buttonListener);
            _buttonListener = null;
        }
        // The listener is kept in _buttonListener so the removal above can detach it, leaving only
        // one attached by this code.
        depotButton.addListener$2eebd3b8(listener);
        _buttonListener = listener;
        // descriptionLabel was looked up by its field initializer, which runs right after the
        // super constructor has loaded the layout, so it is ready here.
        descriptionLabel.setText(description);
        depotButton.setText(buttonText);
    }

    /** The listener attached to the depot button. */
    private ActionListener _buttonListener;

    /** The description of the advertised item. */
    private Label descriptionLabel = (Label) getComponent("description");

    /** The button that opens the depot. */
    private e_2 depotButton;
}
