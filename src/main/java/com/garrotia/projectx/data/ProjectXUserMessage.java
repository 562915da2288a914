package com.garrotia.projectx.data;

import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.util.Name;

/**
 * Extends the user message with config-based emote modes.
 */
public class ProjectXUserMessage extends UserMessage
{
    /** A mode byte to indicate config-based balloon emotes. */
    public static final byte CONFIG_EMOTE_MODE = 5;

    /** A mode byte to indicate balloonless config-based emotes. */
    public static final byte BALLOONLESS_CONFIG_EMOTE_MODE = 6;

    /** Get a textual representation of the specified xlate mode. */
    public static String getXlateMode (byte mode)
    {
        // Config emote modes are checked first because 5 and 6 may lie outside
        // ChatCodes.XLATE_MODES; any other out-of-range mode throws
        // ArrayIndexOutOfBoundsException.
        return isConfigEmoteMode(mode) ? "emote" : ChatCodes.XLATE_MODES[mode];
    }

    /** Returns true if the supplied mode identifier represents a config-based emote. */
    public static boolean isConfigEmoteMode (byte mode)
    {
        return (mode == CONFIG_EMOTE_MODE || mode == BALLOONLESS_CONFIG_EMOTE_MODE);
    }

    /**
     * Creates a user message with the specified parameters.
     *
     * @param speaker the byline associated with this message.
     * @param bundle the name of the bundle to use to translate this message.
     * @param message the text of the user message.
     * @param mode the mode in which this chat was delivered.
     */
    public ProjectXUserMessage (Name speaker, String bundle, String message, byte mode)
    {
        super(speaker, bundle, message, mode);
    }

    @Override // from UserMessage
    public String getFormat ()
    {
        // Config emotes have no format string, so callers must handle null.
        return (isConfigEmoteMode(mode)) ? null : super.getFormat();
    }
}
