// Short name for LaunchUtil used by this project's callers (d = getJVMPath, lS =
// mustMonitorChildren).
package com.garrotia.getdown.b;

import java.io.File;

import com.garrotia.getdown.util.LaunchUtil;

public class b_2 extends LaunchUtil
{
    public static boolean lS ()
    {
        return mustMonitorChildren();
    }
}
