package com.garrotia.projectx.dungeon.server;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.samskivert.util.ObjectUtil;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.CrowdSession;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXUserMessage;
import com.garrotia.projectx.dungeon.server.logic.BlocksDamage;
import com.garrotia.projectx.dungeon.server.logic.DamageLogic;
import com.garrotia.projectx.dungeon.server.logic.Damageable;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.server.ClientLiaison;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.util.SceneTicker;
import com.garrotia.tudey.shape.Segment;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.space.SpaceElement;
import com.garrotia.util.Name;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Manages a dungeon instance.
 */
public class LevelSceneManager extends ProjectXSceneManager
    implements ItemCodes
{
    /**
     * Describes a sensor that listens for damage.
     */
    public interface DamageSensor extends TudeySceneManager.Sensor
    {
    }

    /**
     * Inflicts damage on the specified shape.
     *
     * @return The number of damaged actors.
     */
    public int inflictDamage (int timestamp, Shape shape, DamageLogic damage, Logic source)
    {
        // This is a convenience wrapper for a single shape.
        return inflictDamage(timestamp, ImmutableList.of(shape), damage, source);
    }

    /**
     * Inflicts damage in the specified shapes.
     *
     * @return The number of damaged actors.
     */
    public int inflictDamage (
        int timestamp, Collection<Shape> shapes, DamageLogic damage, Logic source)
    {
        // With a null origin and a zero mask, no blocking check is done.
        return inflictDamage(timestamp, shapes, damage, source, 0, null, false, null);
    }

    /**
     * Inflicts damage in the specified shapes.
     *
     * @param coll The collision mask for determining whether damage is blocked from an area
     * @param origin The origin of the damage, for determining whether it is blocked
     * @param area Whether the damage originated in an area
     * @param results An optional list to populate with the damaged actors.
     *
     * @return The number of damaged actors.
     */
    public int inflictDamage (int timestamp, Collection<Shape> shapes, DamageLogic damage,
        Logic source, int coll, Vector2f origin, boolean area, List<SpaceElement> results)
    {
        int damaged = 0;
        List<SpaceElement> oelements = null;

        // determine the intersecting elements
        Set<SpaceElement> elements = Sets.newHashSet();
        for (Shape shape : shapes) {
            _actorSpace.getIntersecting(shape, elements);
        }
        Vector2f nearPoint = new Vector2f();
        source = source.resolveTarget();
        // The ultimate source is never damaged and never counts as a blocker below.
        Logic usource = damage.getUltimateSource();
        nextElement:
        for (SpaceElement element : elements) {
            ActorLogic logic = (ActorLogic)element.getUserObject();
            if (logic.isDestroyed() || !(logic instanceof Damageable) || logic == usource) {
                continue;
            }
            if (origin != null) {
                // skip if the actor is impeded by other obstacles
                element.getNearestPoint(origin, nearPoint);
                // When the origin is already the nearest point (the origin lies on or inside the
                // actor), there is no sight line to test.
                if (!origin.equals(nearPoint)) {
                    // The sight line is shortened to 99% so it stops just short of the target's
                    // surface. For example, origin (0,0) and nearest point (10,0) give a segment
                    // ending at (9.9,0).
                    nearPoint.subtractLocal(origin).multLocal(0.99f).addLocal(origin);
                    Segment sightLine = new Segment(origin, nearPoint);
                    if (((TudeySceneModel)_scene.getSceneModel()).collides(coll, sightLine)) {
                        continue;
                    }
                    // One list is created lazily and reused for every target to avoid an
                    // allocation per element.
                    if (oelements == null) {
                        oelements = Lists.newArrayList();
                    } else {
                        oelements.clear();
                    }
                    _actorSpace.getIntersecting(sightLine, oelements);
                    for (int jj = 0, mm = oelements.size(); jj < mm; jj++) {
                        SpaceElement oelement = oelements.get(jj);
                        if (element == oelement || oelement.getUserObject() == source) {
                            continue;
                        }
                        ActorLogic ologic = (ActorLogic)oelement.getUserObject();
                        // An actor blocks only if it is not the ultimate source, it agrees to
                        // block this hit, and its collision flags overlap the mask.
                        if (ologic != usource && ologic instanceof BlocksDamage &&
                                ((BlocksDamage)ologic).blockDamage(timestamp, area) &&
                                (ologic.getActor().getCollisionFlags() & coll) != 0) {
                            continue nextElement;
                        }
                    }
                }
            }
            // A fresh summary is used per actor, so an empty summary means the actor was left
            // untouched.
            DamageSummary summary = new DamageSummary();
            if (damage.inflict(timestamp, origin, (Damageable)logic, summary)) {
                if (results != null) {
                    // Damaged actors are inserted at the front, in hit order, ahead of actors that
                    // were affected but not damaged. This assumes results starts empty.
                    results.add(damaged, element);
                }
                damaged++;
            } else if (results != null && !summary.isEmpty()) {
                results.add(element);
            }
        }

        // trigger sensors, if appropriate
        if (source instanceof ActorLogic) {
            int flags = damage.getSensorFlags();
            if (flags != 0) {
                // Triggered sensors are added to the returned count.
                damaged += triggerSensors(
                    DamageSensor.class, timestamp, shapes, flags, (ActorLogic)source);
            }
        }
        return damaged;
    }

    /**
     * Returns the dungeon modifiers for this instance.
     */
    public DungeonModifiers getModifiers ()
    {
        return _modifiers;
    }

    @Override
    public SceneTicker getTicker ()
    {
        // A ticker is taken from the registry on each call.
        return ((ProjectXSceneRegistry)_screg).getNextDungeonTicker();
    }

    @Override
    public ConfigReference<ActorConfig> getPawnConfig (BodyObject body)
    {
        Party party = _instance.getParty();
        // Only party members get a pawn. Anyone else gets null.
        return party.isMember((PlayerObject)body) ? new ConfigReference<ActorConfig>(
            "Character/PC/Level", "Model",
            ((PlayerObject)body).createPlayerModel(_cfgmgr, false, false, -1, true)) : null;
    }

    @Override
    public boolean canDropItem (PlayerObject plobj, Item item)
    {
        Party party = Party.getParty(plobj);
        return party != null && hasPawn(plobj) && item.canDrop();
    }

    @Override
    protected ClientLiaison createClientLiaison (BodyObject bodyobj, CrowdSession session)
    {
        return new LevelClientLiaison(this, bodyobj, session);
    }

    @Override // documentation inherited
    protected Logic getDefaultEntrance ()
    {
        // use the default entrance if there's no local party or it's in a lobby past the
        // first floor
        LevelParty party = LevelParty.getParty(this);
        // Lobbies past the first floor use the scene's normal entrance.
        if (party == null || (party.getFloor().lobby && party.getPartyObject().floor > 0)) {
            return super.getDefaultEntrance();
        }

        // spawn at the first living member's pawn, or at any member's pawn if none is alive
        Logic entrance = null;
        // The first living member in member order wins. Otherwise the first member with a pawn is
        // used. Members with no pawn are skipped.
        for (int ii = 0, nn = party.getMemberCount(); ii < nn; ii++) {
            int moid = party.getMember(ii).getOid();
            Logic mentrance = getActorLogic(_tsobj.getPawnId(moid));
            if (mentrance == null) {
                continue;
            }
            if (party.getPartyObject().getHealth(moid).current > 0) {
                entrance = mentrance;
                break;
            }
            if (entrance == null) {
                entrance = mentrance;
            }
        }
        // If no member has a pawn, the scene's normal entrance is used.
        return (entrance == null) ? super.getDefaultEntrance() : entrance;
    }

    @Override
    protected void didStartup ()
    {
        super.didStartup();

        // add the party as a participant if it's a tick participant
        TudeySceneManager.TickParticipant tickPart = (TudeySceneManager.TickParticipant)ObjectUtil.as(
            _instance.getParty(), TudeySceneManager.TickParticipant.class);
        if (tickPart != null) {
            addTickParticipant(tickPart);
        }
    }

    @Override
    protected void didShutdown ()
    {
        super.didShutdown();

        // remove the party as a participant if it's a tick participant
        TudeySceneManager.TickParticipant tickPart = (TudeySceneManager.TickParticipant)ObjectUtil.as(
            _instance.getParty(), TudeySceneManager.TickParticipant.class);
        if (tickPart != null) {
            removeTickParticipant(tickPart);
        }
    }

    @Override
    protected void createEntryLogics (TudeySceneModel sceneModel)
    {
        // carry over the modifiers if cloned
        if (_original != null) {
            // The clone is copied so changes here do not alter the original instance. It is set
            // before the super call so the modifiers are in place while the entry logics are
            // created.
            _modifiers = ((LevelSceneManager)_original)._modifiers.clone();
        }

        // create the entry logics as usual
        super.createEntryLogics(sceneModel);
    }

    @Override // documentation inherited
    protected PlayerObject getEmoteTarget (Name name)
    {
        // Emote targets are looked up only among party members.
        return _instance.getParty().getMember(name);
    }

    @Override // documentation inherited
    protected void sendEmote (
        PlayerObject plobj, String bundle, String message, byte mode)
    {
        // Emotes go to the party object, so only party members hear them.
        SpeakUtil.sendMessage(_instance.getParty().getPartyObject(), new ProjectXUserMessage(
            plobj.getVisibleName(), bundle, message, mode));
    }

    /** Contains dungeon modifiers applying to this instance. */
    protected DungeonModifiers _modifiers = new DungeonModifiers();
}
