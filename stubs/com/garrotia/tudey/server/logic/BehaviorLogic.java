// Stand-in for the engine's BehaviorLogic, written from this project's callers: steers an
// agent on the server.
package com.garrotia.tudey.server.logic;

import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.BehaviorConfig;
import com.garrotia.tudey.server.TudeySceneManager;

import java.util.Map;

public abstract class BehaviorLogic extends Logic
{
    /** Does nothing. */
    public static class Idle extends BehaviorLogic
    {
    }

    /** Evaluates the agent's situation at intervals. */
    public static class Evaluating extends BehaviorLogic
    {
        @Override
        public void tick (int timestamp)
        {
            if (timestamp >= _nextEvaluation) {
                evaluate();
            }
        }

        @Override
        public void startup ()
        {
            advanceEvaluation();
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            _nextEvaluation = ((Evaluating)source)._nextEvaluation;
        }

        /** Decides what to do next. */
        protected void evaluate ()
        {
            advanceEvaluation();
        }

        /** Schedules the next evaluation. */
        protected void advanceEvaluation ()
        {
            float interval = (_config instanceof BehaviorConfig.Evaluating) ?
                ((BehaviorConfig.Evaluating)_config).evaluationInterval : 1f;
            _nextEvaluation = _scenemgr.getTimestamp() + (int)(interval * 1000f);
        }

        protected int _nextEvaluation;
    }

    /** Walks the agent along a path of points. */
    public static class Pathing extends Evaluating
    {
        @Override
        public void tick (int timestamp)
        {
            super.tick(timestamp);
            if (_path == null) {
                return;
            }
            Vector2f trans = _agent.getTranslation();
            while (_pathIndex < _path.length && trans.distance(_path[_pathIndex]) < 0.5f) {
                _pathIndex++;
            }
            if (_pathIndex >= _path.length) {
                completedPath();
            } else {
                _agent.face(trans.direction(_path[_pathIndex]), false);
                _agent.startMoving();
            }
        }

        protected void setPath (Vector2f[] path)
        {
            _path = path;
            _pathIndex = 0;
        }

        protected void clearPath ()
        {
            _path = null;
            _agent.stopMoving();
        }

        /** Called when the agent has reached the end of its path. */
        protected void completedPath ()
        {
            clearPath();
        }

        protected Vector2f[] _path;
        protected int _pathIndex;
    }

    public void init (TudeySceneManager scenemgr, BehaviorConfig.Original config, AgentLogic agent)
    {
        super.init(scenemgr);
        _config = config;
        _agent = agent;
        didInit();
    }

    /** Called when the behavior starts. */
    public void startup ()
    {
    }

    /** Called when the behavior stops. */
    public void shutdown ()
    {
    }

    public void tick (int timestamp)
    {
    }

    /** Called when the agent has turned to its target rotation. */
    public void reachedTargetRotation ()
    {
    }

    /** Called when the agent ran into the environment. */
    public void penetratedEnvironment (Vector2f penetration)
    {
    }

    /** Returns the logic the behavior is after, if any. */
    public Logic getCurrentTarget ()
    {
        return null;
    }

    protected BehaviorConfig.Original _config;
    protected AgentLogic _agent;
}
