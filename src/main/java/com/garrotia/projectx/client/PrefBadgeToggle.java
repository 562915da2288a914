/*
 * Badge count that each user can switch off, with the on/off flag stored in preferences under
 * prefKey for the current username. While enabled, the count is the user attribute named by the
 * key; while disabled, it is 0.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.client.Client;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ZoneInstanceObject;
import com.garrotia.projectx.util.ProjectXContext;

public final class PrefBadgeToggle extends AdminClient<ZoneInstanceObject>
    implements ProjectXCodes
{
    public PrefBadgeToggle(ProjectXContext ctx, String key, String prefKey) {
        super(ctx);
        assignKey = key;
        this.prefKey = prefKey;
    }

    public final void setEnabled (boolean enabled) {
        // Only a real change writes the preference and refreshes the badge, so setting the same
        // value again does nothing.
        if (_enabled != enabled) {
            _enabled = enabled;
            ProjectXPrefs.setFlag(_ctx.getUserObject().username, prefKey, enabled);
            updateBadge();
        }
    }

    public final boolean isEnabled () {
        return _enabled;
    }

    @Override
    protected final void g (Client client) {
        // The stored flag is reloaded before the superclass method runs, so the count follows the
        // saved preference.
        _enabled = ProjectXPrefs.getFlag(_ctx.getUserObject().username, prefKey);
        super.g(client);
    }

    @Override
    protected final String getAttributeName () {
        return assignKey;
    }

    @Override
    protected final int getCount () {
        if (_enabled) {
            return (Integer)_ctx.getUserObject().getAttribute(assignKey);
        } else {
            return 0;
        }
    }

    @Override
    protected final String getPrefKey () {
        return prefKey;
    }

    private String assignKey, prefKey;
    private boolean _enabled = true;
}
