// Stand-in for the client's list of muted users, written from this project's callers.
package com.garrotia.crowd.chat.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.util.Name;

public class MuteDirector extends BasicDirector
    implements k
{
    /** Hears of users muted and unmuted. */
    public interface MuteObserver
    {
        void muteChanged (Name playername, boolean nowMuted);
    }

    public MuteDirector (CrowdContext ctx, Name[] muted)
    {
        super(ctx);
        if (muted != null) {
            _muted.addAll(Arrays.asList(muted));
        }
    }

    public void setChatDirector (ChatDirector chatdir)
    {
        _chatdir = chatdir;
    }

    public void addMuteObserver (MuteObserver observer)
    {
        _observers.add(observer);
    }

    public void removeMuteObserver (MuteObserver observer)
    {
        _observers.remove(observer);
    }

    public boolean isMuted (Name username)
    {
        return _muted.contains(username);
    }

    public void setMuted (Name username, boolean mute)
    {
        if (mute ? _muted.add(username) : _muted.remove(username)) {
            for (MuteObserver observer : new ArrayList<MuteObserver>(_observers)) {
                observer.muteChanged(username, mute);
            }
        }
    }

    /** Drops chat from and to muted users. */
    public String filter (String msg, Name otherUser, boolean outgoing)
    {
        return (otherUser != null && isMuted(otherUser)) ? null : msg;
    }

    public Name[] getMuted ()
    {
        return _muted.toArray(new Name[_muted.size()]);
    }

    public void shutdown ()
    {
        _ctx.getClient().removeClientObserver(this);
        _observers.clear();
    }

    protected ChatDirector _chatdir;
    protected Set<Name> _muted = new LinkedHashSet<Name>();
    protected List<MuteObserver> _observers = new ArrayList<MuteObserver>();
}
