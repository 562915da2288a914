package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A client panel that includes a preview button.
 */
public abstract class PreviewPanel extends ClientPanel
{
    protected ToggleButton previewButton;

    /**
     * @param ctx the context
     */
    public PreviewPanel (ProjectXContext ctx, ClientPanel.PanelConfig config)
    {
        super(ctx, config);
        // The layout must contain a "preview" component that is a ToggleButton, or this cast
        // fails.
        previewButton = (ToggleButton)getComponent("preview");
        previewButton.addListener(this);
    }

    /**
     * Set the visibility of the preview button.
     *
     * @param visible true to show.
     */
    public final void setPreviewVisible (boolean visible)
    {
        previewButton.setVisible(visible);
    }

    /**
     * Deselects the preview button.
     *
     * @param shouldDisable not used.
     */
    public final void resetPreview (boolean shouldDisable)
    {
        previewButton.setSelected(false);
    }

    /**
     * Will trigger a preview if the preview button is the source of the action.
     */
    @Override
    public void actionPerformed (ActionEvent action)
    {
        // Compared by identity; actions from any other source go to the superclass.
        if (action.getSource() == previewButton) {
            onPreview();
        } else {
            super.actionPerformed(action);
        }
    }

    /**
     * Called when the preview button is clicked.
     */
    public abstract void onPreview ();
}
