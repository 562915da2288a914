package com.garrotia.projectx.map.util;

import com.samskivert.util.HashIntMap;
import com.garrotia.media.image.Colorization;
import com.garrotia.opengl.gui.Image;
import com.garrotia.projectx.util.ProjectXContext;

import java.lang.ref.SoftReference;

public enum SoftImages
{
    /** Marker image for a player on the minimap. */
    PLAYER("player"),

    /** Marker image for the local player on the minimap. */
    SELF("player_local"),

    /** Arrow image. */
    ARROW("arrow");

    /**
     * Get the colorized image for the given color index.
     */
    public final Image get (ProjectXContext ctx, int colorIndex)
    {
        // Entries are soft references, so the collector may drop an image under memory pressure. A
        // cleared reference reads as null, and the image is then rebuilt and cached again.
        SoftReference<Image> ref = _cache.get(colorIndex);
        Image image = (ref == null) ? null : ref.get();
        if (image == null) {
            Colorization colorization = ctx.getColorPository().aU(colorIndex);
            // The resource path is built from the constant's name, so ARROW loads
            // "ui/minimap/arrow.png". Each constant keeps its own cache.
            image = ctx.getImageCache().getImage("ui/minimap/" + _img + ".png", colorization);
            _cache.put(colorIndex, new SoftReference<Image>(image));
        }
        return image;
    }

    private SoftImages (String img)
    {
        _img = img;
    }

    /** Name of the minimap image resource to use. */
    protected final String _img;

    /** Color index to colorized image cache. */
    protected final HashIntMap<SoftReference<Image>> _cache = new HashIntMap<SoftReference<Image>>();
}
