package com.garrotia.projectx.client.ui;

/**
 * The tooltip of a loadout slot (see {@link ComponentTooltip}).
 */
public class SlotTooltip extends com.garrotia.opengl.gui.ComponentTooltip
{
}
