package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A base UI item with a title and a dismiss button and a parameterized
 * content section.
 */
public abstract class TitledWindow extends UserInterfaceDialog
    implements ActionListener
{
    /**
     * Creates a new window.
     */
    public TitledWindow (ProjectXContext ctx, String title)
    {
        super(ctx, "ui/window/titled.dat");
        ((Label)getComponent("title")).setText(title.toUpperCase());
        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(this);
        Component ocontent = getComponent("content");
        // The placeholder is swapped for the subclass's content in place, so it keeps its spot in
        // the layout. createContent runs during this constructor, before any subclass fields are
        // initialized.
        ocontent.getParent().replace(ocontent, createContent());
    }

    /**
     * Creates the content component.
     */
    public abstract Component createContent ();

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        if (_dismiss == event.getSource()) {
            dismiss();
        }
    }

    /** The dismiss button. */
    protected Button _dismiss;
}
