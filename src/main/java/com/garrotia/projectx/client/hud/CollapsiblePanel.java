package com.garrotia.projectx.client.hud;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.AnchorLayout;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * An anchored panel of the head-up display that the player expands and collapses with its
 * "toggle" button; while collapsed it can draw attention to news by notifying.
 */
public class CollapsiblePanel extends AnchoredPanel
{
    public CollapsiblePanel (
        ProjectXContext ctx, String path, ClientController controller,
        AnchorLayout.Anchor anchor)
    {
        super(ctx, path, anchor);
        _controller = controller;
        // Looked up once and kept for subclasses to format their text with.
        _msgs = ctx.getMessageManager().getBundle("projectx");
        // The layout may have no "toggle" component; then the player cannot toggle the panel, and
        // setNotifying only records its flag.
        _toggleButton = getComponent("toggle");
        if (_toggleButton != null) {
            _toggleButton.addListener(new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    // Each click flips whatever updateVisibility last recorded, whoever called it,
                    // and asks for animation.
                    updateVisibility(!_expanded, true);
                }
            });
        }
    }

    /**
     * Passes a change of the player object to the panel.
     */
    public void handleEvent (NamedEvent event)
    {
        // Kept apart from onNamedEvent so that subclasses override only onNamedEvent.
        onNamedEvent(event);
    }

    /**
     * Called with each change of the player object.
     */
    public void onNamedEvent (NamedEvent event)
    {
    }

    /**
     * Notes whether the panel is in use.
     */
    public void setActive (boolean active)
    {
        _active = active;
    }

    /**
     * Sets whether news should be signalled by notifying (rather than by expanding).
     */
    public void setTrackingEnabled (boolean enabled)
    {
        _notifyOnChange = enabled;
    }

    /**
     * Starts or stops drawing attention to the panel.
     */
    protected void setNotifying (boolean notifying)
    {
        // The flag is stored even without a toggle button; only the button's style shows it.
        _notifying = notifying;
        if (_toggleButton != null) {
            _toggleButton.setStyleConfig(notifying ? "Hud/Toggle/Notify" : "Hud/Toggle");
        }
    }

    /**
     * Expands or collapses the panel.
     */
    protected void updateVisibility (boolean expand, boolean animate)
    {
        // The state is recorded even when there is no "content" component, so clicks still
        // alternate.
        _expanded = expand;
        Component content = getComponent("content");
        if (content != null) {
            content.setVisible(expand);
        }
        // This runs after _expanded is set, so an override reads the new state.
        updateTooltip();
    }

    /**
     * Updates the tooltip of the toggle button.
     */
    protected void updateTooltip ()
    {
    }

    /** The controller of the head-up display. */
    protected ClientController _controller;

    /** The general message bundle. */
    protected MessageBundle _msgs;

    /** The button that expands and collapses the panel. */
    protected Component _toggleButton;

    /** Whether the panel is expanded, in use, notifying, and notifies of news. */
    protected boolean _expanded, _active, _notifying, _notifyOnChange;
}
