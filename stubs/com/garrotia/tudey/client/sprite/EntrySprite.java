// Stand-in for the engine's EntrySprite (the sprite of a scene entry), written from this project's
// callers.
package com.garrotia.tudey.client.sprite;

import com.garrotia.opengl.model.Model;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.util.TudeyContext;

public abstract class EntrySprite extends com.garrotia.tudey.a.b.o
{
    public EntrySprite (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }

    /** Returns the scene entry shown. */
    public TudeySceneModel.Entry getEntry ()
    {
        return _entry;
    }

    /** Shows or hides the entry's model. */
    public void setVisible (boolean visible)
    {
        Model model = getModel();
        if (model != null) {
            model.setVisible(visible);
        }
    }

    protected TudeySceneModel.Entry _entry;
}
