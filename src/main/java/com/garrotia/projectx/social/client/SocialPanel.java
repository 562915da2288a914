/*
 * Builds a client panel listing the player's friends, guild members, party members and muted
 * players, each group an ItemListEntry kept in an enum map keyed by SocialCodes.Group. createItems
 * must run first to fill that map, since updateItems, updateEntry, setIgnored and attributeChanged
 * all look groups up in it. updateItems fills the groups from the player object, the current
 * guild, the party and the saved muted names, passing each through the name filter. Set-entry and
 * attribute events from those objects then patch single items and refresh only the notes of the
 * affected groups. Listeners are attached in wasAdded and detached in wasRemoved, and static
 * helpers build the pill and tooltip widgets that the inner item classes return from createWidget.
 */
package com.garrotia.projectx.social.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Maps;
import com.samskivert.util.Lifecycle$1;
import com.garrotia.crowd.chat.client.MuteDirector;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Toggle;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeListener;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.AdminClient;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.Controllers;
import com.garrotia.projectx.client.PlayerMenu;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ZoneIds;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.dungeon.client.PartyMemberMenus;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.guild.client.GuildMemberMenu;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.mission.util.MissionLister;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.SocialCodes;
import com.garrotia.projectx.social.data.SocialCodes.Group;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * The panel that allows players to view groups of players they are socially connected to and
 * take actions upon them.
 */
public final class SocialPanel extends ClientPanel
    implements com.garrotia.presents.dobj.ChangeListener, MuteDirector.MuteObserver, AttributeListener,
                    SetListener, AdminClient.AdminListener,
                    ZoneIds, DungeonCodes, GuildCodes
{
    /**
     * Create a configurable widget for a player presenting a special secondary line.
     */
    public static ConfigurableWidget createWhereaboutsPill (
            ProjectXContext ctx, final Whereabouts whereabouts, final Name name, String secondary,
            final String type)
    {
        // The display supplies the icon, optional colorizations and an optional subtitle; a null
        // colorization array is swapped for the shared empty one, so the widget always receives an
        // array.
        Whereabouts.Display display = whereabouts.getDisplay(ctx);
        ConfigurableWidget widget = new ConfigurableWidget(ctx, "ui/social/parts/interface_pill.dat",
            "Name", name.toString(),
            "Icon", display.icon,
            "Colorization", display.colorizations == null ?
                emptyColorizations : display.colorizations,
            "Secondary", secondary);

        // Only a non-null subtitle overwrites the itemcount label; otherwise the layout's own text
        // stays.
        if (display.subtitle != null) {
            ((Label)widget.getComponent("itemcount")).setText(display.subtitle);
        }
        // The replacement toggle shows its tooltip after a 0.1 second timeout in the default
        // window style, and builds the tooltip body from whereabouts, name and type rather than
        // from the tip string passed in.
        Toggle toggle = new Toggle(ctx, name.toString()) {
            @Override public float getTooltipTimeout () {
                return 0.1f;
            }

            @Override public String getTooltipWindowStyle () {
                return "Default/Window";
            }

            @Override protected WidgetBase createTooltipComponent (String tip) {
                return createTooltip(ctx, whereabouts, name, type);
            }
        };
        replaceEntrySelect(widget, toggle);
        // The tooltip text is the player's name, though createTooltipComponent above ignores it
        // and builds the full tooltip instead.
        toggle.setTooltipText(name.toString());
        return widget;
    }

    /**
     * Create a configurable widget for a party member.
     */
    public static ConfigurableWidget createPartyMemberPill (
        ProjectXContext ctx, PartyMember member, PartyObject party)
    {
        // Leadership is tested by reference equality with the party's leader object, so the member
        // must be the same instance the party returns; the chosen key is translated from the
        // dungeon bundle.
        String secondary = (member == party.getLeader()) ?
            "m.party_leader" : "m.party_member";
        // All members of one party share the party's icon, chosen for the current client info.
        PartyObject.ColorizedIcon icon = party.getColorizedIcon(ctx.getClientInfo());
        ConfigurableWidget widget = new ConfigurableWidget(ctx,
            "ui/social/parts/interface_pill.dat",
            "Name", member.name.toString(),
            "Icon", icon.icon,
            "Colorization", icon.colorizations == null ?
                emptyColorizations : icon.colorizations,
            "Secondary", ctx.xlate("dungeon", secondary));
        // A plain toggle, without the tooltip overrides used for whereabouts pills, replaces the
        // layout's entryselect toggle.
        Toggle toggle = new Toggle(ctx, member.name.toString());
        replaceEntrySelect(widget, toggle);
        return widget;
    }

    /**
     * Copy the styles from an old entry selected to a new one, before replacing it in the widget.
     */
    public static void replaceEntrySelect (ConfigurableWidget widget, Toggle toggle)
    {
        // The widget must already contain a Toggle component named entryselect, or the cast fails.
        Toggle oldToggle = (Toggle)widget.getComponent("entryselect");
        // the old toggle's style array is reused, with three of its states overwritten
        StyleConfig[] ostyles = oldToggle.getStyleConfigs();
        // Slots 4, 5 and 7 take the styles held in slots 0, 1 and 2, so those states look like the
        // first three.
        StyleConfig[] nstyles = ostyles;
        nstyles[4] = ostyles[0];
        nstyles[5] = ostyles[1];
        nstyles[7] = ostyles[2];
        toggle.setStyleConfigs(nstyles);
        // The new toggle takes the old one's preferred size so the layout slot keeps its
        // dimensions.
        toggle.setPreferredSize(oldToggle.getPreferredSize(-1, -1));
        // Callers in this class add their entryselect listeners only after this replace, so the
        // listeners land on the new toggle.
        widget.replace("entryselect", toggle);
    }

    /**
     * Builds the hover tooltip for a whereabouts pill: the name upper-cased, the type string, the
     * described whereabouts, the member count and limit as decimal strings, and the status shown
     * as difficulty.
     */
    public static WidgetBase createTooltip (
        ProjectXContext ctx, Whereabouts whereabouts, Name name, String type)
    {
        return new ConfigurableWidget(ctx, "ui/social/parts/interface_tooltip.dat",
            "Name", name.toString().toUpperCase(),
            "Type", type,
            "Body", describeWhereabouts(ctx, whereabouts),
            "Party Size", String.valueOf(whereabouts.getMemberCount()),
            "Party Limit", String.valueOf(whereabouts.getLimit()),
            "Difficulty", whereabouts.getStatus());
    }

    /**
     * Describe the given player's whereabouts.
     */
    public static String describeWhereabouts (ProjectXContext ctx, Whereabouts whereabouts)
    {
        // The text is wrapped inside-out: the translated, filtered description is tainted, a
        // mission wraps it with the mission name, a subtitle wraps the result again, and the final
        // xlate resolves whatever was composed. For a mission with a subtitle, the result is
        // m.location composed around m.on_mission composed around the description.
        MessageBundle msgs = ctx.getMessageManager().getBundle("social");
        String desc = MessageBundle.taint(
            PseudoPlayer.filterText(msgs.xlate(whereabouts.getDescription())));
        if (whereabouts instanceof Whereabouts.Mission) {
            desc = MessageBundle.compose("m.on_mission", desc,
                MissionLister.getMissionName(ctx.getConfigManager(),
                    ((Whereabouts.Mission)whereabouts).getShortName()));
        }
        String subtitle = whereabouts.getSubtitle();
        if (subtitle != null) {
            desc = MessageBundle.compose("m.location", desc, subtitle);
        }
        // With neither mission nor subtitle, the tainted description alone goes through this final
        // xlate.
        return msgs.xlate(desc);
    }

    /**
     * Creates the social panel.
     */
    public SocialPanel (ProjectXContext ctx)
    {
        super(ctx, new ClientPanel.PanelConfig(true, "social"));
        Maps.newHashMap();
        // The party is read once here; listeners on it are attached in wasAdded and detached in
        // wasRemoved, both guarded against a null party.
        party = _ctx.getPartyClient().getObject();

        setTitle(_msgs.get("t.social"));
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        // Added and updated entries share one path; only removals read the old entry.
        updateEntry(event, false);
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent event)
    {
        // Passing true makes updateEntry read getOldEntry and drop the item without re-adding it.
        updateEntry(event, true);
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent event)
    {
        updateEntry(event, false);
    }

    // documentation inherited from interface AttributeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        // This panel listens to the player, guild and party objects, so an inviteOnly change
        // refreshes the party note and a name change refreshes the guild note, whichever of those
        // objects sent it.
        String name = event.getName();
        if (name.equals("inviteOnly")) {
            refreshNote(_groups.get(SocialCodes.Group.PARTY));
        } else if (name.equals("name")) {
            refreshNote(_groups.get(SocialCodes.Group.GUILD));
        }
    }

    /**
     * Sets the guild whose members we display, or null for none.
     */
    private void setGuild (GuildObject guild)
    {
        // The old guild is detached before the new one is attached, so events from a guild the
        // player left stop arriving; passing the same guild again just re-registers it.
        if (_guild != null) {
            _guild.removeListener(this);
        }
        _guild = guild;
        if (_guild != null) {
            _guild.addListener(this);
        }
        // rebuildItems runs even when the guild is unchanged, so every objectChanged call triggers
        // one.
        rebuildItems();
    }

    /**
     * Called when a muted player becomes un-muted, or when a player becomes muted.
     */
    public void setIgnored (Name name, boolean ignored)
    {
        // Items are keyed by the muted Name, so muting the same name twice leaves one item, and
        // un-muting an unlisted name leaves the map unchanged; the note is refreshed either way.
        ItemListEntry<Item> group = _groups.get(SocialCodes.Group.IGNORED);
        if (ignored) {
            group.items.put(name, new IgnoredItem(name));
        } else {
            group.items.remove(name);
        }
        refreshNote(group);
    }

    // documentation inherited
    @Override
    protected final void wasAdded ()
    {
        // setGuild both attaches the guild listener and rebuilds the items, so it runs after the
        // player, guild client and party listeners are in place.
        super.wasAdded();

        _ctx.getPlayerObject().addListener(this);
        _ctx.getGuildClient().addListener(this);
        if (party != null) {
            party.addListener(this);
        }
        setGuild((GuildObject)_ctx.getGuildClient().getObject());
        _ctx.getMuteDirector().addMuteObserver(this);
    }

    // documentation inherited
    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();

        // Detaches everything wasAdded attached; the guild is removed directly rather than through
        // setGuild, so _guild stays set and no rebuild happens.
        _ctx.getPlayerObject().removeListener(this);
        _ctx.getGuildClient().removeListener(this);
        if (_guild != null) {
            _guild.removeListener(this);
        }
        if (party != null) {
            party.removeListener(this);
        }
        if (_ctx.getMuteDirector() != null) {
            _ctx.getMuteDirector().removeMuteObserver(this);
        }
    }

    /**
     * Updates the groups affected by an added, removed or updated friend, guild or party entry.
     */
    private void updateEntry (EntryEvent event, boolean removed)
    {
        // Friend events come from the player object's friends set; guild and party events both use
        // a members set, so they are told apart by the event's target object id.
        String key = event.getName();
        // The flags record which groups actually changed so only those notes are refreshed; an
        // event matching no branch leaves both false and refreshes nothing.
        ItemListEntry<Item> onlineGroup = null, offlineGroup = null;
        boolean online = false, offline = false;

        if (key.equals("friends")) {
            // A removed entry is read from getOldEntry; added and updated entries come from
            // getEntry.
            FriendEntry entry = (FriendEntry)(removed ? event.getOldEntry() : event.getEntry());
            onlineGroup = _groups.get(SocialCodes.Group.FRIEND);
            offlineGroup = _groups.get(SocialCodes.Group.FRIEND_OFFLINE);
            // Removing from both groups first makes the entry land in exactly one group
            // afterwards. Example: a reachable friend going offline is removed from FRIEND (online
            // true), then put in FRIEND_OFFLINE (offline true), and both notes refresh.
            online = onlineGroup.items.remove(entry.knightId) != null;
            offline = offlineGroup.items.remove(entry.knightId) != null;
            if (!removed) {
                if (entry.whereabouts.isReachable()) {
                    online = true;
                    // Reachability at the time of the event decides the target group.
                    onlineGroup.items.put(entry.knightId, new FriendItem(entry));
                } else {
                    offline = true;
                    offlineGroup.items.put(entry.knightId, new FriendItem(entry));
                }
            }

        } else if (_guild != null &&
                   _guild.getOid() == event.getTargetOid() && key.equals("members")) {
            // Same remove-then-reinsert pattern as friends, keyed by knightId and split on
            // reachability.
            GuildMemberEntry entry =
                (GuildMemberEntry)(removed ? event.getOldEntry() : event.getEntry());
            onlineGroup = _groups.get(SocialCodes.Group.GUILD);
            offlineGroup = _groups.get(SocialCodes.Group.GUILD_OFFLINE);
            online = onlineGroup.items.remove(entry.knightId) != null;
            offline = offlineGroup.items.remove(entry.knightId) != null;
            if (!removed) {
                if (entry.whereabouts.isReachable()) {
                    online = true;
                    onlineGroup.items.put(entry.knightId, new GuildMemberItem(entry));
                } else {
                    offline = true;
                    offlineGroup.items.put(entry.knightId, new GuildMemberItem(entry));
                }
            }

        } else if (party != null &&
                   party.getOid() == event.getTargetOid() && key.equals("members")) {
            // Party members have no offline group, so the party group is always marked changed for
            // a matching event.
            PartyMember entry = (PartyMember)(removed ? event.getOldEntry() : event.getEntry());
            onlineGroup = _groups.get(SocialCodes.Group.PARTY);
            online = true;
            if (removed) {
                onlineGroup.items.remove(entry.getKnightId());
            } else {
                // An update replaces the member's item under the same knightId.
                onlineGroup.items.put(entry.getKnightId(), new PartyMemberItem(entry));
            }
        }

        if (online) refreshNote(onlineGroup);
        if (offline) refreshNote(offlineGroup);
    }

    /**
     * Puts items into item list.
     */
    @Override
    protected final void createItems (List<ItemListEntry<? extends ItemSource>> list)
    {
        // Every Group value gets exactly one entry, in enum declaration order, and each is stored
        // in _groups for lookup by the event and update methods.
        for (Group group : EnumSet.allOf(Group.class)) {
            ItemListEntry<Item> entry = null;
            // Inside the anonymous entries, name and items resolve to the entry's own inherited
            // fields, so panel is the handle for reaching the panel's messages, context, guild,
            // party and groups.
            final SocialPanel panel = this;
            switch (group) {
            case FRIEND:
                entry = new ItemListEntry<Item>() {
                    @Override
                    public String getTitle () {
                        // The count pairs visible online friends with all friends. Example: 10
                        // friends of whom 3 are reachable and pass the filter give 3 and 10.
                        return panel._clientMsgs
                            .format("m.group_count_of", panel._msgs.get(name), items.size(),
                                    panel._ctx.getPlayerObject().friends.size());
                    }
                };
                break;

            case GUILD:
                entry = new ItemListEntry<Item>() {
                    @Override
                    public String getTitle () {
                        // Without a guild the default title is used, since there is no member
                        // total to show.
                        if (panel._guild == null) {
                            return super.getTitle();
                        }
                        // Counts visible online members against the whole guild roster.
                        return panel._clientMsgs.format(
                            "m.group_count_of", panel._msgs.get(name), items.size(),
                            panel._guild.members.size());
                    }
                };
                break;

            case OFFLINE:
                entry = new ItemListEntry<Item>() {
                    @Override
                    public boolean hasVisibleItems () {
                        // OFFLINE holds no items of its own; it is a subheader shown while either
                        // offline group has visible items.
                        return panel._groups.get(Group.FRIEND_OFFLINE).hasVisibleItems() ||
                            panel._groups.get(Group.GUILD_OFFLINE).hasVisibleItems();
                    }

                    @Override
                    public ConfigurableWidget createWidget () {
                        return new ConfigurableWidget(panel._ctx,
                            "ui/social/parts/interface_subheader.dat",
                            "Options Label", panel._msgs.get(name));
                    }

                    @Override
                    public int getSortOrder () {
                        // Fixed sort value for the subheader, alongside the friends header's 29,
                        // the guild header's 48, the party header's 22 or 40 and the items' 44.
                        return 51;
                    }
                };
                break;

            case GUILD_OFFLINE:
                entry = new ItemListEntry<Item>() {
                    @Override
                    public boolean hasVisibleItems () {
                        // Hidden whenever there is no guild.
                        return panel._guild != null && super.hasVisibleItems();
                    }
                };
                break;

            case PARTY:
                entry = new ItemListEntry<Item>() {
                    @Override
                    public boolean hasVisibleItems () {
                        // Hidden whenever the panel has no party.
                        return panel.party != null && super.hasVisibleItems();
                    }
                };
                // The party header is set here; the friend and guild headers are set in the second
                // switch below.
                entry.subRow = new PartyHeader();
                break;

            case IGNORED:
                entry = new ItemListEntry<Item>() {
                    @Override
                    public boolean hasVisibleItems () {
                        // Shown only while at least one muted name is listed.
                        return !items.isEmpty();
                    }
                };
                break;
            default:
                entry = new ItemListEntry<Item>();
                break;
            }
            // Name, icon and open state are set for every group after its entry class is chosen;
            // isGroupOpen receives the entry with its name already set.
            entry.name = group.toString();
            entry.icon = group.getIcon();
            entry.open = isGroupOpen(entry);

            switch (group) {
            case FRIEND:
                entry.subRow = new FriendsHeader();
                break;

            case GUILD:
                entry.subRow = new GuildHeader();
                break;
            default:
                break;
            }

            _groups.put(group, entry);
            list.add(entry);
        }
    }

    /**
     * Return a printable description of the party info.
     */
    protected final String getPartyInfo (LevelPartyObject levelObj)
    {
        // A null level object yields a null information label, the same case in which PartyHeader
        // hides its information.
        if (levelObj == null) {
            return null;
        }
        // The info text is the level object's message key translated from the social bundle.
        return _ctx.xlate("social", levelObj.getInfoMessage());
    }

    // documentation inherited
    @Override
    protected final void onOpen ()
    {

    }

    // documentation inherited
    @Override
    protected final String getPanelName ()
    {
        return "social";
    }

    // documentation inherited
    @Override
    protected final void onClose ()
    {

    }

    // documentation inherited
    @Override
    protected final void updateItems (List<ItemListEntry<? extends ItemSource>> list)
    {
        // Each pass re-puts matching entries, replacing earlier items with the same knightId, and
        // removes those the current filter rejects.
        PlayerObject user = _ctx.getPlayerObject();
        for (FriendEntry entry : user.friends)
        {
            // Reachability picks the online or offline group for each friend.
            ItemListEntry<Item> group =
                _groups.get(entry.whereabouts.isReachable() ? Group.FRIEND :
                    Group.FRIEND_OFFLINE);
            if (matchesFilter(entry.name.toString())) {
                group.items.put(entry.knightId, new FriendItem(entry));
            } else {
                group.items.remove(entry.knightId);
            }
        }

        if (_guild != null) {
            for (GuildMemberEntry entry : _guild.members) {
                ItemListEntry<Item> group =
                    _groups.get(entry.whereabouts.isReachable() ? Group.GUILD : Group.GUILD_OFFLINE);
                if (matchesFilter(entry.name.toString())) {
                    group.items.put(entry.knightId, new GuildMemberItem(entry));
                } else {
                    group.items.remove(entry.knightId);
                }
            }
        } else {
            // With no guild, both guild groups are emptied so no member from a previous guild
            // remains.
            _groups.get(Group.GUILD).items.clear();
            _groups.get(Group.GUILD_OFFLINE).items.clear();
        }

        if (party != null) {
            ItemListEntry<Item> partyGroup = null;
            partyGroup = _groups.get(Group.PARTY);
            for (PartyMember entry : party.getMembers()) {
                if (matchesFilter(entry.name.toString())) {
                    partyGroup.items.put(entry.getKnightId(), new PartyMemberItem(entry));
                } else {
                    partyGroup.items.remove(entry.getKnightId());
                }
            }
        }

        ItemListEntry<Item> ignoredGroup = _groups.get(SocialCodes.Group.IGNORED);
        // Muted names come from preferences stored under the player's username, keyed in the group
        // by Name just as setIgnored does.
        for (Name name : ProjectXPrefs.getMutedNames(_ctx.getPlayerObject().username)) {
            if (matchesFilter(name.toString())) {
                ignoredGroup.items.put(name, new IgnoredItem(name));
            } else {
                ignoredGroup.items.remove(name);
            }
        }
    }

    /**
     * Called when the guild object changes.
     */
    public void objectChanged (DObject object)
    {
        // The object is cast to GuildObject, so this listener must only be given guild objects or
        // null.
        setGuild((GuildObject)object);
    }

    /** Map of known social groups.  */
    protected Map<Group, ItemListEntry<Item>> _groups = Maps.newEnumMap(Group.class);

    /** The guild to which we currently belong. */
    protected GuildObject _guild;

    /** Our current party. */
    protected PartyObject party;

    /** A set of zero colorizations (for generic pill icons). */
    protected static final ColorizationConfig[] emptyColorizations =
        new ColorizationConfig[0];

    /** A subclass of ItemSource representing social identities. */
    public abstract class Item  implements ItemSource
    {
        /**
         * Returns the name of this avatar.
         */
        public abstract String getName ();

        // documentation inherited
        public ConfigurableWidget createWidget ()
        {
            // Default pill for subclasses that do not override it; it uses a null icon.
            return new ConfigurableWidget(_ctx, "ui/recipes/parts/pill_recipe/interface.dat",
                "Name", getName(), "Icon", null);
        }

        // documentation inherited
        public final int getSortOrder ()
        {
            // Every item returns the same value, so sort order never separates two items.
            return 44;
        }

        // documentation inherited
        public int compareItem (ItemSource oitem)
        {
            // Higher priority comes first, then names in ascending order. Example: guild ranks 0
            // and 2 give priorities 0 and -2, so the rank 0 member precedes the rank 2 member
            // whatever their names.
            Item other = (Item)oitem;
            return ComparisonChain.start()
                .compare(other.getPriority(), getPriority())
                .compare(getName(), other.getName())
                .result();
        }

        /**
         * Returns an integer by which additional sorting priority can be selected.
         */
        protected int getPriority ()
        {
            // Zero for every item except guild members, which override it.
            return 0;
        }

        public int compareTo (Object other)
        {
            // The argument must be an ItemSource; anything else fails the cast.
            return compareItem((ItemSource)other);
        }
    }

    public final class FriendItem extends Item
    {
        public FriendEntry friend;

        public FriendItem (FriendEntry friend)
        {
            this.friend = friend;
        }

        public ConfigurableWidget createWidget ()
        {
            // Friends show an empty secondary line and a translated friend type in the tooltip.
            ConfigurableWidget widget = createWhereaboutsPill(_ctx, friend.whereabouts, friend.name,
                "", _ctx.xlate("social", "m.friend"));
            widget.addListener("entryselect", new ActionListener2() {
                public void actionPerformed (ActionEvent ev) {
                    // The menu opens at the current mouse position and is told whether the friend
                    // is reachable now.
                    PlayerMenu.create(_ctx, getWindow(), friend.name,
                        friend.whereabouts.isReachable(), friend.whereabouts)
                        .popup(_ctx.getRoot().getMouseX(), _ctx.getRoot().getMouseY(), true);
                }
            });
            return widget;
        }

        // documentation inherited
        public String getName ()
        {
            return friend.name.toString();
        }
    }

    public final class FriendsHeader implements ItemSource {

        protected FriendsHeader ()
        {
        }

        public ConfigurableWidget createWidget ()
        {
            // The friends header hides the information line; a click on it opens the friends
            // options menu through FriendsOptionsListener.
            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                "ui/social/parts/interface_header.dat",
                "Options Label", _ctx.xlate("social", "m.friends_options"),
                "Show Information", false);
            widget.addListener(new FriendsOptionsListener(this));
            return widget;
        }

        public int getSortOrder ()
        {
            return 29;
        }

        public int compareTo (Object other)
        {
            // Always 0, so a header never orders itself relative to another source.
            return 0;
        }

        SocialPanel getPanel ()
        {
            // Lets FriendsOptionsListener reach the panel's context and window.
            return SocialPanel.this;
        }
    }

    public final class GuildHeader implements ItemSource {

        protected GuildHeader ()
        {
        }

        /** The panel holding this header. */
        final SocialPanel panel = SocialPanel.this;

        public ConfigurableWidget createWidget ()
        {
            // The information label is the guild's name, or the translated no-guild message when
            // none is set; it reflects _guild at the moment the widget is built.
            String info = (_guild == null) ?
                _ctx.xlate("guild", "m.no_guild") : _guild.name.toString();

            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                "ui/social/parts/interface_header.dat",
                "Options Label", _ctx.xlate("guild", "m.guild_options"),
                "Information Label", info);
            widget.addListener(new GuildHeaderListener(this));
            return widget;
        }

        public int getSortOrder ()
        {
            return 48;
        }

        public int compareTo (Object other)
        {
            return 0;
        }
    }

    public final class IgnoredItem extends Item
    {
        public Name name;

        public IgnoredItem (Name name)
        {
            this.name = name;
        }

        @Override
        public String getName () {
            return name.toString();
        }

        @Override
        public ConfigurableWidget createWidget ()
        {
            // Muted players get a fixed ignored icon, no colorization and an empty secondary line.
            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                "ui/social/parts/interface_pill.dat",
                "Name", name.toString(),
                "Icon", "ui/icon/social/ignored.png",
                "Colorization", emptyColorizations,
                "Secondary", "");

            replaceEntrySelect(widget, new Toggle(_ctx, name.toString()));

            widget.addListener("entryselect", new ActionListener2() {
                public void actionPerformed (ActionEvent ev) {
                    // Reachability is passed as false with no whereabouts, since this item holds
                    // only a name.
                    PlayerMenu.create(_ctx, getWindow(), name, false, null)
                        .popup(_ctx.getRoot().getMouseX(), _ctx.getRoot().getMouseY(), true);
                }
            });
            return widget;
        }
    }

    public final class GuildMemberItem extends Item
    {
        public GuildMemberEntry entry;

        public GuildMemberItem (GuildMemberEntry entry)
        {
            this.entry = entry;
        }

        public ConfigurableWidget createWidget ()
        {
            // The translated rank serves as both the secondary line and the tooltip type; the
            // message key is m.rank followed by the rank number.
            String rankKey = _ctx.xlate("guild", "m.rank." + entry.rank);
            ConfigurableWidget widget = createWhereaboutsPill(
                _ctx, entry.whereabouts, entry.name, rankKey, rankKey);
            // The player's own entry, matched by name against the player's knight, gets no click
            // menu.
            if (entry.name.equals(_ctx.getPlayerObject().knight)) return widget;
            widget.addListener("entryselect", new ActionListener2() {
                public void actionPerformed (ActionEvent ev) {
                    ProjectXContext ctx = _ctx;
                    ctx.getGuildManager();
                    GuildMemberMenu menu = new GuildMemberMenu(ctx, getWindow(), entry);
                    menu.popup(ctx.getRoot().getMouseX(), ctx.getRoot().getMouseY(), true);
                }
            });
            return widget;
        }

        // documentation inherited
        public String getName ()
        {
            return entry.name.toString();
        }

        // documentation inherited
        protected int getPriority ()
        {
            // Negated so lower rank numbers sort first under the descending priority comparison in
            // compareItem.
            return -entry.rank;
        }
    }

    public final class PartyHeader implements ItemSource {

        protected PartyHeader ()
        {
        }

        /** The panel holding this header. */
        final SocialPanel panel = SocialPanel.this;

        public ConfigurableWidget createWidget ()
        {
            // Whether this call returns a level party object decides both the information line and
            // the sort order below.
            LevelPartyObject levelObj = Lifecycle$1.a(party, LevelPartyObject.class);
            boolean showInfo = (levelObj != null);

            ConfigurableWidget widget = new ConfigurableWidget(_ctx,
                "ui/social/parts/interface_header.dat",
                "Options Label", _ctx.xlate("social", "m.party_options"),
                "Show Information", showInfo,
                "Information Label", getPartyInfo(levelObj));
            widget.addListener(new PartyHeaderListener(this));
            return widget;
        }

        public int getSortOrder ()
        {
            LevelPartyObject info =
                Lifecycle$1.a(party, LevelPartyObject.class);
            // The header's sort value is 40 with a level party object and 22 without.
            return (info != null) ? 40 : 22;
        }

        public int compareTo (Object other)
        {
            return 0;
        }
    }

    public final class PartyMemberItem extends Item
    {
        public PartyMember member;

        public PartyMemberItem (PartyMember member)
        {
            this.member = member;
        }

        public ConfigurableWidget createWidget ()
        {
            // The pill is built against the party captured in the panel's constructor.
            ConfigurableWidget widget = createPartyMemberPill(_ctx, member, party);
            // The menus are looked up before the self check, so even the player's own pill needs
            // the controller to be a ClientController.
            final PartyMemberMenus menus =
                ((ClientController)Controllers.getController(_ctx)).getPartyMemberMenus();
            if (member.name.equals(_ctx.getPlayerObject().knight)) {
                return widget;
            }

            widget.addListener("entryselect", new ActionListener2() {
                public void actionPerformed (ActionEvent ev) {
                    // createMenu may return null, in which case the click does nothing.
                    ActionPanel pan = menus.createMenu(member);
                    if (pan != null) {
                        pan.popup(_ctx.getRoot().getMouseX(), _ctx.getRoot().getMouseY(), true);
                    }
                }
            });
            return widget;
        }

        @Override
        public String getName ()
        {
            return member.name.toString();
        }

        @Override
        public int compareItem (ItemSource oitem)
        {
            // Party members sort by join order alone, ignoring priority and name; the other source
            // must also be a PartyMemberItem or the cast fails. Example: members with join orders
            // 1 and 3 list in that order.
            PartyMemberItem other = (PartyMemberItem)oitem;
            return ComparisonChain.start()
                .compare(member.joinOrder, other.member.joinOrder)
                .result();
        }
    }
}
