package com.garrotia.projectx.design.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.design.editor.RoomDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Information for the room dialog.
 */
public class RoomDialogInfo extends PortraitDialogInfo
{
    /** The room location info. */
    public RoomLocationInfo info;

    /** The service for requesting room operations. */
    public RoomMarshaller roomService;

    /**
     * Each call builds a fresh view bound to this info, so the view reads the room data and
     * service held here.
     */
    @Override // documentation inherited
    public final DialogView createView (ProjectXContext ctx, SceneView panel)
    {
        return new RoomDialog(ctx, panel, this);
    }

    /**
     * Entry is never refused here; subclasses can override to restrict it.
     */
    public boolean canEnterRoom (ProjectXContext ctx)
    {
        return true;
    }

    /**
     * Visibility is never refused here; subclasses can override to restrict it.
     */
    public boolean canSeeRoom (ProjectXContext ctx)
    {
        return true;
    }

    /**
     * Always returns <code>true</code>.
     */
    public static boolean isEditable ()
    {
        return true;
    }
}
