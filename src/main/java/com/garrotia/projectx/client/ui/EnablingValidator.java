package com.garrotia.projectx.client.ui;

import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;

/**
 * Listens to a text component and enables a button when the text passes
 * validation.
 */
public class EnablingValidator
    implements TextListener
{
    /**
     * Creates a validator that will enable <code>button</code> if
     * <code>source</code> contains non blank text.
     */
    public EnablingValidator (TextComponent source, Button button)
    {
        _source = source;
        _button = button;

        // configure the initial state and listen for text changes
        _button.setEnabled(checkEnabled(_source.getText()));
        _source.addListener(this);
    }

    // documentation inherited from interface TextListener
    public void textChanged (TextEvent event)
    {
        // Reads the source rather than the event so overrides of getText, such as name casing, are
        // honoured.
        _button.setEnabled(checkEnabled(_source.getText()));
    }

    /**
     * Called to determine if the supplied text meets our criteria for
     * enabling the accept button.
     */
    protected boolean checkEnabled (String text)
    {
        // Subclasses override this to apply stricter rules; blank or null text disables the
        // button.
        return !StringUtil.isBlank(text);
    }

    /** The text source we are listening to. */
    protected TextComponent _source;

    /** The button which will be enabled according to the content of source. */
    protected Button _button;
}
