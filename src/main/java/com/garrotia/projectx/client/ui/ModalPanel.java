package com.garrotia.projectx.client.ui;

/**
 * Marks the windows that block input to the scene while visible (see {@link ConfirmDialog}).
 */
public interface ModalPanel
{
}
