/*
 * Builds the player's popup menu in sections. Each add...Options method appends items that fit the
 * player's current equipment, friends, guild, party or character state, most of them after a
 * header, and returns the menu so that calls can be chained after create. handleAction then maps
 * each item's action string to the work it starts: opening dialogs and windows, or calling guild,
 * party, Steam and ident services. The guild and party objects are stored in fields while their
 * sections are built, and the matching actions read those fields, so a section must be added
 * before its actions fire. Checkbox items show the state at build time, and their actions send the
 * inverse of it.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.garrotia.froth.SteamFriends;
import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.GuiPopup;
import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.PanelWindow;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.guild.client.GuildBagWindow;
import com.garrotia.projectx.guild.client.GuildService;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.partner.client.SteamDirector;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays a list of configuration options, updated to match the user's current state.
 */
public final class PlayerContextMenu extends ActionPanel
        implements com.garrotia.presents.dobj.ChangeListener, ProjectXCodes, GuildCodes
{
    /**
     * Creates a new player menu.
     */
    public static PlayerContextMenu create (ProjectXContext ctx, Window host)
    {

        // The constructor is private, so menus are made here and their sections are added
        // afterwards by chaining.
        return new PlayerContextMenu(ctx, host);
    }

    public final PlayerContextMenu addItemOptions ()
    {
        addItem("projectx", "equipment");
        if (_ctx.getPlayerObject().hasCustomAppearance()) {
            addItem("projectx", "style_kit");
        }
        return this;
    }

    public final PlayerContextMenu addSocialOptions ()
    {
        addHeader("social", "m.friends_options");
        // Friend requests are offered only below 250 friends; at 250 or more the item is left out.
        if (_ctx.getPlayerObject().friends.size() < 250) {
            addItem("social", "add_friend");
        }
        if (_ctx.getSteamDirector().isInGameJoinable()) {
            addItem("social", "invite_steam_friend");
            // With nobody online the item is shown but disabled rather than left out; handleAction
            // checks the list again and returns early if it is empty.
            if (_ctx.getSteamDirector().getOnlineFriends().isEmpty()) {
                // disable the item just added when there is nobody to invite
                Container com = getItemContainer();
                com.getComponent(com.getComponentCount()-1).setEnabled(false);
            }
        }
        return this;
    }

    public final PlayerContextMenu addGuildOptions ()
    {
        // Kept in a field because the leave_guild and show_treasury actions read the guild's name
        // and id from it, and those items are added only in the non-null branch below.
        guild = (GuildObject)_ctx.getGuildDirector().getGuildObject();
        addHeader("guild", "m.guild_options");
        PlayerObject player = _ctx.getPlayerObject();
        if (guild == null) {
            addItem("guild", "create_guild");
        } else {
            if (_ctx.getGuildDirector().canVisitHall()) {
                addLabeledItem("projectx", "b.to_guildhall", "guild_hall");
            }
            // The player's own member entry is looked up by knight name, and the guild decides
            // from that entry whether the invite item appears.
            GuildMemberEntry member = guild.members.get(player.knight);
            if (guild.canInvite(member)) {
                addItem("guild", "invite_to_guild");
            }
            addItem("guild", "leave_guild");
            addItem("guild", "show_treasury");
            if (BroadcastChannels.isHallEditingEnabled()) {
                addItem("guild", "edit_hall");
            }
        }
        return this;
    }

    public final PlayerContextMenu addPartyOptions ()
    {
        // The action handlers and InviteToPartyDialog read these fields later; either one is null
        // when no party object is found.
        levelParty = _ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);
        dungeonParty = _ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);
        addHeader("social", "m.party_options");
        boolean inviteAllowed = _ctx.getPartyDirector().isLeader();
        // Status and settings appear only when the party allows more than one member, so a
        // memberLimit of 1 skips the whole block.
        if (levelParty != null && levelParty.memberLimit > 1) {
            addInfoItem("social", levelParty.getStatusText(), true, "Menu/Information");
            if (inviteAllowed) {
                createCheckboxItem("social", "open_to_all", !levelParty.inviteOnly);
                if (levelParty.inviteOnly) {
                    createCheckboxItem("social", "open_to_friends", levelParty.allowFriends);
                    createCheckboxItem("social", "open_to_guild", levelParty.allowGuild);
                } else {
                    // While the party is not invite-only, the friend and guild options are shown
                    // checked and cannot be toggled.
                    addDisabledCheckboxItem("social", "open_to_friends", true);
                    addDisabledCheckboxItem("social", "open_to_guild", true);
                }
            }
            // The party object decides whether the invite item appears, given whether this player
            // leads the party.
            if (levelParty.canInvite(inviteAllowed)) {
                addItem("social", "invite_to_party");
            }
        }
        // Going solo is offered only when the party has at least two members.
        if (dungeonParty != null && dungeonParty.members.size() > 1) {
            addItem("social", "go_solo");
        }
        // The leave item depends on flag bit 32 of the player object, checked whether or not a
        // party object was found.
        if (_ctx.getPlayerObject().isSet(32)) {
            addItem("social", "leave_party");
        }
        return this;
    }
    public final PlayerContextMenu addCharacterOptions () {
        addHeader("social", "m.characteroptions");
        // The checkbox reflects flag bit 1024, and the allowfullinspect action sends the inverse
        // of that same bit.
        createCheckboxItem("social", "allowfullinspect", _ctx.getPlayerObject().isSet(1024));
        return this;
    }
    /**
     * Adds an enabled item whose icon is a checked or unchecked box, chosen by value.
     */
    private MenuItem createCheckboxItem (String group, String message, boolean value)
    {
        return addIconItem(group, message,
                new ImageIcon(_ctx.getImageCache().getImage(
                        value ? "ui/checkbox/checked.png" : "ui/checkbox/unchecked.png")));
    }

    /**
     * Built directly so that it can be disabled: the label is the group's translation of the
     * m.-prefixed message, the icon a disabled box, and the message itself the item's action name.
     */
    private void addDisabledCheckboxItem (String group, String message, boolean value)
    {
        MenuItem item = new MenuItem(_ctx, _ctx.xlate(group, "m." + message),
                new ImageIcon(_ctx.getImageCache().getImage(
                value ? "ui/checkbox/checked_disabled.png" : "ui/checkbox/unchecked_disabled.png")),
                message);
        item.setEnabled(false);
        addMenuItem(item);
    }

    @Override // documentation inherited
    public final void handleAction (String action, Object arg)
    {
        // Each branch matches one action string from the items added above; an action with no
        // match does nothing.
        if (action.equals("equipment")) {
            ClientController.get(_ctx).showEquipment(null);
        } else if (action.equals("style_kit")) {
            new StyleKitWindow(_ctx, getParentWindow()).display(false);
        } else if (action.equals("add_friend")) {
            GuiPopup nameField = new GuiPopup(_ctx);
            nameField.setPreferredWidth(400);
            // The dialog adds this field as its message input and reads its text when the request
            // is submitted.
            new FriendRequestDialog(this, _ctx, "social", null, "m.befriend_name",
            "m.cancel", "m.submit_request", nameField).show();
        } else if (action.equals("invite_steam_friend")) {
            java.util.List<Long> friends = _ctx.getSteamDirector().getOnlineFriends();
            if (friends.isEmpty()) {
                return;
            }
            // The entries are Steam ids, and the formatter shows each one as the friend's persona
            // name.
            ComboBox<Long> friendList = new ComboBox<Long>(_ctx, friends, new ComboBox.TextFormatter() {
                @Override
                public String getText (Object object) {
                    Long persona = (Long)object;
                    return SteamFriends.getFriendPersonaName(persona);
                }
            });
            // Index 0 exists because an empty list returned above, so the box always starts with a
            // friend selected.
            friendList.setSelectedIndex(0);

            new ConfirmDialog(_ctx, "social",
                    "m.invite_persona", "m.cancel", "m.invite_low") {
                {
                    // The instance initializer inserts the combo box ahead of the dialog's last
                    // component.
                    add(getComponentCount()-1, friendList);
                }

                @Override protected void onConfirm () {
                    // Only the selected friend is invited, wrapped in a one-element list.
                    _ctx.getSteamDirector().inviteFriends(
                            Lists.newArrayList(friendList.getSelected()));
                }
            }.show();
        } else if (action.equals("create_guild")) {
            PanelWindow window =
                    new CreateGuildWindow(this, _ctx, _ctx.xlate("guild", "m.create_guild"));
            _ctx.getRoot().addWindow(window, true);
        } else if (action.equals("guild_hall")) {
            _ctx.getGuildDirector().goToHall(null);
        } else if (action.equals("invite_to_guild")) {
            _ctx.getGuildDirector().inviteToGuild(null);
        } else if (action.equals("leave_guild")) {
            String message = MessageBundle.compose("m.confirm_leave", guild.name);
            new ConfirmDialog(_ctx, "guild", message, "m.cancel", "m.leave_guild") {
                @Override protected void onConfirm () {
                    _ctx.getClient().requireService(GuildService.class)
                            .leaveGuild(new ButtonSet<>(_ctx, "guild"));
                }
            }.show();
        } else if (action.equals("show_treasury")) {
            GuildBagWindow.open(_ctx, guild.guildId, GuildBagType.TREASURY, GuildBagWindow.Mode.PLAIN);
        } else if (action.equals("edit_hall")) {
            _ctx.getGuildDirector().editHall();
        } else if (action.equals("open_to_all")) {
            // Each toggle sends the inverse of the party's current setting, with a social chat
            // listener for the result.
            levelParty.levelPartyService.setInviteOnly(!levelParty.inviteOnly, 
                    new ChatEntryListener(_ctx, "social"));
        } else if (action.equals("open_to_friends")) {
            levelParty.levelPartyService.setAllowFriends(!levelParty.allowFriends, 
                    new ChatEntryListener(_ctx, "social"));
        } else if (action.equals("open_to_guild")) {
            levelParty.levelPartyService.setAllowGuild(!levelParty.allowGuild, 
                    new ChatEntryListener(_ctx, "social"));
        } else if (action.equals("invite_to_party")) {
            new InviteToPartyDialog(this, _ctx, "social", null, "m.invite_name",
            "m.cancel", "m.invite_low").show();
        } else if (action.equals("go_solo")) {
            new ConfirmDialog(_ctx, "social", "m.confirm_go_solo", "m.cancel", "b.go_solo") {
                @Override protected void onConfirm () {
                    // Going solo boots the player's own knight name from the dungeon party.
                    dungeonParty.levelPartyService.bootMember(_ctx.getPlayerObject().knight, 
                            new ChatEntryListener(_ctx, "social"));
                }
            }.show();
        } else if (action.equals("leave_party")) {
            // Leaving the party opens the return dialog instead of calling a party service.
            OptionsDialog.showReturnDialog(_ctx);
        } else if (action.equals("allowfullinspect")) {
            _ctx.getClient().requireService(IdentService.class).setAvailable(
                    !_ctx.getPlayerObject().isSet(1024));
        }
    }

    /**
     * Constructs a new popup menu.
     */
    private PlayerContextMenu (ProjectXContext ctx, Window host)
    {
        super(ctx, host);
        // The menu is titled with the player's knight name.
        setTitle(ctx.getPlayerObject().knight.toString());
}

    /**
     * The guild the player belongs to.
     */
    private GuildObject guild;

    protected LevelPartyObject dungeonParty;

    protected LevelPartyObject levelParty;
}
