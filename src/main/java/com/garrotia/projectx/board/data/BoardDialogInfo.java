package com.garrotia.projectx.board.data;

import com.garrotia.projectx.board.client.BoardDialog;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.StreamableIntIntMap;

/**
 * A request by the server to display the board dialog.
 */
public class BoardDialogInfo extends DialogInfo
{
    /** The argument for the dialog. */
    public String arg;

    /** The gate of interest. */
    public int gateId;

    /** The population counts. */
    public StreamableIntIntMap populations = new StreamableIntIntMap();

    /**
     * Creates a new dialog info with the supplied argument.
     */
    public BoardDialogInfo (String arg)
    {
        // Only arg is set here; gateId stays 0 and populations stays empty until the caller fills
        // them in.
        this.arg = arg;
    }

    /**
     * Creates an empty info for unserialization.
     */
    public BoardDialogInfo ()
    {
    }

    @Override // documentation inherited
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        // The dialog gets this info object itself, so it sees whatever fields were set after
        // construction.
        return new BoardDialog(ctx, view, this);
    }
}
