package com.garrotia.projectx.dungeon.data;

import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.data.SpeakObject;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.ChangeListener;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

import java.util.Iterator;

/**
 * Contains a party's state.
 */
public class PartyObject extends DObject
    implements SpeakObject, DungeonCodes
{
    /** The field name of the <code>partyService</code> field. */
    public static final String PARTY_SERVICE = "partyService";

    /** The field name of the <code>speakService</code> field. */
    public static final String SPEAK_SERVICE = "speakService";

    /** The field name of the <code>members</code> field. */
    public static final String MEMBERS = "members";

    /** The field name of the <code>health</code> field. */
    public static final String HEALTH = "health";

    /** The field name of the <code>status</code> field. */
    public static final String STATUS = "status";

    /** The field name of the <code>depth</code> field. */
    public static final String DEPTH = "depth";

    /** The field name of the <code>hasPickups</code> field. */
    public static final String HAS_PICKUPS = "hasPickups";

    /** Denotes that damage was applied to one of the members. */
    public static class DamageEvent extends NamedEvent
    {
        /** An event name used for regular damage. */
        public static final String DAMAGE = "damage";

        /** An event name used for damage triggered by a status effect. */
        public static final String STATUS = "status";

        /** An event name used for healing. */
        public static final String HEAL = "heal";

        /**
         * Creates a new damage event.
         */
        public DamageEvent (int toid, String name, int timestamp, int actorId, int amount,
            int sourceId, DamageSummary.Performance performance)
        {
            super(toid, name);
            _timestamp = timestamp;
            _actorId = actorId;
            _amount = amount;
            _sourceId = sourceId;
            _performance = performance;
        }

        /**
         * Returns the server timestamp of the damage.
         */
        public int getTimestamp ()
        {
            return _timestamp;
        }

        /**
         * Returns the member id of the actor that was damaged (or healed).
         */
        public int getActorId ()
        {
            return _actorId;
        }

        /**
         * Returns the amount of damage applied.
         */
        public int getAmount ()
        {
            return _amount;
        }

        /**
         * Returns the member id of the actor who caused the damage.
         */
        public int getSourceId ()
        {
            return _sourceId;
        }

        /**
         * Returns the source's performance state.
         */
        public DamageSummary.Performance getPerformance ()
        {
            return _performance;
        }

        /**
         * The event carries its data only for listeners, so applying it leaves the target
         * unchanged; returning true still lets it reach listeners.
         */
        @Override // documentation inherited
        public boolean applyToObject (DObject target)
            throws ObjectAccessException
        {
            return true;
        }

        @Override // documentation inherited
        protected void notifyListener (Object listener)
        {
            // Listeners of other kinds on the same object are skipped rather than cast, so only
            // damage listeners see these events.
            if (listener instanceof DamageListener) {
                ((DamageListener)listener).damageReceived(this);
            }
        }

        /** The server timestamp of the damage. */
        protected int _timestamp;

        /** The member that was damaged (or healed). */
        protected int _actorId;

        /** The amount of damage applied. */
        protected int _amount;

        /** The member that caused the damage. */
        protected int _sourceId;

        /** The source's performance state. */
        protected DamageSummary.Performance _performance;
    }

    /** Used to listen for damage. */
    public static interface DamageListener extends ChangeListener
    {
        /**
         * Called when a member has received damage.
         */
        public void damageReceived (DamageEvent event);
    }

    /** Denotes that an actor said something, to be shown in a balloon over it. */
    public static class ActorChatEvent extends DEvent
    {
        /**
         * Creates a new actor chat event.
         */
        public ActorChatEvent (int toid, int actorId, String speaker, String message,
            ProjectXActorSpriteConfig.BalloonStyle kind, boolean broadcast)
        {
            super(toid);
            _actorId = actorId;
            _speaker = speaker;
            _message = message;
            _kind = kind;
            _broadcast = broadcast;
        }

        /**
         * Returns the id of the actor that spoke.
         */
        public int getActorId ()
        {
            return _actorId;
        }

        /**
         * Returns the (translatable) name of the speaker.
         */
        public String getSpeaker ()
        {
            return _speaker;
        }

        /**
         * Returns the (translatable) message.
         */
        public String getMessage ()
        {
            return _message;
        }

        /**
         * Returns the kind of speech: the balloon's style and the chat mode.
         */
        public ProjectXActorSpriteConfig.BalloonStyle getKind ()
        {
            return _kind;
        }

        /**
         * Checks whether the message also goes out on the chat channel.
         */
        public boolean isBroadcast ()
        {
            return _broadcast;
        }

        @Override // documentation inherited
        public boolean applyToObject (DObject target)
            throws ObjectAccessException
        {
            return true;
        }

        @Override // documentation inherited
        protected void notifyListener (Object listener)
        {
            if (listener instanceof ActorChatListener) {
                ((ActorChatListener)listener).actorChatted(this);
            }
        }

        /** The actor that spoke. */
        protected int _actorId;

        /** The speaker's name and the message. */
        protected String _speaker, _message;

        /** The kind of speech. */
        protected ProjectXActorSpriteConfig.BalloonStyle _kind;

        /** Whether the message also goes out on the chat channel. */
        protected boolean _broadcast;
    }

    /** Used to listen for actor chat. */
    public static interface ActorChatListener extends ChangeListener
    {
        /**
         * Called when an actor has said something.
         */
        public void actorChatted (ActorChatEvent event);
    }

    /** Contains a reference to an icon, plus optional colorizations. */
    public static class ColorizedIcon
    {
        /** The path to the image file. */
        public String icon;

        /** The colorizations to apply. */
        public ColorizationConfig[] colorizations;

        /**
         * Empty constructor for deserialization
         */
        public ColorizedIcon ()
        {
        }

        public ColorizedIcon (String icon, ColorizationConfig[] colorizations)
        {
            this.icon = icon;
            this.colorizations = colorizations;
        }
    }

    /** The party marshaller instance. */
    public PartyMarshaller partyService;

    /** The speak marshaller instance. */
    public SpeakMarshaller speakService;

    /** The active members of the party. */
    public DSet<PartyMember> members = new DSet<PartyMember>();

    /** Contains the (live) health of the party members. */
    public DSet<Health> health = new DSet<Health>();

    /** Contains the status of party members. */
    public DSet<Status> status = new DSet<Status>();

    /** The current exploration depth of the party. */
    public int depth;

    /** Whether there are any pickups available on this floor. */
    public boolean hasPickups = true;

    /**
     * Returns the party member having the given player oid, or <code>null</code> if there is no
     * member with the provided oid.
     */
    public PartyMember getMember (int playerOid)
    {
        for (PartyMember member : members) {
            if (member.playerOid == playerOid) {
                return member;
            }
        }
        return null;
    }

    /**
     * Returns the party member having the given group member name, or <code>null</code> if there
     * is no member with the provided name.
     */
    public PartyMember getMember (Name name)
    {
        for (PartyMember member : members) {
            // Assumes every member has a non-null name; a member with a null name would throw
            // here.
            if (member.name.equals(name)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Returns a party member's id from the player oid, or <code>-1</code> if there is no member
     * with the provided oid.
     */
    public int getMemberId (int playerOid)
    {
        PartyMember member = getMember(playerOid);
        return (member == null) ? -1 : member.getMemberId();
    }

    /**
     * Returns the member representing the player leading the party (the first in the set).
     */
    public PartyMember getLeader ()
    {
        // The leader is whatever entry the set yields first, so leadership follows the set's key
        // order rather than join order; an empty party has no leader and yields null.
        Iterator<PartyMember> it = members.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /**
     * Convenience method to retrieve a member's health from the player oid, or <code>null</code>
     * if there is no member with the provided oid.
     */
    public Health getHealth (int playerOid)
    {
        // An unknown oid yields -1, which is passed to the set as a key; null comes back only as
        // long as no entry uses -1 as its key.
        return health.get(getMemberId(playerOid));
    }

    /**
     * Convenience method to retrieve a member's status from the player oid, or <code>null</code>
     * if there is no member with the provided oid.
     */
    public Status getStatus (int playerOid)
    {
        return status.get(getMemberId(playerOid));
    }

    /**
     * Returns whether the party has its own terms for the player's loadout; a plain party has
     * none.
     */
    public boolean matchesLoadout (Loadout loadout, PlayerObject player)
    {
        return false;
    }

    /**
     * Returns whether the party checks the player's equipment against a loadout; a plain party
     * does.
     */
    public boolean checksEquipment (boolean loadout, PlayerObject player)
    {
        return true;
    }

    /**
     * Returns whether the party lets the player change equipment; a plain party does.
     */
    public boolean allowsEquipChange (boolean loadout, PlayerObject player)
    {
        return true;
    }

    /**
     * Returns <code>true</code> if this is an open party.
     */
    public boolean isOpen ()
    {
        // Always false for this class; a subclass has to override this to represent an open party.
        return false;
    }

    /**
     * Posts a damage event with normal performance.
     */
    public void actorDamaged (int timestamp, int actorId, int amount, int sourceId)
    {
        actorDamaged(timestamp, actorId, amount, sourceId, DamageSummary.Performance.NORMAL);
    }

    /**
     * Posts a damage event.
     */
    public void actorDamaged (
        int timestamp, int actorId, int amount, int sourceId,
        DamageSummary.Performance performance)
    {
        // Damage, status-triggered damage and heals all share one event class and differ only by
        // name, so listeners must check the name to tell them apart.
        postEvent(new DamageEvent(_oid, DamageEvent.DAMAGE, timestamp, actorId, amount,
            sourceId, performance));
    }

    /**
     * Posts a heal event.
     */
    public void actorHealed (int timestamp, int actorId, int amount, int sourceId)
    {
        // Heals always report normal performance, whatever the source's actual state.
        postEvent(new DamageEvent(
            _oid, DamageEvent.HEAL, timestamp, actorId, amount, sourceId,
            DamageSummary.Performance.NORMAL));
    }

    // documentation inherited from interface SpeakObject
    public void applyToListeners (ListenerOp op)
    {
        for (PartyMember member : members) {
            // Chat is delivered to each member by name, so a member missing from the set receives
            // nothing.
            op.apply(member.name);
        }
    }

    /**
     * Returns the icon and any optional colorizations to use to represent the party.
     */
    public ColorizedIcon getIcon (ProjectXContext ctx)
    {
        // Every party of this class shows the same locked icon with no colorization; the context
        // is ignored here.
        return new ColorizedIcon("ui/icon/map/locked.png", null);
    }

    /**
     * Requests that the <code>partyService</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did change. Proxied copies of this
     * object (on clients) will apply the value change when they received the attribute
     * changed notification.
     */
    public void setPartyService (PartyMarshaller value)
    {
        PartyMarshaller ovalue = this.partyService;
        // The old value is captured before the field is overwritten so the change event can carry
        // both old and new values.
        requestAttributeChange(PARTY_SERVICE, value, ovalue);
        this.partyService = value;
    }

    /**
     * Requests that the <code>speakService</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did change. Proxied copies of this
     * object (on clients) will apply the value change when they received the attribute
     * changed notification.
     */
    public void setSpeakService (SpeakMarshaller value)
    {
        SpeakMarshaller ovalue = this.speakService;
        requestAttributeChange(
            SPEAK_SERVICE, value, ovalue);
        this.speakService = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>members</code> set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void addToMembers (PartyMember elem)
    {
        requestEntryAdd(MEMBERS, members, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>members</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void removeFromMembers (Comparable<?> key)
    {
        requestEntryRemove(MEMBERS, members, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>members</code> set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void updateMembers (PartyMember elem)
    {
        requestEntryUpdate(MEMBERS, members, elem);
    }

    /**
     * Requests that the <code>members</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setMembers (DSet<PartyMember> value)
    {
        // The event is requested with the caller's set, but the field keeps a clone, so later
        // changes to the caller's set do not alter this object's state.
        requestAttributeChange(MEMBERS, value, members);
        @SuppressWarnings("unchecked") DSet<PartyMember> clone =
            (value == null) ? null : value.clone();
        this.members = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>health</code> set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void addToHealth (Health elem)
    {
        requestEntryAdd(HEALTH, health, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>health</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void removeFromHealth (Comparable<?> key)
    {
        requestEntryRemove(HEALTH, health, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>health</code> set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void updateHealth (Health elem)
    {
        requestEntryUpdate(HEALTH, health, elem);
    }

    /**
     * Requests that the <code>health</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setHealth (DSet<Health> value)
    {
        requestAttributeChange(HEALTH, value, health);
        @SuppressWarnings("unchecked") DSet<Health> clone =
            (value == null) ? null : value.clone();
        this.health = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>status</code> set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void addToStatus (Status elem)
    {
        requestEntryAdd(STATUS, status, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>status</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void removeFromStatus (Comparable<?> key)
    {
        requestEntryRemove(STATUS, status, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>status</code> set. The set will not change until the event is actually
     * propagated through the system.
     */
    public void updateStatus (Status elem)
    {
        requestEntryUpdate(STATUS, status, elem);
    }

    /**
     * Requests that the <code>status</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setStatus (DSet<Status> value)
    {
        requestAttributeChange(STATUS, value, status);
        @SuppressWarnings("unchecked") DSet<Status> clone =
            (value == null) ? null : value.clone();
        this.status = clone;
    }

    /**
     * Requests that the <code>depth</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setDepth (int value)
    {
        int ovalue = this.depth;
        // The primitive values are boxed because attribute change events carry objects.
        requestAttributeChange(
            DEPTH, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.depth = value;
    }

    /**
     * Requests that the <code>hasPickups</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setHasPickups (boolean value)
    {
        boolean ovalue = this.hasPickups;
        requestAttributeChange(
            HAS_PICKUPS, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.hasPickups = value;
    }
}
