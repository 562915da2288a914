package com.garrotia.projectx.client.hud;

import java.util.List;

import com.google.common.collect.Lists;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.AnchorLayout;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The activities panel of the head-up display: the missions button with its notifications and a
 * toolbar. Its anchor is moved down by the objectives panel above it.
 */
public class ActivitiesPanel extends AnchoredPanel
{
    public ActivitiesPanel (ProjectXContext ctx, final ClientController controller)
    {
        super(ctx, "ui/hud_v2/interface_activities.dat",
            new AnchorLayout.Anchor(1f, 1f, 1f, 1f, 0, -166, false));
        _controller = controller;
        // The layout may lack "missions". Then no listener is added and setMissionsShown does
        // nothing.
        Component missions = getComponent("missions");
        if (missions != null) {
            missions.addListener(new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    controller.toggleMission();
                }
            });
        }
    }

    /**
     * Shows or hides the panel; once shown, runs the actions that were waiting for it.
     */
    public void setActivitiesShown (boolean shown)
    {
        // Visibility is set first, so a runWhenShown call made by a pending action runs at once.
        setVisible(shown);
        if (shown) {
            // The list is copied and cleared before the actions run. An action that queues another
            // then cannot change the list being iterated, and none runs twice.
            List<Runnable> pending = Lists.newArrayList(_pending);
            _pending.clear();
            for (Runnable action : pending) {
                action.run();
            }
        }
    }

    /**
     * Runs the action now if the panel is showing, else once it is shown.
     */
    public void runWhenShown (Runnable action)
    {
        // Actions queued while hidden run in the order they were added.
        if (isVisible()) {
            action.run();
        } else {
            _pending.add(action);
        }
    }

    /**
     * Called with each change of the player object.
     */
    public void handleEvent (NamedEvent event)
    {
    }

    /**
     * Hides the notification shown in the panel.
     */
    public void dismissNotification (Class<? extends Notification> clazz)
    {
        // The class is not checked, so any call hides the one "notification" component.
        setComponentVisible("notification", false);
    }

    public void setMissionsShown (boolean shown)
    {
        Component comp = getComponent("missions");
        // Only a ToggleButton named "missions" is selected. Any other component, or none, is left
        // alone.
        if (comp instanceof ToggleButton) {
            ((ToggleButton)comp).setSelected(shown);
        }
    }

    public void setMissionNotificationsShown (boolean shown)
    {
        setComponentVisible("notification", shown);
    }

    public void setToolbarEnabled (boolean enabled)
    {
        Component comp = getComponent("toolbar");
        if (comp != null) {
            comp.setEnabled(enabled);
        }
    }

    /**
     * These four setters only record state, and only setExpanded also changes what is shown.
     */
    public void setPinned (boolean pinned)
    {
        _pinned = pinned;
    }

    public void setDocked (boolean docked)
    {
        _docked = docked;
    }

    public void setExpanded (boolean expanded)
    {
        _expanded = expanded;
        // The "content" component follows the expanded state, if the layout has one.
        setComponentVisible("content", expanded);
    }

    public void setLocked (boolean locked)
    {
        _locked = locked;
    }

    /**
     * Missing components are skipped, so a layout without one of these names still works.
     */
    protected void setComponentVisible (String name, boolean visible)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.setVisible(visible);
        }
    }

    protected ClientController _controller;

    /** Actions waiting for the panel to be shown. */
    protected List<Runnable> _pending = Lists.newArrayList();

    /** The panel's state as set by the controller. */
    protected boolean _pinned, _docked, _expanded, _locked;
}
