// Stand-in for the engine's ImageCache (images loaded from the resource folder, kept for reuse),
// written from this project's callers.
package com.garrotia.opengl.util;

import com.garrotia.media.image.Colorization;
import com.garrotia.opengl.gui.Image;
import com.garrotia.resource.ResourceManager;
import com.samskivert.util.Logger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Reads images with ImageIO from the files under the resource folder; a missing or unreadable
 * image is a blank 1x1 placeholder.
 */
public class ImageCache
{
    public ImageCache (ResourceManager rsrcmgr)
    {
        _rsrcmgr = rsrcmgr;
    }

    /** Returns the image at the given resource path. */
    public synchronized BufferedImage getBufferedImage (String path)
    {
        BufferedImage image = _images.get(path);
        if (image == null) {
            File file = _rsrcmgr.getResourceFile(path);
            try {
                image = file.exists() ? ImageIO.read(file) : null;
            } catch (IOException e) {
                log.warning("Failed to read image.", "path", path, e);
            }
            if (image == null) {
                image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            }
            _images.put(path, image);
        }
        return image;
    }

    /** Returns the image at the given resource path for the GUI (colourizations not applied). */
    public Image getImage (String path, Colorization... zations)
    {
        return new Image(getBufferedImage(path));
    }

    /** Forgets the images read, so that they are read again. */
    public synchronized void clear ()
    {
        _images.clear();
    }

    protected ResourceManager _rsrcmgr;
    protected Map<String, BufferedImage> _images = new HashMap<String, BufferedImage>();

    protected static final Logger log = Logger.getLogger(ImageCache.class);
}
