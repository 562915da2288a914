// Stand-in for the distributed object of a logged-on client, written from this project's
// callers: its invocation receivers and its permission policy.
package com.garrotia.presents.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

public class ClientObject extends DObject
{
    /** The field name of the <code>receivers</code> field. */
    public static final String RECEIVERS = "receivers";

    /** The user's authentication name. */
    public Name username;

    /** The invocation receivers registered by the client. */
    public DSet<DSet.Entry> receivers = DSet.newDSet();

    /** Decides which permissions a client object holds. */
    public class PermissionPolicy
    {
        /** Returns null if the access is granted, else the reason it is denied. */
        public String checkAccess (Permission perm, Object context)
        {
            return "m.access_denied";
        }
    }

    /** Returns null if the access is granted, else the reason it is denied. */
    public String checkAccess (Permission perm, Object context)
    {
        if (_permPolicy == null) {
            _permPolicy = createPermissionPolicy();
        }
        return _permPolicy.checkAccess(perm, context);
    }

    /** Returns null if the access is granted, else the reason it is denied. */
    public String checkAccess (Permission perm)
    {
        return checkAccess(perm, null);
    }

    protected PermissionPolicy createPermissionPolicy ()
    {
        return new PermissionPolicy();
    }

    protected transient PermissionPolicy _permPolicy;
}
