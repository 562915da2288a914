package com.garrotia.opengl.gui;

import com.garrotia.crowd.chat.client.ChatDisplay;
import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.renderer.Color4f;

// Stand-in for the GUI toolkit's ChatOverlay, written from this project's callers: it shows the
// chat messages it is given, each text with the colour getColor chooses, by appendMessage, as
// lines of its text area (kept; nothing is drawn).
public class ChatOverlay extends Container
    implements ChatDisplay
{
    public ChatOverlay (AlContext ctx)
    {
        super(ctx);
        add(_area = new TextArea(ctx));
    }

    /** Sets the message bundle the overlay's own texts are translated with. */
    public void setBundle (String bundle)
    {
        _bundle = bundle;
    }

    public boolean displayMessage (ChatMessage msg, boolean alreadyDisplayed)
    {
        appendMessage(msg, msg.message, getColor(msg));
        return true;
    }

    protected Color4f getColor (ChatMessage msg)
    {
        return Color4f.WHITE;
    }

    protected void appendMessage (ChatMessage msg, String text, Color4f color)
    {
        _area.appendText(text, color, 0);
    }

    /** Brings the overlay's buttons in line with its state; the stand-in draws none. */
    protected void updateButtons ()
    {
    }

    protected TextArea _area;
    protected String _bundle;
}
