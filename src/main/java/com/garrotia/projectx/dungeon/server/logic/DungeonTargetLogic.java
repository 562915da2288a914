/*
 * Resolves dungeon targets by taking the actors produced by a nested input target and mapping them
 * to related actors: party members or leaders, those passing a health test, the single lowest- or
 * highest-health one, or the lift a dungeoneer stands on. Each subclass builds its input target in
 * didInit from its config, and resolve fills a scratch list from that input before filtering or
 * mapping into the results. Party lookups go through getParty, which prefers the scene's party
 * over a knight's own party. Health comes from monster logic directly or, for dungeoneers, from
 * the health records in the scene party's object.
 */
package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.garrotia.math.FloatMath;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.DungeonTargetConfig;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXTargetLogic;
import com.garrotia.tudey.data.TudeySceneObject;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.TargetLogic;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Contains dungeon-specific target logic implementations.
 */
public abstract class DungeonTargetLogic extends ProjectXTargetLogic
{
    /**
     * Returns the party associated with the supplied scene manager and logic.
     */
    public static Party getParty (TudeySceneManager scenemgr, Logic logic)
    {
        // The scene-wide party takes precedence, so the logic is consulted only when the scene has
        // none.
        Party party = Party.getParty(scenemgr);
        if (party != null) {
            return party;
        }
        // Logics other than knights, such as monsters, yield null when the scene has no party.
        return (logic instanceof KnightLogic)
            ? Party.getParty(((KnightLogic)logic).getPlayerObject()) : null;
    }

    /**
     * The party target.
     */
    public static class PartyMembers extends DungeonTargetLogic
    {
        @Override // documentation inherited
        public void resolve (Logic activator, Collection<Logic> results)
        {
            List<Logic> targets = Lists.newArrayList();
            _target.resolve(activator, targets);
            // Records parties already expanded, so several targets from one party add its members
            // only once.
            Set<Party> parties = Sets.newHashSet();
            TudeySceneObject tsobj = (TudeySceneObject)_scenemgr.getPlaceObject();
            // When dead is set, only members whose current health is zero or less are kept;
            // otherwise every member is kept whatever its health.
            boolean dead = ((DungeonTargetConfig.PartyMembers)_config).dead;
            for (int ii = 0, nn = targets.size(); ii < nn; ii++) {
                Party party = getParty(_scenemgr, targets.get(ii));
                if (party == null || parties.contains(party)) {
                    continue;
                }
                parties.add(party);
                for (int jj = 0, mm = party.getMemberCount(); jj < mm; jj++) {
                    // Member oids are mapped to pawn ids through the scene object, and the pawn id
                    // is what finds the actor logic; members without actor logic in the scene add
                    // nothing.
                    int poid = party.getMember(jj).getOid(), pawnId = tsobj.getPawnId(poid);
                    // For example, with dead set, a member at 0 health passes and one at 5 is
                    // skipped.
                    if (dead && party.getPartyObject().getHealth(poid).current > 0) {
                        continue;
                    }
                    Logic logic = _scenemgr.getActorLogic(pawnId);
                    if (logic != null) {
                        results.add(logic);
                    }
                }
            }
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // resolve relies on _target, so didInit must have run before any resolve; the input
            // target is built from the config's nested target with this logic's source.
            _target = createTarget(((DungeonTargetConfig.PartyMembers)_config).target, _source);
        }

        /** The input target. */
        protected TargetLogic _target;
    }

    /**
     * The party leader target.
     */
    public static class PartyLeader extends DungeonTargetLogic
    {
        @Override // documentation inherited
        public void resolve (Logic activator, Collection<Logic> results)
        {
            List<Logic> targets = Lists.newArrayList();
            _target.resolve(activator, targets);
            Set<Party> parties = Sets.newHashSet();
            TudeySceneObject tsobj = (TudeySceneObject)_scenemgr.getPlaceObject();
            for (int ii = 0, nn = targets.size(); ii < nn; ii++) {
                Party party = getParty(_scenemgr, targets.get(ii));
                // Only level parties have a leader; other party types and repeated parties are
                // skipped, so each leader is added at most once.
                if (!(party instanceof LevelParty) || parties.contains(party)) {
                    continue;
                }
                parties.add(party);
                PlayerObject leader = ((LevelParty)party).getLeader();
                // A party with no leader contributes nothing.
                if (leader != null) {
                    int pawnId = tsobj.getPawnId(leader.getOid());
                    Logic logic = _scenemgr.getActorLogic(pawnId);
                    if (logic != null) {
                        results.add(logic);
                    }
                }
            }
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            _target = createTarget(((DungeonTargetConfig.PartyLeader)_config).target, _source);
        }

        /** The input target. */
        protected TargetLogic _target;
    }

    /**
     * Base class for health target and health subset target.
     */
    public static abstract class BaseHealth extends DungeonTargetLogic
    {
        @Override // documentation inherited
        public void resolve (Logic activator, Collection<Logic> results)
        {
            List<Logic> targets = Lists.newArrayList();
            _target.resolve(activator, targets);
            DungeonTargetConfig.BaseHealth config = (DungeonTargetConfig.BaseHealth)_config;
            for (int ii = 0, nn = targets.size(); ii < nn; ii++) {
                Logic target = targets.get(ii);
                // These zero defaults remain when a dungeoneer has no health record, so such a
                // target is still checked with current and max both zero.
                float current = 0f;
                int max = 0;
                if (target instanceof MonsterLogic) {
                    current = ((MonsterLogic)target).getHealth();
                    max = ((MonsterLogic)target).getMaxHealth();
                } else if (target instanceof DungeoneerLogic) {
                    // Dungeoneer health is read only from the scene's party; when the scene has no
                    // party the dungeoneer is dropped rather than checked.
                    Party party = Party.getParty(_scenemgr);
                    if (party == null) {
                        continue;
                    }
                    PlayerObject plobj = ((DungeoneerLogic)target).getPlayerObject();
                    com.garrotia.projectx.dungeon.data.Health health =
                        party.getPartyObject().getHealth(plobj.getOid());
                    if (health != null) {
                        current = health.current;
                        max = health.maximum;
                    }
                } else {
                    // Targets that are neither monsters nor dungeoneers never reach checkTarget.
                    continue;
                }
                checkTarget(target, current, max, results);
            }
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            _target = createTarget(((DungeonTargetConfig.BaseHealth)_config).target, _source);
        }

        /**
         * Subclass this method to check the target health value.
         */
        public abstract void checkTarget (
            Logic target, float current, int max, Collection<Logic> results);

        /** The input target. */
        protected TargetLogic _target;
    }

    /**
     * The health target.
     */
    public static class Health extends BaseHealth
    {
        @Override // documentation inherited
        public void checkTarget (
            Logic target, float current, int max, Collection<Logic> results)
        {
            DungeonTargetConfig.Health config = (DungeonTargetConfig.Health)_config;
            if (config.percent) {
                // In percent mode health becomes a fraction, e.g. 30 of 120 gives 0.25, which is
                // then compared with config.health as a fraction.
                current /= max;
            }
            // A target is kept when its being below the threshold matches config.below: with
            // threshold 0.5, a value of 0.25 passes when below is true and fails when it is false;
            // a value equal to the threshold counts as not below.
            if (config.below == (current < config.health)) {
                results.add(target);
            }
        }
    }

    /**
     * Base class for lowest health target and highest health target.
     */
    public static abstract class HealthSubset extends BaseHealth
    {
        @Override // documentation inherited
        public void resolve (Logic activator, Collection<Logic> results)
        {
            // The superclass loop calls checkTarget per target, which here only updates the
            // running best instead of adding to results; the winner is added once after the loop.
            super.resolve(activator, results);
            if (_bestTarget != null) {
                results.add(_bestTarget);
            }
            // Clearing the best readies the next resolve; the stale _health and _max are harmless
            // because a null best makes the next first candidate win outright.
            _bestTarget = null;
        }

        @Override // documentation inherited
        public void checkTarget (
            Logic target, float current, int max, Collection<Logic> results)
        {
            // The first candidate always wins; later ones replace it only when betterTarget says
            // they beat the stored values, so on a tie the earlier target stays.
            if (_bestTarget == null || betterTarget(current, max)) {
                // Stored health is floored, so 12.7 is kept as 12 and later candidates are
                // compared against 12.
                _health = FloatMath.ifloor(current);
                _max = max;
                _bestTarget = target;
            }
        }

        /**
         * Subclass this method to check if the target health value is better than the best.
         */
        public abstract boolean betterTarget (float current, int max);

        /** The best target. */
        protected Logic _bestTarget;

        /** The health of the best target. */
        protected int _health;

        /** The max health of the best target. */
        protected int _max;
    }

    /**
     * The lowest health target.
     */
    public static class LowestHealth extends HealthSubset
    {
        @Override // documentation inherited
        public boolean betterTarget (float current, int max)
        {
            DungeonTargetConfig.LowestHealth config = (DungeonTargetConfig.LowestHealth)_config;
            // In percent mode fractions are compared, e.g. 10/40 = 0.25 beats a stored 30/60 =
            // 0.5; otherwise raw current health is compared, and only a strictly lower value wins.
            return config.percent ?
                (current / max < (float)_health / _max) : current < _health;
        }
    }

    /**
     * The highest health target.
     */
    public static class HighestHealth extends HealthSubset
    {
        @Override // documentation inherited
        public boolean betterTarget (float current, int max)
        {
            DungeonTargetConfig.LowestHealth config = (DungeonTargetConfig.LowestHealth)_config;
            // A strictly greater value is needed to replace the stored target, e.g. in percent
            // mode 50/100 beats a stored 40/100 while another 40/100 does not.
            return config.percent ?
                (current / max > (float)_health / _max) : current > _health;
        }
    }

    /**
     * The lift target.
     */
    public static class Lift extends DungeonTargetLogic
    {
        @Override // documentation inherited
        public void resolve (Logic activator, Collection<Logic> results)
        {
            List<Logic> targets = Lists.newArrayList();
            _target.resolve(activator, targets);
            for (Logic target : targets) {
                if (!(target instanceof DungeoneerLogic)) {
                    continue;
                }
                // The dungeoneer's lift value is used as the actor id of its lift, with zero
                // meaning it is on no lift.
                int liftId = ((Dungeoneer)((DungeoneerLogic)target).getActor()).getLift();
                if (liftId == 0) {
                    continue;
                }
                // A lift id whose actor has no logic in the scene adds nothing.
                Logic logic = _scenemgr.getActorLogic(liftId);
                if (logic != null) {
                    results.add(logic);
                }
            }
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // As in the other subclasses, resolve depends on this input target being created
            // first.
            _target = createTarget(((DungeonTargetConfig.Lift)_config).target, _source);
        }

        /** The input target. */
        protected TargetLogic _target;
    }
}
