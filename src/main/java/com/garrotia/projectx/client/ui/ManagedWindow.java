package com.garrotia.projectx.client.ui;

/**
 * Marks the windows whose placement the client manages along with its panels.
 */
public interface ManagedWindow
{
}
