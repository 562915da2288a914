package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A panel that prompts the player with a message and a button to act on it; it takes the place
 * of a buy panel when the player already owns the item to buy.
 */
public class ExchangePromptPanel extends ay
{
    public ExchangePromptPanel (
        ProjectXContext ctx, String message, String button, ActionListener listener)
    {
        super(ctx);
        // The message and the button sit in one vertical group, the message above.
        setLayoutManager(
            GroupLayout.makeVert(GroupLayout.NONE, GroupLayout.CENTER, GroupLayout.NONE));
        add(new Label(ctx, message));
        // "prompt" is the action command that the listener receives.
        add(new Button(ctx, button, listener, "prompt"));
    }
}
