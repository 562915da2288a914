package com.garrotia.projectx.client.chat;

import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.ui.BaseBalloon;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays a chat balloon over a body.
 */
public abstract class WordBalloon extends BaseBalloon
{
    public WordBalloon (ProjectXContext ctx)
    {
        super(ctx);
    }

    /**
     * Sets the message displayed over the body.
     *
     * @param msg the chat message
     * @param info the {@link ProjectXOccupantInfo} matching the sender's bodyoid
     */
    public void setMessage (UserMessage msg, ProjectXOccupantInfo info)
    {
        // choose the balloon style from the message mode (1: think, 2 and 5: emote, 3: shout)
        String prefix = "";
        // Any other mode uses the default style, with an empty prefix.
        if (msg.mode == 1) {
            prefix = "think_";
        } else if (msg.mode == 2 || msg.mode == 5) {
            prefix = "emote_";
        } else if (msg.mode == 3) {
            prefix = "shout_";
        }

        // set the balloon text
        setBalloon(msg.message, msg.getSpeakerDisplayName().toString(),
                new Color4f(_ctx.getColorPository().getColorization(info.color)
                            .getColorizedRoot()),
                prefix);

        // display the balloon
        show(0L);
        // Each new message restarts the linger period.
        _timestamp = System.currentTimeMillis();
    }

    @Override // from BaseBalloon
    public boolean update ()
    {
        // chat messages linger for a while
        long now = System.currentTimeMillis();
        // The fade starts after LINGER_TIME, 10 seconds, runs for FADE_TIME, half a second, and
        // happens only while _end is above zero.
        if (now - _timestamp >= LINGER_TIME && _end > 0f) {
            hide(FADE_TIME);
        }
        return super.update();
    }

    /** The time at which the current chat message was displayed. */
    protected long _timestamp;

    /** The amount of time to linger after the most recent chat message. */
    protected static final long LINGER_TIME = 10000L;

    /** The amount of time to spend fading out a chat bubble. */
    protected static final long FADE_TIME = 500L;
}
