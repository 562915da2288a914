/*
 * Builds the social news feed list. When the panel is added it requests the feed events, sorts
 * them so the highest id comes first, and rebuilds the rows. populateRows empties the date
 * sections created by buildGroups. It then turns events from friends and guildmates into
 * EventGroup rows, merging duplicates into one row with several names, and folds SessionInt events
 * into per-key totals shown as one SessionGroup row with a ranking tooltip. When the player flag
 * allows, the events section also gets up to three joinable parties, one pvp signup and one
 * suggested mission. The fields now, todayStart and weekStart are zero until the first
 * populateRows sets them.
 */
package com.garrotia.projectx.social.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.samskivert.util.Randoms;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.mission.util.MissionLister;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.social.data.FeedEvent;
import com.garrotia.projectx.social.data.FeedEvent.SessionInt;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.SocialCodes.FeedGroup;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class FeedListPanel extends ClientPanel implements com.garrotia.presents.dobj.ChangeListener
{
    /**
     * Creates a new panel to display the feed.
     */
    public FeedListPanel (ProjectXContext ctx) {
        super(ctx, new PanelConfig(false, "social"));
        // Player and guild are captured once here; guild may be null, and every later use checks
        // it.
        player = _ctx.getPlayerObject();
        guild = (GuildObject) _ctx.getGuildDirector().getGuildObject();
        getComponent("search_bar").setVisible(false);
        setTitle(_msgs.get("t.feed"));
    }

    /**
     * Creates one open section per FeedGroup in enum order and records it in sectionsByGroup.
     * populateRows looks sections up there, so this must run before any rows are populated.
     */
    @Override
    protected void buildGroups (List<ItemListEntry<? extends ItemSource>> items)
    {
        // add a section entry for each feed group
        for (FeedGroup group : EnumSet.allOf(FeedGroup.class)) {
            ItemListEntry<SortableEntry> section = new ItemListEntry<SortableEntry>();
            section.name = group.toString();
            section.open = true;
            sectionsByGroup.put(group, section);
            items.add(section);
        }
    }

    /**
     * Rebuilds the list from the events already loaded.
     */
    public void refresh ()
    {
        // Reuses feedEvents without a new request, so nothing appears until the request from
        // wasAdded has delivered them.
        refreshAll();
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // Requests the feed each time the panel is added. The handler casts the result to a list
        // of FeedEvent, sorts it with eventOrdering and rebuilds all rows.
        _ctx.getClient().requireService(InviteService.class).
                 acceptInvite(0L, new ButtonSet(_ctx, "social") {
            @Override
            public void handleResult (Object result) {
                feedEvents = eventOrdering.immutableSortedCopy((List<FeedEvent>)result);
                refreshAll();
            }
        });
    }

    @Override
    protected void prepareGroup ()
    {
    }

    @Override
    protected String getMessageBundleName ()
    {
        return "social";
    }

    @Override
    protected void onGroupsChanged ()
    {
    }

    @Override
    protected void populateRows (List<ItemListEntry<? extends ItemSource>> items)
    {
        // Without events, or while detached, the sections keep whatever they already held.
        if (feedEvents == null || !isAdded()) {
            return;
        }

        // clear out existing entries
        for (ItemListEntry<SortableEntry> section : sectionsByGroup.values()) {
            // Sections are reused across passes, so their old rows must go before refilling.
            section.items.clear();
        }

        // populate the feeds
        int feeds = 0;
        // intSessions nests by group key, then sort key, so SessionInt events sharing both are
        // summed into one entry. eventSessions holds the rows already added per date group, for
        // duplicate detection.
        Map<Object, Map<Long, SessionInt>> intSessions = Maps.newHashMap();
        Multimap<FeedGroup, EventGroup> eventSessions = HashMultimap.create();
        // now and the two cutoffs must be set before the loop, because groupOf and isJoinable read
        // them.
        now = _ctx.getClient().toServerTime(System.currentTimeMillis());
        todayStart = com.samskivert.util.g.m(now).addDays(-1).fJ();
        weekStart = com.samskivert.util.g.m(now).addDays(-7).fJ();

        for (FeedEvent event : feedEvents) {
            if (event instanceof SessionInt) {
                // add new SessionInt sessions and bump the values of related sessions
                SessionInt session = (SessionInt)event;
                Map<Long, SessionInt> sessionsFromGroup =
                    intSessions.get(event.getGroupKey());

                // if no sessions within the group, make a new session
                if (sessionsFromGroup == null) {
                    sessionsFromGroup = Maps.newHashMap();
                    intSessions.put(event.getGroupKey(), sessionsFromGroup);
                }

                // if the entry doesn't exist in the group, create; otherwise, add the value
                SessionInt sessionFromGroup = sessionsFromGroup.get(event.getSortKey());
                if (sessionFromGroup == null) {
                    // Later merges accumulate into the stored copy() result rather than into the
                    // event in feedEvents, which later passes iterate again.
                    sessionsFromGroup.put(event.getSortKey(), (SessionInt)session.copy());
                } else {
                    sessionFromGroup.merge(session);
                }

            } else if (event.getKnightId() != player.knightId) {
                // ignore feed events we generated ourselves
                FeedGroup group = groupOf(event);
                // Own events never reach here. Events whose author is neither a friend nor a
                // guildmate get no names and are dropped below.
                EventGroup eventSession = new EventGroup(event);

                // if there are names in the session, try to add to the existing set
                if (eventSession.names != null) {
                    // try finding a session for this event to append to
                    boolean added = false;
                    // Duplicates are searched only within the same date group, so the same kind of
                    // event in different groups stays separate. A match adds this author's name to
                    // the existing row.
                    for (EventGroup session : eventSessions.get(group)) {
                        if (session.event.isDuplicate(event)) {
                            session.mergeNames(eventSession.names, eventSession.nameType);
                            added = true;
                            break;
                        }
                    }

                    // if we weren't added
                    if (!added) {
                        eventSessions.put(group, eventSession);
                        sectionsByGroup.get(group).items.put(event.getId(), eventSession);

                        // stop once 50 entries have been added
                        feeds++;
                        // The break leaves the whole event loop, so after the fiftieth new row the
                        // remaining events, SessionInt ones included, are not processed. Merged
                        // duplicates do not count toward the fifty.
                        if (feeds >= 50) {
                            break;
                        }
                    }
                }
            }
        }

        // order each group of int sessions and add the first one with a known name
        for (Map<Long, SessionInt> info : intSessions.values()) {
            // Sessions are sorted highest value first, with ties going to the lower id. The first
            // session whose author is the player, a friend or a guildmate becomes the row, and the
            // full list feeds its tooltip. Example: values 30 (stranger), 20 (friend) and 10
            // (self) give a row for the friend's session, and the tooltip lists the friend at rank
            // 1 and the player at rank 2.
            List<SessionInt> sessions = sessionOrdering.immutableSortedCopy(info.values());
            for (FeedEvent event : sessions) {
                SessionGroup session = new SessionGroup(event);
                if (session.names != null) {
                    sectionsByGroup.get(groupOf(session.event)).items.put(session.event.getId(),
                                                                            session);
                    session.setSessions(sessions);
                    break;
                }
            }
        }

        // the joinable event entries are only offered once this player flag is set
        if (!player.isSet(32)) {
            return;
        }

        // add available parties of connected friends and guildmates
        ItemListEntry<SortableEntry> mysteryEventsSection =
                sectionsByGroup.get(FeedGroup.EVENTS);
        // Every friend is excluded from the guild pass, even one whose party is not joinable. The
        // player is excluded too, so no knight is listed both as friend and as guildmate.
        Set<Integer> excludedKnightIds = Sets.newHashSet(player.knightId);
        Set<SortableEntry> joinables = Sets.newHashSet();
        for (FriendEntry fe : player.friends) {
            excludedKnightIds.add(fe.knightId);
            if (isJoinable(fe.whereabouts)) {
                joinables.add(new FriendPartyEntry(fe));
            }
        }
        if (guild != null) {
            for (GuildMemberEntry ge : guild.members) {
                if (!excludedKnightIds.contains(ge.knightId) && isJoinable(ge.whereabouts)) {
                    joinables.add(new GuildPartyEntry(ge));
                }
            }
        }
        // select 3 random elements from this set
        Randoms randoms = Randoms.threadLocal();
        // joinables never shrinks here, so the emptiness test only skips all three slots when
        // nothing is joinable. Each pick goes under its own key, party0 to party2, replacing what
        // that key held.
        for (int ii = 0; ii < 3 && !joinables.isEmpty(); ii++) {
           mysteryEventsSection.items.put("party" + ii, randoms.b(joinables, null));
        }

        // see if a pvp signup can be added; only if not already signed up
        if (player.pvpSignups.size() == 0 && player.pvpGame == null) {
            Random prng = new Random(com.samskivert.util.g.m(now).fI().fJ());
            // Candidates are the keys PvpSignupFilter accepts: not guild-team mode, and with a
            // game active at the current server time. A null result adds no row.
            PvpKey pvpKey = randoms.a(prng).a(Iterables.filter(
                    PvpKey.allKeys, new PvpSignupFilter(this)), null);
            if (pvpKey != null) {
                mysteryEventsSection.items.put("pvp", new PvpEntry(pvpKey));
            }
        }

        // see if a mission can be added
        String missionId = MissionLister.nextMission(_ctx.getConfigManager(),
                player, _ctx.getGameData(),
                _ctx.getClient().toServerTime(System.currentTimeMillis()));
        // nextMission is given a freshly read server time rather than now. A null id means no
        // mission row.
        if (missionId != null) {
            mysteryEventsSection.items.put("mission", new MissionEntry(missionId));
        }
    }

    /**
     * Requiring a Party first guarantees the casts in the party rows for entries built from it.
     * The whereabouts' own check is then evaluated at now.
     */
    private boolean isJoinable (Whereabouts whereabouts)
    {
        // Floor -1 excludes parties the caller treats as having no floor to join, even when
        // isJoinable allows entry.
        return (whereabouts instanceof Whereabouts.Party &&
                whereabouts.isJoinable(player, _ctx.getGameData(), now) &&
                ((Whereabouts.Party)whereabouts).floor != -1);
    }

    /**
     * The bounds are exclusive: a timestamp equal to todayStart falls to THIS_WEEK, and one equal
     * to weekStart falls to LAST_WEEK, which also takes everything older.
     */
    private FeedGroup groupOf (FeedEvent event)
    {
        if (event.getTimestamp() > todayStart) {
            return FeedGroup.TODAY;
        } else if (event.getTimestamp() > weekStart) {
            return FeedGroup.THIS_WEEK;
        }
        return FeedGroup.LAST_WEEK;
    }

    @Override
    protected ItemSource createFooterRow ()
    {
        // The footer carries the empty-feed message with the ignored icon in the History style.
        return new ItemSourceBase() {
            public ConfigurableWidget createWidget () {
                return new ConfigurableWidget(_ctx, "ui/newsfeed/parts/interface_entry.dat",
                    "Style", "History",
                    "Icon", "ui/icon/social/ignored.png",
                    "Info", "",
                    "Description", _msgs.get("m.empty_feed"));
            }
       };
    }

    /**
     * In mergeNames a GUILD row adopts the type of a merged name, while YOU and FRIEND rows keep
     * theirs.
     */
    public enum NameType { YOU, FRIEND, GUILD };

    /**
     * Base for every feed row. Rows are ordered by sortKey, highest first.
     */
    public abstract class SortableEntry extends ItemSourceBase
    {
        public final int getPriority ()
        {
            return -1;
        }

        protected long sortKey ()
        {
            return 0;
        }

        public int compareTo (ItemSource o)
        {
            // Assumes the other item is also a SortableEntry. The reversed comparison puts higher
            // keys first: event rows keyed by a timestamp above 10 come before party rows at 10,
            // which come before pvp and mission rows at the default 0.
            SortableEntry other = (SortableEntry) o;
            return ComparisonChain.start().
                   compare(other.sortKey(), sortKey()).
                   result();
        }
    }
    
    public abstract class PartyEntry extends SortableEntry
    {
        public final ConfigurableWidget createWidget ()
        {
            // Gate data may be missing for the party's gate, which leaves icon and colorization
            // null.
            Whereabouts.Party party = partyWhereabouts();
            GateSummary summary = _ctx.getGameData().gates.get(party.gateId);
            String icon = null;
            ColorizationConfig[] colorizations = null;
            if (summary != null) {
                icon = summary.getIcon();
                colorizations = summary.getColorizations();
            }
            String descKey = getDescKey();
            String backpackLabel = "~";
            // Mission parties append "_mission" to the description key and fill the fourth
            // argument with the mission key. Other parties pass "~" there.
            if (party instanceof Whereabouts.Mission) {
                descKey += "_mission";
                backpackLabel = MissionLister.missionKey(_ctx.getConfigManager(),
                    ((Whereabouts.Mission)party).getShortName());
            }
            String description = MessageBundle.compose(descKey,
                    MessageBundle.taint(playerName().toString()),
                    MessageBundle.taint(_msgs.xlate(party.getExtra())),
                    party.getDescription(),
                    backpackLabel);
            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                    "ui/newsfeed/parts/interface_entry.dat",
                    "Style", "Event",
                    "Icon", icon,
                    "Icon Colorization", colorizations,
                    "Info", _msgs.get("m.join"),
                    "Description", _msgs.xlate(description));
            // partyWhereabouts and playerName are read again at click time, so the prompt uses the
            // entry's current whereabouts rather than those it had when the widget was built.
            widget.addListener("eventbutton", new ActionListener2() {
                public void actionPerformed (ActionEvent event) {
                    // The runnable passed to the dialog joins the party owner once the player
                    // confirms.
                    com.garrotia.projectx.mission.client.MissionEntry.showJoinPrompt(
                            _ctx, playerName(), partyWhereabouts(), new Runnable() {
                        public void run () {
                             _ctx.getClient().requireService(SocialService.class).
                            joinFriend(playerName(), new ButtonSet(_ctx, "social"));
                        }
                    });
                }
            });
            return widget;
        }

        protected abstract Whereabouts.Party partyWhereabouts ();
        protected abstract Name playerName ();
        protected abstract String getDescKey ();

        protected final long sortKey ()
        {
            return 10;
        }
    }

    public final class FriendPartyEntry extends PartyEntry
    {
        /**
         * Built only for friends whose whereabouts passed isJoinable, which made the Party cast
         * below valid at that time.
         */
        public FriendPartyEntry (FriendEntry friend)
        {
            this.friend = friend;
        }

        protected final Whereabouts.Party partyWhereabouts ()
        {
            return (Whereabouts.Party)friend.whereabouts;
        }

        protected final Name playerName ()
        {
            return friend.name;
        }

        protected final String getDescKey ()
        {
            return "m.join_friend";
        }

        private FriendEntry friend;
    }

    public final class GuildPartyEntry extends PartyEntry
    {
        /**
         * Built only for guildmates who are neither friends nor the player and whose whereabouts
         * passed isJoinable.
         */
        public GuildPartyEntry (GuildMemberEntry member)
        {
            this.guildMember = member;
        }

        protected final Whereabouts.Party partyWhereabouts ()
        {
            return (Whereabouts.Party)guildMember.whereabouts;
        }

        protected final Name playerName ()
        {
            return guildMember.name;
        }

        protected final String getDescKey ()
        {
            return "m.join_guild";
        }

        private GuildMemberEntry guildMember;
    }

    public final class PvpEntry extends SortableEntry
    {
        public PvpKey pvpKey;

        public PvpEntry (PvpKey pvpKey)
        {
            this.pvpKey = pvpKey;
        }

        public final ConfigurableWidget createWidget ()
        {
            // Mode and game names are qualified with the pvp bundle, while the enclosing key comes
            // from this panel's bundle.
            String msg = MessageBundle.compose("m.play_pvp",
                    MessageBundle.qualify("pvp", pvpKey.getGame().modes.get(pvpKey.getMode())),
                    MessageBundle.qualify("pvp", pvpKey.getGame().getName()));
            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                "ui/newsfeed/parts/interface_entry.dat",
                "Style", "Event",
                "Icon", pvpKey.getGame().getIcon(),
                "Info", _msgs.get("m.signup"),
                "Description", _msgs.xlate(msg));
            widget.addListener("eventbutton", new ActionListener2() {
                public void actionPerformed (ActionEvent event)
                {
                    ClientController.get(_ctx).fl().handleAction(
                            this, "pvp", pvpKey);
                }
            });
            return widget;
        }
    }

    public final class MissionEntry extends SortableEntry
    {
        public String missionId;

        public MissionEntry (String missionId)
        {
            this.missionId = missionId;
        }

        public final ConfigurableWidget createWidget ()
        {
            // The mission's name key is "m." followed by the id, qualified with the mission
            // bundle.
            String msg = MessageBundle.composeSingle("m.attempt_mission",
                    MessageBundle.qualify("mission", "m." + missionId));
            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                "ui/newsfeed/parts/interface_entry.dat",
                "Style", "Event",
                "Icon", "ui/icon/social/mission.png",
                "Info", _msgs.get("m.inspect"),
                "Description", _msgs.xlate(msg));
            widget.addListener("eventbutton", new ActionListener2() {
                public void actionPerformed (ActionEvent event)
                {
                    ClientController.get(_ctx).showMission(
                            missionId);
                }
            });
            return widget;
        }
    }

    /**
     * One row per distinct event, possibly naming several authors. names stays null when the
     * author is not the player, a friend or a guildmate, and populateRows skips such rows.
     */
    public class EventGroup extends SortableEntry
    {
        public FeedEvent event;
        public Set<String> names;
        public NameType nameType;

        public EventGroup (FeedEvent event)
        {
            this.event = event;
            String name = null;
            // Friends are searched before guildmates, so a knight in both lists is labelled
            // FRIEND.
            if (event.getKnightId() != player.knightId) {
                // search for a friend
                for (FriendEntry friend : player.friends) {
                    if (friend.knightId == event.getKnightId()) {
                        name = friend.name.toString();
                        nameType = NameType.FRIEND;
                        break;
                    }
                }

                // search for a guildmate
                if (name == null && guild != null) {
                    for (GuildMemberEntry member : guild.members) {
                        if (member.knightId == event.getKnightId()) {
                            name = member.name.toString();
                            nameType = NameType.GUILD;
                            break;
                        }
                    }
                }
            } else {
                name = player.knight.toString();
                nameType = NameType.YOU;
            }

            // if we have a name, use this to start a set of names for the session
            if (name != null) {
                names = Sets.newHashSet(name);
            }
        }

        /**
         * Callers pass a one-name set, so a row grows to at most five names. At four names it
         * accepts one more; at five it ignores further merges. names must be non-null, which holds
         * for the rows populateRows adds.
         */
        public final void mergeNames (Set<String> names, NameType nameType)
        {
            // only add more names while there are fewer than 5
            if (this.names.size() < 5) {
                this.names.addAll(names);

                // only override the name type if the parent is a guildmate; get highest priority
                if (this.nameType == NameType.GUILD) {
                    this.nameType = nameType;
                }
            }
        }

        /**
         * The list key depends on the count; for example, three names use "m.list.3". A YOU row
         * keeps the "m.you" prefix, and the other types choose singular or plural by count.
         */
        public final ConfigurableWidget createWidget ()
        {
            // list the names involved in this feed event
            String namesList = MessageBundle.composeList("m.list." + names.size(),
                    names.toArray(new String[names.size()]));

            // pick the prefix describing whose event this is
            String namePrefix = "m.you";
            switch (nameType) {
            case FRIEND:
                namePrefix = ((names.size() == 1) ? "m.your_friend" : "m.your_friends");
                break;
            case GUILD:
                namePrefix = ((names.size() == 1) ? "m.guildmate" : "m.guildmates");
                break;
            }
            String description = MessageBundle.compose(namePrefix, namesList, event.getDescription());
            return buildView(description);
        }

        /**
         * SessionGroup overrides this to attach the ranking tooltip. The description arrives
         * composed but untranslated.
         */
        protected ConfigurableWidget buildView (String description)
        {
            return new ConfigurableWidget(_ctx, "ui/newsfeed/parts/interface_entry.dat",
                "Icon", event.getIcon(),
                "Icon Colorization", event.getColorizations(),
                "Info", getInfo(),
                "Description", _msgs.xlate(description),
                "Style", "History");
        }

        protected final long sortKey ()
        {
            return event.getTimestamp();
        }

        protected final String getInfo ()
        {
            // The age is measured from now as set by the last populateRows, not from the moment
            // the widget is built.
            return _msgs.xlate(event.timeAgo(now));
        }
    }

    /**
     * Row for the leading SessionInt of a group. buildTooltipTable iterates sessions, so
     * setSessions must be called before the tooltip is shown.
     */
    public final class SessionGroup extends EventGroup
    {
        public SessionGroup (FeedEvent event)
        {
            super(event);
        }

        public final void setSessions (List<SessionInt> sessions)
        {
            this.sessions = sessions;
        }

        protected final ConfigurableWidget buildView (String description)
        {
            // construct a tooltip instead of the basic
            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                    "ui/newsfeed/parts/interface_entry.dat",
                    "Icon", event.getIcon(),
                    "Icon Colorization", event.getColorizations(),
                    "Info", getInfo(),
                    "Description", _msgs.xlate(description),
                    "Style", "History") {
                public float getTooltipTimeout () { return 0.1f; }

                public String getTooltipWindowStyle () { return "Default/Window"; }

                // The text argument is ignored; the ranking table replaces it.
                protected WidgetBase createTooltipComponent (String text) {
                    return buildTooltipTable();
                }
            };
            widget.setTooltipText("on");
            return widget;
        }

        protected final WidgetBase buildTooltipTable ()
        {
            // The casts hold because populateRows builds SessionGroup only from SessionInt events.
            ConfigurableWidget table = new ConfigurableWidget(_ctx,
                "ui/window/tooltip_table.dat",
                "Name", _msgs.xlate(((SessionInt)event).getTopLabel()),
                "Type", _msgs.xlate(((SessionInt)event).getStatLabel()));
            Container container = (Container)table.getComponent("tooltip_table");

            // add each session to the tooltip
            int position = 0;
            for (SessionInt session : sessions) {
                String name = null;
                // Same lookup as EventGroup: the player first, then friends, then guildmates.
                // Unknown authors are skipped and take no rank.
                if (session.getKnightId() != player.knightId) {
                    // search for a friend
                    for (FriendEntry friend : player.friends) {
                        if (friend.knightId == session.getKnightId()) {
                            name = friend.name.toString();
                            break;
                        }
                    }

                    // search for a guildmate
                    if (name == null && guild != null) {
                        for (GuildMemberEntry member : guild.members) {
                            if (member.knightId == session.getKnightId()) {
                                name = member.name.toString();
                                break;
                            }
                        }
                    }
                } else {
                    name = player.knight.toString();
                }

                // if we have a name, add it at the specified position
                if (name != null) {
                    // Ranks count only named sessions, in value order. Ranks 1 to 10 all show;
                    // after that only the player's own line appears. Example: with the player
                    // 14th, rows 1 to 10 appear, followed by "14. " and the player's name.
                    position++;

                    // show only the top 10, plus ourselves
                    if (position <= 10 || session.getKnightId() == player.knightId) {
                        // Each shown rank adds a name label and then a value label to the table
                        // container.
                        container.add(new Label(_ctx, position + ". " + name));
                        container.add(new Label(_ctx, String.valueOf(session.getValue())));
                    }
                }
            }
            return table;
        }

        private List<SessionInt> sessions;
    }

    /**
     * Filled by buildGroups with one section per group. populateRows looks sections up here, so
     * every FeedGroup needs an entry.
     */
    private Map<FeedGroup, ItemListEntry<SortableEntry>> sectionsByGroup = Maps.newEnumMap(
            FeedGroup.class);

    protected PlayerObject player;
    protected GuildObject guild;
    /**
     * Server time of the last populateRows. It is read by isJoinable, groupOf and each row's age
     * label.
     */
    protected long now;

    /**
     * Highest value first, then lower id, so equal values keep a stable ranking.
     */
    private Ordering<SessionInt> sessionOrdering = new Ordering<SessionInt>() {
        public int compare (SessionInt left, SessionInt right) {
            return ComparisonChain.start().compare(right.getValue(), left.getValue()).
                          compare(left.getId(), right.getId()).result();
        }
    };

    /**
     * Highest id first. It is applied once when the events arrive, so the fifty-row cap in
     * populateRows keeps the highest ids.
     */
    protected final Ordering<FeedEvent> eventOrdering = new Ordering<FeedEvent>() {
        public int compare (FeedEvent left, FeedEvent right) {
            return Longs.compare(right.getId(), left.getId());
        }
    };

    /**
     * Null until the request from wasAdded answers; populateRows does nothing while it is null.
     */
    protected List<FeedEvent> feedEvents;

    /**
     * Cutoffs for groupOf, recomputed together with now on each populateRows.
     */
    private long todayStart;
    private long weekStart;
}
