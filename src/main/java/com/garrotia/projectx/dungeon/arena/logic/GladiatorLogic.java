package com.garrotia.projectx.dungeon.arena.logic;

import com.garrotia.projectx.dungeon.arena.data.actor.Gladiator;
import com.garrotia.projectx.dungeon.util.ActorLogic;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.a_2;

/**
 * Behavior delegate for Gladiators.
 */
public class GladiatorLogic extends ActorLogic
{
    /**
     * Interface through which gladiator logic accesses external data.
     */
    public interface GladiatorLogicHost extends ActorLogicHost
    {
        public boolean checkReady ();
    }

    /**
     * Creates a new logic instance.
     */
    public GladiatorLogic (ActorLogicHost host, Gladiator actor, int brainId)
    {
        super(host, actor, brainId);
        // Entry 300 is registered with Integer.MAX_VALUE as its limit.
        aZz.put(300, new a_2.a_3(false, true,
            Integer.MAX_VALUE));
    }

    @Override // documentation inherited
    public final void setActor (Actor actor, int nbrain)
    {
        super.setActor(actor, nbrain);
        // The typed field is refreshed each time the actor is replaced so both refer to the same
        // actor.
        _gladiator = (Gladiator)actor;
    }
    @Override // documentation inherited
    public boolean canMove ()
    {
        // A gladiator that is not playing can neither move nor fire.
        if (!_gladiator.playing ||
            !super.canMove()) {
            return false;
        }
        return true;
    }
    @Override // documentation inherited
    protected boolean canFire (boolean block)
    {
        if (!_gladiator.playing ||
            !super.canFire(block)) {
            return false;
        }
        return true;
    }
    
    /** Local pointer to _actor, of type Gladiator. */
    private Gladiator _gladiator;
}
