// Stand-in for the client's chat director, written from this project's callers: chat posted
// on the place, the client object and the auxiliary sources is filtered and shown on the chat
// displays; typed chat runs slash commands through the registered handlers or is spoken
// through the speak service.
package com.garrotia.crowd.chat.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.crowd.chat.data.SystemMessage;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.crowd.client.LocationDirector;
import com.garrotia.crowd.client.LocationObserver;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.MessageEvent;
import com.garrotia.presents.dobj.MessageListener;
import com.garrotia.util.MessageBundle;

public class ChatDirector extends BasicDirector
    implements ChatCodes, LocationObserver
{
    /** Runs a slash command. */
    public static abstract class CommandHandler
    {
        /** Runs the command; returns SUCCESS, or a message to show. */
        public abstract String handleCommand (SpeakService speakSvc, String command, String args,
            String[] history);

        /** Whether the user may run the command. */
        public boolean checkAccess (BodyObject user)
        {
            return true;
        }

        /** The usage message of the command. */
        public String getUsage (String command)
        {
            return MessageBundle.tcompose("m.usage_" + command, command);
        }
    }

    /** Lists the commands, or shows the usage of the one named. */
    public class HelpHandler extends CommandHandler
    {
        public String handleCommand (SpeakService speakSvc, String command, String args,
            String[] history)
        {
            String name = (args == null) ? "" : args.trim();
            return getUsage(name, getCommandHandlers(name));
        }

        protected String getUsage (String command, Map<String, CommandHandler> possibleCommands)
        {
            if (possibleCommands.size() == 1) {
                Map.Entry<String, CommandHandler> entry =
                    possibleCommands.entrySet().iterator().next();
                return entry.getValue().getUsage(entry.getKey());
            }
            StringBuilder buf = new StringBuilder();
            for (String cmd : possibleCommands.keySet()) {
                if (!_showAliasesInUsage && _aliases.contains(cmd)) {
                    continue;
                }
                buf.append(buf.length() == 0 ? "" : " ").append("/").append(cmd);
            }
            return MessageBundle.tcompose("m.usage_help", buf.toString());
        }
    }

    /** Sends a tell; with no server there is no one to receive it. */
    public class TellHandler extends CommandHandler
    {
        public String handleCommand (SpeakService speakSvc, String command, String args,
            String[] history)
        {
            return "m.not_connected";
        }
    }

    public ChatDirector (CrowdContext ctx, String bundle)
    {
        super(ctx);
        _cctx = ctx;
        _bundle = bundle;
        registerCommandHandlers();
        LocationDirector locdir = ctx.getLocationDirector();
        if (locdir != null) {
            locdir.addLocationObserver(this);
        }
    }

    public boolean locationMayChange (int placeId)
    {
        return true;
    }

    /** Shows the chat posted on the new place in place of the old one's. */
    public void locationDidChange (PlaceObject place)
    {
        if (_place != null) {
            removeAuxiliarySource(_place);
        }
        _place = place;
        if (place != null) {
            addAuxiliarySource(place, PLACE_CHAT_TYPE);
        }
    }

    @Override
    protected void clientObjectUpdated (Client client)
    {
        super.clientObjectUpdated(client);
        if (_clobj != null) {
            removeAuxiliarySource(_clobj);
        }
        _clobj = client.getClientObject();
        if (_clobj != null) {
            addAuxiliarySource(_clobj, PLACE_CHAT_TYPE);
        }
    }

    @Override
    public void clientDidLogoff (Client client)
    {
        super.clientDidLogoff(client);
        if (_clobj != null) {
            removeAuxiliarySource(_clobj);
            _clobj = null;
        }
        _auxes.clear();
        locationDidChange(null);
        _cservice = null;
        _awayMessage = null;
    }

    /** Sets the message shown to those who speak to the away user; null clears it. */
    public void setAwayMessage (String message)
    {
        _awayMessage = message;
    }

    public void addChatFilter (ChatFilter filter)
    {
        _filters.add(filter);
    }

    public void removeChatFilter (ChatFilter filter)
    {
        _filters.remove(filter);
    }

    public void addChatDisplay (ChatDisplay display)
    {
        _displays.add(display);
    }

    public void removeChatDisplay (ChatDisplay display)
    {
        _displays.remove(display);
    }

    /** Shows the chat posted on the object, as the given local type. */
    public void addAuxiliarySource (DObject source, String localtype)
    {
        removeAuxiliarySource(source);
        MessageListener listener = new ChatListener(localtype);
        source.addListener(listener);
        _auxes.put(source, listener);
    }

    public void removeAuxiliarySource (DObject source)
    {
        MessageListener listener = _auxes.remove(source);
        if (listener != null) {
            source.removeListener(listener);
        }
    }

    public void displayInfo (String bundle, String message)
    {
        displaySystem(bundle, message, SystemMessage.INFO);
    }

    /** Shows an info message as the given local type of chat. */
    public void displayInfo (String bundle, String message, String localtype)
    {
        SystemMessage msg = new SystemMessage(message, bundle, SystemMessage.INFO);
        msg.setClientInfo(xlate(msg), localtype);
        dispatchPreparedMessage(msg);
    }

    public void displayFeedback (String bundle, String message)
    {
        displaySystem(bundle, message, SystemMessage.FEEDBACK);
    }

    public void displayAttention (String bundle, String message)
    {
        displaySystem(bundle, message, SystemMessage.ATTENTION);
    }

    /** Handles typed chat: a slash command, or speech; returns SUCCESS or a message. */
    public String requestChat (SpeakService speakSvc, String text, boolean record)
    {
        if (text.startsWith("/")) {
            int sidx = text.indexOf(' ');
            String command = text.substring(1, (sidx == -1) ? text.length() : sidx).toLowerCase();
            String args = (sidx == -1) ? "" : text.substring(sidx + 1).trim();
            Map<String, CommandHandler> possible = getCommandHandlers(command);
            if (possible.isEmpty()) {
                return MessageBundle.tcompose("m.unknown_command", command);
            }
            if (record) {
                _history.add(text);
            }
            CommandHandler handler = possible.containsKey(command) ? possible.get(command) :
                (possible.size() == 1 ? possible.values().iterator().next() : null);
            if (handler == null) {
                return MessageBundle.tcompose("m.unspecific_command", command);
            }
            return handler.handleCommand(speakSvc, command, args,
                _history.toArray(new String[_history.size()]));
        }
        return deliverChat(speakSvc, text, DEFAULT_MODE);
    }

    /** Speaks the message through the service, after the checks, transforms and filters. */
    protected String deliverChat (SpeakService speakSvc, String message, byte mode)
    {
        message = mogrifyChat(message, mode, true, true);
        String error = checkLength(message);
        if (error == null) {
            error = checkCanChat(speakSvc, message, mode);
        }
        if (error != null) {
            return error;
        }
        message = filter(message, null, true);
        if (message == null) {
            return SUCCESS;
        }
        if (speakSvc == null) {
            return "m.not_connected";
        }
        speakSvc.speak(message, mode);
        return SUCCESS;
    }

    public int getCommandHistorySize ()
    {
        return _history.size();
    }

    public String getCommandHistory (int index)
    {
        return _history.get(index);
    }

    public void clearHistory ()
    {
        _history.clear();
    }

    /** Tells the displays to forget what they show; displays here keep nothing to clear. */
    public void clearDisplays ()
    {
    }

    // the short names callers use for the members above

    public void j (String bundle, String message)
    {
        displayAttention(bundle, message);
    }

    /** Registers the standard command handlers. */
    protected void registerCommandHandlers ()
    {
        registerCommandHandler(null, "help", new HelpHandler());
        registerCommandHandler(null, "tell", new TellHandler());
    }

    /** Registers a handler under its command (and its translation, if the bundle has one). */
    protected void registerCommandHandler (MessageBundle msgs, String command,
        CommandHandler handler)
    {
        _handlers.put(command, handler);
        String key = "c." + command;
        if (msgs != null && msgs.exists(key)) {
            for (String name : msgs.get(key).split("\\s+")) {
                _handlers.put(name, handler);
                if (!name.equals(command)) {
                    _aliases.add(name);
                }
            }
        }
    }

    /** The handlers whose commands start with the given text and that the user may run. */
    protected Map<String, CommandHandler> getCommandHandlers (String command)
    {
        Map<String, CommandHandler> matches = new HashMap<String, CommandHandler>();
        BodyObject user = (BodyObject)_cctx.getClient().getClientObject();
        for (Map.Entry<String, CommandHandler> entry : _handlers.entrySet()) {
            if (entry.getKey().startsWith(command) &&
                (user == null || entry.getValue().checkAccess(user))) {
                matches.put(entry.getKey(), entry.getValue());
            }
        }
        return matches;
    }

    /** Trims the text and, if asked, capitalizes its first letter; no transforms are defined. */
    protected String mogrifyChat (String text, byte mode, boolean transformsAllowed,
        boolean capFirst)
    {
        text = text.trim();
        if (capFirst && text.length() > 0) {
            text = Character.toUpperCase(text.charAt(0)) + text.substring(1);
        }
        return text;
    }

    protected String mogrifyChat (String text)
    {
        return mogrifyChat(text, DEFAULT_MODE, true, true);
    }

    /** Returns null if the message is short enough to send, else the reason it is not. */
    protected String checkLength (String message)
    {
        return (message.length() > MAX_CHAT_LENGTH) ? "m.too_long" : null;
    }

    /** Returns null if the user may say the message, else the reason they may not. */
    protected String checkCanChat (SpeakService speakSvc, String message, byte mode)
    {
        return null;
    }

    /** Filters a received message and shows it. */
    protected void processReceivedMessage (ChatMessage msg, String localtype)
    {
        if (msg instanceof UserMessage) {
            UserMessage umsg = (UserMessage)msg;
            String text = filter(umsg.message, umsg.speaker, false);
            if (text == null) {
                return;
            }
            umsg.message = text;
        }
        msg.setClientInfo(xlate(msg), localtype);
        dispatchPreparedMessage(msg);
    }

    /** Shows a message on every display. */
    protected void dispatchPreparedMessage (ChatMessage message)
    {
        boolean displayed = false;
        for (ChatDisplay display : new ArrayList<ChatDisplay>(_displays)) {
            displayed = display.displayMessage(message, displayed) || displayed;
        }
    }

    protected void displaySystem (String bundle, String message, byte level)
    {
        SystemMessage msg = new SystemMessage(message, bundle, level);
        msg.setClientInfo(xlate(msg), PLACE_CHAT_TYPE);
        dispatchPreparedMessage(msg);
    }

    protected String filter (String message, com.garrotia.util.Name other, boolean outgoing)
    {
        for (ChatFilter filter : _filters) {
            if (message == null) {
                break;
            }
            message = filter.filter(message, other, outgoing);
        }
        return message;
    }

    /** The message's text; translation by bundle happens where messages are shown. */
    protected String xlate (ChatMessage msg)
    {
        return msg.message;
    }

    /** Hears the chat posted on a source. */
    protected class ChatListener implements MessageListener
    {
        public ChatListener (String localtype)
        {
            _localtype = localtype;
        }

        public void messageReceived (MessageEvent event)
        {
            if (SpeakUtil.CHAT_NOTIFICATION.equals(event.getName())) {
                processReceivedMessage((ChatMessage)event.getArgs()[0], _localtype);
            }
        }

        protected String _localtype;
    }

    /** The local type of chat shown in the place. */
    public static final String PLACE_CHAT_TYPE = "placeChat";

    /** The longest message that may be sent. */
    protected static final int MAX_CHAT_LENGTH = 256;

    /** Whether the help lists the commands' translated aliases too. */
    protected static boolean _showAliasesInUsage;

    protected CrowdContext _cctx;
    protected ClientObject _clobj;
    protected PlaceObject _place;
    /** The chat service of the session; there is none while logged off. */
    protected InvocationService<?> _cservice;
    protected String _awayMessage;
    protected Set<String> _aliases = new HashSet<String>();
    protected String _bundle;
    protected Map<String, CommandHandler> _handlers = new HashMap<String, CommandHandler>();
    protected List<ChatFilter> _filters = new ArrayList<ChatFilter>();
    protected List<ChatDisplay> _displays = new ArrayList<ChatDisplay>();
    protected Map<DObject, MessageListener> _auxes = new HashMap<DObject, MessageListener>();
    protected List<String> _history = new ArrayList<String>();
}
