package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.crowd.chat.client.ChatDisplay;
import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.renderer.Color4f;

// Stand-in for the GUI toolkit's ChatOverlay, written from this project's callers: it shows the
// chat messages it is given, each text with the colour getColor chooses, by appendMessage (the
// lines are kept; nothing is drawn).
public class ChatOverlay extends Container
    implements ChatDisplay
{
    public ChatOverlay (AlContext ctx)
    {
        super(ctx);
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
        _lines.add(text);
    }

    private List<String> _lines = new ArrayList<String>();
}
