package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A window built from a user interface config. Escape dismisses it (or is passed to its
 * {@link EscapeHandler}) unless {@link #canDismiss} says otherwise, and it is dismissed when the
 * client logs off.
 */
public class InterfaceWindow extends UserInterfaceWindow
{
    public InterfaceWindow (ProjectXContext ctx, String path, String... vars)
    {
        // Stretching defaults to true.
        this(ctx, true, path, vars);
    }

    public InterfaceWindow (ProjectXContext ctx, boolean stretch, String path, String... vars)
    {
        super(ctx, stretch, path, vars);
        _ctx = ctx;
    }

    /**
     * Returns a listener that dismisses this window when an action is fired.
     */
    public ActionListener dismissListener ()
    {
        return new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                dismiss();
            }
        };
    }

    /**
     * Subclasses return false to keep the user from dismissing the window with escape.
     */
    protected boolean canDismiss ()
    {
        return true;
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // Created once, because wasAdded runs each time the window is added and one dismisser
        // stays registered on it.
        if (_escaper == null) {
            _escaper = new EscapeDismisser(this) {
                @Override protected void dismiss () {
                    // An EscapeHandler gets every escape press; canDismiss is not consulted and
                    // the returned value is ignored.
                    if (InterfaceWindow.this instanceof EscapeHandler) {
                        ((EscapeHandler)InterfaceWindow.this).closeOnEscape();
                    } else if (canDismiss()) {
                        super.dismiss();
                    }
                }
            };
        }
        // Paired with the removal in wasRemoved, so only windows being shown react to logoff.
        _ctx.getClient().addClientObserver(_closer);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getClient().removeClientObserver(_closer);
    }

    /** Dismisses the window when the client logs off. */
    protected ClientAdapter _closer = new ClientAdapter() {
        @Override public void clientDidLogoff (Client client) {
            // Skips windows already removed.
            if (isAdded()) {
                dismiss();
            }
        }
    };

    /** Public, as the listeners kept beside some windows (RedeemCodeListener) read it. */
    public ProjectXContext _ctx;

    /** Listens for escape; created once, as it stays registered on the window. */
    protected EscapeDismisser _escaper;
}
