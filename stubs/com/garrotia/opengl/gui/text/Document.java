package com.garrotia.opengl.gui.text;

import java.util.ArrayList;

// Stand-in for the GUI toolkit's Document, written from this project's callers: the text of an
// editable component; each edit passes validateEdit first and is then told to the listeners.
public class Document
{
    /** Told of text inserted into or removed from a document. */
    public interface Listener
    {
        void textInserted (Document document, int offset, int length);

        void textRemoved (Document document, int offset, int length);
    }

    public void addListener (Listener listener)
    {
        _listeners.add(listener);
    }

    public void removeListener (Listener listener)
    {
        _listeners.remove(listener);
    }

    public String getText ()
    {
        return _text;
    }

    public int getLength ()
    {
        return _text.length();
    }

    public boolean setText (String text)
    {
        return replace(0, _text.length(), (text == null) ? "" : text, 0) >= 0;
    }

    public boolean insert (int offset, String text)
    {
        return replace(offset, 0, text, 0) >= 0;
    }

    public boolean remove (int offset, int length)
    {
        return replace(offset, length, "", 0) >= 0;
    }

    /** Replaces length characters at pos with str; the new end of the edit, or -1 if refused. */
    public int replace (int pos, int length, String str, int attr)
    {
        String ntext = _text.substring(0, pos) + str + _text.substring(pos + length);
        if (!validateEdit(_text, ntext)) {
            return -1;
        }
        _text = ntext;
        for (Listener listener : new ArrayList<Listener>(_listeners)) {
            if (length > 0) {
                listener.textRemoved(this, pos, length);
            }
            if (str.length() > 0) {
                listener.textInserted(this, pos, str.length());
            }
        }
        return pos + str.length();
    }

    protected boolean validateEdit (String oldText, String newText)
    {
        return true;
    }

    private String _text = "";
    private ArrayList<Listener> _listeners = new ArrayList<Listener>();
}
