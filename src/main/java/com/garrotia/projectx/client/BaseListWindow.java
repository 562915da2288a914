/*
 * Hosts one subclass-created list panel in a window docked against the left or right display edge,
 * stretched to the display height minus an offset. Construction builds the panel, hooks its
 * dismiss button, sizes and places the window, and registers it with the root.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.util.ProjectXContext;

public abstract class BaseListWindow<T extends BaseListPanel>
    extends UserInterfaceWindow
    implements ActionListener
{
    public BaseListWindow (ProjectXContext ctx, boolean right)
    {
        super(ctx, false);
        _ctx = ctx;
        _right = right;

        _listPanel = createListPanel(ctx);

        // listen for the dismiss button
        _dismiss = (Button)_listPanel.getComponent("dismiss");
        _dismiss.addListener(this);

        add(_listPanel, BorderLayout.CENTER);
        pack();
        updateLocation();

        // Registering here means creating the window is enough to show it.
        ctx.getRoot().addWindow(this, true);
    }

    public abstract T createListPanel (ProjectXContext ctx);

    public T getListPanel ()
    {
        return _listPanel;
    }

    public int getTopOffset ()
    {
        return 45;
    }

    public int getHeightOffset ()
    {
        return getTopOffset();
    }

    // from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchEvent (Event event)
    {
        // consume every event that reaches this window
        super.dispatchEvent(event);
        return true;
    }

    protected void updateLocation ()
    {
        Dimension dimension = _listPanel.getPreferredSize(-1, -1);
        // Keeps the panel's preferred width but sets its height to the display height minus
        // getHeightOffset, for example 768 - 45 = 723.
        dimension.height = _ctx.getRoot().getDisplayHeight() - getHeightOffset();
        _listPanel.setPreferredSize(dimension);
        pack();

        // place against the left or right edge of the display
        setLocation(
                _right ? (_ctx.getRoot().getDisplayWidth() - getWidth()) : 0,
                _ctx.getRoot().getDisplayHeight() - getHeight() - getTopOffset());
    }

    protected ProjectXContext _ctx;
    protected Button _dismiss;
    protected boolean _right;
    protected T _listPanel;
}
