// Stand-in for the engine's short name of TudeySceneView, with short names of its members, written
// from this project's callers.
package com.garrotia.tudey.a;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.client.TudeySceneController;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.util.TudeyContext;

public class k extends TudeySceneView
    implements com.garrotia.crowd.client.A
{
    /** Short name of {@link TudeySceneView.TickParticipant}; {@link #ca} is its tick. */
    public static abstract class b_2 implements TickParticipant
    {
        public abstract boolean ca (int delayedTime);

        public boolean tick (int delayedTime)
        {
            return ca(delayedTime);
        }
    }

    public k (TudeyContext ctx)
    {
        this(ctx, null);
    }

    public k (TudeyContext ctx, TudeySceneController ctrl)
    {
        super(ctx, ctrl);
        aqE = ctx;
        aYb = ctrl;
        aYc = (com.garrotia.opengl.gui.aE)_inputWindow;
    }

    /** Returns the controller, which callers may set under its short name. */
    @Override
    public TudeySceneController getController ()
    {
        return aYb;
    }

    @Override
    public a_2 getControlledSprite ()
    {
        return (a_2)super.getControlledSprite();
    }

    /** Returns the target sprite, which callers may set under its short name. */
    @Override
    public a_2 getTargetSprite ()
    {
        return (aBC != null) ? aBC : (a_2)super.getTargetSprite();
    }

    @Override
    public a_2 getActorSprite (int id)
    {
        return (a_2)super.getActorSprite(id);
    }


    public a_2 getPawnSprite (int id)
    {
        return getActorSprite(id);
    }

    /** Same as {@link #getControlledSprite}, under a name some callers use. */
    public a_2 getControlledActor ()
    {
        return getControlledSprite();
    }

    @Override
    public void willEnterPlace (PlaceObject plobj)
    {
        c(plobj);
    }

    /** Short name of {@link #willEnterPlace}. */
    public void c (PlaceObject plobj)
    {
        super.willEnterPlace(plobj);
    }

    @Override
    public void didLeavePlace (PlaceObject plobj)
    {
        e(plobj);
    }

    /** Short name of {@link #didLeavePlace}. */
    public void e (PlaceObject plobj)
    {
        super.didLeavePlace(plobj);
    }

    /** Short name of {@link #getInputWindow}. */
    public com.garrotia.opengl.gui.aE Oh ()
    {
        return (com.garrotia.opengl.gui.aE)getInputWindow();
    }

    /** Short name of {@link #getCameraHandler}. */
    public com.garrotia.opengl.camera.OrbitCameraHandler Og ()
    {
        return getCameraHandler();
    }

    /** Eases the camera to the given zoom level over the interval; no camera is drawn. */
    public void a (int zoom, float interval, com.garrotia.opengl.effect.Easing easing)
    {
    }

    @Override
    protected com.garrotia.opengl.gui.Window maybeCreateLoadingWindow (
        com.garrotia.tudey.data.TudeySceneModel model)
    {
        return ul();
    }

    /** Short name of {@link #maybeCreateLoadingWindow}. */
    protected com.garrotia.opengl.gui.aE ul ()
    {
        return null;
    }

    /** A view option (short name) that views override; off unless a view turns it on. */
    public boolean yN ()
    {
        return false;
    }

    /** A view option (short name) that views override; off unless a view turns it on. */
    public boolean yW ()
    {
        return false;
    }

    /** Short name of {@link #addTickParticipant} (appending). */
    public void a (b_2 participant)
    {
        addTickParticipant(participant, false);
    }

    /** The context (short name). */
    protected TudeyContext aqE;

    /** The controller (short name). */
    protected TudeySceneController aYb;

    /** The window that takes the scene's input (short name). */
    protected com.garrotia.opengl.gui.aE aYc;

    /** The actor sprites by id (short name). */
    protected java.util.Map<Integer, com.garrotia.tudey.client.sprite.ActorSprite> aYm =
        _actorSprites;

    /** The entry sprites by key (short name). */
    protected java.util.Map<Object, com.garrotia.tudey.client.sprite.EntrySprite> aYl =
        _entrySprites;

    /** The sprite the camera follows, if set under its short name. */
    protected a_2 aBC;
}
