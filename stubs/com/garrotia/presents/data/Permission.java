// Stand-in for an access permission, compared by identity, written from this project's callers.
package com.garrotia.presents.data;

public class Permission
{
    public Permission ()
    {
    }
}
