package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.crowd.chat.client.SpeakService;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.media.util.TrailingAverage;
import com.garrotia.opengl.gui.StretchWindow;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.background.TintedBackground;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.util.Phaser;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.client.chat.ProjectXChatWindow;
import com.garrotia.projectx.client.ui.PlaceViewUtil;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXSceneConfig;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.util.KnightAdvancer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.dobj.SceneDeltaEvent;
import com.garrotia.util.MessageBundle;
import com.garrotia.whirled.data.Scene;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The scene view.
 */
public class ProjectXSceneView extends TudeySceneView
    implements KnightAdvancer.Environment, ProjectXCodes
{
    /**
     * Creates a new scene view.
     */
    public ProjectXSceneView (ProjectXContext ctx, ProjectXSceneController ctrl)
    {
        super(ctx, ctrl);
        _ctx = ctx;

        _msgs = ctx.getMessageManager().getBundle("projectx");

        // move the camera way out now
        _camhand.getTarget().set(-1000f, -1000f, -1000f);

        // The chat window comes from the chat director rather than being built here, so it is
        // shared across scene views; pointing it at this view redirects it away from any previous
        // one.
        _chatWindow = ((ProjectXChatDirector)ctx.getChatDirector()).getWindow();
        _chatWindow.setSceneView(this);
        _hudWindow = createHudWindow();
    }

    /**
     * Returns the translated scene title.
     */
    public String getSceneTitle ()
    {
        Scene scene = _ctx.getSceneDirector().getScene();
        if (scene == null) {
            return "";
        } else {
            // The raw scene name is translated first, and the title is then taken from the
            // translated text.
            String title = ProjectXUtil.getSceneTitle(_ctx.xlate("projectx", scene.getName()));
            int instanceId = _ctx.getPlayerObject().instanceId;
            // An instance id of zero or less means no numbered instance, so the title is left
            // bare; for example instance 3 of "Town" gives "Town 3".
            if (instanceId > 0) {
                title += (" " + instanceId);
            }
            return title;
        }
    }

    /**
     * Returns the translated scene subtitle.
     */
    public String getSceneSubtitle ()
    {
        Scene scene = _ctx.getSceneDirector().getScene();
        return (scene == null) ? "" :
            ProjectXUtil.getSceneSubtitle(_ctx.xlate("projectx", scene.getName()));
    }

    /**
     * Returns the name of the scene's background (including extension).  Defaults to the value of
     * {@link #DEFAULT_BACKGROUND} if the config doesn't specify.
     */
    public String getSceneBackground ()
    {
        // A place config that is absent or that names no background both fall back to
        // DEFAULT_BACKGROUND.
        String background = (_placeConfig == null) ? null :
            ((ProjectXSceneConfig)_placeConfig).getBackground();
        return (background == null) ? DEFAULT_BACKGROUND : background;
    }

    /**
     * Returns a reference to the HUD window.
     */
    public HudWindow getHudWindow ()
    {
        return _hudWindow;
    }

    /**
     * Returns a reference to the chat window.
     */
    public ProjectXChatWindow getChatWindow ()
    {
        return _chatWindow;
    }

    /**
     * Returns the current number of actors in the scene.
     */
    public int getActorCount ()
    {
        // Reads the actor list of the newest record, which is the last one in the list; this
        // assumes at least one record exists, and an empty list throws.
        return _records.get(_records.size() - 1).getActors().size();
    }

    /**
     * Returns the current jitter value.
     */
    public int getJitter ()
    {
        return _jitterAverage.value();
    }

    // from KnightAdvancer.Environment
    public boolean shouldPopup (Notification note)
    {
        return true; // pops up all the time
    }

    /**
     * Indicates that the view has been faded in.
     */
    public void fadedIn ()
    {
        if (_hudWindow.isAdded()) {
            // Restores the state saved in fadeOut, but only while the HUD is still on the root, so
            // a view removed during the fade is not touched.
            _hudWindow.restoreState();
        }
        ((ProjectXSceneController)getController()).fadedIn();
    }

    /**
     * Fades out the view.
     *
     * @param onComplete the runnable to notify on completion.
     */
    public void fadeOut (final Runnable onComplete)
    {
        // save the HUD window state
        if (_hudWindow.isAdded()) {
            _hudWindow.saveState();
        }

        // A full-screen black overlay on layer 1 covers the scene and fades from clear to opaque;
        // the same tint is used for both background states so it looks the same either way.
        final Window window = new StretchWindow(_ctx, null);
        window.setLayer(1);
        _ctx.getRoot().addWindow(window);
        final TintedBackground background = new TintedBackground(Color4f.BLACK);
        window.setBackground(0, background);
        window.setBackground(1, background);
        _fading = true;

        // postpone pop-ups until we're done
        _ctx.getNotificationDirector().setPostponePopups(true);

        _ctx.getRoot().addTickParticipant(new Phaser("fade", 1f) {
            public void tick (float elapsed) {
                // If the view was removed partway through the fade, the overlay is finished right
                // away so the callback still runs and the overlay and tick participant are not
                // left behind.
                if (!_hudWindow.isAdded()) {
                    // window removed; abort fade
                    completed();
                    return;
                }
                super.tick(elapsed);
            }
            protected void fade () {
                window.setAlpha(_pct);
                // Music volume follows the complement of the fade, dropping from the preferred
                // gain toward silence as the screen darkens.
                _ctx.getApp().getStreamGain().value = ProjectXPrefs.getMusicGain() * _cpct;
            }
            protected void completed () {
                _ctx.getRoot().removeWindow(window);
                _ctx.getRoot().removeTickParticipant(this);
                onComplete.run();
                // Gain is set back to the preference only after the callback has run, so music
                // stays silent through anything onComplete does first.
                _ctx.getApp().getStreamGain().value = ProjectXPrefs.getMusicGain();
            }
        });
    }

    /**
     * Sets the action for the chat entry field and shows it.
     */
    public void chatEntryShow (String action)
    {
        _chatWindow.chatEntryShow(action);
    }

    public SpeakService getSpeakService ()
    {
        return null; // unhandled currently
    }

    public ConfigManager getConfigManager ()
    {
        return _sceneModel.getConfigManager();
    }

    // from interface KnightAdvancer.Environment
    public PlayerObject getPlayerObject ()
    {
        return _ctx.getPlayerObject();
    }

    // from class TudeySceneView
    public void wasAdded ()
    {
        super.wasAdded();

        // The HUD is added before the chat window, so the chat window goes on the root after it.
        _ctx.getRoot().addWindow(_hudWindow);
        _ctx.getRoot().addWindow(_chatWindow);
    }

    // from class TudeySceneView
    public void wasRemoved ()
    {
        super.wasRemoved();

        if (_hudWindow.isAdded()) {
            _ctx.getRoot().removeWindow(_hudWindow);
        }
        if (_chatWindow.isAdded()) {
        	// Chat window state is saved before removal, while it is still attached.
        	_chatWindow.saveState();
            _ctx.getRoot().removeWindow(_chatWindow);
        }
    }

    // from class TudeySceneView
    public void willEnterPlace (PlaceObject plobj)
    {
        super.willEnterPlace(plobj);
        PlaceViewUtil.dispatchWillEnterPlace(_hudWindow, plobj);
    }

    // from class TudeySceneView
    public void didLeavePlace (PlaceObject plobj)
    {
        super.didLeavePlace(plobj);
        PlaceViewUtil.dispatchDidLeavePlace(_hudWindow, plobj);
    }

    @Override // from class TudeySceneView
    public boolean processSceneDelta (SceneDeltaEvent event)
    {
        boolean result = super.processSceneDelta(event);

        // update the ping estimate in the HUD
        int ping = _pingAverage.value();
        _ctx.getApp().getGlobalControls().notePing(ping);
        _hudWindow.getMinimap().notePing(ping);

        return result;
    }

    @Override // from class TudeySceneView
    protected Window maybeCreateLoadingWindow (TudeySceneModel model)
    {
        return new LoadingWindow(_ctx, this);
    }

    @Override // from class TudeySceneView
    protected void updateLoadingWindow (float pct)
    {
        ((LoadingWindow)_loadingWindow).update(pct);

        // if the progress has reached 100%, validate the view reference list
        if (pct == 1f) {
            // Iterates backward so that removing a cleared reference does not shift indices still
            // to be visited.
            for (int ii = _viewrefs.size() - 1; ii >= 0; ii--) {
                if (_viewrefs.get(ii).get() == null) {
                    _viewrefs.remove(ii);
                }
            }
            int nrefs = _viewrefs.size();
            // Any view still reachable at this point is an earlier scene view that was never
            // collected, so its count is logged.
            if (nrefs > 0) {
                Log.log.warning("References to old scene views not cleared.", "count", nrefs);
            }
            // add a reference to this view
            _viewrefs.add(new WeakReference<ProjectXSceneView>(this));
        }
    }

    @Override // from class TudeySceneView
    protected void noteJitter (int value)
    {
        // Jitter is averaged by size only, so early and late samples weigh the same.
        _jitterAverage.record(Math.abs(value));
    }

    /**
     * Creates the HUD window.
     */
    protected HudWindow createHudWindow ()
    {
        return new HudWindow(_ctx, this);
    }

    @Override // from class TudeySceneView
    protected boolean doLoading ()
    {
        // Loading goes on only while both the base view and the loading window report they are not
        // done.
        return super.doLoading() && ((LoadingWindow)_loadingWindow).doLoading();
    }

    /** Trailing average of client jitter. */
    protected TrailingAverage _jitterAverage = new TrailingAverage();

    /** References to all of the living scene views. */
    protected static List<WeakReference<ProjectXSceneView>> _viewrefs = Lists.newArrayList();

    /** The application context. */
    protected ProjectXContext _ctx;

    /** The HUD window. */
    protected HudWindow _hudWindow;

    /** The chat display window. */
    protected ProjectXChatWindow _chatWindow;

    /** The message bundle. */
    protected MessageBundle _msgs;

    /** Whether or not we're in the process of fading out. */
    protected boolean _fading;

    /** The name of the default scene background. */
    protected static final String DEFAULT_BACKGROUND = "default.jpg";
}
