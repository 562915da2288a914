package com.garrotia.opengl.gui.config;

import java.io.Serializable;

import com.garrotia.opengl.renderer.config.ColorizationConfig;

// Stand-in for the GUI toolkit's IconConfig, written from this project's callers: an icon made
// from an image file, from a colorized one, or blank.
public abstract class IconConfig implements Serializable
{
    public static class Image extends IconConfig
    {
        public String file;
    }

    public static class ColorizedImage extends Image
    {
        public ColorizationConfig[] colorizations = new ColorizationConfig[0];
    }

    public static class Blank extends IconConfig
    {
    }
}
