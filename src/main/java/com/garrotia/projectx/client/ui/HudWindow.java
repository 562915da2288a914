package com.garrotia.projectx.client.ui;

/**
 * Marks the windows that open over the head-up display, taking the place of its panels.
 */
public interface HudWindow
{
}
