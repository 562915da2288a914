package com.garrotia.opengl.gui;

import java.awt.image.BufferedImage;

import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.whirled.zone.util.ZoneUtil;

// Stand-in for the GUI toolkit's Image under its short name, written from this project's
// callers, which also call the zone id helper under this name.
public class y extends ZoneQualifier
{
    public static int qualifyZoneId (byte zoneType, int zoneId)
    {
        return ZoneUtil.qualifyZoneId(zoneType, zoneId);
    }

    public y (Texture2D texture)
    {
        super(texture);
    }

    public y (BufferedImage image)
    {
        super(image);
    }
}
