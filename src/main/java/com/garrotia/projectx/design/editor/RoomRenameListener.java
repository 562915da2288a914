package com.garrotia.projectx.design.editor;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Hears back from a room naming request: once the server takes the new name, it becomes the
 * dialog's original name, so the request button stays off until the name is changed again.
 */
final class RoomRenameListener extends ButtonSet<Object>
{
    RoomRenameListener (RoomNameDialog dialog, ProjectXContext ctx, String bundle, String newName)
    {
        super(ctx, bundle);
        _dialog = dialog;
        _newName = newName;
    }

    @Override
    public void handleResult (Object result)
    {
        // The dialog changes only when a result arrives. A request that never succeeds leaves its
        // original name as it was.
        super.handleResult(result);
        _dialog.originalName = _newName;
        _dialog.updateButtonState();
    }

    private RoomNameDialog _dialog;
    private String _newName;
}
