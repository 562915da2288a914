// Stand-in for the engine's HandlerLogic, written from this project's callers: runs the
// action of a HandlerConfig when its event occurs.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.config.HandlerConfig;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.shape.ShapeElement;

public abstract class HandlerLogic extends Logic
{
    public static class None extends HandlerLogic
    {
    }

    /** Runs its action when the named signal arrives. */
    public static class SignalStart extends HandlerLogic
    {
        @Override
        public void signal (int timestamp, Logic source, String name)
        {
            if (name.equals(((HandlerConfig.SignalStart)_config).name)) {
                execute(timestamp, source);
            }
        }
    }

    /** Runs its action on logics intersecting the owner; the scene triggers it as a sensor. */
    public static abstract class BaseIntersection extends HandlerLogic
        implements TudeySceneManager.IntersectionSensor
    {
        public BaseIntersection (boolean start, boolean stop)
        {
            _start = start;
            _stop = stop;
        }

        /** Puts the owner's shape in the sensor space, as this sensor. */
        @Override
        public void startup (int timestamp)
        {
            Shape shape = _source.getShape();
            if (shape != null) {
                _element = new ShapeElement(shape);
                _element.setUserObject(this);
                _scenemgr.getSensorSpace().add(_element);
            }
        }

        @Override
        public void shutdown (int timestamp, Logic activator)
        {
            if (_element != null) {
                _scenemgr.getSensorSpace().remove(_element);
                _element = null;
            }
            super.shutdown(timestamp, activator);
        }

        protected boolean _start, _stop;
        protected ShapeElement _element;
    }

    public void init (TudeySceneManager scenemgr, HandlerConfig config, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _source = source;
        if (config instanceof HandlerConfig.ActionHandlerConfig) {
            _action = createAction(((HandlerConfig.ActionHandlerConfig)config).action, source);
        }
        didInit();
    }

    /** Called when the owner is added to the scene. */
    public void startup (int timestamp)
    {
    }

    /** Called when the owner is removed from the scene. */
    public void shutdown (int timestamp, Logic activator)
    {
        if (_action != null) {
            _action.removed();
        }
    }

    /** Runs the action for the activator. */
    protected boolean execute (int timestamp, Logic activator)
    {
        return _action != null && _action.execute(timestamp, activator);
    }

    protected HandlerConfig _config;
    protected Logic _source;
    protected ActionLogic _action;
}
