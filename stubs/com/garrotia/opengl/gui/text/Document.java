package com.garrotia.opengl.gui.text;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the GUI toolkit's Document, written from this project's callers; the body is the
// short name's (d). Its Listener is told of edits with the document as a Document.
public class Document extends d
{
    /** Told of text inserted into or removed from a document. */
    public interface Listener
    {
        void textInserted (Document document, int offset, int length);

        void textRemoved (Document document, int offset, int length);
    }

    public void addListener (final Listener listener)
    {
        a_2 adapter = new a_2() {
            public void textInserted (d document, int offset, int length) {
                listener.textInserted(Document.this, offset, length);
            }
            public void textRemoved (d document, int offset, int length) {
                listener.textRemoved(Document.this, offset, length);
            }
        };
        _adapters.put(listener, adapter);
        addListener(adapter);
    }

    public void removeListener (Listener listener)
    {
        a_2 adapter = _adapters.remove(listener);
        if (adapter != null) {
            removeListener(adapter);
        }
    }

    private Map<Listener, a_2> _adapters = new HashMap<Listener, a_2>();
}
