// Stand-in for the maker's configuration reader, written from this project's callers: values are
// read from NAME.properties on the classpath, with the given default where a key is missing or
// does not parse; arrays are comma separated.
package com.samskivert.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config
{
    public Config (String name)
    {
        _name = name;
        InputStream in = Config.class.getClassLoader().getResourceAsStream(name + ".properties");
        if (in != null) {
            try {
                _props.load(in);
            } catch (IOException ioe) {
                Logger.getLogger(Config.class).warning("Failed to read config", "name", name, ioe);
            } finally {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // nothing to do
                }
            }
        }
    }

    public String getValue (String name, String defval)
    {
        String value = getRaw(name);
        return value == null ? defval : value;
    }

    public int getValue (String name, int defval)
    {
        try {
            String value = getRaw(name);
            return value == null ? defval : Integer.parseInt(value.trim());
        } catch (NumberFormatException nfe) {
            return defval;
        }
    }

    public long getValue (String name, long defval)
    {
        try {
            String value = getRaw(name);
            return value == null ? defval : Long.parseLong(value.trim());
        } catch (NumberFormatException nfe) {
            return defval;
        }
    }

    public float getValue (String name, float defval)
    {
        try {
            String value = getRaw(name);
            return value == null ? defval : Float.parseFloat(value.trim());
        } catch (NumberFormatException nfe) {
            return defval;
        }
    }

    public boolean getValue (String name, boolean defval)
    {
        String value = getRaw(name);
        return value == null ? defval : Boolean.parseBoolean(value.trim());
    }

    public int[] getValue (String name, int[] defval)
    {
        String value = getRaw(name);
        int[] values = (value == null) ? null : StringUtil.parseIntArray(value);
        return values == null ? defval : values;
    }

    public String[] getValue (String name, String[] defval)
    {
        String value = getRaw(name);
        return value == null ? defval : StringUtil.parseStringArray(value);
    }

    /** The properties whose keys start with prefix + ".", with that part of the key removed. */
    public Properties getSubProperties (String prefix)
    {
        Properties props = new Properties();
        String pre = prefix + ".";
        for (String key : keys()) {
            if (key.startsWith(pre)) {
                props.setProperty(key.substring(pre.length()), getRaw(key));
            }
        }
        return props;
    }

    protected Iterable<String> keys ()
    {
        return _props.stringPropertyNames();
    }

    protected String getRaw (String name)
    {
        return _props.getProperty(name);
    }

    protected final String _name;
    protected final Properties _props = new Properties();
}
