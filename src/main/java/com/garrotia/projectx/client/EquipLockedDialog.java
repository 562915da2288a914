package com.garrotia.projectx.client;

import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A dialog that confirms equipping a loadout with items that lock on equip.
 */
final class EquipLockedDialog extends ConfirmDialog
{
    public EquipLockedDialog (LoadoutMenu menu, ProjectXContext context,
        String msgBundle, String prompt, String cancelLabel, String okLabel)
    {
        super(context, msgBundle, prompt, cancelLabel, okLabel);
        this.menu = menu;
    }

    @Override
    protected void sl ()
    {
        // The loadout is equipped only after the player confirms the lock warning.
        menu.equipLoadout();
    }

    private LoadoutMenu menu;
}
