// Short name for DeepObject used by this project's callers.
package com.garrotia.util;

public abstract class g extends DeepObject
{
}
