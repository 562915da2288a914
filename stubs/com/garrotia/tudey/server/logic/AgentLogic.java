// Stand-in for the engine's AgentLogic, written from this project's callers: turns and moves
// an agent as its behavior directs.
package com.garrotia.tudey.server.logic;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.BehaviorConfig;
import com.garrotia.tudey.data.actor.Mobile;

public class AgentLogic extends ActiveLogic
{
    /** Turns toward the target, at once or at the turn rate. */
    public void face (Logic target, boolean immediate)
    {
        face(getTranslation().direction(target.getTranslation()), immediate);
    }

    public void face (Logic target)
    {
        face(target, false);
    }

    public void face (float rotation, boolean immediate)
    {
        _targetRotation = FloatMath.normalizeAngle(rotation);
        if (immediate) {
            _actor.setRotation(_targetRotation);
        }
    }

    public float getTargetRotation () { return _targetRotation; }

    public void setTurnRate (float rate) { _turnRate = rate; }

    public void clearTurnRate ()
    {
        _turnRate = (_config instanceof ActorConfig.Agent) ?
            ((ActorConfig.Agent)_config).turnRate : FloatMath.PI;
    }

    public void setSpeed (float speed) { ((Mobile)_actor).setSpeed(speed); }

    public void clearSpeed ()
    {
        ((Mobile)_actor).setSpeed((_config instanceof ActorConfig.Mobile) ?
            ((ActorConfig.Mobile)_config).speed : 0f);
    }

    public void startMoving ()
    {
        ((Mobile)_actor).setDirection(_actor.getRotation());
        _actor.set(Mobile.MOVING);
    }
    public void stopMoving () { _actor.clear(Mobile.MOVING); }

    /** Whether the agent may make decisions now. */
    public boolean canThink () { return isActive(); }

    /** Creates the logic of the referenced behavior for this agent. */
    public BehaviorLogic createBehavior (ConfigReference<BehaviorConfig> ref)
    {
        BehaviorConfig config = _scenemgr.getConfigManager().getConfig(BehaviorConfig.class, ref);
        BehaviorConfig.Original original =
            (config == null) ? null : config.getOriginal(_scenemgr.getConfigManager());
        if (original == null) {
            original = new BehaviorConfig.Original();
        }
        BehaviorLogic logic = (BehaviorLogic)_scenemgr.createLogic(original.getLogicClassName());
        if (logic != null) {
            logic.init(_scenemgr, original, this);
        }
        return logic;
    }

    @Override
    public boolean tick (int timestamp)
    {
        float rotation = _actor.getRotation();
        if (rotation != _targetRotation) {
            float diff = FloatMath.normalizeAngle(_targetRotation - rotation);
            float step = _turnRate * (timestamp - _lastTick) / 1000f;
            if (Math.abs(diff) <= step) {
                _actor.setRotation(_targetRotation);
                reachedTargetRotation();
            } else {
                _actor.setRotation(rotation + Math.signum(diff) * step);
            }
        }
        if (_behavior != null) {
            _behavior.tick(timestamp);
        }
        _lastTick = timestamp;
        return super.tick(timestamp);
    }

    /** Called when the agent has turned to its target rotation. */
    protected void reachedTargetRotation ()
    {
        if (_behavior != null) {
            _behavior.reachedTargetRotation();
        }
    }

    @Override
    protected void didInit ()
    {
        super.didInit();
        _lastTick = _actor.getCreated();
        _targetRotation = _actor.getRotation();
        clearTurnRate();
        if (_config instanceof ActorConfig.Agent) {
            ConfigReference<BehaviorConfig> behavior = ((ActorConfig.Agent)_config).behavior;
            if (behavior != null) {
                _behavior = createBehavior(behavior);
                if (_behavior != null) {
                    _behavior.startup();
                }
            }
        }
    }

    protected BehaviorLogic _behavior;
    protected float _targetRotation, _turnRate;
    protected int _lastTick;
}
