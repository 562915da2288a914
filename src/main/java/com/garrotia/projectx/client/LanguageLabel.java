/*
 * Turns a language code into a capitalized display name: languages listed in
 * OptionsDialog.cjkLanguages are named in the current language, and every other language is named
 * in itself; the dialog argument is not kept.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.o;

import java.util.Locale;

/**
 * Generates the labels for the languages.
 */
final class LanguageLabel extends o.c_2
{
    LanguageLabel (OptionsDialog dialog, String curLanguage)
    {
        _curLanguage = curLanguage;
    }

    @Override // documentation inherited
    public final String getText (Object value)
    {
        String language = (String)value;
        Locale locale = new Locale(language);
        return com.samskivert.util.StringUtil.capitalize(locale.getDisplayLanguage(
            OptionsDialog.cjkLanguages.contains(language) ? new Locale(
                _curLanguage) : locale));
    }

    private String _curLanguage;
}
