package com.garrotia.projectx.dungeon.arena.hud;

import com.garrotia.opengl.gui.Label;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.dungeon.arena.data.ClassAssignment;
import com.garrotia.projectx.dungeon.arena.data.LockdownPartyObject;
import com.garrotia.projectx.dungeon.client.PartyStatusView;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A party status view that shows the local player's class icon in place of the shield.
 */
public final class ClassIconPanel extends PartyStatusView
{
    /**
     * Creates the class icon panel.
     */
    public ClassIconPanel (ProjectXContext ctx, SceneView panel)
    {
        super(ctx, panel);
    }

    // documentation inherited from interface SetListener
    @Override
    public final void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        // The base view processes every update first; this override only adds class-assignment
        // tracking.
        super.entryUpdated(event);

        // watch for changes to the local assignment
        if (event.getName().equals("classes")) {
            ClassAssignment assignment = (ClassAssignment)event.getEntry();
            // Only the local member's assignment changes the icon; updates for other players are
            // ignored.
            if (assignment.BK().equals(localMember.BK())) {
                this.assignment = assignment;
                updateIcon();
            }
        }
    }

    @Override // documentation inherited
    protected void setupPanel ()
    {
        super.setupPanel();

        // replace the shield with the class icon
        icon = new Label((com.garrotia.openal.a.a_2)_ctx, (com.garrotia.opengl.gui.c.b_2)null);
        icon.setStyleConfig("Base/None");
        replace("shield", icon);

        // The party object is cast to LockdownPartyObject, so this panel only works in parties of
        // that type; the lookup can be null until an assignment arrives.
        assignment =
            ((LockdownPartyObject)partyObject).classes.f(localMember.BK());
        updateIcon();
    }

    /**
     * The init flag from the caller is ignored and true is always passed.
     */
    @Override // documentation inherited
    protected void updateShield (boolean init, int value, int max)
    {
        // scale the ratio to a fixed maximum
        super.updateShield(true, (int)((float)value / max * 166f), 166);
    }

    @Override // documentation inherited
    protected boolean showsHeat ()
    {
        return false;
    }

    @Override // documentation inherited
    protected void setActive (boolean active)
    {
        // The icon size depends on the active state, so the icon is rebuilt after each change.
        super.setActive(active);
        updateIcon();
    }

    @Override // documentation inherited
    protected int getPanelWidth ()
    {
        return 264;
    }

    /**
     * Updates the class icon in response to a class/size change.
     */
    private void updateIcon ()
    {
        // With no assignment yet the previous icon, if any, is left in place.
        if (assignment != null) {
            // Large panels use a 32-pixel icon and small ones a 20-pixel icon.
            icon.setIcon(ItemRules.createIcon(_ctx,
                new Item(assignment.classConfig), large ? 32 : 20));
        }
    }

    /** The icon label. */
    private Label icon;

    /** Encodes the local player's class info. */
    private ClassAssignment assignment;
}
