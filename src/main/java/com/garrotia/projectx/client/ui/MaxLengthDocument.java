package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.text.Document;

/**
 * A document whose text cannot exceed a maximum length.
 */
public class MaxLengthDocument extends Document
{
    public MaxLengthDocument (int maxLength)
    {
        _maxLength = maxLength;
    }

    @Override
    protected boolean validateEdit (String oldText, String newText)
    {
        // The limit is inclusive and applies to the whole resulting text, pastes included. With a
        // maximum of 10, 10 characters pass and 11 are refused.
        return newText.length() <= _maxLength;
    }

    /** The maximum length of the text. */
    protected int _maxLength;
}
