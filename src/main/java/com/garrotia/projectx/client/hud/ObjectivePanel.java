/*
 * Shows the player's objectives in a collapsible HUD panel as translated text labels plus any
 * widgets that an objective's config creates, and pushes a separate anchored HUD panel further
 * down by this panel's own height. Both an "objectives" named event and being added to the
 * hierarchy rebuild the contents from the player object. The set of objective ids already seen
 * when the panel was last expanded is compared with the current ids, so that only unseen
 * objectives, or any updated entry, raise the notification or auto-expand the panel. Expanding the
 * panel marks the current ids as seen.
 */
package com.garrotia.projectx.client.hud;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.layout.AnchorLayout;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.data.Objective;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Set;

public final class ObjectivePanel extends CollapsiblePanel
{

    private List<WidgetBase> objectiveWidgets = Lists.newArrayList();

    private Container objectivesContainer;

    private AnchoredPanel hudAnchor;
    private StyleConfig[] styleConfigs;

    public ObjectivePanel (ProjectXContext ctx, ClientController controller, AnchoredPanel hudAnchor) {
        super(
                ctx,
                "ui/hud_v2/interface_objective.dat",
                controller,
                new AnchorLayout.Anchor(
                        1f, 1f, 1f, 1f, 0, -166, false));
        // The styles of the first existing child of "objectives" are copied onto every label that
        // the rebuild creates, so the layout file must supply at least one child there.
        objectivesContainer = (Container)getComponent("objectives");
        styleConfigs = objectivesContainer.getComponent(0).getStyleConfigs();
        this.hudAnchor = hudAnchor;
        // The other panel is removed and added back to its parent under its existing anchor before
        // this panel changes that anchor's vertical offset.
        Container parent = hudAnchor.getParent();
        parent.remove(hudAnchor);
        parent.add(hudAnchor, hudAnchor.getAnchor());
        // The starting expanded state comes from the saved preference and is applied without
        // animation.
        updateVisibility(ProjectXPrefs.getShowObjectives(), false);
    }

    @Override
    public final void setActive (boolean active)
    {
        super.setActive(active);
        // Activating the panel while it is expanded collapses it with animation.
        if (active && _expanded) {
            updateVisibility(false, true);
        }
    }

    @Override
    public final void onNamedEvent (NamedEvent event)
    {
        if ("objectives".equals(event.getName())) {
            // An EntryUpdatedEvent means an objective already in the list changed, so the rebuild
            // signals it even if every id has been seen before.
            rebuildObjectives(event instanceof EntryUpdatedEvent);
        }
    }
    
    private void rebuildObjectives (boolean entryUpdated) {
        if (objectivesContainer == null) {
            return;
        }
        // The labels are children of this container, but the objective widgets live under other
        // parents and have to be detached one by one.
        objectivesContainer.removeAll();
        
        // Remove the old objective widgets
        for (WidgetBase widget : objectiveWidgets) {
            widget.getParent().remove(widget);
        }
        objectiveWidgets.clear();

        currentObjectiveIds = Sets.newHashSet();
        for (Objective objective : _ctx.getPlayerObject().objectives) {
            String currentObjectiveText;
            // An objective with empty or null text gets no label, but its widget and its id are
            // still handled below.
            if(!Strings.isNullOrEmpty(currentObjectiveText = objective.config.getText())) {
                Label objectiveLabel = new Label(objectivesContainer.getContext(), "- " + this._msgs.xlate(currentObjectiveText));
                objectiveLabel.setStyleConfigs(styleConfigs);
                objectivesContainer.add(objectiveLabel);
            }
            
            // create the objective's widget
            WidgetBase objectiveWidget;
            if((objectiveWidget = objective.config.createWidget(_ctx, _controller.getSceneView())) != null) {
                // New widgets follow the panel's expanded state, so a collapsed panel never shows
                // them.
                objectiveWidget.setVisible(_expanded);
                objectiveWidgets.add(objectiveWidget);
            }
            
            currentObjectiveIds.add(objective.getIndex());
        }


        final boolean hasObjectives = objectivesContainer.getComponentCount() > 0 || !objectiveWidgets.isEmpty();

        // only show if there is something to show
        setVisible(hasObjectives);

        updateLayout();
        
        if(!hasObjectives) {
            setNotifying(false);
            // An empty list counts as seen, so the next real objective always differs from the
            // stored set.
            shownObjectiveIds = currentObjectiveIds;    
        } else {
            // Shown {1,2} and current {1,2,3} fails containsAll, so a new objective either sets
            // the notifying state or, when notify-on-change is off and the panel is collapsed,
            // expands it.
            if(entryUpdated || !shownObjectiveIds.containsAll(currentObjectiveIds)) {
                if(_notifyOnChange) {
                    setNotifying(true);
                } else if(!_expanded) {
                    updateVisibility(true, true);
                }
            }
        }
    }
    
    private void updateLayout() {
        // The parent, once there is one, is validated first so getHeight reflects the current layout.
        if (getParent() != null) {
            getParent().validate();
        }
        // -166 is the base offset that the constructor also uses for this panel's own anchor; when
        // visible the panel adds its height plus 6, so an expanded height of 100 gives -272.
        int missionStatusOffset = -166;
        if (this.isVisible()) {
            int size = 6+(_expanded?getHeight():_toggleButton.getHeight());
            missionStatusOffset -= size;
        }
        
        hudAnchor.getAnchor().oy = missionStatusOffset;
        hudAnchor.invalidate();
    }

    private Set<Integer> currentObjectiveIds = ImmutableSet.of();
    /**
     * Static, so the seen set is shared by every instance and outlives a panel that is removed and
     * rebuilt, which keeps already-seen objectives from notifying again.
     */
    private static Set<Integer> shownObjectiveIds = ImmutableSet.of();

    @Override
    public final void setTrackingEnabled (boolean enabled)
    {
        super.setTrackingEnabled(enabled);
        // Tracking is saved as the show-objectives preference that the constructor reads.
        ProjectXPrefs.setShowObjectives(enabled);
    }

    @Override
    protected final void updateVisibility (boolean expand, boolean animate)
    {
        super.updateVisibility(expand, animate);

        for (WidgetBase widget : objectiveWidgets) {
            widget.setVisible(expand);
        }
        
        updateLayout();
        // Collapsing leaves the seen set unchanged; only expanding clears the notification and
        // records the current ids as seen.
        if(expand) {
            if(_notifying) {
                setNotifying(false);
            }
            shownObjectiveIds = currentObjectiveIds;
        }
    }

    @Override
    protected final void updateTooltip ()
    {
        // The tooltip appears only while the panel is collapsed.
        _toggleButton.setTooltipText(_expanded ? null : this._msgs.get("m.objectives_tip"));
        super.updateTooltip();
    }

    @Override // documentation inherited
    protected final void wasAdded ()
    {
        rebuildObjectives(false);
        super.wasAdded();
    }
}
