// Stand-in for the maker's logging facade, written from this project's callers: messages with
// key/value argument pairs (a trailing Throwable is logged with its trace), via java.util.logging.
// Short names used by callers: f = warning, e = info, d = debug.
package com.samskivert.util;

import java.util.logging.Level;

public class Logger
{
    public static Logger getLogger (String name)
    {
        return new Logger(name);
    }

    public static Logger getLogger (Class<?> clazz)
    {
        return getLogger(clazz.getName());
    }

    protected Logger (String name)
    {
        // In this stub every logger writes through java.util.logging, whereas the library's Logger
        // can choose a different logging provider through the com.samskivert.util.Log system
        // property.
        _impl = java.util.logging.Logger.getLogger(name);
    }

    public void debug (Object message, Object... args)
    {
        log(Level.FINE, message, args);
    }

    public void info (Object message, Object... args)
    {
        log(Level.INFO, message, args);
    }

    public void warning (Object message, Object... args)
    {
        log(Level.WARNING, message, args);
    }

    public void error (Object message, Object... args)
    {
        log(Level.SEVERE, message, args);
    }

    public void e (Object message, Object... args)
    {
        info(message, args);
    }

    public boolean isDebugEnabled ()
    {
        return _impl.isLoggable(Level.FINE);
    }

    protected void log (Level level, Object message, Object... args)
    {
        if (!_impl.isLoggable(level)) {
            return;
        }
        Throwable err = null;
        int count = args.length;
        if (count % 2 == 1 && args[count - 1] instanceof Throwable) {
            err = (Throwable)args[--count];
        }
        StringBuilder buf = new StringBuilder(String.valueOf(message));
        if (count > 0) {
            buf.append(" [");
            for (int ii = 0; ii < count; ii += 2) {
                if (ii > 0) {
                    buf.append(", ");
                }
                buf.append(args[ii]).append("=");
                buf.append(ii + 1 < count ? StringUtil.toString(args[ii + 1]) : "");
            }
            buf.append("]");
        }
        _impl.log(level, buf.toString(), err);
    }

    protected final java.util.logging.Logger _impl;
}
