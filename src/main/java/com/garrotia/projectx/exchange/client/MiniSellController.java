/*
 * Reuses the buy panel wiring for selling, since isBuy returns false, and adds an exchange
 * component.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.ay;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Controls a mini sell panel.
 */
public class MiniSellController extends MiniBuyController
{
    @Override
    public boolean init$69ed3ccc (com.garrotia.openal.a.a_2 model, ay root)
    {
        boolean success = super.init$69ed3ccc(model, root);
        if (success) {
            // Shows the exchange component only below 100 crystal, so 99 shows it and 100 hides
            // it.
            root.setVisible("exchange", ((ProjectXContext)model).getPlayerObject().crystal < 100);
            root.addListener$77688d7e("exchange", com.garrotia.opengl.gui.util.ControllerUtil.DISPATCHER);
        }
        return success;
    }

    @Override
    protected boolean isBuy ()
    {
        return false;
    }
}
