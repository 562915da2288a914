package com.garrotia.projectx.client.ui;

/**
 * Marks the windows that pop up over the interface without taking the keyboard navigation.
 */
public interface PopupWindow
{
}
