// Stand-in for the framework's name helper, written from this project's callers. No list of
// vulgar words comes with the project, so no name is found vulgar here; the project's own name
// rules still apply.
package com.garrotia.util;

public class NameUtil
{
    @Deprecated
    public static boolean isVulgarName (String name)
    {
        return false;
    }
}
