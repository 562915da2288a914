// Stand-in: rewrites (or with null drops) chat going out or coming in, from this project's
// callers.
package com.garrotia.crowd.chat.client;

import com.garrotia.util.Name;

public interface ChatFilter
{
    String filter (String msg, Name otherUser, boolean outgoing);
}
