package com.garrotia.projectx.client;

import com.garrotia.crowd.chat.client.SpeakService;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.whirled.data.Scene;

/**
 * The view of a game scene. While it is shown, the windows that make up the interface over the
 * scene (the client controller with its panels, the game view with the map and head-up display,
 * and an optional control panel) are on the root; subclasses choose them through the
 * <code>create</code> methods.
 */
public class SceneView extends com.garrotia.tudey.a.k
{
    /**
     * Implemented by windows that follow the scene (see the scene's dialogs).
     */
    public interface SceneListener
    {
    }

    /**
     * Implemented by panels that are ticked along with the scene.
     */
    public interface TickHandler
    {
    }

    public SceneView (ProjectXContext ctx, SceneController ctrl)
    {
        super(ctx, ctrl);
        _ctx = ctx;
        _preloadSet = new PreloadableSet(ctx);
    }

    /**
     * Returns the client controller of this view, if it has one.
     */
    public ClientController getClientController ()
    {
        return (_hud instanceof ClientController) ? (ClientController)_hud : null;
    }

    /**
     * Same as {@link #getClientController}.
     */
    public ClientController getHud ()
    {
        return getClientController();
    }

    /**
     * Returns the view's minimap, creating it on first request; null if the scene has none.
     */
    public Minimap getMinimap ()
    {
        if (_minimap == null) {
            _minimap = createMinimap();
        }
        return _minimap;
    }

    /**
     * Creates the view's minimap; by default the scene has none.
     */
    public Minimap createMinimap ()
    {
        return null;
    }

    /**
     * Returns the translated name of the place, with the instance number if any.
     */
    public String getPlaceName ()
    {
        Scene scene = _ctx.getSceneDirector().getScene();
        if (scene == null) {
            return "";
        }
        String title = ProjectXUtil.getSceneTitle(_ctx.xlate("projectx", scene.getName()));
        int instanceId = _ctx.getPlayerObject().instanceId;
        return (instanceId > 0) ? (title + " " + instanceId) : title;
    }

    /**
     * Determines whether the scene is an interior.
     */
    public boolean isInterior ()
    {
        return false;
    }

    /**
     * Determines whether the player may zoom the view.
     */
    public boolean isZoomable ()
    {
        return !isInterior();
    }

    /**
     * Returns the service through which the player speaks in the place, if any.
     */
    public SpeakService getSpeakService ()
    {
        return null;
    }

    /**
     * Checks for notifications to show over the scene.
     */
    public void checkNotifications ()
    {
    }

    @Override
    public void wasAdded ()
    {
        super.wasAdded();
        preloadResources();
        if (_hud == null) {
            _hud = createHudController();
            _gameView = createGameView();
            _controlPanel = createControlPanel();
        }
        addWindow(_hud);
        addWindow(_gameView);
        addWindow(_controlPanel);
    }

    @Override
    public void wasRemoved ()
    {
        super.wasRemoved();
        removeWindow(_controlPanel);
        removeWindow(_gameView);
        removeWindow(_hud);
    }

    /**
     * Creates the window that holds the client's panels over the scene.
     */
    protected Window createHudController ()
    {
        return new ClientController(_ctx, this);
    }

    /**
     * Creates the window that shows the map and head-up display.
     */
    protected GameView createGameView ()
    {
        return new GameView(_ctx, this);
    }

    /**
     * Creates the scene's control panel, if it has one.
     */
    protected aE createControlPanel ()
    {
        return null;
    }

    /**
     * Returns the host of the place's chat.
     */
    protected String getChatHost ()
    {
        return _ctx.getClient().getHostname();
    }

    /**
     * Returns the name of the place's chat channel, if it has its own.
     */
    protected String getChatChannel ()
    {
        return null;
    }

    /**
     * Adds the resources the scene is known to need to {@link #_preloadSet}.
     */
    protected void preloadResources ()
    {
    }

    protected void addWindow (Window window)
    {
        if (window != null && !window.isAdded()) {
            _ctx.getRoot().addWindow(window);
        }
    }

    protected void removeWindow (Window window)
    {
        if (window != null && window.isAdded()) {
            _ctx.getRoot().removeWindow(window);
        }
    }

    /** The application context. */
    protected ProjectXContext _ctx;

    /** Resources to load along with the scene. */
    protected PreloadableSet _preloadSet;

    /** The interface windows over the scene. */
    protected Window _hud;
    protected GameView _gameView;
    protected aE _controlPanel;

    /** The minimap, once created. */
    protected Minimap _minimap;
}
