package com.garrotia.projectx.client.ui;

import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.text.Document;

/**
 * A document that allows only numeric entries.
 */
public class NumericDocument extends Document
{
    /**
     * Creates a numeric document of any length.
     */
    public NumericDocument ()
    {
        this(Integer.MAX_VALUE);
    }

    /**
     * Creates a numeric document whose content cannot exceed
     * <code>maxLength</code> characters.
     */
    public NumericDocument (int maxLength)
    {
        _maxLength = maxLength;
    }

    protected boolean validateEdit (String oldText, String newText) {
        // The length check comes first so overlong input is refused even when numeric.
        if (newText.length() > _maxLength) {
            return false;
        }
        // Blank text is allowed so the field can be cleared while editing.
        if (StringUtil.isBlank(newText)) {
            return true;
        }
        try {
            // Parsed as a long, so a leading minus sign is accepted and values beyond the long
            // range are refused.
            Long.parseLong(newText);
            return true;
        } catch (NumberFormatException nfex) {
            return false;
        }
    }

    protected int _maxLength;
}
