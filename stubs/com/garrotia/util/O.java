// Stand-in for the framework's message manager (short name O), written from this project's
// callers: hands out the named message bundles, read from PREFIX/NAME.properties on the
// classpath (PREFIX with '.' as the folder separator) for the current locale, each with the
// "global" bundle as its parent. A bundle with no properties file translates keys to
// themselves. dI = getBundle. Callers hand message managers to O parameters, so O is the base
// class here and MessageManager, the name most callers use, extends it.
package com.garrotia.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class O
{
    public static final String GLOBAL_BUNDLE = "global";

    public O (String resourcePrefix)
    {
        _prefix = resourcePrefix.endsWith(".") ? resourcePrefix : resourcePrefix + ".";
    }

    public synchronized MessageBundle getBundle (String name)
    {
        MessageBundle bundle = _cache.get(name);
        if (bundle != null) {
            return bundle;
        }
        ResourceBundle rbundle = null;
        try {
            rbundle = ResourceBundle.getBundle(_prefix + name, _locale);
        } catch (MissingResourceException mre) {
            // no translations: keys stand for themselves
        }
        bundle = new MessageBundle();
        _cache.put(name, bundle);
        MessageBundle parent = GLOBAL_BUNDLE.equals(name) ? null : getBundle(GLOBAL_BUNDLE);
        bundle.a((MessageManager)this, name, rbundle, parent); // every O is a MessageManager
        return bundle;
    }

    public MessageBundle dI (String name)
    {
        return getBundle(name);
    }

    /** Sets the locale; with reload, bundles are read again (for the new locale) when next
     * asked for, else those already read stay. */
    public synchronized void setLocale (Locale locale, boolean reload)
    {
        _locale = locale;
        if (reload) {
            _cache.clear();
        }
    }

    public Locale getLocale ()
    {
        return _locale;
    }

    protected final String _prefix;
    protected Locale _locale = Locale.getDefault();
    protected final Map<String, MessageBundle> _cache = new HashMap<String, MessageBundle>();
}
