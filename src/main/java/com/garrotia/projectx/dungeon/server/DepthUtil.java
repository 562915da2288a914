package com.garrotia.projectx.dungeon.server;

import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

import com.garrotia.projectx.dungeon.data.DepthCodes.DamageScale;
import com.garrotia.projectx.dungeon.server.logic.DungeonTargetLogic;

/**
 * Finds the dungeon depth at which a logic acts and scales values with it.
 */
public class DepthUtil
{
    /**
     * Returns the depth of the party whose scene (or, for a knight, whose member) the source is
     * in, or 0 outside a party.
     */
    public static int getDepth (TudeySceneManager scenemgr, Logic source)
    {
        // A source in no party counts as depth 0.
        Party party = DungeonTargetLogic.getParty(scenemgr, source);
        return (party == null) ? 0 : party.getDepth();
    }

    /**
     * Scales a value from its amount at the start depth to its end amount at the end depth,
     * holding it at either end outside that range.
     */
    public static float scaleForDepth (TudeySceneManager scenemgr, Logic source, float amount,
                                       float endAmount, int startDepth, int endDepth,
                                       DamageScale scale)
    {
        int depth = getDepth(scenemgr, source);
        // With endDepth not above startDepth this is a step: the full end amount at or past
        // endDepth, the start amount otherwise. Otherwise it is clamped, e.g. start 2, end 6,
        // depth 4 gives 0.5; depth 8 gives 1; depth 0 gives 0.
        float fraction = (endDepth <= startDepth) ? ((depth >= endDepth) ? 1f : 0f) :
            Math.max(0f, Math.min(1f, (depth - startDepth) / (float)(endDepth - startDepth)));
        return scale.interpolate(amount, endAmount, fraction);
    }

    /**
     * Scales an integer value as above, rounding the result.
     */
    public static int scaleForDepth (TudeySceneManager scenemgr, Logic source, int amount,
                                     int endAmount, int startDepth, int endDepth,
                                     DamageScale scale)
    {
        // Math.round rounds halves up, e.g. 12.5 gives 13 and -12.5 gives -12.
        return Math.round(scaleForDepth(scenemgr, source, (float)amount, (float)endAmount,
            startDepth, endDepth, scale));
    }

    /**
     * Returns the logic from which the given one came: an actor's source, or whatever else the
     * logic resolves to (an attack resolves to its attacker); null at the end of the chain.
     */
    public static Logic nextSource (Logic logic)
    {
        if (logic instanceof ActorLogic) {
            // An actor's answer is its source alone; resolveTarget is not consulted for actors.
            return ((ActorLogic)logic).getSource();
        }
        Logic target = (logic == null) ? null : logic.resolveTarget();
        // A logic that resolves to itself ends the chain.
        return (target == logic) ? null : target;
    }

    /**
     * Follows the chain of sources to its end: the logic ultimately responsible for the given
     * one (which may be itself).
     */
    public static Logic getUltimateSource (Logic logic)
    {
        // Stops at the first logic with no next source; a null argument returns null.
        for (Logic next; logic != null && (next = nextSource(logic)) != null; ) {
            logic = next;
        }
        return logic;
    }
}
