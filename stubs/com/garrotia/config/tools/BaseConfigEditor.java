// Stand-in for the engine's BaseConfigEditor, written from this project's callers: the base
// Swing frame of the config tools, holding the managers they work with.
package com.garrotia.config.tools;

import com.garrotia.config.ConfigManager;
import com.garrotia.media.image.ColorPository;
import com.garrotia.resource.ResourceManager;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public abstract class BaseConfigEditor extends JFrame
    implements ActionListener
{
    public BaseConfigEditor (MessageManager msgmgr, ConfigManager cfgmgr, ColorPository colorpos,
        String msgs)
    {
        _msgmgr = msgmgr;
        _cfgmgr = cfgmgr;
        _colorpos = colorpos;
        _rsrcmgr = cfgmgr.getResourceManager();
        _msgs = (msgs == null) ? null : msgmgr.getBundle(msgs);
        if (!cfgmgr.isInitialized()) {
            cfgmgr.init();
        }
    }

    public void actionPerformed (ActionEvent event)
    {
        if ("quit".equals(event.getActionCommand())) {
            dispose();
        }
    }

    /** Shows a frame opened from this one. */
    protected void showFrame (JFrame frame)
    {
        frame.setVisible(true);
    }

    protected MessageManager _msgmgr;
    protected ConfigManager _cfgmgr;
    protected ColorPository _colorpos;
    protected ResourceManager _rsrcmgr;
    protected MessageBundle _msgs;
}
