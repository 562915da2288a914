// Stand-in for the maker's write-only database unit, written from this project's callers: only
// a failure is reported (logged) back on the result thread.
package com.samskivert.jdbc;

public abstract class WriteOnlyUnit extends RepositoryUnit
{
    public WriteOnlyUnit (String name)
    {
        super(name);
    }
}
