// Stand-in for the engine's short name of TudeySceneController, written from this project's
// callers: the members they reach under short names. Each plain method here hands on to its short
// name, and each short name to the plain method of the superclass, so that a caller may override
// either. The fields under short names are kept equal to the plain ones they stand for.
package com.garrotia.tudey.a;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.math.Ray3D;
import com.garrotia.opengl.gui.e.f;
import com.garrotia.tudey.a.b.o;
import com.garrotia.tudey.client.TudeySceneController;
import com.garrotia.tudey.client.sprite.Sprite;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.data.TudeySceneConfig;
import com.garrotia.tudey.util.TudeyContext;
import com.samskivert.util.IntMap;
import com.samskivert.util.z;

import java.util.Map;

public class a_2 extends TudeySceneController
{
    @Override
    public void c (PlaceObject plobj)
    {
        Fu = plobj;
        super.c(plobj);
    }

    @Override
    public void e (PlaceObject plobj)
    {
        super.e(plobj);
        Fu = null;
    }

    @Override
    protected void didInit ()
    {
        _ctx$31b2d882 = _ctx;
        aXr = (_ctx instanceof TudeyContext) ? (TudeyContext)_ctx : null;
        if (aXs == null && _view instanceof k) {
            aXs = (k)_view;
        }
        if (aXs != null) {
            _tsview = aXs;
        }
        aeI = yH();
        super.didInit();
    }

    /** The interval at which input is sent: the scene config's, if it names one. */
    public int um ()
    {
        return (_config instanceof TudeySceneConfig) ? ((TudeySceneConfig)_config).getTransmitInterval() : 0;
    }

    /** Whether the controller takes the mouse's input now. */
    protected boolean un ()
    {
        return true;
    }

    /** Creates the handler of the scene's key input. */
    protected f.c_2 yH ()
    {
        return new f.c_2();
    }

    @Override
    protected void bindKeys ()
    {
        aXv = _controlledId;
        yy();
    }

    /** Short name of {@link #bindKeys}. */
    protected void yy ()
    {
        super.bindKeys();
    }

    /** Short name of {@link #addKeyObserver(int,
     * com.garrotia.opengl.gui.util.PseudoKeys.Observer, boolean)}. */
    protected void a (int key, f.b_2 observer, boolean hold)
    {
        addKeyObserver(key, observer, hold);
    }

    /** Short name of {@link #bindKeyStrafe}. */
    protected void dU (int key)
    {
        bindKeyStrafe(key);
    }

    /** Short name of {@link #bindKeyToggle}. */
    protected void l (int key, boolean value)
    {
        bindKeyToggle(key, value);
    }

    /** Short name of {@link #bindKeyMovement}. */
    protected void a (int key, float[] amounts, z<Float>[] presses, int idx)
    {
        bindKeyMovement(key, amounts, presses, idx);
    }

    /** Short name of {@link #clearDirection}. */
    protected void a (float[] amounts, z<Float>[] presses)
    {
        clearDirection(amounts, presses);
    }

    @Override
    protected IntMap<Float>[] createDirectionPresses ()
    {
        return Oc();
    }

    /** Short name of {@link #createDirectionPresses}. */
    @SuppressWarnings("unchecked")
    protected z<Float>[] Oc ()
    {
        z<Float>[] presses = new z[4];
        for (int ii = 0; ii < presses.length; ii++) {
            presses[ii] = new z<Float>();
        }
        return presses;
    }

    @Override
    protected int getMouseCameraModifiers ()
    {
        return yz();
    }

    /** Short name of {@link #getMouseCameraModifiers}. */
    protected int yz ()
    {
        return super.getMouseCameraModifiers();
    }

    @Override
    protected void setHoverSprite (Sprite nhsprite)
    {
        if (nhsprite == null || nhsprite instanceof o) {
            a((o)nhsprite);
        } else {
            super.setHoverSprite(nhsprite);
            aXw = null;
        }
    }

    /** Short name of {@link #setHoverSprite}. */
    protected void a (o nhsprite)
    {
        super.setHoverSprite(nhsprite);
        aXw = nhsprite;
    }

    @Override
    protected Sprite findHoverSprite (Ray3D pick)
    {
        return (pick instanceof com.garrotia.math.Ray3D) ?
            b((com.garrotia.math.Ray3D)pick) : super.findHoverSprite(pick);
    }

    /** Short name of {@link #findHoverSprite}. */
    protected o b (com.garrotia.math.Ray3D pick)
    {
        Sprite sprite = super.findHoverSprite(pick);
        return (sprite instanceof o) ? (o)sprite : null;
    }

    @Override
    protected void updateInput (float elapsed)
    {
        P(elapsed);
    }

    /** Short name of {@link #updateInput}. */
    protected void P (float elapsed)
    {
        super.updateInput(elapsed);
        aXJ = _lastFlags;
    }

    @Override
    protected void clearInput ()
    {
        yA();
    }

    /** Short name of {@link #clearInput}. */
    protected void yA ()
    {
        super.clearInput();
    }

    @Override
    protected int getInputMask ()
    {
        return yB();
    }

    /** Short name of {@link #getInputMask}. */
    protected int yB ()
    {
        return super.getInputMask();
    }

    @Override
    protected InputFrame createInputFrame (int timestamp, float rotation, float direction,
        int flags)
    {
        return a(timestamp, rotation, direction, flags);
    }

    /** Short name of {@link #createInputFrame}. */
    protected InputFrame a (int timestamp, float rotation, float direction, int flags)
    {
        return super.createInputFrame(timestamp, rotation, direction, flags);
    }

    /** The context (short name of the place controller's). */
    protected CrowdContext _ctx$31b2d882;

    /** The context, as a Tudey context. */
    protected TudeyContext aXr;

    /** Whether the mouse button is held; no input arrives here, so it is not. */
    protected boolean aXx;

    /** The scene view. */
    protected k aXs;

    /** The place object, while in the place. */
    protected PlaceObject Fu;

    /** The handler of the scene's key input. */
    protected f.c_2 aeI;

    /** The id of the actor controlled, as of the last key binding. */
    protected int aXv;

    /** The input flags of the last update. */
    protected int aXJ;

    /** The sprite under the mouse, if any. */
    protected o aXw;

    /** The key observers by key. */
    protected Map<Integer, Object> aXy = _keyObservers;

    /** The movement amounts and presses, relative to the camera and absolute. */
    protected float[] aXB = _relativeMoveAmounts, aXA = _absoluteMoveAmounts;
    @SuppressWarnings("unchecked")
    protected z<Float>[] aXD = (z<Float>[])_relativeMovePresses,
        aXC = (z<Float>[])_absoluteMovePresses;
}
