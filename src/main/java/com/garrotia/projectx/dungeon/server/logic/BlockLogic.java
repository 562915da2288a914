package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.data.actor.Block;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.shape.Point;
import com.garrotia.tudey.space.SpaceElement;
import com.garrotia.tudey.util.Direction;

import java.util.List;
import java.util.Map;

/**
 * Handles blocks.
 */
public class BlockLogic extends ActorLogic
    implements Damageable
{
    /**
     * A timed block.
     */
    public static class Timed extends BlockLogic
        implements TudeySceneManager.TickParticipant
    {
        // documentation inherited from interface TickParticipant
        public boolean tick (int timestamp)
        {
            // A block destroyed by other means drops out of the tick list without detonating.
            if (isDestroyed()) {
                return false;
            }
            // Returning true keeps this participant ticking until the fuse time is reached.
            if (timestamp < _detonationTime) {
                return true;
            }
            // Destruction and the detonation action use the scheduled time, not the tick time, so
            // a late tick still reports the moment the fuse ran out.
            destroy(_detonationTime, this);
            if (_detonationAction != null) {
                _detonationAction.execute(_detonationTime, this);
            }
            return false;
        }

        @Override // documentation inherited
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            // The source must be a Timed block, since the cast is unchecked here.
            Timed tsource = (Timed)source;
            if (_detonationAction != null) {
                _detonationAction.transfer(tsource._detonationAction, refs);
            }
            // The detonation time is copied before re-registering so the resumed tick compares
            // against the source's fuse.
            _detonationTime = tsource._detonationTime;
            // state 1 means the fuse is lit
            if (((Block.Stateful)_actor).getState() == 1) {
                // Only a lit fuse needs ticking; an unlit block registers when first damaged.
                _scenemgr.addTickParticipant(this);
            }
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            super.didInit();

            DungeonActorConfig.TimedBlock config = (DungeonActorConfig.TimedBlock)_config;
            _detonationAction = (config.detonationAction == null) ?
                null : createAction(config.detonationAction, this);
        }

        @Override // documentation inherited
        protected boolean wasDamaged (int timestamp, DamageLogic source)
        {
            super.wasDamaged(timestamp, source);

            Block.Stateful block = (Block.Stateful)_actor;
            // Only the first hit lights the fuse; later hits on a lit block return false and do
            // not push the detonation time back.
            if (block.getState() == 0) {
                block.setState(1, timestamp);
                wasUpdated();
                // For example, a hit at 1000 with a fuse of 3000 detonates at 4000.
                _detonationTime = timestamp + ((DungeonActorConfig.TimedBlock)_config).fuse;
                _scenemgr.addTickParticipant(this);
                return true;
            }
            return false;
        }

        /** The time at which to detonate this block. */
        protected int _detonationTime;

        /** The action that we execute when the block detonates. */
        protected ActionLogic _detonationAction;
    }

    /**
     * A stone block.
     */
    public static class Stone extends BlockLogic
    {
        @Override // documentation inherited
        protected boolean wasDamaged (int timestamp, DamageLogic source)
        {
            // The state counts hits taken so far, starting at zero.
            boolean damaged = super.wasDamaged(timestamp, source);
            Block.Stateful block = (Block.Stateful)_actor;
            int state = block.getState();
            // The block survives hits - 1 hits and is destroyed by the next; with hits of 3,
            // states 0 and 1 advance and the hit at state 2 destroys it.
            if (state < ((DungeonActorConfig.StoneBlock)_config).hits - 1) {
                block.setState(state + 1, timestamp);
                wasUpdated();
            } else {
                // Destruction still returns the damage-action result, not true.
                destroy(timestamp, source);
            }
            return damaged;
        }
    }

    /**
     * A starlink block.
     */
    public static class Starlink extends BlockLogic
    {
        /**
         * Returns this block's color.
         */
        public int getColor ()
        {
            return ((DungeonActorConfig.StarlinkBlock)_config).color;
        }

        /**
         * Clears this block and, on the next tick, any adjacent blocks of the same color.
         *
         * @return true if the block was cleared, false if it was already destroyed.
         */
        public boolean clear (final int timestamp, final Logic source)
        {
            if (isDestroyed()) {
                return false;
            }
            // Destroying first keeps neighbors that reach back to this block from clearing it
            // again.
            destroy(timestamp, source);
            final List<BlockLogic> blocks = getAdjacentBlocks();
            final int color = getColor();
            // Walking backward lets entries be removed by index without skipping any.
            for (int ii = blocks.size() - 1; ii >= 0; ii--) {
                BlockLogic block = blocks.get(ii);
                // Only living Starlink neighbors of the same color carry the chain onward.
                if (!(block instanceof Starlink) ||
                        ((Starlink)block).getColor() != color || block.isDestroyed()) {
                    blocks.remove(ii);
                }
            }
            if (!blocks.isEmpty()) {
                // Neighbors clear one tick later, so a chain spreads outward one ring per tick
                // rather than recursing all at once.
                _scenemgr.addTickParticipant(new TudeySceneManager.TickParticipant() {
                    public boolean tick (int timestamp) {
                        // A neighbor destroyed before this tick returns false from clear and stops
                        // its branch.
                        for (int ii = 0, nn = blocks.size(); ii < nn; ii++) {
                            ((Starlink)blocks.get(ii)).clear(timestamp, source);
                        }
                        // Returning false makes this a one-shot participant.
                        return false;
                    }
                });
            }
            return true;
        }

        @Override // documentation inherited
        protected boolean wasDamaged (int timestamp, DamageLogic source)
        {
            super.wasDamaged(timestamp, source);
            // The chain is credited to the ultimate source rather than the damage logic itself.
            return clear(timestamp, source.getUltimateSource());
        }
    }

    /**
     * A ghostlink block.
     */
    public static class Ghostlink extends BlockLogic
    {
        @Override // documentation inherited
        protected boolean wasDamaged (int timestamp, DamageLogic source)
        {
            super.wasDamaged(timestamp, source);
            // Clearing starts from this block but spreads to any adjacent block, regardless of
            // type.
            return clear(this, timestamp, source.getUltimateSource());
        }

        /**
         * Clears the specified block and its neighbors.
         *
         * @return true if cleared, false if already destroyed.
         */
        protected boolean clear (BlockLogic block, final int timestamp, final Logic source)
        {
            if (block.isDestroyed()) {
                return false;
            }
            // Vanishing marks the actor before destroying it, so ghostlink clears are removed
            // without fanfare.
            block.vanish(timestamp, source);
            final List<BlockLogic> blocks = block.getAdjacentBlocks();
            // Walking backward lets destroyed neighbors be removed by index without skipping any.
            for (int ii = blocks.size() - 1; ii >= 0; ii--) {
                if (blocks.get(ii).isDestroyed()) {
                    blocks.remove(ii);
                }
            }
            if (!blocks.isEmpty()) {
                // As with Starlink, each ring of neighbors is cleared on the following tick.
                _scenemgr.addTickParticipant(new TudeySceneManager.TickParticipant() {
                    public boolean tick (int timestamp) {
                        for (int ii = 0, nn = blocks.size(); ii < nn; ii++) {
                            clear(blocks.get(ii), timestamp, source);
                        }
                        return false;
                    }
                });
            }
            return true;
        }
    }

    /**
     * Removes the block without fanfare.
     */
    public void vanish (int timestamp, Logic source)
    {
        // The value 2 is set on the actor before destruction so the state is already in place when
        // the removal takes effect.
        _actor.set(2);
        destroy(timestamp, source);
    }

    // documentation inherited from interface Damageable
    public boolean damage (
        int timestamp, Vector2f origin, DamageLogic source, DamageSummary summary)
    {
        // Damage types outside the block's mask are pruned first, so only matching damage counts.
        summary.prune(((DungeonActorConfig.Block)_config).damageMask);
        // A zero total after pruning skips wasDamaged, so the damage action never runs for
        // masked-out damage.
        return (summary.getGrandTotal().getAmount() > 0f) && wasDamaged(timestamp, source);
    }

    // documentation inherited from interface Damageable
    public boolean heal (int timestamp, int current, int maximum, Logic source)
    {
        return false;
    }

    // documentation inherited from interface Damageable
    public boolean applyStatus (
        int timestamp, ConfigReference<StatusConditionConfig> condition, Logic source)
    {
        return false;
    }

    // documentation inherited from interface Damageable
    public void clearStatus (int type, int remove)
    {
    }

    // documentation inherited from interface Damageable
    public int getStatusResist (int target)
    {
        return 0;
    }

    // documentation inherited from interface Damageable
    public void updateStatusModifiers ()
    {
    }

    // documentation inherited from interface Damageable
    public ImmutableStatusModifiers getStatusModifiers ()
    {
        return null;
    }

    // documentation inherited from interface Damageable
    public boolean blockDamage (int timestamp, boolean followup)
    {
        // Damage is blocked only when the config allows it and the timestamp is no later than the
        // actor's destroyed time.
        return ((DungeonActorConfig.Block)_config).blockDamage &&
            timestamp <= getActor().getDestroyed();
    }

    // documentation inherited from interface Damageable
    public int getDamageMask ()
    {
        return ((DungeonActorConfig.Block)_config).damageMask;
    }

    // documentation inherited from interface Damageable
    public boolean isAlive ()
    {
        return !isDestroyed();
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        if (_damageAction != null) {
            // The source must also be a BlockLogic; its damage action state is carried over.
            _damageAction.transfer(((BlockLogic)source)._damageAction, refs);
        }
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        DungeonActorConfig.Block config = (DungeonActorConfig.Block)_config;
        _damageAction = (config.damageAction == null) ?
            null : createAction(config.damageAction, this);
    }

    /**
     * Called when the block has been damaged.
     *
     * @return true if the block reacted in some way, false if not.
     */
    protected boolean wasDamaged (int timestamp, DamageLogic source)
    {
        // Without a damage action the base class reports no reaction; subclasses decide on their
        // own result.
        if (_damageAction != null) {
            _damageAction.execute(timestamp, source);
            ((Block)_actor).setHitTime(timestamp);
            wasUpdated();
            return true;
        }
        return false;
    }

    /**
     * Returns a list of references to all adjacent blocks.
     */
    protected List<BlockLogic> getAdjacentBlocks ()
    {
        // One list gathers intersections from all four directions, so an element found from two
        // points appears twice.
        List<SpaceElement> elements = Lists.newArrayList();
        Point pt = new Point();
        for (Direction dir : Direction.CARDINAL_VALUES) {
            _scenemgr.getActorSpace().getIntersecting(getAdjacentPoint(dir, pt), elements);
        }
        List<BlockLogic> blocks = Lists.newArrayList();
        for (int ii = 0, nn = elements.size(); ii < nn; ii++) {
            // Every intersecting element's user object is assumed to be an ActorLogic.
            ActorLogic logic = (ActorLogic)elements.get(ii).getUserObject();
            if (logic instanceof BlockLogic) {
                blocks.add((BlockLogic)logic);
            }
        }
        return blocks;
    }

    /**
     * Returns the shape representing the block adjacent to this one in the specified direction.
     */
    protected Point getAdjacentPoint (Direction dir, Point result)
    {
        // The unit direction offset is rotated by the block's rotation and then moved to its
        // position, so one unit along the block's own axes is one neighbor over.
        result.getLocation().set(dir.getX(), dir.getY()).
            rotateLocal(getRotation()).addLocal(getTranslation());
        // Bounds must be refreshed after moving the point, or the intersection query uses stale
        // bounds.
        result.updateBounds();
        return result;
    }

    /** The action that we execute when we are damaged. */
    protected ActionLogic _damageAction;
}
