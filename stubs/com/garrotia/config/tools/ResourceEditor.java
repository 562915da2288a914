// Stand-in for the engine's ResourceEditor, written from this project's callers: a Swing
// frame for the resources of the game (opened empty; resource editing is not rebuilt).
package com.garrotia.config.tools;

import com.garrotia.config.ConfigManager;
import com.garrotia.media.image.ColorPository;
import com.garrotia.util.MessageManager;

public class ResourceEditor extends BaseConfigEditor
{
    public ResourceEditor (MessageManager msgmgr, ConfigManager cfgmgr, ColorPository colorpos)
    {
        super(msgmgr, cfgmgr, colorpos, null);
        setTitle("Resource Editor");
        setSize(600, 400);
    }
}
