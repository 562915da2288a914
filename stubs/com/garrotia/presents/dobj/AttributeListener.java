// The other name callers use for AttributeChangeListener.
package com.garrotia.presents.dobj;

public interface AttributeListener extends AttributeChangeListener
{
}
