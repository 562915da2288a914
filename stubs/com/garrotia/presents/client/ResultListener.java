// The other name callers use for InvocationService.ResultListener.
package com.garrotia.presents.client;

public interface ResultListener extends InvocationService.ResultListener
{
}
