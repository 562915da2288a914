package com.garrotia.opengl.gui.text;

import java.util.ArrayList;

// Stand-in for the GUI toolkit's Document under its short name, written from this project's
// callers: the text of an editable component; each edit passes validateEdit first and is then
// told to the listeners (a_2). Callers hand Documents where this name is asked for, so this one
// is the base and Document the name below it.
public class d
{
    /** Told of text inserted into or removed from a document. */
    public interface a_2
    {
        void textInserted (d document, int offset, int length);

        void textRemoved (d document, int offset, int length);
    }

    public void addListener (a_2 listener)
    {
        _listeners.add(listener);
    }

    public void removeListener (a_2 listener)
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

    /** Replaces length characters at pos with str; the new end of the edit, or -1 if refused. */
    public int replace (int pos, int length, String str, int attr)
    {
        String ntext = _text.substring(0, pos) + str + _text.substring(pos + length);
        if (!validateEdit(_text, ntext)) {
            return -1;
        }
        _text = ntext;
        for (a_2 listener : new ArrayList<a_2>(_listeners)) {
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
    private ArrayList<a_2> _listeners = new ArrayList<a_2>();
}
