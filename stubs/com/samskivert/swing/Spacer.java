// Stand-in for the maker's Swing spacer, written from this project's callers: an empty
// component of a preferred size.
package com.samskivert.swing;

import java.awt.Dimension;

import javax.swing.JComponent;

public class Spacer extends JComponent
{
    public Spacer (int width, int height)
    {
        setPreferredSize(new Dimension(width, height));
    }
}
