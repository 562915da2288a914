package com.garrotia.projectx.client.ui;

import com.samskivert.util.StringUtil;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.TextComponent;

/**
 * Enables a button only while the text of a field is valid as judged by {@link #isValid}.
 */
public class LogonFieldValidator extends EnablingValidator
{
    public LogonFieldValidator (TextComponent source, Button button)
    {
        super(source, button);
    }

    @Override
    protected boolean checkEnabled (String text)
    {
        // The button is enabled only while isValid holds. By default, empty or whitespace-only
        // text disables it.
        return isValid(text);
    }

    /**
     * Determines whether the text is valid; by default, whether it is not blank.
     */
    protected boolean isValid (String text)
    {
        return !StringUtil.isBlank(text);
    }
}
