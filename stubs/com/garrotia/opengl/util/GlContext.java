// Stand-in for the engine's GlContext (the services an engine component reaches through its
// context), written from this project's callers.
package com.garrotia.opengl.util;

import com.garrotia.config.ConfigManager;
import com.garrotia.media.image.ColorPository;
import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.compositor.Compositor;
import com.garrotia.opengl.gui.Root;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.util.MessageManager;

public interface GlContext extends AlContext
{
    public ConfigManager getConfigManager ();

    public MessageManager getMessageManager ();

    public ImageCache getImageCache ();

    public ColorPository getColorPository ();

    public Root getRoot ();

    public Renderer getRenderer ();

    public Compositor getCompositor ();

    public OrbitCameraHandler getCameraHandler ();
}
