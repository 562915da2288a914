// Stand-in for the maker's document listener adapter, written from this project's callers: every
// change to the document calls documentChanged().
package com.samskivert.swing.event;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class DocumentAdapter
    implements DocumentListener
{
    public abstract void documentChanged ();

    public void insertUpdate (DocumentEvent e)
    {
        documentChanged();
    }

    public void removeUpdate (DocumentEvent e)
    {
        documentChanged();
    }

    public void changedUpdate (DocumentEvent e)
    {
        documentChanged();
    }
}
