// Stand-in for the engine's ResolutionView, whose nested helpers make the callers' icons from the
// image cache, written from this project's callers.
package com.garrotia.miso.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.config.IconConfig;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.opengl.gui.icon.ScaledImageIcon;
import com.garrotia.opengl.util.GlContext;

public class ResolutionView
{
    /** Icons of images at their own size. */
    public static class IconCache
    {
        /** Returns an icon of the image at the given resource path (null for a null path). */
        public static ImageIcon getIcon (GlContext ctx, String path)
        {
            return (path == null) ? null : new ImageIcon(ctx.getImageCache().getImage(path));
        }
    }

    /** Icons of images scaled to a square size. */
    public static class IconLoader
    {
        /** Returns an icon of the image scaled to size by size (null for a null path). */
        public static ScaledImageIcon loadIcon (GlContext ctx, String path, int size)
        {
            return (path == null) ? null :
                new ScaledImageIcon(ctx.getImageCache().getImage(path), size, size);
        }

        /** Returns an icon of the configured image scaled to size by size (null for none). */
        public static ScaledImageIcon loadIcon (GlContext ctx, IconConfig.Image config, int size)
        {
            return (config == null) ? null : loadIcon(ctx, config.file, size);
        }
    }

    /** Same as {@link IconCache}. */
    public static class IconFactory
    {
        public static ImageIcon createIcon (GlContext ctx, String path)
        {
            return IconCache.getIcon(ctx, path);
        }
    }

    /** Puts icons in place of components. */
    public static class Icons
    {
        /**
         * Replaces the component in its parent with a label of the same preferred size showing
         * the icon, and returns the label.
         */
        public static Label setIcon (GlContext ctx, Component ocomp, com.garrotia.opengl.gui.c.b_2 icon)
        {
            Label label = new Label(ctx, icon);
            label.setPreferredSize(ocomp.getPreferredSize(-1, -1));
            label.setStyleConfig("Default/Component");
            label.setHoverable(false);
            ocomp.getParent().replace(ocomp, label);
            return label;
        }
    }

    /** Short names of the helpers above. */
    public static class a_2
    {
        public static ImageIcon a (GlContext ctx, String path)
        {
            return IconCache.getIcon(ctx, path);
        }

        public static ScaledImageIcon a (GlContext ctx, String path, int size)
        {
            return IconLoader.loadIcon(ctx, path, size);
        }

        public static ScaledImageIcon a (GlContext ctx, IconConfig.Image config, int size)
        {
            return IconLoader.loadIcon(ctx, config, size);
        }

        public static Label a (GlContext ctx, Component ocomp, com.garrotia.opengl.gui.c.b_2 icon)
        {
            return Icons.setIcon(ctx, ocomp, icon);
        }
    }
}
