package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.garrotia.crowd.chat.client.ChatDisplay;
import com.garrotia.crowd.chat.client.SpeakService;
import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.social.client.NotificationDirector;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.whirled.data.Scene;

import java.util.List;

/**
 * The view of a game scene. While it is shown, the windows that make up the interface over the
 * scene (the client controller with its panels, the game view with the map and head-up display,
 * and an optional control panel) are on the root; subclasses choose them through the
 * <code>create</code> methods.
 */
public class SceneView extends com.garrotia.tudey.a.k
    implements ChatDisplay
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
        // The set is made once here and filled again by preloadResources on every add.
        _preloadSet = new PreloadableSet(ctx);
        _notifier = ctx.getNotificationDirector();
    }

    /**
     * Returns the client controller of this view, if it has one.
     */
    public ClientController getClientController ()
    {
        // Null when the window made by createHudController is not a ClientController.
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
     * Returns what shows the items that the player picks in the view's panels.
     */
    public Previewer getItemInspector ()
    {
        return _ctx.getPreviewer();
    }

    /**
     * Returns the view's minimap, creating it on first request; null if the scene has none.
     */
    public Minimap getMinimap ()
    {
        // Null also means "no minimap", so a scene without one calls createMinimap on every
        // request.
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
        // Empty while no scene is loaded.
        if (scene == null) {
            return "";
        }
        String title = ProjectXUtil.getSceneTitle(_ctx.xlate("projectx", scene.getName()));
        int instanceId = _ctx.getPlayerObject().instanceId;
        // An instance number of zero or less is left off. Example: the title Keep with instance 3
        // gives "Keep 3".
        return (instanceId > 0) ? (title + " " + instanceId) : title;
    }

    /**
     * Returns the translated subtitle of the scene: where in the world it lies.
     */
    public String getPositionText ()
    {
        Scene scene = _ctx.getSceneDirector().getScene();
        // Empty while no scene is loaded.
        return (scene == null) ? "" :
            ProjectXUtil.getSceneSubtitle(_ctx.xlate("projectx", scene.getName()));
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
        // Interiors are never zoomable, so a subclass that reports an interior turns zooming off.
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

    /**
     * Runs the action once the view is on the screen: at once if it is, else when it is added.
     */
    public void runWhenReady (Runnable action)
    {
        // Once ready, actions run at once in the caller. Actions queued earlier run in order when
        // wasAdded finishes.
        if (_ready) {
            action.run();
        } else {
            _readyActions.add(action);
        }
    }

    // documentation inherited from interface ChatDisplay
    public boolean displayMessage (ChatMessage msg, boolean alreadyDisplayed)
    {
        // the view itself shows no chat; subclasses react to what is said in the place
        return false;
    }

    @Override
    public void wasAdded ()
    {
        super.wasAdded();
        // Resources are preloaded on every add, before the windows are created.
        preloadResources();
        // The windows are created only on the first add and reused when the view is added again.
        if (_hud == null) {
            _hud = createHudController();
            _gameView = createGameView();
            _controlPanel = createControlPanel();
        }
        // addWindow skips null windows and ones already on the root, so a missing control panel is
        // fine.
        addWindow(_hud);
        addWindow(_gameView);
        addWindow(_controlPanel);
        _ctx.getChatDirector().addChatDisplay(this);

        // Ready is set before the queued actions run. An action that calls runWhenReady then runs
        // at once instead of growing the list during the loop.
        _ready = true;
        for (Runnable action : _readyActions) {
            action.run();
        }
        // Each queued action runs only once.
        _readyActions.clear();
    }

    @Override
    public void wasRemoved ()
    {
        super.wasRemoved();
        // Actions requested after removal wait for the next add.
        _ready = false;
        _ctx.getChatDirector().removeChatDisplay(this);
        // Windows come off in the reverse order of wasAdded. They are kept, so a later add shows
        // the same ones.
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
        // Null windows and windows already on the root are skipped.
        if (window != null && !window.isAdded()) {
            _ctx.getRoot().addWindow(window);
        }
    }

    protected void removeWindow (Window window)
    {
        // Only windows on the root are removed, and null is skipped.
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

    /** Holds back notification pop-ups and shows them (see {@link #checkNotifications}). */
    protected NotificationDirector _notifier;

    /** Whether the view is on the screen, and the actions waiting until it is. */
    protected boolean _ready;
    protected List<Runnable> _readyActions = Lists.newArrayList();
}
