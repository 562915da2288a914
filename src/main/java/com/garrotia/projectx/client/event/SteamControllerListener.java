package com.garrotia.projectx.client.event;

/**
 * Handles controller button press/release and axis movement events.
 */
public interface SteamControllerListener extends com.garrotia.opengl.gui.event.EventListener
{
    /**
     * Handles a button press event.
     */
    public void buttonPressed (SteamControllerEvent event);
    
    /**
     * Handles a button release event.
     */
    public void buttonReleased (SteamControllerEvent event);
    
    /**
     * Handles a change in axis position.
     */
    public void axisChanged (SteamControllerEvent event);
}
