package com.garrotia.projectx.design.editor;

import com.google.common.collect.Iterables;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.b.d;

/**
 * The scene view for design scenes.
 */
public final class FurniAreaView extends SceneView
{
    /**
     * View used by DesignController for design scenes.
     */
    public FurniAreaView (
        ProjectXContext ctx, DesignController controller)
    {
        super(ctx, controller);
    }

    /**
     * Sets whether or not the furni areas are visible.
     */
    public final void setFurniAreaVisible (boolean visible)
    {
        // Only views of type d are checked, and of those only the ones named "Design/Furni Area"
        // are toggled.
        for (d view :
                 Iterables.filter(aYl.values(), d.class)) {
            if ("Design/Furni Area".equals(view.OE().getReference().getName())) {
                view.setVisible(visible);
            }
        }
    }

    @Override // documentation inherited
    public final boolean yN ()
    {
        // These two overrides fix the inherited view options to true and false for design scenes.
        return true;
    }

    @Override // documentation inherited
    public final boolean yW ()
    {
        return false;
    }
}
