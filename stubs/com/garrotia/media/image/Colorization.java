// Stand-in for the engine's Colorization (a recolouring of a hue range of an image), written from
// this project's callers.
package com.garrotia.media.image;

import java.awt.Color;
import java.io.Serializable;

/**
 * Pixels whose HSV distance from the root colour is within the range get the offsets added; the
 * root colour colourized is what callers read back.
 */
public class Colorization implements Serializable
{
    /** The colour print: the class id in the high byte, the colour id in the low. */
    public int colorizationId;

    /** The root colour of the class. */
    public Color rootColor;

    /** The HSV range and offsets. */
    public float[] range, offsets;

    public Colorization (int colorizationId, Color rootColor, float[] range, float[] offsets)
    {
        this.colorizationId = colorizationId;
        this.rootColor = rootColor;
        this.range = range;
        this.offsets = offsets;
    }

    /** Returns the root colour with the offsets applied. */
    public Color getColorizedRoot ()
    {
        float[] hsv = Color.RGBtoHSB(
            rootColor.getRed(), rootColor.getGreen(), rootColor.getBlue(), null);
        float hue = hsv[0] + offsets[0];
        hue -= (float)Math.floor(hue);
        float sat = Math.max(0f, Math.min(1f, hsv[1] + offsets[1]));
        float val = Math.max(0f, Math.min(1f, hsv[2] + offsets[2]));
        return new Color(Color.HSBtoRGB(hue, sat, val));
    }
}
