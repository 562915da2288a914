package com.garrotia.projectx.client.hud;

import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.layout.AnchorLayout;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A panel of the head-up display placed by an anchor that others may move (see
 * {@link ObjectivePanel}).
 */
public class AnchoredPanel extends UserInterface
{
    /**
     * The anchor is kept exactly as passed, null included; getAnchor returns this same object, so
     * a caller that changes it sees the change here.
     */
    public AnchoredPanel (ProjectXContext ctx, String path, AnchorLayout.Anchor anchor)
    {
        super(ctx, path);
        _ctx = ctx;
        _anchor = anchor;
    }

    /**
     * Returns the anchor that places the panel.
     */
    public AnchorLayout.Anchor getAnchor ()
    {
        return _anchor;
    }

    protected ProjectXContext _ctx;

    /** The anchor that places the panel. */
    protected AnchorLayout.Anchor _anchor;
}
