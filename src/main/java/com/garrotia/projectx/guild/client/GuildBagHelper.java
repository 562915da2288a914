package com.garrotia.projectx.guild.client;

import com.garrotia.presents.client.F;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.guild.data.GuildBagObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Looks up one of a guild's bags for a view: while active, it asks the guild service for the
 * bag's object, subscribes to it and hands it to the listener; when made inactive, it lets the
 * object go.
 */
public class GuildBagHelper
{
    public GuildBagHelper (
        ProjectXContext ctx, int guildId, GuildBagType type, ButtonSet<Object> listener)
    {
        _ctx = ctx;
        _guildId = guildId;
        _type = type;
        _listener = listener;
    }

    /**
     * Starts or stops following the bag.
     */
    public void setActive (boolean active)
    {
        // Calling again with the current state does nothing, so a repeated setActive(true) sends
        // no second request.
        if (active == _active) {
            return;
        }
        _active = active;
        if (active) {
            _ctx.getClient().requireService(GuildService.class).subscribeBag(_guildId, _type,
                new F() {
                    public void aN (Object result) {
                        // A reply that arrives after setActive(false) is dropped, so no
                        // subscription is made that nothing would release.
                        if (_active) {
                            _bagOid = (Integer)result;
                            _ctx.getDObjectManager().subscribeToObject(_bagOid, _subscriber);
                        }
                    }
                    public void aq (String cause) {
                        _listener.requestFailed(new Exception(cause));
                    }
                });
        } else if (_bagOid > 0) {
            // Only an id above zero was ever subscribed to; zero means the reply never came or was
            // dropped.
            _ctx.getDObjectManager().unsubscribeFromObject(_bagOid, _subscriber);
            // Reset so that a later deactivation does not unsubscribe a second time.
            _bagOid = 0;
        }
    }

    /** Receives the bag's object. */
    protected Subscriber<GuildBagObject> _subscriber = new Subscriber<GuildBagObject>() {
        public void objectAvailable (GuildBagObject bag) {
            _listener.requestCompleted(bag);
        }
        public void requestFailed (int oid, ObjectAccessException cause) {
            _listener.requestFailed(cause);
        }
    };

    protected ProjectXContext _ctx;
    protected int _guildId;
    protected GuildBagType _type;
    protected ButtonSet<Object> _listener;

    /** Whether the bag is followed, and its object id while subscribed. */
    protected boolean _active;
    protected int _bagOid;
}
