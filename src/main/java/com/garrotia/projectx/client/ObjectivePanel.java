package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.data.Objective;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * Displays the player's current objectives.
 */
public class ObjectivePanel extends UserInterface
    implements ActionListener, SetListener, ProjectXCodes
{
    /**
     * Creates a new objective panel.
     */
    public ObjectivePanel (ProjectXContext ctx, ProjectXSceneView view)
    {
        super(ctx, "ui/missionobjective/interface.dat");
        _ctx = ctx;
        _view = view;
        _outer = (Container)getComponent("outer");
        _objectives = (Container)getComponent("objectives");    
        _collapse = (ToggleButton)getComponent("toggle_collapse");
        _collapse.addListener(this);

        // Restores the collapsed or expanded state saved from the last session.
        setShowObjectives(ProjectXPrefs.getShowObjectives());
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == _collapse) {
            _collapse.isSelected();
            setShowObjectives(_collapse.isSelected());
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        maybeUpdateObjectives(event);
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent event)
    {
        maybeUpdateObjectives(event);
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent event)
    {
        maybeUpdateObjectives(event);
    }

    // documentation inherited
    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        updateObjectives();
        // Listening starts only after the first populate, and stops in wasRemoved, so set events
        // are received only while the panel is shown.
        _ctx.getPlayerObject().addListener(this);
    }

    // documentation inherited
    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _ctx.getPlayerObject().removeListener(this);
    }

    /**
     * Shows or hides the objectives and accompanying components.
     */
    protected void setShowObjectives (boolean show)
    {
        _collapse.setSelected(show);
        _outer.setVisible(show);
        // Accompanying components live outside _outer, so they are shown or hidden one by one.
        for (Component comp : _components) {
            comp.setVisible(show);
        }

        // Every change, including forced expansion on updates, is saved to preferences.
        ProjectXPrefs.setShowObjectives(show);
    }

    /**
     * Checks for an objective change, and updates if so.
     */
    protected void maybeUpdateObjectives (NamedEvent event)
    {
        // Only changes to the "objectives" set matter. Any such change rebuilds the list and
        // expands the panel, even if the user collapsed it.
        if (event.getName().equals("objectives")) {
            updateObjectives();
            setShowObjectives(true);
        }
    }

    /**
     * Populates the list of objectives.
     */
    protected void updateObjectives ()
    {
        // remove the existing labels and components
        _objectives.removeAll();
        for (Component comp : _components) {
            // Components are attached to other containers by the objective configs, so each must
            // be detached from its own parent.
            comp.getParent().remove(comp);
        }
        _components.clear();

        // create labels for each objective
        populateObjectives();

        // hide the panel if it has no labels, but make sure any accompanying components
        // are still shown
        boolean visible = _objectives.getComponentCount() > 0;
        // The whole panel hides when no objective has text.
        setVisible(visible);
        if (!visible && !_components.isEmpty()) {
            // With no labels but some components, the panel is forced open so the components stay
            // visible; unlike setShowObjectives, this is not saved.
            _collapse.setSelected(true);
            _outer.setVisible(true);
            for (Component comp : _components) {
                comp.setVisible(true);
            }
        }
    }

    /**
     * Populates the list of objectives in the panel.
     */
    protected void populateObjectives ()
    {
        MessageBundle msgs = _ctx.getMessageManager().getBundle("projectx");
        for (Objective objective : _ctx.getPlayerObject().objectives) {
            String text = objective.config.getText();
            // Blank text gives no label, but the objective may still add a component.
            if (!StringUtil.isBlank(text)) {
                addObjective(msgs.xlate(text));
            }
            Component comp = objective.config.maybeAddComponent(_ctx, _view);
            if (comp != null) {
                // New components follow the current collapse state.
                comp.setVisible(_collapse.isSelected());
                _components.add(comp);
            }
        }
    }

    /**
     * Adds an objective label to the list.
     */
    protected Label addObjective (String text)
    {
        Label label = new Label(_objectives.getContext(), text);
        label.setStyleConfig("Entry");
        _objectives.add(label);
        return label;
    }

    /** The context and view. */
    protected ProjectXContext _ctx;
    protected ProjectXSceneView _view;
    
    /** Used to collapse/expand the objectives and components. */
    protected Container _outer;
    
    /** Contains all of the labels. */
    protected Container _objectives;

    /** Collapses/expands the objectives. */
    protected ToggleButton _collapse;

    /** Components that accompany the objectives. */
    protected List<Component> _components = Lists.newArrayList();
}
