package com.garrotia.projectx.client;

import com.garrotia.presents.client.Client;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ZoneInstanceObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Maintains a zone chat object for a user based on their current zone association.
 */
public class ZoneInstanceDirector extends DObjectDirector<ZoneInstanceObject>
    implements ProjectXCodes
{
    /**
     * Creates a new zone instance director.
     */
    public ZoneInstanceDirector (ProjectXContext ctx, String oidAttributeName, String localtype)
    {
        super(ctx);
        _oidAttributeName = oidAttributeName;
        _localtype = localtype;
    }

    /**
     * Sets whether or not zone chat is enabled for the logged-on user.
     */
    public void setEnabled (boolean enabled)
    {
        // Saving the preference and refreshing the object happen only on an actual change, so a
        // repeated call does nothing.
        if (_enabled != enabled) {
            Name username = _ctx.getPlayerObject().username;
            String localtype = _localtype;
            _enabled = enabled;
            ProjectXPrefs.setZoneChatEnabled(username, localtype, enabled);
            // The subscription is refreshed so that getOid() shows the new enabled state.
            updateDObject();
        }
    }

    /**
     * Returns whether or not zone chat is enabled for the logged-on user.
     */
    public boolean isEnabled ()
    {
        return _enabled;
    }

    // documentation inherited
    protected void clientObjectUpdated (Client client)
    {
        // The saved preference is loaded before the superclass update so that the first getOid()
        // call sees it.
        _enabled = ProjectXPrefs.isZoneChatEnabled(_ctx.getPlayerObject().username, _localtype);
        super.clientObjectUpdated(client);
    }

    // documentation inherited
    protected String getOidAttributeName ()
    {
        return _oidAttributeName;
    }

    // documentation inherited
    protected int getOid ()
    {
        // When disabled the oid is 0, meaning no zone object; the attribute is expected to hold an
        // Integer.
        return (_enabled) ?
            (Integer)_ctx.getPlayerObject().getAttribute(_oidAttributeName) : 0;
    }

    // documentation inherited
    protected String getLocaltype ()
    {
        return _localtype;
    }

    /** The name of the attribute that holds our oid. */
    protected String _oidAttributeName;

    /** The local part of the chat object type. */
    protected String _localtype;

    /** Whether or not zone chat is enabled. */
    protected boolean _enabled = true;
}
