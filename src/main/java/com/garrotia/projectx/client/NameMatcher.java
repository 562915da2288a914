package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.projectx.client.ui.LogonFieldValidator;
import com.garrotia.util.Name;

/**
 * Checks that the entered text matches the expected name.
 */
final class NameMatcher
    extends LogonFieldValidator
{
    NameMatcher (final cW$6 outer, TextComponent host, e_2 field)
    {
        super(host, field);
        this.outer = outer;
    }

    /**
     * Compares the text, as a name, to the expected name.
     */
    @Override
    protected final boolean isValid (String text)
    {
        // The text is wrapped in a Name, so the match follows Name.equals against expectedName
        // rather than raw String equality.
        return outer.expectedName.equals(new Name(text));
    }

    /** Outer class reference. */
    private cW$6 outer;
}
