package com.garrotia.projectx.social.data;

import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.social.client.SocialService;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Contains data regarding a notification (invitation, etc.).
 */
public abstract class Notification
    implements DSet.Entry, ItemCodes
{
    /**
     * A notification regarding a trade request.
     */
    public static class TradeRequest extends Notification
    {
        /** The name of the player requesting the trade. */
        public Name name;

        /**
         * Returns the key associated with the trade request from the
         * given player.
         */
        public static Comparable<?> getKey (Name name)
        {
            // The type prefix keeps this key apart from other notification keys in the same set.
            // Since the name is the only variable part, one requester has at most one pending
            // trade request, e.g. "TRADE_REQUEST:" followed by the name.
            return "TRADE_REQUEST:" + name;
        }

        /**
         * Creates a new trade request notification.
         */
        public TradeRequest (Name name)
        {
            this.name = name;
        }

        /**
         * Creates an unitialized trade request notification.
         */
        public TradeRequest ()
        {
        }

        // documentation inherited from interface DSet.Entry
        public Comparable<?> getKey ()
        {
            return getKey(name);
        }

        // documentation inherited from interface Notification
        public Name getSource ()
        {
            return name;
        }

        // documentation inherited from interface Notification
        public String getText (ProjectXContext ctx)
        {
            // tcompose marks the name as tainted, so it is shown as it stands rather than being
            // looked up as a message key.
            return MessageBundle.tcompose("m.trade_request", name);
        }

        // documentation inherited from interface Notification
        public String[] getResponses ()
        {
            // A button's position in this array is the response code it sends: 0 is ACCEPT and 1
            // is REJECT.
            return new String[] { "m.trade_accept", "m.trade_reject" };
        }

        // documentation inherited from interface Notification
        public boolean isPlaceBound ()
        {
            return true;
        }

        // documentation inherited from interface Notification
        public String getResponseLogicClassName ()
        {
            // This is a string rather than a class literal, so this data class doesn't reference
            // the server class at compile time. It has to match that class's binary name exactly,
            // including the "$" for the nested class.
            return "com.garrotia.projectx.social.server.logic.ResponseLogic$TradeRequest";
        }
    }

    /**
     * A notification regarding a party invitation.
     */
    public static class PartyInvite extends Notification
    {
        /** The name of the node hosting the party, or null. */
        public String nodeName;

        /** The oid of the party to which we were invited. */
        public int partyOid;

        /** The name of the inviter. */
        public Name name;

        /**
         * Returns the key associated with the invitation to the given
         * party.
         */
        public static Comparable<?> getKey (String nodeName, int partyOid)
        {
            // The nodeName part is left out when it is null. For example, node "n1" with oid 42
            // gives "PARTY_INVITE:n1:42", and a null node gives "PARTY_INVITE:42". Including the
            // node keeps the same oid from two nodes as separate entries.
            return "PARTY_INVITE:" +
                (nodeName == null ? "" : (nodeName + ":")) + partyOid;
        }

        /**
         * Creates a new party invite notification.
         */
        public PartyInvite (String nodeName, int partyOid, Name name)
        {
            this.nodeName = nodeName;
            this.partyOid = partyOid;
            this.name = name;
        }

        /**
         * Creates an unitialized party invite notification.
         */
        public PartyInvite ()
        {
        }

        // documentation inherited from interface DSet.Entry
        public Comparable<?> getKey ()
        {
            return getKey(nodeName, partyOid);
        }

        // documentation inherited from interface Notification
        public Name getSource ()
        {
            return name;
        }

        // documentation inherited from interface Notification
        public String getText (ProjectXContext ctx)
        {
            return MessageBundle.tcompose("m.party_invite", name);
        }

        // documentation inherited from interface Notification
        public String[] getResponses ()
        {
            return new String[] { "m.invite_accept", "m.invite_reject" };
        }

        // documentation inherited from interface Notification
        public String getResponseLogicClassName ()
        {
            return "com.garrotia.projectx.social.server.logic.ResponseLogic$PartyInvite";
        }
    }

    /**
     * A warning from an administrator or moderator.
     */
    public static class Warning extends Notification
        implements ProjectXCodes
    {
        /**
         * Each type is used as a key prefix. TEMP_BAN yields "m.warning_tb_info" for the text and
         * "m.warning_tb_button" for the response.
         */
        public static final String TEMP_BAN = "m.warning_tb";

        public static final String WARNING = "m.warning";

        /** The type of message (warning, temporary ban, etc.) */
        public String type;

        /** The message to display. */
        public String message;

        /**
         * Returns the key associated with the warning containing the
         * given message.
         */
        public Comparable<?> getKey (String message)
        {
            // The key is the message text only, so two warnings with the same message collapse
            // into one entry even if their types differ.
            return "WARNING:" + message;
        }

        /**
         * Creates a warning notification.
         */
        public Warning (String type, String message)
        {
            this.type = type;
            this.message = message;
        }

        /**
         * Creates an unitialized warning notification.
         */
        public Warning ()
        {
        }

        // documentation inherited from interface DSet.Entry
        public Comparable<?> getKey ()
        {
            return getKey(message);
        }

        // documentation inherited from interface Notification
        public String getBundle ()
        {
            return "projectx";
        }

        @Override
        public Component createButtons (final ProjectXContext ctx, MessageBundle msgs)
        {
            // The button starts disabled with "please wait" text and only becomes clickable after
            // 10 seconds, so the warning can't be dismissed immediately.
            final Button button = new TimedButton(
                    ctx, msgs.xlate("m.warning_button"), msgs.xlate("m.please_wait"), 10);
            button.addListener(new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    // Disabling before responding stops repeated clicks from sending more than one
                    // response.
                    button.setEnabled(false);
                    // The single button corresponds to response index 0.
                    respond(ctx, 0);
                }
            });
            return button;
        }

        // documentation inherited from interface Notification
        public String getText (ProjectXContext ctx)
        {
            return MessageBundle.tcompose(type + "_info", message);
        }

        // documentation inherited from interface Notification
        public String[] getResponses ()
        {
            return new String[] { type + "_button" };
        }

        // documentation inherited from interface Notification
        public String getResponseLogicClassName ()
        {
            return "com.garrotia.projectx.social.server.logic.ResponseLogic$Warning";
        }
    }

    /**
     * A notification that an item has expired.
     */
    public static class ItemExpired extends Notification
    {
        /** The expired item. */
        public Item item;

        /**
         * Returns the key associated with an item expiration
         * notification for the given item.
         */
        public static Comparable<?> getKey (Item item)
        {
            // The key depends only on the item id, so the item must be non-null when the key is
            // built.
            return "ITEM_EXPIRED:" + item.getItemId();
        }

        /**
         * Creates an item expired notification.
         */
        public ItemExpired (Item item)
        {
            this.item = item;
        }

        /**
         * Creates an item expired notification (for unserialization).
         */
        public ItemExpired ()
        {
        }

        // documentation inherited from interface DSet.Entry
        public Comparable<?> getKey ()
        {
            return getKey(item);
        }

        // documentation inherited from interface Notification
        public String getBundle ()
        {
            return "item";
        }

        // documentation inherited from interface Notification
        public String getText (ProjectXContext ctx)
        {
            // compose (not tcompose) is used here, so the item's name key is translated rather
            // than shown raw.
            return MessageBundle.compose(
                item.getExpiredMessage(), item.getNameKey(ctx));
        }

        // documentation inherited from interface Notification
        public boolean isPlaceBound ()
        {
            return false;
        }

        // documentation inherited from interface Notification
        public String getResponseLogicClassName ()
        {
            return null; // we never handle a response
        }
    }

    /** An affirmative response. */
    public static final int ACCEPT = 0;

    /** A negative response. */
    public static final int REJECT = 1;

    /**
     * Returns the name of the notification's source, if it has one.
     */
    public Name getSource ()
    {
        return null;
    }

    /**
     * Creates a component displaying the notification details and buttons.
     */
    public Component createComponent (ProjectXContext ctx)
    {
        // Stacks the text above the button row.
        Container cont = new Container(ctx,
            GroupLayout.makeVert(GroupLayout.NONE, GroupLayout.TOP, GroupLayout.NONE));
        // The same bundle translates both the text and the button labels, so both must live in the
        // bundle named by getBundle.
        MessageBundle msgs = ctx.getMessageManager().getBundle(getBundle());
        cont.add(new Label(ctx, msgs.xlate(getText(ctx))));
        cont.add(createButtons(ctx, msgs));
        return cont;
    }

    /**
     * Creates a box containing the response buttons.
     */
    public Component createButtons (final ProjectXContext ctx, MessageBundle msgs)
    {
        final String[] responses = getResponses();
        // Each button's action string is its index, and the listener parses that string back into
        // the response code. Reordering getResponses therefore changes which code each button
        // sends.
        final Button[] buttons = new Button[responses.length];
        ActionListener al = new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // All buttons are disabled first, so a component sends only one response.
                for (Button button : buttons) {
                    button.setEnabled(false);
                }
                respond(ctx, Integer.parseInt(event.getAction()));
            }
        };
        for (int ii = 0; ii < responses.length; ii++) {
            buttons[ii] = new Button(ctx, msgs.xlate(responses[ii]),
                String.valueOf(ii));
            buttons[ii].addListener(al);
        }
        return GroupLayout.makeHBox(ctx, GroupLayout.CENTER, buttons);
    }

    /**
     * Sends a response to this notification.
     */
    public void respond (ProjectXContext ctx, int resp)
    {
        // The server identifies the notification by getKey, so the key must be the same on client
        // and server.
        ctx.getClient().requireService(SocialService.class).
            respondToNotification(
                getKey(), resp, createConfirmListener(ctx, resp));
    }

    /**
     * Returns the code for the message bundle used by this notification.
     */
    public String getBundle ()
    {
        return "social";
    }

    /**
     * Returns the text for the message to display to recipients.
     */
    public abstract String getText (ProjectXContext ctx);

    /**
     * Returns the response messages.  The default is a singleton {ok}
     * button.
     */
    public String[] getResponses ()
    {
        return new String[] { "m.ok" };
    }

    /**
     * Returns the index of the button that should be used to reject
     * the invitation.  The default is the standard {@link #REJECT}
     * button.
     */
    public int getRejectIndex ()
    {
        // This points at position 1 of getResponses. A subclass whose buttons are in a different
        // order has to override this.
        return REJECT;
    }

    /**
     * Returns whether this notification is bound to a place.
     */
    public boolean isPlaceBound ()
    {
        return false;
    }

    /**
     * Returns the name of the response logic class associated with this
     * notification.
     */
    public abstract String getResponseLogicClassName ();

    @Override
    public String toString ()
    {
        StringBuilder buf = new StringBuilder("[");
        buf.append(StringUtil.shortClassName(this)).append(": ");
        StringUtil.fieldsToString(buf, this);
        return buf.append("]").toString();
    }

    /**
     * Creates a confirm listener for a response to this notification.
     */
    protected InvocationService.ConfirmListener createConfirmListener (ProjectXContext ctx, int resp)
    {
        // Feedback from the response is reported through this notification's own bundle.
        return new FeedbackListener(ctx, getBundle());
    }

    /**
     * Implements a button that is disabled and has text changed for some number of seconds.
     */
    protected static class TimedButton extends Button
        implements Tickable
    {
        public TimedButton (ProjectXContext ctx, String text, String disabledText, int seconds) {
            // The button shows the waiting text until the timer runs out.
            super(ctx, disabledText);
            setEnabled(false);
            _seconds = seconds;
            _enabledText = text;
            _ctx = ctx;
        }

        @Override // documentation inherited
        public void wasAdded () {
            super.wasAdded();
            // The button joins the tick loop only once it is added to the interface. It removes
            // itself in tick.
            _ctx.getRoot().addTickParticipant(this);
        }

        // from Tickable
        public void tick (float elapsed) {
            if (!isEnabled()) {
                // The elapsed value is added in seconds and only while the button is disabled.
                _elapsed += elapsed;
                // The test is strictly greater than. With 10 seconds, the button enables on the
                // first tick past 10.0.
                if (_elapsed > _seconds) {
                    setText(_enabledText);
                    setEnabled(true);
                    // Removal matters. A click disables the button again, and a button still
                    // registered would re-enable itself on the next tick, because _elapsed already
                    // exceeds _seconds.
                    _ctx.getRoot().removeTickParticipant(this);
                }
            }
        }

        protected ProjectXContext _ctx;
        protected int _seconds;
        protected float _elapsed;
        protected String _enabledText;
    }

    /** True if we've already responded to this notification. */
    public transient boolean responded;
}
