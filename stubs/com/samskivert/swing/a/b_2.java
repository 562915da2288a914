// Short name for SwingUtil used by this project's callers (a = setEnabled, c = refresh).
package com.samskivert.swing.a;

import java.awt.Component;

import com.samskivert.swing.util.SwingUtil;

public class b_2 extends SwingUtil
{
    public static void a (Component comp, boolean enabled)
    {
        setEnabled(comp, enabled);
    }

    public static void c (Component comp)
    {
        refresh(comp);
    }
}
