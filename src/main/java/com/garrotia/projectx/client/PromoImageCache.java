package com.garrotia.projectx.client;

import static com.garrotia.projectx.ProjectXLog.log;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.samskivert.util.H;
import com.samskivert.util.al;
import com.garrotia.opengl.geometry.config.f;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Downloads/caches promotional content images for use in the dialog.
 */
public final class PromoImageCache
{
    /**
     * Creates the cache and starts its image loading unit.
     */
    public PromoImageCache (ProjectXContext ctx)
    {
        // set up the image handler
        imageUnit = new H("Image Unit", new al.a_2(ctx.getApp().getRunQueue()));
        imageUnit.start();
    }

    public final void shutdown ()
    {
        imageUnit.shutdown();
    }

    /**
     * Attempts to fill from the cache, otherwise fetches the image from the given url and
     * immediately returns an empty placeholder image of a fixed default size. The 
     * returned image will be filled when the download completes.
     */
    public final b_2 loadImage (String url, int width, int height)
    {
        y image = imageCache.get(url);
        if (image != null) {
            // A cache hit is wrapped in a new image object for each caller.
            return new ImageIcon(image);
        }

        PlaceholderImage placeholder = new PlaceholderImage(633, 305); // this is the 'default' size
        ImageCallback callback = new ImageCallback(this, placeholder);
        // Repeated requests for the same url all join one download. Only the first request queues
        // a load task.
        boolean alreadyLoading = pendingCallbacks.containsKey(url);
        pendingCallbacks.put(url, callback);

        if (!alreadyLoading) {
            imageUnit.postUnit(new ImageLoadTask(url));
        }

        return placeholder;
    }

    public static class ImageCallback
    {
        public void deliver (y image)
        {
            placeholder.setImage(image);
        }

        /**
         * The cache argument is accepted but not kept.
         */
        ImageCallback (PromoImageCache cache, PlaceholderImage placeholder)
        {
            this.placeholder = placeholder;
        }

        final PlaceholderImage placeholder;
    }

    /**
     * Loads a single image and delivers it to the callbacks waiting on its path.
     */
    public final class ImageLoadTask extends H.a_2
    {
        public ImageLoadTask (String url)
        {
            super("Content Image Loader");
            path = url;
        }

        // documentation inherited
        @Override
        public final boolean fZ ()
        {
            try {
                // anything that isn't an http(s) URL is resolved as a resource path
                URL url = path.startsWith("http") ? new URL(path) : 
                    BroadcastChannels.getResourceURL(path);
                // A failed read leaves _image null. The waiting callbacks are still removed in
                // ga(), so their placeholders stay blank.
                _image = new y(ImageIO.read(url));
            } catch (MalformedURLException e) {
                log.warning(
                    "Failed to read promo image, invalid path", "path", path, e);
            } catch (IOException e) {
                log.warning("Failed to read promo image", "path", path, e);
            }
            return true;
        }

        // documentation inherited
        @Override
        public final void ga ()
        {
            // take every callback waiting on this path
            Collection<ImageCallback> callbacks = pendingCallbacks.removeAll(path);
            if (_image != null) {
                // associate this image with the URL so future lookups hit the cache
                imageCache.put(path, _image);
                // and fill in the waiting placeholders
                for (ImageCallback callback : callbacks) {
                    callback.deliver(_image);
                }
            }
        }

        // the remote image reference
        private String path;

        // the actual image, loaded after fZ()
        private y _image;
    }

    /**
     * An image resource that is not valid until an image is loaded asynchronously.
     */
    public static final class PlaceholderImage extends b_2
    {
        public PlaceholderImage (int width, int height)
        {
            _width = width;
            _height = height;
        }

        public final void setImage (y image)
        {
            _image = image;
        }

        @Override
        public final int getWidth ()
        {
            // Reports the default size until an image arrives, and then the image's own size.
            return _image == null ? _width : _image.getWidth();
        }

        @Override
        public final int getHeight ()
        {
            return _image == null ? _height : _image.getHeight();
        }

        @Override
        public final void render (Renderer renderer, int dx, int dy, float scale)
        {
            // Draws nothing until an image is set.
            if (_image != null) {
                _image.render(renderer, dx, dy, scale);
            }
        }

        /** "Default" size of the placeholder. */
        private int _width, _height;
        /** The image once loaded. */
        private y _image;
    }

    /** Waiting placeholders. */
    protected Multimap<String, ImageCallback> pendingCallbacks = ArrayListMultimap.create();
    /** The actual image cache. */
    protected Map<String, y> imageCache = f.softValues(-1);
    /** Handles actually shuttling the image from the URL. */
    private H imageUnit;
}
