// Stand-in for the engine's Logic, written from this project's callers: the base of the
// server-side logic objects of a Tudey scene (actors, entries, actions, conditions, targets).
package com.garrotia.tudey.server.logic;

import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.tudey.config.ExpressionConfig;
import com.garrotia.tudey.config.HandlerConfig;
import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.tudey.data.EntityKey;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.shape.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Logic
{
    /** Told when a logic's shape changes. */
    public interface ShapeObserver
    {
        void shapeWillChange (Logic source);

        void shapeDidChange (Logic source);
    }

    public void init (TudeySceneManager scenemgr)
    {
        _scenemgr = scenemgr;
    }

    public TudeySceneManager getSceneManager () { return _scenemgr; }

    /** Whether the logic is (still) taking part in the scene. */
    public boolean isActive () { return true; }

    public EntityKey getEntityKey () { return null; }
    public String[] getTags () { return NO_TAGS; }

    /** Whether the logic carries the tag. */
    public boolean isTagged (String tag)
    {
        for (String t : getTags()) {
            if (t.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public Vector2f getTranslation () { return Vector2f.ZERO; }
    public float getRotation () { return 0f; }
    public Shape getShape () { return null; }

    /** Stores the logic's transform in result. */
    public Transform2D getTransform (Transform2D result)
    {
        return new Transform2D(getTranslation(), getRotation());
    }

    public Transform2D getTransform () { return getTransform(null); }

    /** Returns the model that shows this logic, if any. */
    public com.garrotia.config.ConfigReference<com.garrotia.opengl.model.config.ModelConfig> getModel ()
    {
        return null;
    }

    /** Returns the logic that actions aimed at this one act on. */
    public Logic resolveTarget () { return this; }

    /** Receives a named signal. */
    public void signal (int timestamp, Logic source, String name)
    {
    }

    public void addShapeObserver (ShapeObserver observer) { _shapeObservers.add(observer); }
    public void removeShapeObserver (ShapeObserver observer) { _shapeObservers.remove(observer); }

    /** Takes over the state of the logic it replaces; refs maps old logics to new. */
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        refs.put(source, this);
    }

    /** Creates and initializes the logic named by an action config. */
    protected ActionLogic createAction (ActionConfig config, Logic source)
    {
        ActionLogic logic = (config == null) ? null :
            (ActionLogic)_scenemgr.createLogic(config.getLogicClassName());
        if (logic != null) {
            logic.init(_scenemgr, config, source);
        }
        return logic;
    }

    protected ConditionLogic createCondition (ConditionConfig config, Logic source)
    {
        ConditionLogic logic = (config == null) ? null :
            (ConditionLogic)_scenemgr.createLogic(config.getLogicClassName());
        if (logic != null) {
            logic.init(_scenemgr, config, source);
        }
        return logic;
    }

    protected TargetLogic createTarget (TargetConfig config, Logic source)
    {
        TargetLogic logic = (config == null) ? null :
            (TargetLogic)_scenemgr.createLogic(config.getLogicClassName());
        if (logic != null) {
            logic.init(_scenemgr, config, source);
        }
        return logic;
    }

    protected ExpressionLogic createExpression (ExpressionConfig config, Logic source)
    {
        ExpressionLogic logic = (config == null) ? null :
            (ExpressionLogic)_scenemgr.createLogic(config.getLogicClassName());
        if (logic != null) {
            logic.init(_scenemgr, config, source);
        }
        return logic;
    }

    protected HandlerLogic createHandler (HandlerConfig config, Logic source)
    {
        HandlerLogic logic = (config == null) ? null :
            (HandlerLogic)_scenemgr.createLogic(config.getLogicClassName());
        if (logic != null) {
            logic.init(_scenemgr, config, source);
        }
        return logic;
    }

    protected RegionLogic createRegion (com.garrotia.tudey.config.RegionConfig config, Logic source)
    {
        RegionLogic logic = (config == null) ? null :
            (RegionLogic)_scenemgr.createLogic(config.getLogicClassName());
        if (logic != null) {
            logic.init(_scenemgr, config, source);
        }
        return logic;
    }

    /** Called once the logic is initialized. */
    protected void didInit ()
    {
    }

    protected void fireShapeWillChange ()
    {
        for (ShapeObserver observer : new ArrayList<ShapeObserver>(_shapeObservers)) {
            observer.shapeWillChange(this);
        }
    }

    protected void fireShapeDidChange ()
    {
        for (ShapeObserver observer : new ArrayList<ShapeObserver>(_shapeObservers)) {
            observer.shapeDidChange(this);
        }
    }

    protected TudeySceneManager _scenemgr;
    protected List<ShapeObserver> _shapeObservers = new ArrayList<ShapeObserver>();

    protected static final String[] NO_TAGS = new String[0];
}
