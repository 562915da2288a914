/*
 * Shows the controls reference from the temporary tutorial interface as a dialog that closes
 * whenever its close button fires an action.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The dialog that provides the controls reference.
 */
public class HelpDialog extends UserInterfaceDialog
    implements ActionListener
{
    public HelpDialog (ProjectXContext ctx)
    {
        super(ctx, "ui/temptutorial/interface.dat");
        // The cast requires the interface's "controls_close" component to be a Button; anything
        // else fails construction with a ClassCastException.
        _dismiss = (Button)getComponent("controls_close");
        _dismiss.addListener(this);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Any action event closes the dialog; the close button is the source this constructor
        // registers.
        dismiss();
    }

    /** Our dismiss button. */
    protected Button _dismiss;
}
