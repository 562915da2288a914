/*
 * Builds the social side panel on top of BaseListPanel's grouped list, with groups of online and
 * offline friends, guild members, party members and muted players, each entry drawn as a pill row.
 * While the panel is on screen it listens to the player object, the current guild and party
 * objects and the mute director. Set events on friends or members move one entry between a group's
 * online and offline maps in _groupMap and refresh only the groups they touched, while a guild or
 * party swap refreshes the whole list. The public static pill and tooltip builders are shared by
 * the inner info classes. Groups must be in _groupMap, put there by createGroups, before any
 * handler runs, because the handlers read them straight from the map.
 */
package com.garrotia.projectx.social.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Maps;
import com.samskivert.util.ObjectUtil;
import com.samskivert.util.StringUtil;
import com.garrotia.crowd.chat.client.MuteDirector;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.BaseListPanel;
import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.client.DungeonHudWindow;
import com.garrotia.projectx.dungeon.client.PartyPanel;
import com.garrotia.projectx.dungeon.client.PartyPopupMenu;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.guild.client.GuildMemberMenu;
import com.garrotia.projectx.guild.client.GuildPopupMenu;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Group;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.List;
import java.util.Map;

/**
 * Displays the user's social lists.
 */
public class SocialListPanel extends BaseListPanel
        implements SetListener, GuildCodes, DungeonCodes,
        DObjectDirector.Observer<GuildObject>, MuteDirector.MuteObserver, AttributeChangeListener
{

    /**
     * Create a ui representing a single knight.
     */
    public static UserInterface createKnightPill (
        ProjectXContext ctx, Whereabouts whereabouts, Name name, String secondary, final String type)
    {
        // select the icon, colorizations and item count
        String icon = null;
        // Starts with no colorizations and no icon; a place with no known summary keeps both, and
        // the pill is built with a null icon.
        ColorizationConfig[] colorizations = NULL_COLORIZATION;
        // -1 means no item count badge; only a party whereabouts replaces it, with its floor
        // number.
        int count = -1;
        // Someone who is somewhere gets an icon for that place; otherwise only
        // online-but-in-transit versus offline is shown.
        if (whereabouts.isSomewhere()) {
            if (whereabouts instanceof Whereabouts.Online) {
                int zoneId = ((Whereabouts.Online)whereabouts).zoneId;
                // town zone
                if (ZoneUtil.zoneType(zoneId) == 1) {
                    // The zone id passed to ZoneUtil packs a type and an inner id; the inner id
                    // indexes the server's town table.
                    int townId = ZoneUtil.zoneId(zoneId);
                    // A town id missing from the server object's towns leaves the icon null
                    // instead of failing.
                    TownSummary town = ctx.getServerObject().towns.get(townId);
                    if (town != null) {
                        icon = "ui/icon/map/" + town.icon + ".png";
                        colorizations = town.colorizations;
                    }
                // guild hall zone
                } else if (ZoneUtil.zoneType(zoneId) == 4) {
                    icon = Group.GUILD.getIcon();
                    colorizations = GUILDHALL_COLORIZATION;
                }
            } else if (whereabouts instanceof Whereabouts.Pvp) {
                icon = "ui/icon/gate/pvp.png";
                // PvP pills take their colours from the whereabouts key rather than from a server
                // summary.
                colorizations = ((Whereabouts.Pvp)whereabouts).key.getColorizationConfigs();

            } else if (whereabouts instanceof Whereabouts.Party) {
                int gateId = ((Whereabouts.Party)whereabouts).gateId;
                // As with towns, an unknown gate id leaves the default icon and colorizations.
                GateSummary gate = ctx.getServerObject().gates.get(gateId);
                if (gate != null) {
                    icon = gate.getIconPath();
                    colorizations = gate.getColorizations();
                }
                count = ((Whereabouts.Party) whereabouts).floor;
            }

        } else {
            icon = whereabouts.isOnline() ?
            		"ui/icon/social/transit.png" :
            		"ui/icon/social/offline.png";
        }

        // create the ui
        UserInterface itemEntry = new UserInterface(
            ctx, "ui/social/parts/interface_pill.dat",
            "Name", name.toString(),
            "Icon", icon,
            "Colorization", colorizations,
            "Secondary", secondary);

        // For example, a party whereabouts with floor 3 sets count to 3, and the "itemcount" label
        // shows "3"; every other case leaves count at -1 and the label untouched.
        if (count != -1) {
            ((Label)itemEntry.getComponent("itemcount")).setText(String.valueOf(count));
        }

        // finally replace the selection widget
        CheckBox check = new CheckBox(ctx, name.toString()) {
            // A near-zero timeout makes the tooltip appear almost at once when hovering.
            @Override public float getTooltipTimeout () { return 0.1f; }
            @Override public String getTooltipWindowStyle () { return "Default/Window"; }
            // Builds the tooltip lazily from the values captured when the pill was made, so it
            // shows that snapshot of the whereabouts and passes the type argument as the tooltip's
            // "Type" line.
            @Override protected Component createTooltipComponent (String tiptext) {
                return SocialListPanel.createTooltipComponent(ctx, whereabouts, name, null, type);
            }
        };
        // The new check box takes the place of the layout's own "entryselect", which is why
        // listeners are added to "entryselect" only after this call.
        makeUnselectable(itemEntry, check);
        // A tooltip text has to be set for the hover to trigger at all; the text is then replaced
        // by createTooltipComponent's interface.
        check.setTooltipText(name.toString());

        return itemEntry;
    }

    /**
     * Create a ui to represent a single party member.
     */
    public static UserInterface createPartyMemberPill (
            ProjectXContext ctx, PartyMember member, PartyObject partyobj)
    {
            // get the role of the party member
        String secondary = (member == partyobj.getLeader()) ? "m.party_leader" : "m.party_member";

        // use the party's icon
        PartyObject.ColorizedIcon ci = partyobj.getIcon(ctx);

        // A party with no colorizations gets the shared empty array, matching the knight pills.
        UserInterface itemEntry = new UserInterface(
            ctx, "ui/social/parts/interface_pill.dat",
            "Name", member.name.toString(),
            "Icon", ci.icon,
            "Colorization", ci.colorizations == null ? NULL_COLORIZATION : ci.colorizations,
            "Secondary", ctx.xlate("dungeon", secondary));

        // The pill's check box only reacts to clicks; it never shows a checked look.
        makeUnselectable(itemEntry, new CheckBox(ctx, member.name.toString()));

        return itemEntry;
    }

    /**
     * Make the specified UserInterface ui have a checkbox that has no check functionality, replacing
     * whatever entryselect exists.
     */
    public static void makeUnselectable (UserInterface ui, CheckBox check)
    {
        // properly configure new check box to be unclickable
        CheckBox ocheck = (CheckBox) ui.getComponent("entryselect");
        // Writes straight into the array returned by the old check box, copying styles 0 to 2 into
        // slots 4 to 6 so the second set of states looks the same as the first. The array must
        // hold at least seven entries.
        StyleConfig[] sconfigs = ocheck.getStyleConfigs();
        sconfigs[4] = sconfigs[0];
        sconfigs[5] = sconfigs[1];
        sconfigs[6] = sconfigs[2];
        check.setStyleConfigs(sconfigs);

        // replace in the ui
        check.setPreferredSize(ocheck.getPreferredSize(-1, -1));
        ui.replace("entryselect", check);
    }

    /**
     * Creates the standardized tooltip component for a knight pill.
     */
    public static Component createTooltipComponent (
            ProjectXContext ctx, Whereabouts whereabouts, Name name, Name guild, String secondary)
    {
        // Party size and limit come from the whereabouts itself and are shown as plain numbers.
        return new UserInterface(ctx, "ui/social/parts/interface_tooltip.dat",
            "Name", name.toString().toUpperCase(),
            "Type", secondary,
            "Body", describeWhereabouts(ctx, whereabouts),
            "Party Size", String.valueOf(whereabouts.getMembers()),
            "Party Limit", String.valueOf(whereabouts.getLimit()));
    }

    /**
     * Describes the given player's whereabouts: the scene title and, when set, its location.
     */
    public static String describeWhereabouts (ProjectXContext ctx, Whereabouts whereabouts)
    {
        // Whereabouts descriptions are message keys in the "social" bundle.
        MessageBundle msgs = ctx.getMessageManager().getBundle("social");

        // build the text from the current scene
        String body = ProjectXUtil.getSceneTitle(msgs.xlate(whereabouts.getDescription()));
        String extra = msgs.xlate(whereabouts.getExtra());
        // When the translated extra is blank the title alone is returned; otherwise "m.location"
        // formats title and extra together.
        if (!StringUtil.isBlank(extra)) {
            body = msgs.get("m.location", body, extra);
        }
        return body;
    }

    /**
     * Creates a SocialListPanel.
     */
    public SocialListPanel (ProjectXContext ctx)
    {
        // The true flag is passed on to BaseListPanel unchanged.
        super(ctx, true);
        setTitle(_msgs.get("t.social"));
    }

    @Override
    public void entryAdded(EntryAddedEvent event)
    {
        // Added and updated entries both take the non-remove path, which re-files the entry in its
        // online or offline group.
        update(event, false);
    }

    @Override
    public void entryRemoved(EntryRemovedEvent event)
    {
        // Removal reads the old entry, since the event carries no new one.
        update(event, true);
    }

    @Override
    public void entryUpdated(EntryUpdatedEvent event)
    {
        update(event, false);
    }

    @Override
    public void attributeChanged (AttributeChangedEvent event)
    {
        // Only "inviteOnly" is handled because it changes the party header's status text; the same
        // handler receives attribute events from the player, guild and party objects alike.
        if (event.getName().equals("inviteOnly")) {
            groupUpdated(_groupMap.get(Group.PARTY));
        }
    }

    /**
     * Called by the guild director when the player's guild object changes, and once from wasAdded.
     * Moves this panel's listener from the old guild object to the new one before refreshing, so
     * events from a previous guild stop reaching update.
     */
    public void dobjectChanged (GuildObject guildobj)
    {
        if (_guildobj != null) {
            _guildobj.removeListener(this);
        }
        _guildobj = guildobj;
        if (_guildobj != null) {
            _guildobj.addListener(this);
        }
        // updateList is the base panel's refresh; it rebuilds the groups against the new guild,
        // including the header's guild name.
        updateList();
    }

    /**
     * Mutes are keyed by the player's Name, the same key updateGroups uses for muted players.
     */
    public void muteChanged (Name playername, boolean nowMuted)
    {
        GroupInfo<SocialInfo> gi = _groupMap.get(Group.IGNORED);
        if (nowMuted) {
            gi.infos.put(playername, new MuteInfo(playername));
        } else {
            gi.infos.remove(playername);
        }
        // The ignored group hides itself when empty, so the first mute or last unmute also changes
        // whether it is shown.
        groupUpdated(gi);
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // start listening to various events
        _ctx.getPlayerObject().addListener(this);
        _ctx.getGuildDirector().addObserver(this);
        // The party observer is a separate object, so party swaps go through _partyObserver
        // instead of dobjectChanged.
        _ctx.getPartyDirector().addObserver(_partyObserver);
        // Feeding the current party and guild objects in by hand attaches listeners to them right
        // away instead of waiting for the next change.
        _partyObserver.dobjectChanged(_ctx.getPartyDirector().getDObject());
        dobjectChanged(_ctx.getGuildDirector().getDObject());
        _ctx.getMuteDirector().addMuteObserver(this);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // stop listening to everything
        _ctx.getPlayerObject().removeListener(this);
        _ctx.getGuildDirector().removeObserver(this);
        _ctx.getPartyDirector().removeObserver(_partyObserver);
        // The guild and party objects are only detached from, not cleared, so they keep their
        // values while the panel is off screen.
        if (_guildobj != null) {
            _guildobj.removeListener(this);
        }
        if (_partyobj != null) {
            _partyobj.removeListener(this);
        }
        _ctx.getMuteDirector().removeMuteObserver(this);
    }

    /**
     * Applies one set event to the groups. The online and offline maps are both cleared of the
     * entry first, and each flag records whether its map changed, so only touched groups are
     * redrawn. For example, a friend going offline is taken out of FRIEND (onUpdated true) and put
     * into FRIEND_OFFLINE (offUpdated true), so both groups refresh; removing a friend who was in
     * neither map refreshes nothing.
     */
    protected void update (EntryEvent event, boolean remove)
    {
        // get a couple of vars set up.
        String name = event.getName();
        GroupInfo<SocialInfo> on = null, off = null;
        boolean onUpdated = false, offUpdated = false;
        // Friend events come from the player object, whose set is named "friends".
        if (name.equals("friends")) {
            // determine where this friend is at and group them
            FriendEntry entry = (FriendEntry) (remove ? event.getOldEntry() : event.getEntry());
            on = _groupMap.get(Group.FRIEND);
            off = _groupMap.get(Group.FRIEND_OFFLINE);
            onUpdated = on.infos.remove(entry.knightId) != null;
            offUpdated = off.infos.remove(entry.knightId) != null;

            // add them where they'd like to be, if not removing
            if (!remove) {
                if (entry.whereabouts.isOnline()) {
                    onUpdated = true;
                    on.infos.put(entry.knightId, new FriendInfo(entry));
                } else {
                    offUpdated = true;
                    off.infos.put(entry.knightId, new FriendInfo(entry));
                }
            }

        } else if (_guildobj != null && _guildobj.getOid() == event.getTargetOid() &&
                   name.equals("members")) {
            // determine where this guild member is at and group them
            GuildMemberEntry entry = (GuildMemberEntry) (remove ? event.getOldEntry() : event.getEntry());
            on= _groupMap.get(Group.GUILD);
            off = _groupMap.get(Group.GUILD_OFFLINE);
            onUpdated = on.infos.remove(entry.knightId) != null;
            offUpdated = off.infos.remove(entry.knightId) != null;

            // add them where they'd like to be, if not removing
            if (!remove) {
                if (entry.whereabouts.isOnline()) {
                    onUpdated = true;
                    on.infos.put(entry.knightId, new GuildInfo(entry));
                } else {
                    offUpdated = true;
                    off.infos.put(entry.knightId, new GuildInfo(entry));
                }
            }

        } else if (_partyobj != null && _partyobj.getOid() == event.getTargetOid() &&
                   name.equals("members")) {
            // determine where this party member is at and group them
            PartyMember entry = (PartyMember) (remove ? event.getOldEntry() : event.getEntry());
            on= _groupMap.get(Group.PARTY);
            // The party has no offline group, so off stays null and offUpdated stays false; the
            // party group is always refreshed.
            onUpdated = true;

            // add or remove them
            if (remove) {
                // Party entries are keyed by member id, not knight id.
                on.infos.remove(entry.getMemberId());
            } else {
                on.infos.put(entry.getMemberId(), new PartyMemberInfo(entry));
            }

        }

        // update the ui if need be
        if (onUpdated) {
            groupUpdated(on);
        }
        if (offUpdated) {
            groupUpdated(off);
        }
    }

    @Override
    protected void createGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        // Only displayed groups are created, so only they get into _groupMap.
        for (Group group : Group.VALUES) {
            if(!group.isDisplayed()) {
                continue;
            }
            groups.add(createGroupInfo(group));
        }
    }

    /**
     * Builds one group and registers it in _groupMap under its Group value. The first switch picks
     * a GroupInfo subclass whose title or visibility depends on live panel state; name, icon and
     * open state are filled in afterwards and are read by those overrides when called.
     */
    protected GroupInfo<SocialInfo> createGroupInfo (Group group)
    {
        // important: create custom classes for each the items!
        GroupInfo<SocialInfo> gi;
        switch (group) {
        default:
            gi = new GroupInfo<>();
            break;
        case FRIEND:
            gi = new GroupInfo<SocialInfo>() {
                @Override
                public String getTitle ()
                {
                    // Titles read as shown-count of total, for example 3 friends shown out of 10
                    // in the player's friend set.
                    return _imsgs.get("m.group_count_of", _msgs.get(name), infos.size(),
                            _ctx.getPlayerObject().friends.size());
                }
            };
            break;
        case GUILD:
            gi = new GroupInfo<SocialInfo>() {
                @Override
                public String getTitle ()
                {
                    // With no guild the total is unknown, so the base title is used.
                    if (_guildobj == null) {
                        return super.getTitle();
                    }
                    return _imsgs.get("m.group_count_of", _msgs.get(name), infos.size(),
                            _guildobj.members.size());
                }
            };
            break;
        case FRIEND_OFFLINE:
            gi = new GroupInfo<>();
            break;
        case GUILD_OFFLINE:
            gi = new GroupInfo<SocialInfo>() {
                @Override
                public boolean showGroup ()
                {
                    // The offline guild group stays hidden while the player has no guild, even if
                    // entries remain in it.
                    return _guildobj != null && super.showGroup();
                }
            };
            break;
        case PARTY:
            gi = new GroupInfo<SocialInfo>() {
                @Override
                public boolean showGroup ()
                {
                    return _partyobj != null && super.showGroup();
                }
            };
            // The party header is set here; the second switch sets only the friend and guild
            // headers.
            gi.header = new PartyHeader();
            break;
        case IGNORED:
            gi = new GroupInfo<SocialInfo>() {
                @Override
                public boolean showGroup ()
                {
                    // Ignored shows only when it holds at least one muted player.
                    return !infos.isEmpty();
                }
            };
            break;
        case OFFLINE:
            gi = new GroupInfo<SocialInfo>() {
                @Override
                public boolean showGroup ()
                {
                    // only show the group if a sub-group shows
                    return _groupMap.get(Group.FRIEND_OFFLINE).showGroup() ||
                            _groupMap.get(Group.GUILD_OFFLINE).showGroup();
                }
                @Override
                public UserInterface createUI ()
                {
                    return new UserInterface(_ctx, "ui/social/parts/interface_subheader.dat",
                        "Options Label", _msgs.get(this.name));
                }
                public int getHeight ()
                {
                    // Matches the 22-pixel height used for the small headers.
                    return 22;
                }
            };
            break;
        }
        gi.name = group.toString();
        gi.icon = group.getIcon();
        // getOpenPref reads the group's open state from the panel's saved preferences.
        gi.open = getOpenPref(gi);

        // special case: set a header for the groups
        switch (group) {
        default:
            break;
        case FRIEND:
            gi.header = new FriendsHeader();
            break;
        case GUILD:
            gi.header = new GuildHeader();
            break;
        }

        // A later call for the same group replaces the earlier one.
        _groupMap.put(group, gi);
        return gi;
    }

    /** Party header information panel. */
    protected class PartyHeader implements UIInfo
    {
        @Override
        public UserInterface createUI ()
        {
            // ObjectUtil.as gives null when the party is missing or of another type, which hides
            // the information line.
            LevelPartyObject pobj= ObjectUtil.as(_partyobj, LevelPartyObject.class);
            boolean showInformation = pobj != null;
            UserInterface ui = new UserInterface(_ctx, "ui/social/parts/interface_header.dat",
                    "Options Label", _ctx.xlate("social", "m.party_options"),
                    "Show Information", showInformation,
                    "Information Label", getPartyStatus(pobj));

            ui.addListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent event) {
                    // Clicking anywhere on the header opens the party menu at the click point.
                    new PartyPopupMenu(_ctx, getWindow()).popup(event.getX(), event.getY(), false);
                }
            });
            return ui;
        }

        @Override
        public int getUIHeight()
        {
            LevelPartyObject pobj= ObjectUtil.as(_partyobj, LevelPartyObject.class);
            // 40 pixels leaves room for the status line; without it the header uses 22 like the
            // friends header.
            return pobj != null ? 40 : 22;
        }

        @Override
        public int compareTo (UIInfo other)
        {
            // Returns 0 because the header is not ordered against entries.
            return 0;
        }

    }

    /** Party information ui. */
    protected class PartyMemberInfo extends SocialInfo
    {
        public PartyMember member;

        public PartyMemberInfo (PartyMember member)
        {
            this.member = member;
        }

        @Override
        public UserInterface createUI ()
        {
            // The pill is drawn from _partyobj as it is at creation time.
            UserInterface ui = createPartyMemberPill(_ctx, member, _partyobj);

            // add popup menu options unless this is the player themselves
            final PartyPanel pp = ((DungeonHudWindow) HudWindow.getHud(_ctx)).getPartyPanel();
            // No menu is attached to the player's own row.
            if (!member.name.equals(_ctx.getPlayerObject().knight)) {
                ui.addListener(
                        "entryselect", new ActionListener() {
                            @Override
                            public void actionPerformed (ActionEvent event)
                            {
                                // call to the actual menu constructor
                                KnightPopupMenu popup = pp.createPopupMenu(member);
                                // createPopupMenu may give null, in which case the click does
                                // nothing.
                                if (popup != null) {
                                    popup.popup(
                                            _ctx.getRoot().getMouseX(),
                                            _ctx.getRoot().getMouseY(),
                                            false);
                                }
                            }
                        });
            }

            return ui;
        }

        @Override
        public String getName ()
        {
            return member.name.toString();
        }

        @Override
        public int compareTo (UIInfo other)
        {
            PartyMemberInfo pmi = (PartyMemberInfo) other;
            // Party rows sort by member id, ascending.
            return ComparisonChain.start()
                .compare(member.getMemberId(), pmi.member.getMemberId())
                .result();
        }

    }

    /** Friend information ui. */
    protected class FriendInfo extends SocialInfo
    {
        public FriendEntry friendEntry;

        public FriendInfo (FriendEntry friendEntry)
        {
            this.friendEntry = friendEntry;
        }

        @Override
        public UserInterface createUI ()
        {
            // Friends get no secondary text; "m.friend" is only shown as the tooltip type.
            UserInterface ui = createKnightPill(
                    _ctx, friendEntry.whereabouts, friendEntry.name, "",
                    _ctx.xlate("social", "m.friend"));

            // add popup menu options
            ui.addListener("entryselect", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    // Joinability is worked out at click time against server time, so the menu
                    // reflects the moment of the click rather than when the row was built.
                    long now = _ctx.getClient().toServerTime(System.currentTimeMillis());
                    KnightPopupMenu.createPopupMenu(_ctx, getWindow(), friendEntry.name,
                            friendEntry.whereabouts.isOnline(),
                                friendEntry.whereabouts.isJoinable(
                                        _ctx.getPlayerObject(),
                                        _ctx.getServerObject(), now)).popup(
                    		_ctx.getRoot().getMouseX(),
                    		_ctx.getRoot().getMouseY(),
                            false);
                }
            });

            return ui;
        }

        @Override
        public String getName ()
        {
            return friendEntry.name.toString();
        }
    }

    /** Friends information panel. */
    protected class FriendsHeader implements UIInfo
    {
        @Override
        public UserInterface createUI ()
        {
            UserInterface ui = new UserInterface(_ctx, "ui/social/parts/interface_header.dat",
                    "Options Label", _ctx.xlate("social", "m.friends_options"),
                    "Show Information", false);

            ui.addListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent event) {
                    new FriendsPopupMenu(_ctx, getWindow()).popup(event.getX(), event.getY(), false);
                }
            });

            return ui;
        }

        @Override
        public int getUIHeight()
        {
            return 22;
        }

        @Override
        public int compareTo (UIInfo other)
        {
            // defined by group
            return 0;
        }

    }

    /** Guild information ui. */
    protected class GuildInfo extends SocialInfo
    {
        public GuildMemberEntry memberEntry;

        public GuildInfo (GuildMemberEntry memberEntry)
        {
            this.memberEntry = memberEntry;
        }

        @Override
        public UserInterface createUI ()
        {

            // For example, rank 2 looks up "m.rank.2" in the guild bundle; the result is both the
            // pill's second line and the tooltip type.
            String rank = _ctx.xlate("guild", "m.rank."+memberEntry.rank);
            UserInterface ui = createKnightPill(
                _ctx, memberEntry.whereabouts, memberEntry.name, rank, rank);

            // add popup menu options
            if (!memberEntry.name.equals(_ctx.getPlayerObject().knight)) {
                ui.addListener("entryselect", new ActionListener() {
                    public void actionPerformed (ActionEvent event) {
                        // The converted time is not stored or passed on.
                        _ctx.getClient().toServerTime(System.currentTimeMillis());
                        new GuildMemberMenu(_ctx, getWindow(),
                            memberEntry).popup(
                            _ctx.getRoot().getMouseX(),
                            _ctx.getRoot().getMouseY(),
                            false);
                    }
                });
            }

            return ui;
        }

        @Override
        public String getName ()
        {
            return memberEntry.name.toString();
        }

        @Override
        protected int getPriority ()
        {
            // Negating the rank makes lower rank numbers sort first, since SocialInfo puts higher
            // priority first.
            return -memberEntry.rank;
        }
    }

    /** Guild information panel. */
    protected class GuildHeader implements UIInfo
    {
        @Override
        public UserInterface createUI ()
        {
            // Without a guild the header shows the "m.no_guild" text instead of a name.
            String guild = _guildobj == null ?
                    _ctx.xlate("guild", "m.no_guild") : _guildobj.name.toString();
            UserInterface ui = new UserInterface(_ctx, "ui/social/parts/interface_header.dat",
                    "Options Label", _ctx.xlate("guild", "m.guild_options"),
                    "Information Label", guild);

            ui.addListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent event) {
                    new GuildPopupMenu(_ctx, getWindow()).popup(event.getX(), event.getY(), false);
                }
            });

            return ui;
        }

        @Override
        public int getUIHeight()
        {
            // Always 40 because the information label is always present.
            return 40;
        }

        @Override
        public int compareTo (UIInfo other)
        {
            // defined by group
            return 0;
        }

    }

    /** Muted information ui. */
    protected class MuteInfo extends SocialInfo
    {
        public Name name;

        public MuteInfo (Name name)
        {
            this.name = name;
        }

        @Override
        public String getName ()
        {
            return name.toString();
        }

        @Override
        public UserInterface createUI ()
        {
            // Muted players use the recipe pill layout with a fixed ignored icon and no colours.
            UserInterface ui = new UserInterface(
                _ctx, "ui/recipes/parts/pill_recipe/interface.dat",
                "Name", this.getName(),
                "Icon", "ui/icon/social/ignored.png",
                "Colorization", NULL_COLORIZATION);
            makeUnselectable(ui, new CheckBox(_ctx, name.toString()));

            // add popup menu options
            ui.addListener("entryselect", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    // The menu is built as for an offline, not joinable player.
                    KnightPopupMenu.createPopupMenu(_ctx, getWindow(), name, false, false).popup(
                            _ctx.getRoot().getMouseX(),
                            _ctx.getRoot().getMouseY(),
                            false);
                }
            });

            return ui;
        }
    }

    @Override
    protected void infoSelected ()
    {
    }

    @Override
    protected String getBundle ()
    {
        return "social";
    }

    @Override
    protected void clearMap ()
    {
    }

    @Override
    protected void clearMap (Iterable<Object> ids)
    {
    }

    /**
     * Fills the groups from the full current data, applying the panel's search filter. An entry
     * that matches is added or replaced in its group; one that does not is removed from the group
     * it would belong to. Entries are replaced with new info objects each time, so rows reflect
     * the latest entry data.
     */
    @Override
    protected void updateGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        PlayerObject plobj = _ctx.getPlayerObject();

        // update the friends interface
        for (FriendEntry fe : plobj.friends) {
            // Online state picks the group; an entry left over in the other group is not removed
            // here.
            GroupInfo<SocialInfo> gi = _groupMap.get(
            		fe.whereabouts.isOnline() ? Group.FRIEND : Group.FRIEND_OFFLINE);
            if (validSearch(fe.name.toString())) {
                gi.infos.put(fe.knightId, new FriendInfo(fe));
            } else {
                gi.infos.remove(fe.knightId);
            }
        }

        // update the guild interface
        if (_guildobj != null) {
            for (GuildMemberEntry member : _guildobj.members) {
                GroupInfo<SocialInfo> gi = _groupMap.get(
                		member.whereabouts.isOnline() ? Group.GUILD : Group.GUILD_OFFLINE);
                if (validSearch(member.name.toString())) {
                    gi.infos.put(member.knightId, new GuildInfo(member));
                } else {
                    gi.infos.remove(member.knightId);
                }
            }
        }

        // update the party interface
        if (_partyobj != null) {
            GroupInfo<SocialInfo> gi = _groupMap.get(Group.PARTY);
            for (PartyMember member : _partyobj.members) {
                if (validSearch(member.name.toString())) {
                    gi.infos.put(member.getMemberId(), new PartyMemberInfo(member));
                } else {
                    gi.infos.remove(member.getMemberId());
                }
            }
        }

        // update ignored interface
        GroupInfo<SocialInfo> gi = _groupMap.get(Group.IGNORED);
        // The muted list comes from local preferences for this username, not from the server.
        for (Name muted : ProjectXPrefs.getMuted(_ctx.getPlayerObject().username)) {
            if (validSearch(muted.toString())) {
                gi.infos.put(muted, new MuteInfo(muted));
            } else {
                gi.infos.remove(muted);
            }
        }
    }

    @Override
    protected String prefsName ()
    {
        return "social";
    }

    /** Abstract base for displaying info about a knight. */
    protected abstract class SocialInfo implements UIInfo
    {
        /**
         * Base for every entry row; ordering is by priority, highest first, then by name.
         */
        public abstract String getName ();

        @Override
        public UserInterface createUI ()
        {
            // default to a recipe pill showing just the name
            UserInterface itemEntry = new UserInterface(
                _ctx, "ui/recipes/parts/pill_recipe/interface.dat",
                "Name", this.getName(),
                "Icon", null);

            return itemEntry;
        }

        @Override
        public int getUIHeight ()
        {
            // Entry rows are 44 pixels high, taller than any header.
            return 44;
        }

        @Override
        public int compareTo (UIInfo other)
        {
            // The cast means every entry in a group must be a SocialInfo.
            SocialInfo si = (SocialInfo) other;
            return ComparisonChain.start()
                .compare(si.getPriority(), this.getPriority())
                .compare(this.getName(), si.getName())
                .result();
        }

        /** Higher is more prestigious! */
        protected int getPriority ()
        {
            // Zero unless overridden, so friends, party and mute rows sort by name only.
            return 0;
        }

    }

    /** Finds the party status, or null. */
    protected String getPartyStatus (LevelPartyObject pobj)
    {
        // Null turns into a null information label for parties that are not LevelPartyObjects.
        if (pobj == null) {
            return null;
        }
        String state = null;
        // The checks run in order, so a party that is both restricted and invite-only shows
        // "m.restricted"; "m.full" is chosen only when no other state holds.
        if (pobj.restricted) {
            state = "m.restricted";
        } else if (pobj.inviteOnly) {
            state = "m.locked";
        } else if (pobj.isOpen()) {
            state = "m.open";
        } else {
            state = "m.full";
        }
        return _ctx.xlate("social", state);
    }

    /** A mapping of info for the window groups. */
    protected Map<Group, GroupInfo<SocialInfo>> _groupMap = Maps.newHashMap();

    /** A mapping of knight ids to their info objects. */
    protected Map<Integer, SocialInfo> _itemMap = Maps.newHashMap();

    /** Guild object. */
    protected GuildObject _guildobj;

    /** The party object, kept current by the party observer. */
    protected PartyObject _partyobj = _ctx.getPartyDirector().getDObject();

    /** Follows party changes, moving the listener to the new party object. */
    private final DObjectDirector.Observer<PartyObject> _partyObserver =
        new DObjectDirector.Observer<PartyObject>() {
            // Clears the party group because its entries belong to the old party, then refreshes
            // the whole list for the new one.
            public void dobjectChanged (PartyObject partyobj) {
                if (_partyobj != null) {
                    _partyobj.removeListener(SocialListPanel.this);
                }
                _partyobj = partyobj;
                if (_partyobj != null) {
                    _partyobj.addListener(SocialListPanel.this);
                }
                _groupMap.get(Group.PARTY).infos.clear();
                updateList();
            }
        };

    /** An empty colorization array. */
    protected static final ColorizationConfig[] NULL_COLORIZATION = new ColorizationConfig[0];

    /** The guild hall icon's colorization: the icon keeps its own colours. */
    protected static final ColorizationConfig[] GUILDHALL_COLORIZATION = NULL_COLORIZATION;
}
