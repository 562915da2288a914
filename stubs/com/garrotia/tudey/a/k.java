// Stand-in for the engine's short name of TudeySceneView, with short names of its members, written
// from this project's callers.
package com.garrotia.tudey.a;

import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.client.TudeySceneController;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.util.TudeyContext;

public class k extends TudeySceneView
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
    }

    @Override
    public a_2 getControlledSprite ()
    {
        return (a_2)super.getControlledSprite();
    }

    @Override
    public a_2 getTargetSprite ()
    {
        return (a_2)super.getTargetSprite();
    }

    @Override
    public a_2 getActorSprite (int id)
    {
        return (a_2)super.getActorSprite(id);
    }

    /** Same as {@link #getActorSprite}, under the names some callers use. */
    public a_2 getActor (int id)
    {
        return getActorSprite(id);
    }

    public a_2 getPawnSprite (int id)
    {
        return getActorSprite(id);
    }

    /** Same as {@link #getControlledSprite}, under the name some callers use. */
    public a_2 getControlledActor ()
    {
        return getControlledSprite();
    }

    /** Short name of {@link #getInputWindow}. */
    public com.garrotia.opengl.gui.aE Oh ()
    {
        return (com.garrotia.opengl.gui.aE)getInputWindow();
    }

    /** Short name of {@link #getCameraHandler}. */
    public com.garrotia.opengl.a.d Og ()
    {
        return getCameraHandler();
    }

    /** Eases the camera to the given zoom level over the interval; no camera is drawn. */
    public void a (int zoom, float interval, com.garrotia.opengl.effect.Easing easing)
    {
    }

    /** Short name of {@link #addTickParticipant} (appending). */
    public void a (b_2 participant)
    {
        addTickParticipant(participant, false);
    }
}
