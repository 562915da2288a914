// Stand-in for the engine's Color4f (an RGBA colour), written from this project's callers.
package com.garrotia.opengl.renderer;

public class Color4f
{
    public static final Color4f WHITE = new Color4f(1f, 1f, 1f, 1f);
    public static final Color4f BLACK = new Color4f(0f, 0f, 0f, 1f);
    public static final Color4f RED = new Color4f(1f, 0f, 0f, 1f);

    public float r, g, b, a;

    public Color4f ()
    {
        this(1f, 1f, 1f, 1f);
    }

    public Color4f (float r, float g, float b, float a)
    {
        set(r, g, b, a);
    }

    public Color4f (Color4f other)
    {
        set(other);
    }

    public Color4f (java.awt.Color color)
    {
        this(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f,
            color.getAlpha() / 255f);
    }

    /** Sets the result to the blend of this colour and the other, t of the way to the other. */
    public Color4f lerp (Color4f other, float t, Color4f result)
    {
        return result.set(r + t * (other.r - r), g + t * (other.g - g), b + t * (other.b - b),
            a + t * (other.a - a));
    }

    public Color4f set (float r, float g, float b, float a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    public Color4f set (Color4f other)
    {
        return set(other.r, other.g, other.b, other.a);
    }

    @Override
    public boolean equals (Object other)
    {
        if (!(other instanceof Color4f)) {
            return false;
        }
        Color4f o = (Color4f)other;
        return r == o.r && g == o.g && b == o.b && a == o.a;
    }

    @Override
    public int hashCode ()
    {
        return java.util.Arrays.hashCode(new float[] { r, g, b, a });
    }

    @Override
    public String toString ()
    {
        return "[" + r + ", " + g + ", " + b + ", " + a + "]";
    }
}
