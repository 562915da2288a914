// Stand-in for the engine's short name of TudeySceneView, with short names of its members, written from this project's callers.
package com.garrotia.tudey.a;

import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.client.TudeySceneController;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.data.TudeySceneModel;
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

    /** Short name of {@link #addTickParticipant} (appending). */
    public void a (b_2 participant)
    {
        addTickParticipant(participant, false);
    }

    /** Short name of {@link #getSceneModel}. */
    public TudeySceneModel Ow ()
    {
        return getSceneModel();
    }

    /** Short name of {@link #getControlledSprite}. */
    public a_2 Ot ()
    {
        return (a_2)getControlledSprite();
    }

    /** Short name of {@link #getTargetSprite}. */
    public a_2 Eq ()
    {
        return (a_2)getTargetSprite();
    }

    /** Short name of {@link #getActorSprite}. */
    public a_2 dV (int id)
    {
        return (a_2)getActorSprite(id);
    }

    /** Short name of {@link #getSmoothedTime}. */
    public int Ok ()
    {
        return getSmoothedTime();
    }
}
