// Stand-in for the maker's Swing helpers, written from this project's callers.
package com.samskivert.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;

public class SwingUtil
{
    /** Revalidates and repaints the component. */
    public static void refresh (Component comp)
    {
        if (comp instanceof JComponent) {
            ((JComponent)comp).revalidate();
        } else {
            comp.invalidate();
            comp.validate();
        }
        comp.repaint();
    }

    public static void centerWindow (Window window)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation(Math.max(0, (screen.width - window.getWidth()) / 2),
                           Math.max(0, (screen.height - window.getHeight()) / 2));
    }

    /** Enables or disables the component and everything in it. */
    public static void setEnabled (Component comp, boolean enabled)
    {
        comp.setEnabled(enabled);
        if (comp instanceof Container) {
            for (Component child : ((Container)comp).getComponents()) {
                setEnabled(child, enabled);
            }
        }
    }
}
