package com.garrotia.projectx.client.chat;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The listener's short and plain method forms.
 */
public class ChatEntryListenerTest
{
    /** A failure called by the short name reaches an override of the plain name, once. */
    @Test
    public void shortFormReachesPlainOverride ()
    {
        final StringBuilder seen = new StringBuilder();
        ChatEntryListener listener = new ChatEntryListener(null, "chat") {
            @Override public void requestFailed (String cause) {
                seen.append(cause);
            }
        };
        listener.aq("m.failed");
        assertEquals("m.failed", seen.toString());
    }
}
