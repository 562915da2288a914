package com.garrotia.projectx.client;

import com.samskivert.swing.ControllerProvider;

/**
 * The HUD that opens the help and uplink windows: both HUD generations ({@link HudWindow} and
 * {@link ClientController}) mark their help and mail buttons while these windows are open.
 */
public interface HudButtons extends ControllerProvider
{
    /** Sets the uplink (mail) button's selected state. */
    public void setUplinkButton (boolean selected);

    /** Sets the help button's selected state. */
    public void setHelpButton (boolean selected);
}
