// Stand-in for the maker's preferences-backed config, written from this project's callers:
// values set here are kept in the user's java.util.prefs node for NAME and read before the
// defaults in NAME.properties.
package com.samskivert.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PrefsConfig extends Config
{
    public PrefsConfig (String name)
    {
        super(name);
        _prefs = Preferences.userRoot().node(name);
    }

    public void setValue (String name, String value)
    {
        _prefs.put(name, value);
    }

    public void setValue (String name, int value)
    {
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name, long value)
    {
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name, float value)
    {
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name, boolean value)
    {
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name, int[] value)
    {
        setValue(name, StringUtil.toString(value).replaceAll("[\\[\\]]", ""));
    }

    public void setValue (String name, String[] value)
    {
        StringBuilder buf = new StringBuilder();
        for (String v : value) {
            buf.append(buf.length() == 0 ? "" : ", ").append(v.replace(",", ",,"));
        }
        setValue(name, buf.toString());
    }

    public void remove (String name)
    {
        _prefs.remove(name);
    }

    @Override protected String getRaw (String name)
    {
        String value = _prefs.get(name, null);
        return value != null ? value : super.getRaw(name);
    }

    @Override protected Iterable<String> keys ()
    {
        Set<String> keys = new LinkedHashSet<String>();
        for (String key : super.keys()) {
            keys.add(key);
        }
        try {
            keys.addAll(Arrays.asList(_prefs.keys()));
        } catch (BackingStoreException bse) {
            // only the defaults then
        }
        return keys;
    }

    protected final Preferences _prefs;
}
