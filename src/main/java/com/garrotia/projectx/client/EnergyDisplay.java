package com.garrotia.projectx.client;

import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.exchange.data.DepotDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays an icon and text indicating how much energy the player has.
 */
public final class EnergyDisplay extends ConfigurableWidget
    implements AttributeListener, ProjectXCodes
{
    public EnergyDisplay (ProjectXContext ctx)
    {
        this(ctx, null);
    }

    /**
     * The controller may be null; the display is then not highlighted when energy rises.
     */
    public EnergyDisplay (ProjectXContext ctx, final ClientController controller)
    {
        super(ctx, "ui/energy/interface.dat");

        _ctx = ctx;
        callback = controller;
        energyLabel = (Label)getComponent("crystalenergy") ;

        getComponent("level") ;

        // Show the purchase energy dialog when the display is clicked.
        addListener$2eebd3b8(new MouseAdapter() {
            @Override
            public void mousePressed (MouseEvent event) {
                // Stop children from seeing all mouse events that take place on this panel.
                event.consume();
            }

            @Override
            public void mouseReleased (MouseEvent event) {
                // Stop children from seeing all mouse events that take place on this panel.
                event.consume();

                // Show the purchase energy dialog.
                WidgetBase parent = getParent();
                // Only button 0 counts, and only when the release lands on the panel, so a press
                // dragged off the panel does not open the dialog.
                if (event.getButton() == 0 &&
                        contains(event.getX() - parent.getAbsoluteX(), event.getY() - parent.getAbsoluteY()))
                {
                    DepotDialogInfo.show(_ctx, "purchase");
                }
            }
        });
    }

    // from interface AttributeListener
    public final void attributeChanged (AttributeChangedEvent event)
    {
        String name = event.getName();
        // Flag changes also refresh the display, since the shown value is the effective energy.
        if ("energy".equals(name) || "flags".equals(name)) {
            updateEnergy();
        }
    }

    private void updateEnergy () {
        //Update the text with the current energy stats
        PlayerObject user = _ctx.getPlayerObject();
        int energy = user.getEnergy(System.currentTimeMillis());
        // At least five digits: 42 gives log10(43)=1.63, ceil 2, plus 1 is 3, so "00042"; 123456
        // gives 7 digits, "0123456".
        int digitsToUse = Math.max(5, (1 + (int)Math.ceil(Math.log10(energy+1))));
        String energyText = StringUtil.prepad(String.valueOf(energy), digitsToUse, '0');

        // -1 marks the first update, which sets the text without flashing. Only a rise flashes;
        // the label keeps the old text until the flash ends.
        if (lastEnergy != -1 && energy > lastEnergy) {
            new FlashTimer(this, _ctx.getApp().getRunQueue(), energyText)
                    .schedule(400L, true);
            if(callback != null) {
                callback.highlight(this, 0L);
            }
        }
        else {
            energyLabel.setText(energyText);
        }

        lastEnergy = energy;

        // add the color and marker according to the energy.
        energyLabel.setStyleConfig("Currency/Energy(Blank)",
                                   "Color",
                                   (energy > 0) ? "Other" : "Empty",
                                   "Icon",
                                   "None");

    }
    @Override // from Widget
    protected final void wasAdded ()
    {
        super.wasAdded();
        // Refreshes before listening so the label is current even if no change event follows.
        updateEnergy();

        // add ourselves as a listener so that we can update the energy when it changes
        _ctx.getPlayerObject().addListener(this);
    }

    @Override // from Widget
    protected final void wasRemoved ()
    {
        // Detached displays stop receiving player updates.
        _ctx.getPlayerObject().removeListener(this);
        super.wasRemoved();

    }

    protected ProjectXContext _ctx;
    protected ClientController callback;
    protected Label energyLabel;
    private int lastEnergy = -1;
}
