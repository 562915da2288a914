// Stand-in for the maker's logging setup helper, written from this project's callers.
package com.samskivert.util;

import java.util.logging.Formatter;
import java.util.logging.Handler;

public class FormatterUtil
{
    /** Sets the formatter on the root logger's handlers. */
    public static void configureDefaultHandler (Formatter formatter)
    {
        for (Handler handler : java.util.logging.Logger.getLogger("").getHandlers()) {
            handler.setFormatter(formatter);
        }
    }
}
