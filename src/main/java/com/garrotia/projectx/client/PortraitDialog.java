package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.L;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Handles a {@link DialogView}-derivative with a portrait.
 */
public abstract class PortraitDialog
    extends DialogView
{
    public PortraitDialog (ProjectXContext ctx, SceneView scene, String name, DialogInfo info)
    {
        super(ctx, scene, name, info);
    }

    /**
     * Populates the model and relevant text fields in the scene.
     *
     * @param msgs the bundle used to translate the name and title.
     */
    protected final void applyPortrait (MessageBundle msgs, PortraitDialogInfo info)
    {
        // hook up the model behind the portrait
        L portrait = (L)getComponent("portrait_vendor");
        // The portrait component must have at least one config model. Only the first one is
        // configured.
        com.garrotia.opengl.model.Model model = portrait.getConfigModels()[0];
        model.setConfig(info.model);
        com.garrotia.opengl.model.a_2 anim;
        // The animation starts only when a name is given and the model can create it; otherwise
        // the portrait stays unanimated.
        if (info.animation != null && (anim = model.createAnimation(info.animation)) != null) {
            anim.start();
        }

        // name and title
        _interface.setText("name_vendor", msgs.xlate(info.name));
        _interface.setText("title_vendor", msgs.xlate(info.title));
    }
}
