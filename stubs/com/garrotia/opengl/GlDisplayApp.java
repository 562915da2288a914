// Stand-in for the engine's GlDisplayApp (the base of an application drawing into a GL display),
// written from this project's callers.
package com.garrotia.opengl;

import com.garrotia.config.ConfigManager;
import com.garrotia.expr.MutableFloat;
import com.garrotia.media.image.ColorPository;
import com.garrotia.openal.SoundManager;
import com.garrotia.openal.util.AudioContext;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.compositor.Compositor;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.util.ImageCache;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.resource.ResourceManager;
import com.garrotia.util.MessageManager;
import com.samskivert.util.Logger;
import com.samskivert.util.RunQueue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Makes no display: {@link #startup} runs {@link #init}, and where a GL display had been made,
 * {@link #didInit}, then a frame loop
 * (about 60 a second) that runs what was posted to the app's run queue and calls
 * {@link #updateFrame}, until {@link #shutdown}; then {@link #willShutdown}. The display settings
 * are kept for callers to read back.
 */
public abstract class GlDisplayApp
    implements AudioContext, RunQueue
{
    public GlDisplayApp ()
    {
        _renderer.setSize(_displayMode.getWidth(), _displayMode.getHeight());
        _rsrcmgr = new ResourceManager("rsrc/");
        _msgmgr = new MessageManager("rsrc.i18n");
        _cfgmgr = new ConfigManager(_rsrcmgr, _msgmgr, "config/");
        _imgcache = new ImageCache(_rsrcmgr);
        _colorpos = ColorPository.loadColorPository(_rsrcmgr);
    }

    /** Initializes and runs the app on this thread until it shuts down; without a GL display
     * (and this stand-in makes none) there is nothing to run after init. */
    public void startup ()
    {
        _thread = Thread.currentThread();
        init();
        if (!Display.isCreated()) {
            return;
        }
        didInit();
        long last = System.nanoTime();
        while (_running) {
            for (Runnable r; (r = _queue.poll()) != null; ) {
                try {
                    r.run();
                } catch (Throwable t) {
                    log.warning("Posted runnable failed.", t);
                }
            }
            if (!_running) {
                break;
            }
            long now = System.nanoTime();
            _elapsed = (now - last) / 1e9f;
            last = now;
            updateFrame();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
        }
        willShutdown();
    }

    /** Stops the frame loop after the current frame. */
    public void shutdown ()
    {
        _running = false;
    }

    public RunQueue getRunQueue ()
    {
        return this;
    }

    // from RunQueue
    public void postRunnable (Runnable r)
    {
        // Only the frame loop drains this queue, and that loop runs only once a GL display exists,
        // so in this stub a posted runnable never runs. A RunQueue is meant to run it on its
        // dispatch thread.
        _queue.add(r);
    }

    // from RunQueue
    public boolean isDispatchThread ()
    {
        return Thread.currentThread() == _thread;
    }

    // from RunQueue
    public boolean isRunning ()
    {
        return _running;
    }

    public ResourceManager getResourceManager ()
    {
        return _rsrcmgr;
    }

    public MessageManager getMessageManager ()
    {
        return _msgmgr;
    }

    public ConfigManager getConfigManager ()
    {
        return _cfgmgr;
    }

    public ImageCache getImageCache ()
    {
        return _imgcache;
    }

    public ColorPository getColorPository ()
    {
        return _colorpos;
    }

    public SoundManager getSoundManager ()
    {
        return _soundmgr;
    }

    public Renderer getRenderer ()
    {
        return _renderer;
    }

    public Compositor getCompositor ()
    {
        return _compositor;
    }

    public OrbitCameraHandler getCameraHandler ()
    {
        return _camhand;
    }

    /** The gain that music streams are played at. */
    public MutableFloat getStreamGain ()
    {
        return _streamGain;
    }

    public String xlate (String bundle, String msg)
    {
        return _msgmgr.getBundle(bundle).xlate(msg);
    }

    public boolean shouldCheckTimestamps ()
    {
        return false;
    }

    /** The display modes known: only the current one, as no display is made. */
    public DisplayMode[] getAvailableDisplayModes ()
    {
        return new DisplayMode[] { _displayMode };
    }

    public void setDisplayMode (DisplayMode mode)
    {
        if (mode != null) {
            _displayMode = mode;
            _renderer.setSize(mode.getWidth(), mode.getHeight());
        }
    }

    public void setFullscreen (boolean fullscreen)
    {
        _fullscreen = fullscreen;
    }

    public int getDisplayWidth ()
    {
        return _displayMode.getWidth();
    }

    public int getDisplayHeight ()
    {
        return _displayMode.getHeight();
    }

    /** Sets the paths of the window icons. */
    public void setIcon (String... paths)
    {
        _icons = paths;
    }

    public void setRenderScheme (String scheme)
    {
        _renderScheme = scheme;
    }

    public void setCompatibilityMode (boolean compatibilityMode)
    {
        _compatibilityMode = compatibilityMode;
    }

    public void setRenderEffects (boolean renderEffects)
    {
        _renderEffects = renderEffects;
    }

    /** Starts a group of setting changes applied together. */
    public void startCompoundUpdate ()
    {
        _compoundDepth++;
    }

    public void endCompoundUpdate ()
    {
        _compoundDepth--;
    }

    /** Returns a picture of the display: blank, as nothing is drawn. */
    public BufferedImage createSnapshot ()
    {
        return new BufferedImage(getDisplayWidth(), getDisplayHeight(), BufferedImage.TYPE_INT_RGB);
    }

    /** Called on startup; the display would be made here, but none is. */
    protected void init ()
    {
        log.info("No GL display is made by this engine stand-in.");
    }

    /** Called once initialization is done, before the first frame. */
    protected void didInit ()
    {
    }

    /** Called when the frame loop has ended. */
    protected void willShutdown ()
    {
    }

    /** Runs one frame. */
    protected void updateFrame ()
    {
        updateView(_elapsed);
        compositeView();
    }

    /** Adds something to tick once a frame. */
    public void addTickParticipant (Tickable participant)
    {
        _tickParticipants.add(participant);
    }

    public void removeTickParticipant (Tickable participant)
    {
        _tickParticipants.remove(participant);
    }

    /** Updates the view for the time elapsed, in seconds: ticks the participants. */
    protected void updateView (float elapsed)
    {
        for (Tickable participant : _tickParticipants.toArray(
                new Tickable[_tickParticipants.size()])) {
            participant.tick(elapsed);
        }
    }

    /** Composites the view: nothing is drawn. */
    protected void compositeView ()
    {
    }

    protected ResourceManager _rsrcmgr;
    protected MessageManager _msgmgr;
    protected ConfigManager _cfgmgr;
    protected ImageCache _imgcache;
    protected ColorPository _colorpos;
    protected SoundManager _soundmgr = new SoundManager();
    protected Renderer _renderer = new Renderer();
    protected Compositor _compositor = new Compositor();
    protected OrbitCameraHandler _camhand = new OrbitCameraHandler();
    protected MutableFloat _streamGain = new MutableFloat(1f);

    protected DisplayMode _displayMode = new DisplayMode(1024, 768);
    protected boolean _fullscreen, _compatibilityMode, _renderEffects;
    protected String _renderScheme;
    protected String[] _icons;
    protected int _compoundDepth;

    protected volatile boolean _running = true;
    protected Thread _thread;
    protected float _elapsed;
    protected List<Tickable> _tickParticipants = new ArrayList<Tickable>();
    protected ConcurrentLinkedQueue<Runnable> _queue = new ConcurrentLinkedQueue<Runnable>();

    protected static final long FRAME_MILLIS = 16L;
    protected static final Logger log = Logger.getLogger(GlDisplayApp.class);
}
