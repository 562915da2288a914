package com.garrotia.opengl.gui;

import com.garrotia.config.ConfigReference;
import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.gui.layout.BorderLayout;

// Stand-in for the GUI toolkit's UserInterfaceWindow, written from this project's callers: a
// window that holds one user interface, made from a config path with its parameters.
public class UserInterfaceWindow extends aE
{
    public UserInterfaceWindow (AlContext ctx, boolean modal)
    {
        this(ctx, modal, null);
    }

    public UserInterfaceWindow (AlContext ctx, boolean modal, ConfigReference<UserInterfaceConfig> ref)
    {
        this(ctx, modal, (ref == null) ? null : ref.getName());
    }

    public UserInterfaceWindow (AlContext ctx, boolean modal, String path, Object... args)
    {
        super(ctx, new BorderLayout());
        setModal(modal);
        _interface = new ay(ctx, path, args);
        add(_interface, BorderLayout.CENTER);
    }

    public ay getInterface ()
    {
        return _interface;
    }

    /** The named component of the interface, as the type the caller takes it for. */
    public <T extends Component> T getComponent (String name)
    {
        return _interface.<T>getComponent(name);
    }

    protected ay _interface;

    /** Whether the window stretches to fill the display; subclasses set it. */
    protected boolean _stretch;
}
