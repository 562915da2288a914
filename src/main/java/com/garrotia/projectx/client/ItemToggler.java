package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.au;
import com.garrotia.projectx.client.input.ToggleItem;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Item state handler that shows a checkmark for active items and notifies its creator
 * when an item becomes enabled.
 */
final class ItemToggler extends ToggleItem
{
	ItemToggler (CharacterCreator creator, ProjectXContext context, au mgr, StatusLabel statusView, boolean enableDragging)
    {
        super(context, mgr, statusView, false);
        _creator = creator;
    }
    
    /**
     * Sets the state of an item.
     */
    @Override
    public final void showStatus (String name, boolean enabled, boolean active)
    {
        super.showStatus(name, enabled, active);
        // The checkmark follows the active flag on every call, so an item that becomes inactive
        // hides it again.
        _creator.nameContainer.setVisible("checkmark", active);
        // Only enabling notifies the creator; a disabled item never sets the name back to inactive
        // here.
        if (enabled) 
        {
        	_creator.setNameActive(true);
        }
    }
 
	private CharacterCreator _creator;
}
