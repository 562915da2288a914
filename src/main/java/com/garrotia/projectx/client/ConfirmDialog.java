/*
 * A modal dialog that shows a ControlSchemeDialog for a preset and, once it is dismissed, runs
 * either the accept or the cancel Runnable. The first Runnable given to ControlSchemeDialog
 * dismisses and runs cancelAction; the second dismisses and runs acceptAction. A DismissHandler
 * makes any other dismissal run acceptAction before the normal dismiss.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.client.ui.DismissHandler;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A control scheme confirmation dialog.
 */
public final class ConfirmDialog extends com.garrotia.opengl.gui.aC
    implements ProjectXCodes
{
    public ConfirmDialog (ProjectXContext ctx, Command.ControlScheme preset,
        final Runnable acceptAction, final Runnable cancelAction)
    {
        super(ctx, false);
        uiContext = ctx;
        // The argument order matters: the first Runnable is the cancel path and the second is the
        // accept path.
        replace(_interface, new ControlSchemeDialog(uiContext, preset,
            new Runnable() {
            public final void run () {
                ConfirmDialog.this.dismiss();
                cancelAction.run();
            }
        }, new Runnable() {
            public final void run () {
                ConfirmDialog.this.dismiss();
                acceptAction.run();
            }
        }));
        // dismissing the window by other means accepts the scheme
        new DismissHandler(this) {
            @Override
            public final void dismiss () {
                acceptAction.run();
                super.dismiss();
            }
        };
    }

    /**
     * Displays the confirmation dialog.
     */
    public void show ()
    {
        // The dialog is sized to its contents, added to the root as a window, and only then
        // centered.
        pack();
        uiContext.getRoot().addWindow(this, true);
        center();
    }

    @Override
    protected final void wasAdded ()
    {
        setModal(true);
        super.wasAdded();
    }

    private ProjectXContext uiContext;
}
