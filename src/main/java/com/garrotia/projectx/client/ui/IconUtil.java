package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.opengl.gui.icon.ScaledImageIcon;
import com.garrotia.opengl.util.GlContext;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Provides some utility methods for creating and manipulating icons
 * from images.
 */
public class IconUtil
{
    /** Default icon width and height. */
    public static final int ICON_SIZE = 34;

    /**
     * Returns an icon for the specified image.
     */
    public static ImageIcon getIcon (GlContext ctx, String imagePath)
    {
        return new ImageIcon(getImage(ctx, imagePath));
    }

    /**
     * Returns an icon for the specified image.
     */
    public static ScaledImageIcon getIcon (
        GlContext ctx, String imagePath, int width, int height)
    {
        return new ScaledImageIcon(getImage(ctx, imagePath), width, height);
    }

    /**
     * Returns an image for the specified image.
     */
    public static Image getImage (GlContext ctx, String imagePath)
    {
        return ctx.getImageCache().getImage(imagePath);
    }

    /**
     * Replaces the supplied icon with a component holding the supplied
     * icon.
     */
    public static Label
        replaceComponentWithIcon (ProjectXContext ctx, Component oicon, Icon icon)
    {
        // The label takes the old component's preferred size so the layout does not shift.
        Label label = new Label(ctx, icon);
        label.setPreferredSize(oicon.getPreferredSize(-1, -1));
        label.setStyleConfig("Default/Component");
        label.setHoverable(false);
        // The old component must still have a parent here.
        oicon.getParent().replace(oicon, label);
        return label;
    }
}
