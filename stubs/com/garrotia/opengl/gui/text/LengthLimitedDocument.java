package com.garrotia.opengl.gui.text;

// Stand-in for the GUI toolkit's LengthLimitedDocument, written from this project's callers: a
// document that refuses text past its maximum length.
public class LengthLimitedDocument extends Document
{
    public LengthLimitedDocument (int maxLength)
    {
        _maxLength = maxLength;
    }

    @Override
    protected boolean validateEdit (String oldText, String newText)
    {
        return newText.length() <= _maxLength;
    }

    private int _maxLength;
}
