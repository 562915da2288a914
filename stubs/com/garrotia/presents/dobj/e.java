// Short name callers use for the distributed object manager (see DObjectManager).
package com.garrotia.presents.dobj;

public interface e extends DObjectManager
{
}
