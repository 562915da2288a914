// Short name callers use for the mute director (see MuteDirector), with the short names of its
// members: b(name) tells whether a user is muted, a(name, mute) mutes or unmutes, and a and b
// of an observer add and remove it; a_2 is the short name of its observer.
package com.garrotia.crowd.chat.client;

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

    boolean isMuted (Name username);

    void setMuted (Name username, boolean mute);

    void addMuteObserver (MuteDirector.MuteObserver observer);

    void removeMuteObserver (MuteDirector.MuteObserver observer);

    default boolean b (Name username)
    {
        return isMuted(username);
    }

    default void a (Name username, boolean mute)
    {
        setMuted(username, mute);
    }

    default void a (a_2 observer)
    {
        addMuteObserver(observer);
    }

    default void b (a_2 observer)
    {
        removeMuteObserver(observer);
    }
}
