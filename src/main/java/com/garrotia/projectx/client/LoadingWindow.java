package com.garrotia.projectx.client;

import com.samskivert.util.RandomUtil;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.opengl.renderer.Texture;
import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.opengl.renderer.config.TextureConfig;
import com.garrotia.opengl.util.Phaser;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.client.ReportWindow;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays loading progress information.
 */
public class LoadingWindow extends UserInterfaceWindow
    implements ProjectXCodes
{
    /**
     * Creates and returns a tip icon loaded from the specified file.
     */
    public static Icon createTipIcon (ProjectXContext ctx, String file)
    {
        TextureConfig tconfig = (TextureConfig)ctx.getConfigManager().getConfig(
            TextureConfig.class, "2D/File/Default", "File", file);
        Texture texture = tconfig.getTexture(ctx);
        // Returns null when the configured texture is not a Texture2D.
        return (texture instanceof Texture2D) ? new ImageIcon(new Image((Texture2D)texture)) : null;
    }

    public LoadingWindow (ProjectXContext ctx, ProjectXSceneView view)
    {
        this(ctx, view, "ui/loading/interface.dat");
    }

    public LoadingWindow (ProjectXContext ctx, ProjectXSceneView view, String path)
    {
        super(ctx, true, path, "Background", "ui/loading/images/" +
            view.getSceneBackground());

        // keep track of these
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("helptips");
        _view = view;
        setLayer(1);

        // update the title components
        ((Label)getComponent("gate")).setText(view.getSceneTitle());
        ((Label)getComponent("zonename")).setText(view.getSceneSubtitle());

        // select a helpful tip for display upon the first scene entry.
        // subsequent times, a random help tip will be set
        int loadingIdx = 0;
        // _firstTime is static, so only the first loading window of the session shows tip 0. Later
        // windows pick a random tip, which may also be 0. The flag is copied per instance so
        // fadeOut knows whether to show news.
        _wasFirstTime = _firstTime;
        if (_firstTime) {
            _firstTime = false;
        } else {
            loadingIdx = getTip();
        }
        ((Label)getComponent("tipheader")).setText(_msgs.get("t.loading" + loadingIdx));
        ((Label)getComponent("tipbody")).setText(_msgs.get("m.loading" + loadingIdx));
        String ikey = "i.loading" + loadingIdx;
        // Tips without an "i.loadingN" key use the default exclamation image.
        String image = _msgs.exists(ikey) ? _msgs.get(ikey) : "tip_exclamation.png";
        ((Label)getComponent("image")).setIcon(createTipIcon(ctx, "ui/tip/" + image));

        // look to see whether we have a progress report window visible
        int ll = _ctx.getRoot().getWindowCount();
        // Only the first ReportWindow found among the root windows is tracked.
        for (int ii = 0; ii < ll; ii++) {
            Window window = _ctx.getRoot().getWindow(ii);
            if (window instanceof ReportWindow) {
                _report = (ReportWindow)window;
                break;
            }
        }
    }

    /**
     * Returns true if there is no progress report window or it has finished.
     */
    public boolean doLoading ()
    {
        // Without a report window, loading may proceed at once.
        return _report == null || _report.isDone();
    }

    /**
     * Select a tip for display.
     */
    protected int getTip ()
    {
        // assign the index ceiling for random help tip selection
        if (_helpTipCount == -1) {
            // Counts tips once by probing "t.loading0", "t.loading1", ... until a key is missing,
            // then caches the count statically. With keys 0 to 4 the count is 5 and a tip is drawn
            // from 0 to 4.
            _helpTipCount = 0;
            while (_msgs.exists("t.loading" + _helpTipCount)) {
                _helpTipCount++;
            }
        }
        return RandomUtil.getInt(_helpTipCount);
    }

    /**
     * Updates the displayed progress, fading out once loading is complete.
     */
    protected void update (float pcomplete)
    {
        // Only an exact 1.0 triggers the fade. Anything less updates the percentage, so 0.456
        // shows as 46.
        if (pcomplete == 1.0f) {
            fadeOut();

        } else {
            // set the "NN percent loaded" text
            ((Label)getComponent("progress")).setText(_msgs.get("m.loading",
                String.valueOf(Math.round(pcomplete * 100f))));
        }
    }

    /**
     * Fades out the loading window.
     */
    protected void fadeOut ()
    {
        // clear out the progress text
        Label progress = (Label)getComponent("progress");
        progress.setText("");

        final Component title = getComponent("gate"), subtitle = getComponent("zonename");
        // Music starts silent and rises with the background fade, then is restored to the
        // preference gain in completed().
        _ctx.getApp().getStreamGain().value = 0f;
        if (_wasFirstTime) {
            _view.getHudWindow().maybeShowNews();
            // On the first load the news is shown, then this window is raised above it so the fade
            // stays on top.
            _ctx.getRoot().moveToTop(this);
        }
        // Phases: fade the background for 3 seconds, linger for 1, then fade the title for 1.
        _ctx.getRoot().addTickParticipant(new Phaser("fadeBackground", 3f,
            "linger", 1f, "fadeTitle", 1f) {
            public void tick (float elapsed) {
                // only tick if the HUD window has been added; otherwise finish right away
                if (_view.getHudWindow().isAdded()) {
                    super.tick(elapsed);
                } else {
                    completed();
                }
            }
            protected void fadeBackground () {
                setAlpha(_cpct);
                // The title and subtitle stay fully opaque while the background fades.
                title.setAlpha(1f);
                subtitle.setAlpha(1f);
                if (_report != null) {
                    _report.setAlpha(_cpct);
                }
                _ctx.getApp().getStreamGain().value = ProjectXPrefs.getMusicGain() * _pct;
            }
            protected void linger () {
                // linger runs on every tick of its phase, so the flag makes fadedIn run only once.
                if (!_calledFadedIn) {
                    fadedIn();
                    _calledFadedIn = true;
                }
            }
            protected void fadeTitle () {
                title.setAlpha(_cpct);
                subtitle.setAlpha(_cpct);
            }
            protected void completed () {
                _ctx.getRoot().removeWindow(LoadingWindow.this);
                _ctx.getRoot().removeTickParticipant(this);
                _ctx.getApp().getStreamGain().value = ProjectXPrefs.getMusicGain();
            }
            protected boolean _calledFadedIn;
        });
    }

    /**
     * Only reports hit components while the window is fully opaque.
     */
    @Override
    public Component getHitComponent (int mx, int my)
    {
        // While the window is partly transparent, hit testing returns null, so it does not catch
        // input during the fade.
        return (_alpha == 1f) ? super.getHitComponent(mx, my) : null;
    }

    /**
     * Called once the scene has faded in.
     */
    protected void fadedIn ()
    {
        _view.fadedIn();

        // re-allow popups
        _ctx.getNotificationDirector().setPostponePopups(false);
    }

    // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // starts the ReportWindow polling
        if (_report != null) {
            _report.startLoading();
        }
    }

    // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // make sure the ReportWindow is removed
        if (_report != null) {
            // The report window is removed along with this one.
            _ctx.getRoot().removeWindow(_report);
        }
    }

    /** Set to true once we've shown the loading window at least once. */
    protected static boolean _firstTime = true;

    /** The context used by this window. */
    protected ProjectXContext _ctx;

    /** The scene view being displayed. */
    protected ProjectXSceneView _view;

    /** The resource bundle that contains all our resources. */
    protected MessageBundle _msgs;

    /** An indication of whether this is the first load session encountered. */
    protected boolean _wasFirstTime;

    /** A reference to the startup progress window, if it exists. */
    protected ReportWindow _report;

    /** We select random help tips for display.  This is the top index we will select from. */
    protected static int _helpTipCount = -1;
}
