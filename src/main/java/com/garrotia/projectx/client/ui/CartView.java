package com.garrotia.projectx.client.ui;

/**
 * Marks the views of a trade cart.
 */
public interface CartView
{
}
