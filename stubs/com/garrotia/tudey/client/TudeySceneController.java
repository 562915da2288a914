// Stand-in for the engine's TudeySceneController (the controller of a Tudey scene: input and the
// controlled actor), written from this project's callers.
package com.garrotia.tudey.client;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.math.Ray3D;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.client.sprite.Sprite;
import com.garrotia.tudey.data.actor.Pawn;
import com.garrotia.tudey.data.InputFrame;
import com.samskivert.util.HashIntMap;
import com.samskivert.util.IntMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the input state that subclasses read and bind (flags, key bindings, movement presses,
 * the hover sprite); no input arrives without a display.
 */
public class TudeySceneController extends com.garrotia.crowd.client.PlaceController
    implements com.garrotia.opengl.gui.event.EventListener
{
    /** Returns whether the given actor id is the one this client controls. */
    public boolean isControlledId (int id)
    {
        return id == _controlledId;
    }

    /** Short name of the controlled actor's id. */
    public int NY ()
    {
        return _controlledId;
    }

    /** Short name of {@link #isControlledId}. */
    public boolean bF (int id)
    {
        return isControlledId(id);
    }

    public void mouseEntered (MouseEvent event)
    {
    }

    public void mouseMoved (MouseEvent event)
    {
    }

    public void mouseDragged (MouseEvent event)
    {
    }

    /** Binds the keys for the controlled actor. */
    protected void bindKeys ()
    {
    }

    /** Binds the given key to set the given input flag while pressed. */
    protected void bindKeyFlag (int key, int flag)
    {
        _keyFlags.put(key, flag);
    }

    /** Adds an observer of the given key's presses. */
    protected void addKeyObserver (int key, PseudoKeys.Observer observer)
    {
        addKeyObserver(key, observer, false);
    }

    /** Adds an observer of the given key's presses (held presses repeat if hold is set). */
    protected void addKeyObserver (int key, PseudoKeys.Observer observer, boolean hold)
    {
        _keyObservers.put(key, observer);
    }

    /** Makes the actor with the given id the view's target (the one the camera follows). */
    protected void setTarget (int id)
    {
        _tsview._targetSprite = _tsview.getActorSprite(id);
    }

    /** Moves the view's target to the next (or previous) pawn, in order of actor id. */
    public void cycleTarget (boolean forward)
    {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, ActorSprite> entry : _tsview._actorSprites.entrySet()) {
            if (entry.getValue().getActor() instanceof Pawn) {
                ids.add(entry.getKey());
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        Collections.sort(ids);
        ActorSprite target = _tsview.getTargetSprite();
        int idx = (target == null) ? -1 : ids.indexOf(target.getActor().getId());
        int next = (idx == -1) ? 0 : (idx + (forward ? 1 : ids.size() - 1)) % ids.size();
        setTarget(ids.get(next));
    }

    /** Binds the given key to set the given toggle state when pressed. */
    protected void bindKeyToggle (int key, boolean value)
    {
        _keyToggles.put(key, value);
    }

    /** Binds the given key to hold the actor's facing (strafe) while pressed. */
    protected void bindKeyStrafe (int key)
    {
        _strafeKeys.add(key);
    }

    /** Binds the given key to the given direction of a movement array. */
    protected void bindKeyMovement (int key, float[] amounts, IntMap<Float>[] presses, int idx)
    {
        _keyMovements.put(key, idx);
    }

    /** Clears the given movement amounts and presses. */
    protected void clearDirection (float[] amounts, IntMap<Float>[] presses)
    {
        for (int ii = 0; ii < amounts.length; ii++) {
            amounts[ii] = 0f;
            presses[ii].clear();
        }
    }

    /** Creates the press maps for the four directions. */
    @SuppressWarnings("unchecked")
    protected IntMap<Float>[] createDirectionPresses ()
    {
        IntMap<Float>[] presses = new IntMap[4];
        for (int ii = 0; ii < presses.length; ii++) {
            presses[ii] = new HashIntMap<Float>();
        }
        return presses;
    }

    /** Returns the modifier keys with which the mouse moves the camera. */
    protected int getMouseCameraModifiers ()
    {
        return 0;
    }

    protected void setHoverSprite (Sprite nhsprite)
    {
        _hsprite = nhsprite;
    }

    /** Finds the sprite under the pick ray: none, as nothing is drawn. */
    protected Sprite findHoverSprite (Ray3D pick)
    {
        return null;
    }

    protected void updateInput (float elapsed)
    {
        _lastFlags = _flags;
    }

    protected void clearInput ()
    {
        _flags = 0;
        clearDirection(_relativeMoveAmounts, _relativeMovePresses);
        clearDirection(_absoluteMoveAmounts, _absoluteMovePresses);
    }

    /** Returns the mask of the input flags sent to the server. */
    protected int getInputMask ()
    {
        return InputFrame.MOVE;
    }

    protected InputFrame createInputFrame (
        int timestamp, float rotation, float direction, int flags)
    {
        return new InputFrame(timestamp, rotation, direction, flags);
    }

    /** The scene view. */
    protected TudeySceneView _tsview;

    /** The id of the actor controlled, or 0. */
    protected int _controlledId;

    /** The input flags now and at the last update. */
    protected int _flags, _lastFlags;

    /** The sprite under the mouse, if any. */
    protected Sprite _hsprite;

    /** A ray used in picking. */
    protected Ray3D _pick = new Ray3D();

    /** A point used in working out intersections. */
    protected Vector3f _isect = new Vector3f();

    /** The key observers by key. */
    protected Map<Integer, Object> _keyObservers = new HashMap<Integer, Object>();

    /** The movement amounts and presses, relative to the camera and absolute. */
    protected float[] _relativeMoveAmounts = new float[4], _absoluteMoveAmounts = new float[4];
    protected IntMap<Float>[] _relativeMovePresses = createDirectionPresses(),
        _absoluteMovePresses = createDirectionPresses();

    protected Map<Integer, Integer> _keyFlags = new HashMap<Integer, Integer>();
    protected Map<Integer, Integer> _keyMovements = new HashMap<Integer, Integer>();
    protected Set<Integer> _strafeKeys = new HashSet<Integer>();
    protected Map<Integer, Boolean> _keyToggles = new HashMap<Integer, Boolean>();
}
