/*
 * Extends the crowd chat director with the game's slash commands, chat filters, throttling and
 * chat displays. Registration builds a table of handlers of three kinds. Player commands send text
 * to the zone, trade, guild, officer, party or admin speak services. Support and admin commands
 * call the admin or invitation services. Each EmoteConfig also gets its own emote handler.
 * Incoming tells update _lastTeller, which the respond command reads back, and many handlers share
 * parseArguments and parseConfigReference. The overlay, entry and window exist only after init();
 * reinit() rebuilds the handlers, the curse filter and the displays, in that order.
 */
package com.garrotia.projectx.client.chat;

import com.google.common.collect.Lists;
import com.samskivert.util.ComparableArrayList;
import com.samskivert.util.KeyValue;
import com.samskivert.util.ListUtil;
import com.samskivert.util.StringUtil;
import com.samskivert.util.Throttle;
import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.Parameter;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.crowd.chat.client.ChatDirector;
import com.garrotia.crowd.chat.client.ChatFilter;
import com.garrotia.crowd.chat.client.CurseFilter;
import com.garrotia.crowd.chat.client.SpeakService;
import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.editor.Property;
import com.garrotia.export.Stringifier;
import com.garrotia.projectx.admin.client.ProjectXAdminService;
import com.garrotia.projectx.admin.data.AdminObject;
import com.garrotia.projectx.client.ComplainTree;
import com.garrotia.projectx.client.InvitationService;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ZoneInstanceDirector;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.data.PlaceUserMessage;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.data.ZoneInstanceObject;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.guild.data.OfficerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.NameFactory;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.EffectConfig;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Extends the standard chat director and handles game-specific special chat stuff.
 */
public class ProjectXChatDirector extends ChatDirector
    implements ProjectXCodes, ChatCodes
{
    /**
     * An abstract base class for special command handlers.
     */
    public static abstract class SpecialCommandHandler
        extends CommandHandler
    {
        /** Special handler types. */
        public enum Type { EMOTE, ADMIN };

        /**
         * Returns the handler's type.
         */
        public abstract Type getType ();
    }

    /**
     * Base class for commands restricted to admins.
     */
    public static abstract class AdminCommandHandler
        extends SpecialCommandHandler
    {
        /**
         * Grants access only when the user's tokens report admin. The cast assumes every user
         * checked here is a PlayerObject.
         */
        @Override // documentation inherited
        public boolean checkAccess (BodyObject user)
        {
            return ((PlayerObject)user).tokens.isAdmin();
        }

        // documentation inherited
        public Type getType ()
        {
            // Admin-only commands report the ADMIN type, so the help handler lists them under its
            // admin topic.
            return Type.ADMIN;
        }
    }

    /**
     * Base class for commands restricted to support staff and above.
     */
    public static abstract class SupportCommandHandler
        extends SpecialCommandHandler
    {
        /**
         * This gate uses isSupportPlus instead of the isAdmin check in AdminCommandHandler, with
         * the same PlayerObject cast.
         */
        @Override // documentation inherited
        public boolean checkAccess (BodyObject user)
        {
            return ((PlayerObject)user).tokens.isSupportPlus();
        }

        // documentation inherited
        public Type getType ()
        {
            // Support commands also report ADMIN, so help lists them with the admin commands under
            // the one admin topic rather than in a type of their own.
            return Type.ADMIN;
        }
    }

    /**
     * Creates a new chat director with the supplied context.
     */
    public ProjectXChatDirector (ProjectXContext ctx)
    {
        // Until the assignment below, this class's own _ctx field is still null, which is why code
        // reached from handler registration reads the context through xctx() instead.
        super(ctx, "chat");

        // keep this around
        _ctx = ctx;

        // add a curse filter
        addCurseFilter();

        // add a whitespace filter
        addChatFilter(new ChatFilter() {
            // Runs on both incoming and outgoing text and ignores the other user. Every run of
            // whitespace, tabs and newlines included, collapses to one space, so "hi \t\n there"
            // becomes "hi there". Leading or trailing runs become a single space rather than being
            // removed.
            public String filter (String msg, Name otherUser, boolean outgoing) {
                return _whitespace.matcher(msg).replaceAll(" ");
            }
            // Compiled once per filter instance and reused for every message.
            protected Pattern _whitespace = Pattern.compile("\\s+");
        });
    }

    /**
     * Reinitializes the chat director.
     */
    public void reinit ()
    {
        // clear our command handlers and set them up again
        _handlers.clear();
        // Handlers are cleared first so that re-registration does not pile onto stale ones. The
        // emote commands are rebuilt from whatever EmoteConfigs the config manager holds at this
        // point.
        registerCommandHandlers();

        // make sure that we've re-registered our curse filter
        addCurseFilter();

        // reinitialize the entry and window
        init();
    }

    /**
     * Creates our chat displays.
     */
    public void init ()
    {
        // remove our existing in-game display if we have one
        if (_overlay != null) {
            // Removing the old overlay first keeps repeated init() calls, such as the one from
            // reinit(), from leaving a stale overlay registered as a display.
            removeChatDisplay(_overlay);
        }
        // The overlay is registered as a chat display so that received messages reach it. The
        // entry and window are built afterwards, and the window takes both the overlay and the
        // entry, so it must be created last.
        addChatDisplay(_overlay = new ProjectXChatOverlay(_ctx));
        _entry = new ProjectXChatEntry(_ctx);
        _window = new ProjectXChatWindow(_ctx, _overlay, _entry);
    }

    /**
     * Returns a reference to the chat entry.
     */
    public ProjectXChatEntry getEntry ()
    {
        // Like the overlay and window getters below, this returns null until init() has created
        // the displays.
        return _entry;
    }

    /**
     * Returns a reference to the chat overlay.
     */
    public ProjectXChatOverlay getChatOverlay ()
    {
        return _overlay;
    }

    /**
     * Returns a reference to the chat window.
     */
    public ProjectXChatWindow getWindow ()
    {
        return _window;
    }

    /**
     * Returns the name of the last player to send us a tell.
     */
    public Name getLastTeller ()
    {
        // Set by dispatchPreparedMessage on each non-broadcast tell and cleared by clearDisplays,
        // so it is null before any tell has arrived.
        return _lastTeller;
    }

    /**
     * Shows a line that an actor of the scene said (already translated) as place chat, under the
     * actor's name.
     */
    public void sendPlaceChat (String speaker, String message, byte mode)
    {
        // The speaker string is wrapped in a Name and the message carries no bundle. The null
        // local type passed here is replaced with "placeChat" by processReceivedMessage, because
        // this is a PlaceUserMessage.
        processReceivedMessage(new PlaceUserMessage(new Name(speaker), null, message, mode), null);
    }

    /**
     * Returns the name of the command with the given key.
     */
    public String getChatCommand (String name)
    {
        MessageBundle msgs = _ctx.getMessageManager().getBundle(_bundle);
        // Looks up the localized entry under "c." plus the given key. When no such entry exists,
        // the key itself is returned as the command name.
        String key = "c." + name;
        if (!msgs.exists(key)) {
            return name;
        }
        String cmd = msgs.get(key);
        // Only the first word of the bundle entry is kept. An entry "tell name text" yields
        // "tell", and an entry with no space is returned whole.
        int idx = cmd.indexOf(' ');
        return (idx == -1) ? cmd : cmd.substring(0, idx);
    }

    /**
     * Returns true if the user is allowed to chat.
     */
    public boolean ensureCanChat ()
    {
        // Passes a null service and null message in default mode, so only the player and throttle
        // checks in checkCanChat apply. A call that reaches the throttle counts as one chat
        // operation even if nothing is then sent.
        String error = checkCanChat(null, null, ChatCodes.DEFAULT_MODE);
        if (error == null) {
            return true;
        }
        // The error is a key in this director's bundle and is shown as feedback, for example
        // "m.too_chatty" when the throttle refuses.
        displayFeedback(_bundle, error);
        return false;
    }

    @Override // documentation inherited
    public void clearDisplays ()
    {
        // After the superclass clears its displays, the typed entry text and the remembered teller
        // are reset. /respond then reports no last teller until a new tell arrives.
        super.clearDisplays();
        _entry.setText("");
        _lastTeller = null;
    }

    @Override // documentation inherited
    protected void registerCommandHandlers ()
    {
        // Superclass handlers go in first. The "help" and "tell" registrations below supply
        // subclassed versions of its HelpHandler and TellHandler.
        super.registerCommandHandlers();

        // xctx() is used here because _ctx may not be assigned yet when registration runs. The
        // ToggleHandler and EquipmentHandler constructors read the bundle the same way.
        MessageBundle msgs = xctx().getMessageManager().getBundle(_bundle);

        // register standard commands
        registerCommandHandler(msgs, "help", new HelpHandler() {
            public String handleCommand (SpeakService speaksvc, String command,
                                         String args, String[] history) {
                MessageBundle msgs = _ctx.getMessageManager().getBundle(_bundle);
                // Arguments equal, ignoring case, to the bundle's "m.emotes" text list only emote
                // handlers. Arguments equal to "m.admin" list ADMIN-type handlers, but only for
                // support-plus players. Anything else falls through to the standard help handling.
                if (args.equalsIgnoreCase(msgs.get("m.emotes"))) {
                    return getUsage(
                        command, getCommandHandlers(""), SpecialCommandHandler.Type.EMOTE);
                } else if (args.equalsIgnoreCase(msgs.get("m.admin")) &&
                        _ctx.getPlayerObject().tokens.isSupportPlus()) {
                    return getUsage(
                        command, getCommandHandlers(""), SpecialCommandHandler.Type.ADMIN);
                } else {
                    return super.handleCommand(speaksvc, command, args, history);
                }
            }
            // documentation inherited
            protected String getUsage (String command,
                                       Map<String, CommandHandler> possibleCommands) {
                // Plain help passes a null type, so only handlers that are not
                // SpecialCommandHandlers survive the filter below.
                return getUsage(command, possibleCommands, null);
            }
            protected String getUsage (String command,
                                       Map<String, CommandHandler> possibleCommands,
                                       SpecialCommandHandler.Type type) {
                // Filters the given map in place, removing through the iterator each handler whose
                // type differs from the requested one. Ordinary CommandHandlers count as null
                // type, so they survive only a null request, and emote or admin handlers survive
                // only their own topic.
                for (Iterator<CommandHandler> it = possibleCommands.values().iterator();
                        it.hasNext(); ) {
                    CommandHandler handler = it.next();
                    SpecialCommandHandler.Type htype = (handler instanceof SpecialCommandHandler) ?
                        ((SpecialCommandHandler)handler).getType() : null;
                    if (htype != type) {
                        it.remove();
                    }
                }
                // With no match left, the command's own usage is returned. With exactly one, that
                // handler's usage is shown as feedback under its key, and SUCCESS is returned so
                // that no error line follows.
                int nsize = possibleCommands.size();
                if (nsize == 0) {
                    return getUsage(command);
                } else if (nsize == 1) {
                    Map.Entry<String, CommandHandler> entry = possibleCommands.entrySet().iterator().next();
                    displayFeedback(null, entry.getValue().getUsage(entry.getKey()));
                    return ChatCodes.SUCCESS;
                } else {
                    // For the general listing only, pseudo-entries with null handlers are added so
                    // the topics show up. With command "help" and bundle text "emotes", the entry
                    // is "help emotes", plus the admin topic for support-plus players. The
                    // superclass then formats the whole remaining map.
                    if (type == null) {
                        MessageBundle msgs = _ctx.getMessageManager().getBundle(_bundle);
                        possibleCommands.put(command + " " + msgs.get("m.emotes"), null);
                        if (_ctx.getPlayerObject().tokens.isSupportPlus()) {
                            possibleCommands.put(command + " " + msgs.get("m.admin"), null);
                        }
                    }
                    return super.getUsage(command, possibleCommands);
                }
            }
        });
        // Tell targets go through the name validator's makeCasedName, the same normalization
        // applied to the last teller and to mute and complain names.
        registerCommandHandler(msgs, "tell", new TellHandler() {
            protected Name normalizeAsName (String handle) {
                return NameFactory.getValidator().makeCasedName(handle);
            }
        });
        registerCommandHandler(msgs, "respond", new RespondHandler());
        // The channel commands registered here hide themselves through checkAccess unless the
        // player belongs to that zone, guild, officer group or party.
        registerCommandHandler(msgs, "zone", new ZoneHandler());
        registerCommandHandler(msgs, "trade", new TradeHandler());
        registerCommandHandler(msgs, "guild", new GuildHandler());
        registerCommandHandler(msgs, "officer", new OfficerHandler());
        registerCommandHandler(msgs, "party", new PartyHandler());
        registerCommandHandler(msgs, "bug", new BugHandler());
        registerCommandHandler(msgs, "mute", new MuteHandler(true));
        registerCommandHandler(msgs, "unmute", new MuteHandler(false));
        registerCommandHandler(msgs, "complain", new ComplainHandler());
        registerCommandHandler(msgs, "away", new AwayHandler());
        registerCommandHandler(msgs, "back", new BackHandler());
        registerCommandHandler(msgs, "shout", new ShoutHandler());
        registerCommandHandler(msgs, "join", new JoinHandler());
        registerCommandHandler(msgs, "leave", new LeaveHandler());

        // register support level commands
        registerCommandHandler(msgs, "lbroadcast", new LBroadcastHandler());
        registerCommandHandler(msgs, "pbroadcast", new PBroadcastHandler());
        registerCommandHandler(msgs, "action", new ActionHandler());
        registerCommandHandler(msgs, "item", new ItemHandler());

        // register development level commands
        registerCommandHandler(msgs, "spawn", new SpawnHandler());
        registerCommandHandler(msgs, "fire", new FireHandler());

        // register super user commands
        registerCommandHandler(msgs, "reboot", new RebootHandler());
        // The group headings above do not set access; each handler's base class does. PGoHandler,
        // ToggleHandler and GrantHandler use the support-plus check, for example, while
        // RebootHandler, SpawnHandler and DebugHandler use the admin check.
        registerCommandHandler(msgs, "pgo", new PGoHandler());
        registerCommandHandler(msgs, "zgo", new ZGoHandler());
        registerCommandHandler(msgs, "sgo", new SGoHandler());
        registerCommandHandler(msgs, "toggle", new ToggleHandler());
        registerCommandHandler(msgs, "toggle_progress", new ToggleProgressHandler());
        registerCommandHandler(msgs, "grant", new GrantHandler());
        registerCommandHandler(msgs, "kick", new KickHandler());
        registerCommandHandler(msgs, "summon", new SummonHandler());
        registerCommandHandler(msgs, "recharge", new RechargeHandler());
        registerCommandHandler(msgs, "drain", new DrainHandler());
        registerCommandHandler(msgs, "advance", new AdvanceHandler());
        registerCommandHandler(msgs, "split", new SplitHandler());
        registerCommandHandler(msgs, "level", new LevelHandler());
        registerCommandHandler(msgs, "heat", new HeatHandler());
        registerCommandHandler(msgs, "variant", new VariantHandler());
        registerCommandHandler(msgs, "recipe", new RecipeHandler());
        registerCommandHandler(msgs, "craft", new CraftHandler());
        registerCommandHandler(msgs, "depth", new DepthHandler());
        registerCommandHandler(msgs, "admin", new AdminHandler());
        registerCommandHandler(msgs, "game_invite", new GameInviteHandler());
        registerCommandHandler(msgs, "grant_invite", new GrantInviteHandler());
        registerCommandHandler(msgs, "level_token", new LevelTokenHandler());
        registerCommandHandler(msgs, "item_pack", new ItemPackHandler());
        registerCommandHandler(msgs, "debug", new DebugHandler());

        // register emote commands
        ConfigGroup<EmoteConfig> group = xctx().getConfigManager().getGroup(EmoteConfig.class);
        // Registers one emote handler per EmoteConfig, keyed by the config name lowercased with US
        // rules so that the default locale cannot change the letters. Two configs whose names
        // differ only in case therefore map to the same command name.
        for (EmoteConfig config : group.getConfigs()) {
            String name = StringUtil.toUSLowerCase(config.getName());
            registerCommandHandler(msgs, name, new ConfigEmoteHandler(config));
        }
    }

    @Override // documentation inherited
    protected void processReceivedMessage (ChatMessage msg, String localtype)
    {
        // Any PlaceUserMessage is forced to the "placeChat" local type, whatever the caller
        // passed. All other messages keep the local type they were given.
        super.processReceivedMessage(
            msg, (msg instanceof PlaceUserMessage) ? "placeChat" : localtype);
    }

    @Override // documentation inherited
    protected void dispatchPreparedMessage (ChatMessage message)
    {
        // Runs after the superclass dispatch. Only user messages of local type "userChat" count as
        // tells here.
        super.dispatchPreparedMessage(message);

        // remember who last sent us a tell
        if (message instanceof UserMessage && "userChat".equals(message.localtype)) {
            UserMessage umsg = (UserMessage) message;
            // Broadcasts also arrive as user chat but are excluded, so /respond never targets a
            // broadcaster. The speaker's normalized name is re-cased through the validator before
            // it is stored.
            if (umsg.mode != ChatCodes.BROADCAST_MODE) {
                _lastTeller = NameFactory.getValidator().makeCasedName(umsg.speaker.getNormal());
            }
        }
    }

    @Override // documentation inherited
    protected String checkCanChat (SpeakService speakSvc, String message, byte mode)
    {
        // Chat passes without touching the throttle when there is no player object yet or the
        // player is support-plus. Otherwise throttleOp records the attempt; with the 4-per-10000
        // ms throttle, a fifth attempt inside that window returns "m.too_chatty".
        PlayerObject player = _ctx.getPlayerObject();
        if (player == null || player.tokens.isSupportPlus() || !_throttle.throttleOp()) {
            return null;
        }
        return "m.too_chatty";
    }

    @Override // documentation inherited
    protected String mogrifyChat (String text, byte mode, boolean transformsAllowed, boolean capFirst)
    {
        // Text transforms stay enabled only for default-mode chat. A shout, for example, passes
        // transformsAllowed as false even when the caller allowed transforms.
        return super.mogrifyChat(text, mode, transformsAllowed && mode == ChatCodes.DEFAULT_MODE, capFirst);
    }

    /**
     * Returns a cast reference to our typed context.
     */
    protected ProjectXContext xctx ()
    {
        // the superclass context is set before our own field, which may still be null here
        return (ProjectXContext)super._ctx;
    }

    /**
     * Adds the filter for curse words.
     */
    protected void addCurseFilter ()
    {
        // Removing the previous filter lets reinit() call this again without stacking two curse
        // filters.
        if (_curseFilter != null) {
            removeChatFilter(_curseFilter);
        }
        // Reads _ctx, so this can only run after the constructor has assigned that field. The
        // curse and stop word lists are read from the bundle each time the filter is rebuilt.
        MessageBundle msgs = _ctx.getMessageManager().getBundle(_bundle);
        addChatFilter(_curseFilter = new CurseFilter(
            msgs.get("x.cursewords"), msgs.get("x.stopwords")) {
            // The mode comes from the preferences whenever the filter asks for it, not once at
            // construction, so a changed preference needs no rebuild.
            public CurseFilter.Mode getFilterMode () {
                return ProjectXPrefs.getCurseFilterMode();
            }
        });
    }

    /**
     * Parse a config reference and optional parameters.
     */
    protected <T extends ManagedConfig> Object parseConfigReference (
            Class<T> clazz, String args)
    {
        // make sure the config exists
        String[] list = parseArguments(args);
        // The first token names the config. The result is either a String error for the caller to
        // return, or the ConfigReference, which callers tell apart with instanceof String. At
        // least one token is needed, so every caller rejects blank arguments first.
        ConfigReference<T> ref = new ConfigReference<T>(list[0]);
        T config = _ctx.getConfigManager().getConfig(clazz, ref);
        if (config == null) {
            return MessageBundle.tcompose("m.no_such_config", list[0]);
        }
        // A config that is not parameterized returns the bare reference, and any further tokens
        // are ignored.
        if (!(config instanceof ParameterizedConfig)) {
            return ref;
        }

        // parse the parameters (NAME VALUE)*
        ParameterizedConfig pconfig = (ParameterizedConfig)config;
        // Remaining tokens are NAME VALUE pairs, and the extra ii++ at the end of the loop skips
        // the value. For "mysword damage 5", parameter damage gets 5 converted by the stringifier
        // for its property type. A trailing name with no value, as in "mysword damage", yields
        // "m.missing_value".
        for (int ii = 1; ii < list.length; ii++) {
            if (ii + 1 >= list.length) {
                return "m.missing_value";
            }
            String name = list[ii];
            String value = list[ii + 1];
            // An unknown parameter, a parameter with no property on this config, and a property
            // type with no stringifier all give the same "m.invalid_param" error.
            Parameter param = pconfig.getParameter(name);
            if (param == null) {
                return MessageBundle.tcompose("m.invalid_param", name);
            }
            Property prop = param.getProperty(pconfig);
            if (prop == null) {
                return MessageBundle.tcompose("m.invalid_param", name);
            }
            Stringifier stringifier = Stringifier.getStringifier(prop.getType());
            if (stringifier == null) {
                return MessageBundle.tcompose("m.invalid_param", name);
            }
            // Any conversion exception is reported as "m.invalid_value" with the raw text.
            // Arguments already put for earlier pairs stay on the reference, but that reference is
            // not returned.
            try {
                ref.getArguments().put(name, stringifier.fromString(value));
            } catch (Exception e) {
                return MessageBundle.tcompose("m.invalid_value", value);
            }
            ii++;
        }
        return ref;
    }

    /**
     * Returns the zone instance director whose chat command matches the given name, or null if
     * none or more than one match.
     */
    protected ZoneInstanceDirector getZoneInstanceDirector (String name)
    {
        ZoneInstanceDirector director = null;
        // Each handler that getCommandHandlers returns for the lowercased name is mapped to a
        // director: ZoneHandler to the general zone director and TradeHandler to the trade one.
        // All other handlers are skipped.
        for (CommandHandler handler : getCommandHandlers(name.toLowerCase()).values()) {
            ZoneInstanceDirector odirector;
            if (handler instanceof ZoneHandler) {
                odirector = _ctx.getZoneGeneralDirector();
            } else if (handler instanceof TradeHandler) {
                odirector = _ctx.getZoneTradeDirector();
            } else {
                continue;
            }
            // The first director found is kept. A later handler mapping to a different director
            // makes the name ambiguous and yields null, while repeats of the same director are
            // fine. No match at all also leaves null, which join and leave treat as a usage error.
            if (director == null) {
                director = odirector;
            } else if (director != odirector) {
                return null; // ambiguous
            }
        }
        return director;
    }

    /**
     * Parses a set of command arguments.
     */
    protected static String[] parseArguments (String args)
    {
        // parse out the arguments according to quotes
        StreamTokenizer tok = new StreamTokenizer(new StringReader(args));
        // Every printable ASCII character from '!' to '~' becomes a word character, and both quote
        // marks are then made quote characters. Tokens therefore split only on whitespace, and a
        // quoted run such as "two words" comes back as one argument without its quotes.
        tok.wordChars('!', '~');
        tok.quoteChar('"');
        tok.quoteChar('\'');
        List<String> list = Lists.newArrayList();
        try {
            // StreamTokenizer still parses numbers by default, so a token starting with a digit
            // comes back as TT_NUMBER and is cast to int. "2.5" becomes "2", and "1abc" splits
            // into "1" and "abc".
            for (int ttype; (ttype = tok.nextToken()) != StreamTokenizer.TT_EOF; ) {
                if (ttype == StreamTokenizer.TT_WORD || ttype == '"' || ttype == '\'') {
                    list.add(tok.sval);
                } else if (ttype == StreamTokenizer.TT_NUMBER) {
                    list.add(String.valueOf((int)tok.nval));
                } else {
                    // Anything else the tokenizer returns as an ordinary character becomes a
                    // one-character argument.
                    list.add(String.valueOf((char)tok.ttype));
                }
            }
        } catch (IOException e) {
            // nothing to do; stop at error
        }
        // On an IOException from the reader, the tokens gathered so far are returned. Blank input
        // gives an empty array, which is why callers check the length or blankness before
        // indexing.
        return list.toArray(new String[list.size()]);
    }

    protected class RespondHandler extends CommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Sends the arguments as a tell to the last player who sent one; blank text gives
            // usage.
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            // No tell has arrived since start or since clearDisplays, so there is no one to
            // answer.
            if (_lastTeller == null) {
                return "m.no_last_teller";
            }

            // turn respond into a tell
            history[0] = getChatCommand("tell") + " " + _lastTeller + " ";
            // The history entry is rewritten to the localized tell prefix, so recalling it sends
            // an ordinary tell. With last teller Bob, text "hi" and a bundle tell command word of
            // "tell", the request is "/tell Bob hi".
            return requestChat(null, "/" + history[0] + args, true);
        }
    }

    protected class ZoneHandler extends CommandHandler
    {
        /**
         * Available only while the player object holds a nonzero general zone oid.
         */
        public boolean checkAccess (BodyObject user)
        {
            return _ctx.getPlayerObject().zoneGeneralOid != 0;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            // The zone object can still be missing while the oid is set; that case reports
            // "m.not_joined".
            ZoneInstanceObject zoneobj = _ctx.getZoneGeneralDirector().getDObject();
            if (zoneobj == null) {
                return "m.not_joined";
            }
            // history[0] keeps only the command and a space, so a recalled line is ready for the
            // next message to the same channel. The text goes to the zone object's speak service,
            // not to the service this handler was given.
            history[0] = command + " ";
            return requestChat(zoneobj.speakService, args, true);
        }
    }

    protected class TradeHandler extends CommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            // Same pattern as the general zone command, gated on the trade zone oid and sent
            // through the trade zone director's object.
            return _ctx.getPlayerObject().zoneTradeOid != 0;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            ZoneInstanceObject zoneobj = _ctx.getZoneTradeDirector().getDObject();
            if (zoneobj == null) {
                return "m.not_joined";
            }
            history[0] = command + " ";
            return requestChat(zoneobj.speakService, args, true);
        }
    }

    protected class GuildHandler extends CommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            // Requires a live guild object. handleCommand casts it without a null check and relies
            // on this gate.
            return _ctx.getGuildDirector().getDObject() != null;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            history[0] = command + " ";
            return requestChat(
                ((GuildObject)_ctx.getGuildDirector().getDObject()).speakService, args, true);
        }
    }

    protected class OfficerHandler extends CommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            // Requires a live officer object, which handleCommand then casts and uses for its
            // speak service.
            return _ctx.getOfficerDirector().getDObject() != null;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            history[0] = command + " ";
            return requestChat(
                ((OfficerObject)_ctx.getOfficerDirector().getDObject()).speakService, args, true);
        }
    }

    protected class PartyHandler extends CommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            // Requires a party object; handleCommand casts it to PartyObject for its speak
            // service.
            return _ctx.getPartyDirector().getDObject() != null;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            history[0] = command + " ";
            return requestChat(
                ((PartyObject)_ctx.getPartyDirector().getDObject()).speakService, args, true);
        }
    }

    protected class BugHandler extends CommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            history[0] = command + " ";
            // The whole argument text is the report, while history keeps only the command.
            _ctx.getApp().getGlobalControls().submitBugReport(args);
            return ChatCodes.SUCCESS;
        }
    }

    protected class MuteHandler extends CommandHandler
    {
        /**
         * One class serves both mute and unmute: true mutes the named player and false unmutes.
         */
        public MuteHandler (boolean turnOn)
        {
            _turnOn = turnOn;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            // validate the name
            Name name = NameFactory.getValidator().makeCasedName(args);
            // The name is re-cased by the validator before the check, and the invalid case echoes
            // the cased name. The player's own knight name is refused before any mute is set.
            if (!NameFactory.getValidator().isValidName(name)) {
                return MessageBundle.tcompose("m.invalid_name", name);
            }

            // we handle some invalid situations internally
            if (name.equals(_ctx.getPlayerObject().knight)) {
                return "m.mute_self";
            }

            history[0] = command + " ";
            _ctx.getMuteDirector().setMuted(name, _turnOn);
            return ChatCodes.SUCCESS;
        }

        /**
         * Fixed at construction; chooses whether setMuted turns muting on or off.
         */
        protected boolean _turnOn;
    }

    protected class ComplainHandler extends CommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            // validate the name
            Name name = NameFactory.getValidator().makeCasedName(args);
            // Same validation as mute, and the player's own name is refused with a
            // complaint-specific key.
            if (!NameFactory.getValidator().isValidName(name)) {
                return MessageBundle.tcompose("m.invalid_name", name);
            }

            // we handle some invalid situations internally
            if (name.equals(_ctx.getPlayerObject().knight)) {
                return "m.complain_self";
            }

            history[0] = command + " ";
            // Opens the complaint UI for the named player; nothing is sent to the server from
            // here.
            new ComplainTree(_ctx, name).show();
            return ChatCodes.SUCCESS;
        }
    }

    protected class AwayHandler extends CommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            // The full away text stays in history, unlike the channel commands, so recalling the
            // line reissues the same away message.
            history[0] = command + " " + args;
            setAwayMessage(args);
            displayFeedback("chat", "m.away_set");
            return ChatCodes.SUCCESS;
        }
    }

    protected class BackHandler extends CommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Takes no arguments; any text typed after the command is ignored.
            history[0] = command;
            setAwayMessage(null);
            displayFeedback("chat", "m.away_cleared");
            return ChatCodes.SUCCESS;
        }
    }

    protected class ShoutHandler extends CommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            history[0] = command + " ";
            // Shouts go through the speak service this handler was given, in SHOUT_MODE.
            return deliverChat(speaksvc, args, ChatCodes.SHOUT_MODE);
        }
    }

    protected class JoinHandler extends CommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            // Gated on the general zone oid even though the argument may name the trade channel.
            return _ctx.getPlayerObject().zoneGeneralOid != 0;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            ZoneInstanceDirector director = getZoneInstanceDirector(args);
            if (director == null) {
                return getUsage(command);
            }
            // Joining a channel that is already enabled reports "m.already_joined" without
            // changing state. Success returns "m.joined" as the result key.
            if (director.isEnabled()) {
                return "m.already_joined";
            }

            history[0] = command + " " + args;
            director.setEnabled(true);
            return "m.joined";
        }
    }

    protected class LeaveHandler extends CommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            return _ctx.getPlayerObject().zoneGeneralOid != 0;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            ZoneInstanceDirector director = getZoneInstanceDirector(args);
            if (director == null) {
                return getUsage(command);
            }
            // Leaving a channel that is not enabled reports "m.not_joined". Otherwise the director
            // is disabled and "m.left" is returned.
            if (!director.isEnabled()) {
                return "m.not_joined";
            }

            history[0] = command + " " + args;
            director.setEnabled(false);
            return "m.left";
        }
    }

    protected class ConfigEmoteHandler extends SpecialCommandHandler
    {
        public ConfigEmoteHandler (EmoteConfig config)
        {
            _config = config;
        }

        // documentation inherited
        public boolean checkAccess (BodyObject user)
        {
            // Emotes are offered only while the current place is a ProjectXSceneObject. The cast
            // of the place object in handleCommand relies on this check.
            return (_ctx.getLocationDirector().getPlaceObject() instanceof ProjectXSceneObject);
        }

        // documentation inherited
        public Type getType ()
        {
            // Marks this handler as an emote, so help lists it only under the emotes topic.
            return Type.EMOTE;
        }

        // documentation inherited
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // History is set before the throttle check, so even a refused emote can be recalled.
            history[0] = command + " " + args;

            // check for generic messages
            String error = checkCanChat(speaksvc, null, ChatCodes.DEFAULT_MODE);
            // Emotes count against the same chat throttle as ordinary messages.
            if (error != null) {
                return error;
            }

            // send the message
            PlaceObject plobj = _ctx.getLocationDirector().getPlaceObject();
            ((ProjectXSceneObject)plobj).projectXSceneService.performEmote(
                _config.getName(), StringUtil.isBlank(args) ? null : new Name(args),
                new FeedbackListener(_ctx, "chat"));
            // A blank argument sends no target; otherwise the text is used as typed as the
            // target's name. Results from the server arrive through the feedback listener.
            return ChatCodes.SUCCESS;
        }

        /** The emote configuration. */
        protected EmoteConfig _config;
    }

    protected class LBroadcastHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            // Arguments are "<locale> <message>". For "en Server restarting", the locale is "en"
            // and the message is "Server restarting". A single word, or a locale not in
            // DeploymentConfig's supported list, gives usage.
            int idx = args.indexOf(' ');
            if (idx == -1) {
                return getUsage(command);
            }
            String language = args.substring(0, idx);
            if (!ListUtil.contains(DeploymentConfig.getSupportedLocales(), language)) {
                return getUsage(command);
            }
            // The message is prepared like normal chat: mogrified, length-checked, then run
            // through the outgoing filters, which include the curse and whitespace filters
            // registered here.
            String message = mogrifyChat(args.substring(idx + 1));
            String err = checkLength(message);
            if (err != null) {
                return err;
            }
            message = filter(message, null, true);
            // A null result means a filter dropped the message. The failure is shown as feedback,
            // and SUCCESS is returned so that no second error appears.
            if (message == null) {
                displayFeedback(
                    _bundle, MessageBundle.compose("m.broadcast_failed", "m.filtered"));
                return ChatCodes.SUCCESS;
            }
            _ctx.getClient().requireService(ProjectXAdminService.class).languageBroadcast(
                language, message, new FeedbackListener(
                    _ctx, "chat", null, "m.broadcast_failed"));
            // History keeps the command and the locale, so the next broadcast to that locale needs
            // only the text.
            history[0] = command + " " + language + " ";
            return ChatCodes.SUCCESS;
        }
    }

    protected class PBroadcastHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            String message = mogrifyChat(args);
            String err = checkLength(message);
            if (err != null) {
                return err;
            }
            message = filter(message, null, true);
            if (message == null) {
                displayFeedback(
                    _bundle, MessageBundle.compose("m.broadcast_failed", "m.filtered"));
                return ChatCodes.SUCCESS;
            }
            // Same preparation and filter checks as the locale broadcast, but with no locale, sent
            // through peerBroadcast.
            _ctx.getClient().requireService(ProjectXAdminService.class).peerBroadcast(
                message, new FeedbackListener(_ctx, "chat", null, "m.broadcast_failed"));
            history[0] = command + " ";
            return ChatCodes.SUCCESS;
        }
    }

    protected class ActionHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            // The first token is the action name and the second, if present, its argument; further
            // tokens are dropped. The app's view is cast to ProjectXSceneView, so that view is
            // assumed to be active.
            String[] list = parseArguments(args);
            ProjectXSceneView view = (ProjectXSceneView)_ctx.getApp().getView();
            view.getController().handleAction(this, list[0], (list.length > 1) ? list[1] : null);
            return ChatCodes.SUCCESS;
        }
    }

    protected class ItemHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;

            // make sure the item exists
            Object result = parseConfigReference(ItemConfig.class, args);
            // A String result is an error to return. Anything else is the ConfigReference, cast
            // unchecked for createItem, whose other two arguments are fixed at 1 and 0.
            if (result instanceof String) {
                return (String)result;
            }
            // issue the request
            _ctx.getClient().requireService(ProjectXAdminService.class).createItem(
                (ConfigReference<ItemConfig>)result, 1, 0,
                new FeedbackListener(_ctx, "chat", "m.item_created"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class SpawnHandler extends AdminCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;

            // make sure the actor exists
            Object result = parseConfigReference(ActorConfig.class, args);
            // Same parse as the item command, applied to ActorConfig with its parameter pairs.
            if (result instanceof String) {
                return (String)result;
            }
            // issue the request
            _ctx.getClient().requireService(ProjectXAdminService.class).spawnActor(
                (ConfigReference<ActorConfig>)result,
                new FeedbackListener(_ctx, "chat", "m.actor_spawned"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class FireHandler extends AdminCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;

            // make sure the effect exists
            Object result = parseConfigReference(EffectConfig.class, args);
            // Same parse as the item command, applied to EffectConfig.
            if (result instanceof String) {
                return (String)result;
            }
            // issue the request
            _ctx.getClient().requireService(ProjectXAdminService.class).fireEffect(
                (ConfigReference<EffectConfig>)result,
                new FeedbackListener(_ctx, "chat", "m.effect_fired"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class RebootHandler extends AdminCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            int delay;
            String msg = null;
            try {
                // Arguments are "<delay> [message]". "5 going down" gives delay 5 and message
                // "going down", while "5" alone leaves the message null. A delay that is not an
                // integer gives usage.
                int idx = args.indexOf(' ');
                if (idx == -1) {
                    delay = Integer.parseInt(args);
                } else {
                    delay = Integer.parseInt(args.substring(0, idx));
                    msg = args.substring(idx + 1);
                }
            } catch (NumberFormatException nfe) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            _ctx.getClient().requireService(ProjectXAdminService.class).scheduleReboot(
                delay, msg, new FeedbackListener(_ctx, "chat", "m.reboot_scheduled"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class PGoHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            // The target name is used as typed, not re-cased through the validator as the mute and
            // complain commands do.
            _ctx.getClient().requireService(ProjectXAdminService.class).moveToPlayer(
                new Name(args), new FeedbackListener(_ctx, "chat", "m.moving_to_player"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class ZGoHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            // The zone text is passed raw; the outcome is reported through the feedback listener.
            _ctx.getClient().requireService(ProjectXAdminService.class).moveToZone(
                args, new FeedbackListener(_ctx, "chat", "m.moving_to_zone"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class SGoHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            // The scene text is passed raw, as for the zone command.
            _ctx.getClient().requireService(ProjectXAdminService.class).moveToScene(
                args, new FeedbackListener(_ctx, "chat", "m.moving_to_scene"));
            return ChatCodes.SUCCESS;
        }
    }

    protected abstract class BaseToggleHandler extends SupportCommandHandler
    {
        public void addFlag (MessageBundle msgs, String name, int value)
        {
            // Flags are keyed by their localized "f." names and kept sorted by insertSorted, so
            // matches and ambiguity lists come out in sorted order.
            _flags.insertSorted(new KeyValue<String, Integer>(msgs.get("f." + name), value));
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;

            // parse the arguments
            for (String arg : parseArguments(args)) {
                // Each token toggles one flag in turn. The first failure stops the loop and is
                // returned, but flags toggled before it have already been requested.
                String result = toggle(arg);
                if (!result.equals(ChatCodes.SUCCESS)) {
                    return result;
                }
            }
            return ChatCodes.SUCCESS;
        }

        protected String toggle (String arg)
        {
            // find matching flags
            List<KeyValue<String, Integer>> matching = Lists.newArrayList();
            // Matches by prefix against every flag, so an exact name still counts as ambiguous if
            // it also starts another name. With "invincible" and "invisible", the token "inv"
            // returns "m.unspecific_flag" listing both, while "invin" picks one.
            for (int ii = 0, nn = _flags.size(); ii < nn; ii++) {
                KeyValue<String, Integer> flag = _flags.get(ii);
                if (flag.key.startsWith(arg)) {
                    matching.add(flag);
                }
            }
            int size = matching.size();
            if (size == 0) {
                return MessageBundle.tcompose("m.unknown_flag", arg);
            }
            if (size > 1) {
                StringBuilder buf = new StringBuilder();
                for (int ii = 0, nn = matching.size(); ii < nn; ii++) {
                    if (ii > 0) {
                        buf.append(' ');
                    }
                    buf.append(matching.get(ii).key);
                }
                return MessageBundle.tcompose("m.unspecific_flag", buf);
            }

            setFlag(matching.get(0));
            return ChatCodes.SUCCESS;
        }

        /**
         * Subclasses send the request for the single matched flag.
         */
        protected abstract void setFlag (KeyValue<String, Integer> flag);

        /**
         * Shared between toggle and the subclass constructors, which fill it through addFlag.
         */
        protected ComparableArrayList<KeyValue<String, Integer>> _flags =
            new ComparableArrayList<KeyValue<String, Integer>>();
    }

    protected class ToggleHandler extends BaseToggleHandler
    {
        public ToggleHandler ()
        {
            MessageBundle msgs = xctx().getMessageManager().getBundle(_bundle);
            // The values are bit masks passed to isSet and setFlag. The names come from the
            // bundle, so a typed prefix must match the localized text.
            addFlag(msgs, "invincible", 1);
            addFlag(msgs, "invisible", 2);
            addFlag(msgs, "stealth", 4);
            addFlag(msgs, "uncollidable", 8);
            addFlag(msgs, "fast", 16);
            addFlag(msgs, "unlimited", 64);
            addFlag(msgs, "debug", 128);
            addFlag(msgs, "game_master", 256);
            addFlag(msgs, "monster_number", 512);
        }

        protected void setFlag (KeyValue<String, Integer> flag)
        {
            // invert the flag
            boolean value = !_ctx.getPlayerObject().isSet(flag.value);
            // The new state is the inverse of the local player object's current flag. A toggle
            // sent before an earlier change has reached the client therefore sends the same value
            // again.
            _ctx.getClient().requireService(ProjectXAdminService.class).setFlag(
                flag.value, value, new FeedbackListener(_ctx, "chat", MessageBundle.tcompose(
                    value ? "m.set_flag" : "m.cleared_flag", flag.key)));
        }
    }

    protected class ToggleProgressHandler extends BaseToggleHandler
    {
        public ToggleProgressHandler ()
        {
            MessageBundle msgs = xctx().getMessageManager().getBundle(_bundle);
            // Progress flags use hasProgress and setProgressFlag rather than the player flag bits.
            addFlag(msgs, "tier_2_access", 1);
            addFlag(msgs, "tier_3_access", 2);
        }

        protected void setFlag (KeyValue<String, Integer> flag)
        {
            // invert the flag
            boolean value = !_ctx.getPlayerObject().hasProgress(flag.value);
            _ctx.getClient().requireService(ProjectXAdminService.class).setProgressFlag(
                flag.value, value, new FeedbackListener(_ctx, "chat", MessageBundle.tcompose(
                    value ? "m.set_flag" : "m.cleared_flag", flag.key)));
        }
    }

    protected class GrantHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            int number;
            try {
                // The amount must parse as an int; negative values are not rejected here.
                number = Integer.parseInt(args);
            } catch (NumberFormatException nfe) {
                return getUsage(command);
            }

            history[0] = command + " " + args;
            _ctx.getClient().requireService(ProjectXAdminService.class).grantCrowns(
                number, new FeedbackListener(_ctx, "chat", "m.crowns_granted"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class KickHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            Name name = new Name(args);
            // The name is used as typed, and the feedback message is composed with it.
            _ctx.getClient().requireService(ProjectXAdminService.class).kickPlayer(
                name, new FeedbackListener(_ctx, "chat", MessageBundle.tcompose("m.kicked", name)));
            return ChatCodes.SUCCESS;
        }
    }

    protected class SummonHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            Name name = new Name(args);
            _ctx.getClient().requireService(ProjectXAdminService.class).summonPlayer(
                name, new FeedbackListener(_ctx, "chat", "m.summoning_player"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class RechargeHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            history[0] = command + " " + args;
            // Blank arguments target the player's own knight name.
            Name name = StringUtil.isBlank(args) ? _ctx.getPlayerObject().knight : new Name(args);
            _ctx.getClient().requireService(ProjectXAdminService.class).rechargePlayer(
                name, new FeedbackListener(_ctx, "chat", "m.recharged"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class DrainHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            history[0] = command + " " + args;
            // As with recharge, blank arguments drain the player's own knight name.
            Name name = StringUtil.isBlank(args) ? _ctx.getPlayerObject().knight : new Name(args);
            _ctx.getClient().requireService(ProjectXAdminService.class).drainPlayer(
                name, new FeedbackListener(_ctx, "chat", "m.drained"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class AdvanceHandler extends SupportCommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            // Needs both the support-plus check and a party object.
            return super.checkAccess(user) && (_ctx.getPartyDirector().getDObject() != null);
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // The floor count defaults to 1, so "/advance 3" asks for 3 floors. An unparsable
            // value or one below 1 gives usage.
            int floors = 1;
            if (!StringUtil.isBlank(args)) {
                try {
                    floors = Integer.parseInt(args);
                } catch (NumberFormatException e) {
                    return getUsage(command);
                }
                if (floors < 1) {
                    return getUsage(command);
                }
            }

            history[0] = command + " " + args;
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            // The request goes out only if the party lookup as LevelPartyObject finds an object;
            // otherwise nothing is sent and SUCCESS is still returned.
            if (partyobj != null) {
                partyobj.levelPartyService.advance(floors, new FeedbackListener(_ctx, "chat"));
            }
            return ChatCodes.SUCCESS;
        }
    }

    protected class SplitHandler extends SupportCommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            return super.checkAccess(user) && (_ctx.getPartyDirector().getDObject() != null);
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Blank means advance. Otherwise Boolean.parseBoolean accepts only "true", in any
            // case, so "yes" or "1" mean no advance.
            boolean advance = StringUtil.isBlank(args) || Boolean.parseBoolean(args);
            history[0] = command + " " + args;

            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            if (partyobj != null) {
                partyobj.levelPartyService.split(
                    null, advance, new FeedbackListener(_ctx, "chat"));
            }
            return ChatCodes.SUCCESS;
        }
    }

    protected abstract class EquipmentHandler extends SupportCommandHandler
    {
        public EquipmentHandler ()
        {
            MessageBundle msgs = xctx().getMessageManager().getBundle(_bundle);
            // Slot names map to equipment indices: the weapon uses the first entry of
            // ItemCodes.WEAPON_SLOTS, and the others use fixed numbers. This constructor fills the
            // list for every subclass, whose own constructors are empty.
            addFlag(msgs, "weapon", ItemCodes.WEAPON_SLOTS[0]);
            addFlag(msgs, "armor", 1);
            addFlag(msgs, "helmet", 0);
            addFlag(msgs, "shield", 2);
        }

        public void addFlag (MessageBundle msgs, String name, int value)
        {
            _flags.insertSorted(new KeyValue<String, Integer>(msgs.get("f." + name), value));
        }

        /**
         * Same prefix matching as BaseToggleHandler.toggle, but it fills the caller's list. It
         * returns null on a single match, or an item-specific error key for none or several.
         */
        protected String findMatching (String arg, List<KeyValue<String, Integer>> matching)
        {
            // find matching flags
            for (int ii = 0, nn = _flags.size(); ii < nn; ii++) {
                KeyValue<String, Integer> flag = _flags.get(ii);
                if (flag.key.startsWith(arg)) {
                    matching.add(flag);
                }
            }
            int size = matching.size();
            if (size == 0) {
                return MessageBundle.tcompose("m.unknown_item", arg);
            }
            if (size > 1) {
                StringBuilder buf = new StringBuilder();
                for (int ii = 0, nn = matching.size(); ii < nn; ii++) {
                    if (ii > 0) {
                        buf.append(' ');
                    }
                    buf.append(matching.get(ii).key);
                }
                return MessageBundle.tcompose("m.unspecific_item", buf);
            }
            return null;
        }

        /**
         * Slot entries sorted by localized name, filled by the EquipmentHandler constructor.
         */
        protected ComparableArrayList<KeyValue<String, Integer>> _flags =
            new ComparableArrayList<KeyValue<String, Integer>>();
    }

    protected class LevelHandler extends EquipmentHandler
    {
        protected LevelHandler ()
        {
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Arguments are "<slot> <level>". The typed level is 1-based and decremented before
            // sending, so "/level weapon 5" sends 4 while the feedback still shows 5.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            int level = 0;
            if (arr.length != 2) {
                return getUsage(command);

            } else {
                try {
                    level = Integer.parseInt(arr[1]);
                } catch (NumberFormatException e) {
                    return getUsage(command);
                }
            }
            level--;
            List<KeyValue<String, Integer>> matching = Lists.newArrayList();
            // A null result means exactly one slot matched, which is what matching.get(0) below
            // relies on.
            String result = findMatching(arr[0], matching);
            if (result != null) {
                return result;
            }

            history[0] = command + " " + args;
            KeyValue<String, Integer> flag = matching.get(0);
            _ctx.getClient().requireService(ProjectXAdminService.class).setLevel(
                flag.value, level, new FeedbackListener(
                    _ctx, "chat",
                    MessageBundle.tcompose("m.set_level", flag.key, Integer.valueOf(level + 1))));
            return ChatCodes.SUCCESS;
        }
    }

    protected class HeatHandler extends EquipmentHandler
    {
        protected HeatHandler ()
        {
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Same "<slot> <number>" form as the level command, but the value is sent unchanged.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            int heat = 0;
            if (arr.length != 2) {
                return getUsage(command);

            } else {
                try {
                    heat = Integer.parseInt(arr[1]);
                } catch (NumberFormatException e) {
                    return getUsage(command);
                }
            }
            List<KeyValue<String, Integer>> matching = Lists.newArrayList();
            String result = findMatching(arr[0], matching);
            if (result != null) {
                return result;
            }

            history[0] = command + " " + args;
            KeyValue<String, Integer> flag = matching.get(0);
            _ctx.getClient().requireService(ProjectXAdminService.class).setHeat(
                flag.value, heat, new FeedbackListener(
                    _ctx, "chat", MessageBundle.tcompose("m.set_heat", flag.key, Integer.valueOf(heat))));
            return ChatCodes.SUCCESS;
        }
    }

    protected class VariantHandler extends EquipmentHandler
    {
        protected VariantHandler ()
        {
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // The second token is either the literal "clear", which clears the slot's variants, or
            // a variant name to add. It is not parsed as a number.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            int level = 0;
            if (arr.length != 2) {
                return getUsage(command);
            }
            List<KeyValue<String, Integer>> matching = Lists.newArrayList();
            String result = findMatching(arr[0], matching);
            if (result != null) {
                return result;
            }

            history[0] = command + " " + args;
            KeyValue<String, Integer> flag = matching.get(0);
            if ("clear".equals(arr[1])) {
                _ctx.getClient().requireService(ProjectXAdminService.class).clearVariants(
                    flag.value, new FeedbackListener(
                        _ctx, "chat", MessageBundle.tcompose("m.variants_cleared", flag.key)));
            } else {
                _ctx.getClient().requireService(ProjectXAdminService.class).addVariant(
                    flag.value, arr[1], new FeedbackListener(
                        _ctx, "chat", MessageBundle.tcompose("m.variant_added", flag.key)));
            }
            return ChatCodes.SUCCESS;
        }
    }

    protected class RecipeHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Exactly one token, the recipe name; blank input or extra tokens give usage.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            if (arr.length != 1) {
                return getUsage(command);
            }

            _ctx.getClient().requireService(ProjectXAdminService.class).registerRecipe(arr[0],
                new FeedbackListener(_ctx, "chat", "m.recipe_registered"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class CraftHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Exactly one token, the recipe to craft.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            if (arr.length != 1) {
                return getUsage(command);
            }

            _ctx.getClient().requireService(ProjectXAdminService.class).craftRecipe(arr[0],
                new FeedbackListener(_ctx, "chat", "m.crafted"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class DepthHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Exactly one token, which must parse as an int.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            if (arr.length != 1) {
                return getUsage(command);
            }

            int depth = 0;
            try {
                depth = Integer.parseInt(arr[0]);
            } catch (NumberFormatException e) {
                return getUsage(command);
            }

            _ctx.getClient().requireService(ProjectXAdminService.class).setDepth(depth,
                new FeedbackListener(_ctx, "chat", MessageBundle.tcompose("m.depth_set", Integer.valueOf(depth))));
            return ChatCodes.SUCCESS;
        }
    }

    protected class AdminHandler extends AdminCommandHandler
    {
        public boolean checkAccess (BodyObject user)
        {
            // Overrides the admin-token check: access depends only on the admin director having an
            // admin object.
            return _ctx.getAdminDirector().getDObject() != null;
        }

        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }

            history[0] = command + " ";
            // Text goes to the admin object's speak service, the same pattern as the guild and
            // party channels.
            return requestChat(
                ((AdminObject)_ctx.getAdminDirector().getDObject()).speakService, args, true);
        }
    }

    protected class GameInviteHandler extends SupportCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Exactly one token, the address. It is sent together with the player's username and
            // language preference to the invitation service.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            if (arr.length != 1) {
                return getUsage(command);
            }

            String email = arr[0];
            PlayerObject plobj = _ctx.getPlayerObject();
            _ctx.getClient().requireService(InvitationService.class).sendLocaleInvitation(
                plobj.username.toString(), email, ProjectXPrefs.getLanguage(),
                new FeedbackListener(_ctx, "chat", "m.invitation_sent"));
            return ChatCodes.SUCCESS;
        }
    }

    protected class GrantInviteHandler extends AdminCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            String[] arr = ProjectXChatDirector.parseArguments(args);
            // Any argument at all gives usage.
            if (arr.length != 0) {
                return getUsage(command);
            }

            _ctx.getClient().requireService(InvitationService.class).grantInvitation();
            return ChatCodes.SUCCESS;
        }
    }

    protected class LevelTokenHandler extends AdminCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Arguments are "<tier> <tokens>", both sent as typed, while the feedback shows
            // tier+1. "/level_token 0 3" therefore reports tier 1 with 3 tokens.
            String[] arr = ProjectXChatDirector.parseArguments(args);
            int tier = 0, tokens = 0;
            if (arr.length != 2) {
                return getUsage(command);
            } else {
                try {
                    tier = Integer.parseInt(arr[0]);
                    tokens = Integer.parseInt(arr[1]);
                } catch (NumberFormatException e) {
                    return getUsage(command);
                }
            }
            _ctx.getClient().requireService(ProjectXAdminService.class).setLevelTokens(
                tier, tokens, new FeedbackListener(
                    _ctx, "chat", MessageBundle.tcompose("m.tokens_set", Integer.valueOf(tier + 1), Integer.valueOf(tokens))));
            return ChatCodes.SUCCESS;
        }
    }

    protected class ItemPackHandler extends AdminCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            // Arguments are "<pack> [player]"; with no player, the pack goes to the player's own
            // knight name. History is set even when usage is returned.
            history[0] = command + " " + args;
            String[] arr = ProjectXChatDirector.parseArguments(args);
            if (arr.length < 1 || arr.length > 2) {
                return getUsage(command);
            }
            Name name = (arr.length < 2) ? _ctx.getPlayerObject().knight : new Name(arr[1]);
            _ctx.getClient().requireService(ProjectXAdminService.class).giveItemPack(
                arr[0], name, new FeedbackListener(
                    _ctx, "chat", MessageBundle.tcompose("m.item_pack_granted", arr[0])));
            return ChatCodes.SUCCESS;
        }
    }

    protected class DebugHandler extends AdminCommandHandler
    {
        public String handleCommand (
                SpeakService speaksvc, String command, String args, String[] history)
        {
            if (StringUtil.isBlank(args)) {
                return getUsage(command);
            }
            history[0] = command + " " + args;
            _ctx.getClient().requireService(ProjectXAdminService.class).handleDebugCommand(
                args, new FeedbackListener(_ctx, "chat") {
                    // Shows the server's string reply after passing it through
                    // MessageBundle.taint; a null reply shows nothing.
                    @Override public void requestProcessed (Object result) {
                        if (result != null) {
                            displayFeedback("chat", MessageBundle.taint((String)result));
                        }
                    }
                });
            return ChatCodes.SUCCESS;
        }
    }

    /** Our chat overlay. */
    protected ProjectXChatOverlay _overlay;

    /** A reference to the chat entry. */
    protected ProjectXChatEntry _entry;

    /** A reference to the chat window. */
    protected ProjectXChatWindow _window;

    /** The name of the last player to send us a tell. */
    protected Name _lastTeller;

    /** Prevents us from chatting too frequently. */
    protected Throttle _throttle = new Throttle(4, 10000L);

    /** The chat filter for curse words. */
    protected CurseFilter _curseFilter;

    /** A casted reference to the context. */
    protected ProjectXContext _ctx;

    static {
        // An inherited static flag, set once when the class loads, so it applies to every director
        // instance rather than only this one.
        _showAliasesInUsage = true;
    }
}
