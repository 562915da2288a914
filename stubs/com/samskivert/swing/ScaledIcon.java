// Stand-in for the maker's scaled icon, written from this project's callers: paints an icon
// scaled to the given size.
package com.samskivert.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class ScaledIcon
    implements Icon
{
    public ScaledIcon (Icon icon, int width, int height)
    {
        _icon = icon;
        _width = width;
        _height = height;
    }

    public void paintIcon (Component c, Graphics g, int x, int y)
    {
        Graphics2D gfx = (Graphics2D)g.create();
        gfx.translate(x, y);
        gfx.scale(_width / (double)_icon.getIconWidth(), _height / (double)_icon.getIconHeight());
        _icon.paintIcon(c, gfx, 0, 0);
        gfx.dispose();
    }

    public int getIconWidth ()
    {
        return _width;
    }

    public int getIconHeight ()
    {
        return _height;
    }

    protected final Icon _icon;
    protected final int _width, _height;
}
