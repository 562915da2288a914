// Short name callers use for the client context (see CrowdContext).
package com.garrotia.presents.b;

import com.garrotia.crowd.util.CrowdContext;

public interface b_2 extends CrowdContext
{
}
