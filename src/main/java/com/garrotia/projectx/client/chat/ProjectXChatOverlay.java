/*
 * Picks a color for each chat message shown over the 3D scene, tags zone-channel lines with a
 * channel number and the translated zone name, and binds the keys that open the chat entry.
 * getColor runs first; appendMessage then uses the chosen color, so attention-colored lines skip
 * the base formatting. The entry is looked up from the chat director each time rather than held in
 * a field.
 */
package com.garrotia.projectx.client.chat;

import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.crowd.chat.data.SystemMessage;
import com.garrotia.crowd.chat.data.TellFeedbackMessage;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.opengl.gui.ChatOverlay;
import com.garrotia.opengl.gui.e.f;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.SceneController;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.LootMessage;
import com.garrotia.projectx.util.GameMasterName;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays chat messages over the 3D scene.
 */
public class ProjectXChatOverlay extends ChatOverlay
    implements ProjectXCodes, ChatCodes
{
    /**
     * Creates a new chat overlay.
     */
    public ProjectXChatOverlay (ProjectXContext ctx)
    {
        super(ctx);
        _ctx = ctx;
        setBundle("chat");
    }

    /**
     * Locks or unlocks the chat overlay display.
     */
    public void setLocked (boolean locked)
    {
        // Locking only disables the overlay; updateButtons runs afterwards so the buttons follow
        // the new enabled state.
        setEnabled(!locked);
        updateButtons();
    }

    /**
     * Binds the chat keys on the scene controller: they open the chat entry, blank, with a
     * command slash or as a response to the last tell.
     */
    public void bindKeys (SceneController ctrl)
    {
        // Each handler calls getEntry when the key is pressed, so it acts on whatever entry the
        // director holds at that moment.
        ctrl.bindCommand(Command.CHAT_START, new f.a_2() {
            public void keyPressed (long when, int key, float amount) {
                getEntry().show(null);
            }
        });
        // Pre-fills a slash, the same prefix showTell puts before a command name.
        ctrl.bindCommand(Command.CHAT_START_COMMAND, new f.a_2() {
            public void keyPressed (long when, int key, float amount) {
                getEntry().show("/");
            }
        });
        // showResponse does nothing if no one has sent a tell yet.
        ctrl.bindCommand(Command.CHAT_RESPOND, new f.a_2() {
            public void keyPressed (long when, int key, float amount) {
                getEntry().showResponse();
            }
        });
    }

    /**
     * Returns the chat director's current chat entry.
     */
    protected ProjectXChatEntry getEntry ()
    {
        // The cast requires the context's chat director to be a ProjectXChatDirector; any other
        // type throws ClassCastException.
        return ((ProjectXChatDirector)_ctx.getChatDirector()).getEntry();
    }

    @Override // from ChatOverlay
    protected Color4f getColor (ChatMessage msg)
    {
        // Checks run in order and the first match wins: a mode 4 message from a GameMasterName
        // speaker gets ATTENTION_COLOR, not GAME_MASTER_COLOR.
        if (msg instanceof LootMessage) {
            return LOOT_COLOR;
        } else if (msg instanceof SystemMessage) {
            // attentionLevel is used directly as an index: 0 gives INFO_COLOR, 1 FEEDBACK_COLOR, 2
            // ATTENTION_COLOR; any other value throws ArrayIndexOutOfBoundsException.
            return SYSTEM_COLORS[((SystemMessage)msg).attentionLevel];

        } else if (msg instanceof UserMessage) {
            UserMessage umsg = (UserMessage) msg;
            // mode 4 is the attention mode
            if (umsg.mode == 4) {
                return ATTENTION_COLOR;

            } else if (umsg.speaker instanceof GameMasterName) {
                return GAME_MASTER_COLOR;

            } else if ("userChat".equals(msg.localtype) || umsg instanceof TellFeedbackMessage) {
                // Received tells and the feedback for tells we sent share one color.
                return TELL_COLOR;

            } else if ("adminChat".equals(msg.localtype)) {
                return ADMIN_COLOR;

            } else if ("guildChat".equals(msg.localtype)) {
                return GUILD_COLOR;

            } else if ("officerChat".equals(msg.localtype)) {
                return OFFICER_COLOR;

            } else if ("zoneGeneralChat".equals(msg.localtype) ||
                       "zoneTradeChat".equals(msg.localtype)) {
                return ZONE_COLOR;
            }
        }
        // Any other message, including user messages of an unlisted local type, takes the base
        // overlay's color.
        return super.getColor(msg);
    }

    @Override // from ChatOverlay
    protected void appendMessage (ChatMessage msg, String text, Color4f color)
    {
        // add an additional prefix for zone messages
        boolean zoneGen = "zoneGeneralChat".equals(msg.localtype);
        boolean zoneAuc = "zoneTradeChat".equals(msg.localtype);
        if (zoneGen || zoneAuc) {
            // For example, a zoneGeneralChat line "hi" in a zone whose name translates to X
            // becomes "[1 X] hi"; a zoneTradeChat line gets "[2 " instead.
            text = (zoneGen ? "[1 " : "[2 ") + _ctx.xlate("projectx",
                _ctx.getZoneDirector().getZoneSummary().name.toString()) + "] " + text;
        }

        // attention messages are appended directly to the text area
        if (ATTENTION_COLOR.equals(color)) {
            // The test is on the color, so both mode 4 user messages and attention-level-2 system
            // messages take this path.
            _area.appendText(text, color, 2);
        } else {
            super.appendMessage(msg, text, color);
        }
    }

    /** A set of font colors for use in the chat overlay. */
    protected static final Color4f INFO_COLOR = new Color4f(.79f,.53f,.38f,1f);
    protected static final Color4f FEEDBACK_COLOR = new Color4f(.37f,.70f,1f,1f);
    protected static final Color4f ATTENTION_COLOR = new Color4f(.92f,0f,.37f,1f);
    /**
     * Entry order must match the attentionLevel values used as indices in getColor.
     */
    protected static final Color4f[] SYSTEM_COLORS =
        { INFO_COLOR, FEEDBACK_COLOR, ATTENTION_COLOR };
    protected static final Color4f LOOT_COLOR = new Color4f(.42f,.42f,.42f,1f);
    protected static final Color4f TELL_COLOR = new Color4f(.95f,.50f,1f,1f);
    protected static final Color4f ADMIN_COLOR = new Color4f(.58f,.44f,.86f,1f);
    protected static final Color4f GUILD_COLOR = new Color4f(.42f,.71f,.46f,1f);
    protected static final Color4f OFFICER_COLOR = new Color4f(0f,1f,0f,1f);
    protected static final Color4f ZONE_COLOR = new Color4f(1f,.93f,.64f,1f);
    protected static final Color4f GAME_MASTER_COLOR = new Color4f(.58f,.44f,.86f,1f);

    /** Our active context. */
    protected ProjectXContext _ctx;
}
