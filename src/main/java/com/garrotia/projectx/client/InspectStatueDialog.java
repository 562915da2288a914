/*
 * Shows a statue inside the shell window, with the knight text from the info as a label and the
 * model in a render view. The model config from info.model is set, with a new Transform3D under
 * "Transform", on the first config model of the "renderview" component, and a RenderViewController
 * is built for that component. layoutWindow fixes the height from ClientController.g and centers
 * the window horizontally.
 */
package com.garrotia.projectx.client;

import com.garrotia.math.Transform3D;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.client.ui.RenderViewController;
import com.garrotia.projectx.data.InspectStatueDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The dialog used to inspect a statue.
 */
public final class InspectStatueDialog extends DialogView
{
    public InspectStatueDialog (
        ProjectXContext ctx, SceneView sceneView, InspectStatueDialogInfo info)
    {
        super(ctx, sceneView, "ui/window/shell.dat", info);

        _interface.setText("title", ctx.xlate("projectx", "t.inspect_statue"));
        _interface.addListener$77688d7e("dismiss", dismissListener());

        ay statueUi = new ay(
            ctx, "ui/statue/interface.dat");
        statueUi.setText("label", info.knight);
        _interface.replace("userInterface", statueUi);

        L component = (L)statueUi.
            getComponent("renderview");
        component.getConfigModels()[0].setConfig(info.model.e(
            "Transform", new Transform3D()));
        new RenderViewController(component);
    }

    @Override // documentation inherited
    protected final void layoutWindow (int screenWidth, int screenHeight)
    {
        super.layoutWindow(screenWidth, screenHeight);

        // Keeps the preferred width and replaces only the height, then packs so that getWidth()
        // and getHeight() below use the new size.
        Dimension psize = _interface.getPreferredSize(-1, -1);
        psize.height = ClientController.g(_ctx);
        _interface.setPreferredSize(psize);
        pack();
        // Example: display width 1280 and window width 400 give x = 440; y comes from
        // ClientController.a with the packed height.
        setLocation((_ctx.getRoot().getDisplayWidth() - getWidth()) / 2,
            ClientController.a(_ctx, getHeight()));
    }
}
