package com.garrotia.projectx.pvp.client;

import com.garrotia.projectx.pvp.client2.PvpGameListener;

/**
 * The player versus player requests (see {@link PvpGameListener}).
 */
public interface PvpService extends PvpGameListener
{
}
