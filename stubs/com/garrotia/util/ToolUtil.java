// Stand-in for the framework's tool helpers, written from this project's callers: Swing menus
// labelled from a message bundle ("m." + name), local drag-and-drop flavors and a log file.
package com.garrotia.util;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.FileHandler;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import com.samskivert.util.Logger;
import com.samskivert.util.OneLineLogFormatter;

public class ToolUtil
{
    public static JMenu createMenu (MessageBundle msgs, String name, int mnemonic)
    {
        JMenu menu = new JMenu(msgs.get("m." + name));
        menu.setMnemonic(mnemonic);
        return menu;
    }

    /** A menu item with the bundle's label, the action as its command and the accelerator (-1 for
     * none) with the menu shortcut key. */
    public static JMenuItem createMenuItem (ActionListener listener, MessageBundle msgs,
                                            String action, int mnemonic, int accelerator)
    {
        return createMenuItem(listener, msgs, action, mnemonic, accelerator,
                              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    public static JMenuItem createMenuItem (ActionListener listener, MessageBundle msgs,
                                            String action, int mnemonic, int accelerator,
                                            int modifiers)
    {
        JMenuItem item = new JMenuItem(msgs.get("m." + action));
        item.setActionCommand(action);
        item.addActionListener(listener);
        if (mnemonic != -1) {
            item.setMnemonic(mnemonic);
        }
        if (accelerator != -1) {
            item.setAccelerator(KeyStroke.getKeyStroke(accelerator, modifiers));
        }
        return item;
    }

    /** A flavor for dragging objects of the class within this program. */
    public static DataFlavor createLocalFlavor (Class<?> clazz)
    {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + clazz.getName());
        } catch (ClassNotFoundException cnfe) {
            throw new RuntimeException(cnfe);
        }
    }

    /** Also writes the log, one line a record, to the named file. */
    public static void configureLog (String file)
    {
        try {
            FileHandler handler = new FileHandler(file, true);
            handler.setFormatter(new OneLineLogFormatter(false));
            java.util.logging.Logger.getLogger("").addHandler(handler);
        } catch (IOException ioe) {
            Logger.getLogger(ToolUtil.class).warning("Failed to open log file", "file", file, ioe);
        }
    }
}
