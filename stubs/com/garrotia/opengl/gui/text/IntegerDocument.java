package com.garrotia.opengl.gui.text;

// Stand-in for the GUI toolkit's IntegerDocument, written from this project's callers: a document
// that takes only an integer (or nothing), with no sign when it is to be positive.
public class IntegerDocument extends Document
{
    public IntegerDocument (boolean positive)
    {
        _positive = positive;
    }

    @Override
    protected boolean validateEdit (String oldText, String newText)
    {
        return newText.matches(_positive ? "\\d*" : "-?\\d*");
    }

    private boolean _positive;
}
