// Short name callers use for the mute director (see MuteDirector), with the short names of its
// members: b(name) tells whether a user is muted, a(name, mute) mutes or unmutes, and a and b
// of an observer add and remove it; a_2 is the short name of its observer. Callers also reach
// a partner sign-in through its static if_ (is it available) and ig (its credentials): that
// sign-in service is not rebuilt, so it is never available.
package com.garrotia.crowd.chat.client;

import com.garrotia.presents.net.Credentials;
import com.garrotia.util.Name;

public interface k extends ChatFilter
{
    /** The short name callers use for a mute observer. */
    public interface a_2 extends MuteDirector.MuteObserver
    {
        void b (Name name, boolean nowMuted);

        default void muteChanged (Name name, boolean nowMuted)
        {
            b(name, nowMuted);
        }
    }

    /** Whether the partner sign-in is available: never, here. */
    static boolean if_ ()
    {
        return false;
    }

    /** The partner sign-in's credentials; there are none, as it is never available. */
    static Credentials ig ()
    {
        return null;
    }

    boolean isMuted (Name username);

    void setMuted (Name username, boolean mute);

    void addMuteObserver (MuteDirector.MuteObserver observer);

    void removeMuteObserver (MuteDirector.MuteObserver observer);

    default void a (a_2 observer)
    {
        addMuteObserver(observer);
    }

    default void b (a_2 observer)
    {
        removeMuteObserver(observer);
    }
}
