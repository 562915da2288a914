// Stand-in for the framework's message bundle (short name N), written from this project's
// callers: translates keys from a resource bundle (falling back to a parent bundle, then to the
// key itself) and builds and translates compound messages. A compound message is the key
// followed by its arguments, each after a '|' (a '|' or '\' inside an argument is escaped with
// '\'); an argument starting with '~' is tainted (shown as is), one of the form "%bundle:key"
// is qualified
// (translated in the named bundle); other arguments are translated like messages.
// Short names used by callers: I = qualify, a = compose / init, ac = taint, arg = taint, b = m
// = d = tcompose, c = l = compose, f = composeList; on bundles bu = xlate, e = g = get, m =
// getResourceString. Callers hand bundles to N parameters and assign N values from bundles, so N
// (the short name) is the base class here and MessageBundle, the name most callers use, extends it.
package com.garrotia.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class N
{
    public static final char TAINT_CHAR = '~';
    public static final String QUAL_PREFIX = "%";
    public static final String QUAL_SEP = ":";

    public static String compose (String key, Object... args)
    {
        StringBuilder buf = new StringBuilder(escape(key));
        for (Object arg : args) {
            buf.append('|').append(escape(String.valueOf(arg)));
        }
        return buf.toString();
    }

    public static String composeSingle (String key, Object arg)
    {
        return compose(key, arg);
    }

    public static String composeList (String key, Object[] args)
    {
        return compose(key, args);
    }

    /** Composes with every argument tainted. */
    public static String tcompose (String key, Object... args)
    {
        Object[] targs = new Object[args.length];
        for (int ii = 0; ii < args.length; ii++) {
            targs[ii] = taint(args[ii]);
        }
        return compose(key, targs);
    }

    public static String taint (Object text)
    {
        return TAINT_CHAR + String.valueOf(text);
    }

    public static String qualify (String bundle, String key)
    {
        return QUAL_PREFIX + bundle + QUAL_SEP + key;
    }

    public static String I (String bundle, String key)
    {
        return qualify(bundle, key);
    }

    /** Sets up the bundle: its manager, name, resources (may be null) and parent (may be null). */
    public void init (MessageManager msgmgr, String path, ResourceBundle bundle,
                      MessageBundle parent)
    {
        _msgmgr = msgmgr;
        _path = path;
        _bundle = bundle;
        _parent = parent;
    }

    public void a (MessageManager msgmgr, String path, ResourceBundle bundle, MessageBundle parent)
    {
        init(msgmgr, path, bundle, parent);
    }

    /** The translation of the key, from this bundle or its parents; null if there is none and
     * allowDefaults is false, else the key. */
    public String getResourceString (String key, boolean allowDefaults)
    {
        if (_bundle != null) {
            try {
                return _bundle.getString(key);
            } catch (MissingResourceException mre) {
                // fall through to the parent
            }
        }
        String value = (_parent == null) ? null : _parent.m(key, false);
        return (value == null && allowDefaults) ? key : value;
    }

    public String m (String key, boolean allowDefaults)
    {
        return getResourceString(key, allowDefaults);
    }

    public boolean exists (String key)
    {
        return m(key, false) != null;
    }

    /** Translates the key and formats the arguments into it. */
    public String get (String key, Object... args)
    {
        String text = m(key, true);
        return args.length == 0 ? text : fill(text, args);
    }

    /** Translates the key and formats the given strings into it. */
    public String formatStrings (String key, String... args)
    {
        return get(key, (Object[])args);
    }

    /** Translates a key, tainted, qualified or compound message. */
    public String xlate (String message)
    {
        if (message == null || message.length() == 0) {
            return message;
        }
        if (message.charAt(0) == TAINT_CHAR) {
            return unescape(message.substring(1));
        }
        if (message.startsWith(QUAL_PREFIX)) {
            int sep = message.indexOf(QUAL_SEP);
            if (sep > 0 && _msgmgr != null) {
                return _msgmgr.getBundle(message.substring(1, sep)).xlate(message.substring(sep + 1));
            }
        }
        List<String> parts = split(message);
        if (parts.size() == 1) {
            return m(unescape(parts.get(0)), true);
        }
        Object[] args = new Object[parts.size() - 1];
        for (int ii = 0; ii < args.length; ii++) {
            args[ii] = xlate(unescape(parts.get(ii + 1)));
        }
        return fill(m(unescape(parts.get(0)), true), args);
    }

    public String translate (String message)
    {
        return xlate(message);
    }

    public String getFormatted (String key, Object... args)
    {
        return get(key, args);
    }

    public String format (String key, Object... args)
    {
        return get(key, args);
    }

    public String formatText (String key, Object... args)
    {
        return get(key, args);
    }

    public String e (String key, Object... args)
    {
        return get(key, args);
    }

    public String g (String key, Object... args)
    {
        return get(key, args);
    }

    @Override public String toString ()
    {
        return "[bundle=" + _path + "]";
    }

    /** The text with the arguments put in its {0}, {1}... places. */
    protected static String fill (String text, Object[] args)
    {
        try {
            return MessageFormat.format(text.replace("'", "''"), args);
        } catch (IllegalArgumentException iae) {
            return text;
        }
    }

    protected static String escape (String text)
    {
        return text.replace("\\", "\\\\").replace("|", "\\|");
    }

    protected static String unescape (String text)
    {
        StringBuilder buf = new StringBuilder();
        for (int ii = 0; ii < text.length(); ii++) {
            char c = text.charAt(ii);
            if (c == '\\' && ii + 1 < text.length()) {
                c = text.charAt(++ii);
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /** Splits at the unescaped '|' characters, leaving the parts escaped. */
    protected static List<String> split (String message)
    {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int ii = 0; ii < message.length(); ii++) {
            char c = message.charAt(ii);
            if (c == '\\') {
                ii++;
            } else if (c == '|') {
                parts.add(message.substring(start, ii));
                start = ii + 1;
            }
        }
        parts.add(message.substring(start));
        return parts;
    }

    protected MessageManager _msgmgr;
    protected String _path;
    protected ResourceBundle _bundle;
    protected MessageBundle _parent;
}
