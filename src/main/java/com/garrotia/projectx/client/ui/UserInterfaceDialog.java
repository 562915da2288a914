package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A modal user interface dialog that is dismissed when the client logs off.
 */
public class UserInterfaceDialog extends NavigableUIWindow
{
    /**
     * Creates a new window.
     */
    public UserInterfaceDialog (ProjectXContext ctx, String name)
    {
        super(ctx, true, name);
        _ctx = ctx;
        setLayoutManager(new VGroupLayout());
        setModal(true);
    }

    @Override // from Window
    protected void wasAdded ()
    {
        super.wasAdded();

        // The observer is added on every add and removed on every remove, so re-showing the dialog
        // does not stack observers.
        if (isDismissable()) {
            // allow escape key dismissal
            new EscapeDismisser(this);
        }

        // dismiss when the client logs off
        _ctx.getClient().addClientObserver(_closer);
    }

    @Override // from Window
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // clean up
        _ctx.getClient().removeClientObserver(_closer);
    }

    /**
     * Subclasses return false to turn off escape-key dismissal.
     */
    protected boolean isDismissable ()
    {
        return true;
    }

    protected ClientAdapter _closer = new ClientAdapter() {
        @Override
        public void clientDidLogoff (Client client) {
            // A logoff after the dialog was already removed does not dismiss it a second time.
            if (isAdded()) {
                dismiss();
            }
        }
    };

    /** Our resolver/context. */
    protected ProjectXContext _ctx;
}
