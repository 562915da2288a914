package com.garrotia.projectx.client.ui;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An effect model shown in a preview view over the model it previews. It adds itself to the view
 * when created; the view's owner removes it.
 */
public class PreviewEffect extends Model
{
    /**
     * Creates the effect of the given config (none if null) and adds it to the view.
     */
    public PreviewEffect (ProjectXContext ctx, RenderableView view, ConfigReference<ModelConfig> effect)
    {
        super(ctx, effect);
        // Added as the last step, once the model is built, so callers must not add it again.
        view.add(this);
    }
}
