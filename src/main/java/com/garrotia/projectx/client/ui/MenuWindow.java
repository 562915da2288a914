package com.garrotia.projectx.client.ui;

/**
 * Marks the windows that are menus (see {@link ActionPanel}): while one is visible, the scene's
 * movement controls stay off.
 */
public interface MenuWindow
{
}
