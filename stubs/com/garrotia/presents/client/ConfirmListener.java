// The other name callers use for InvocationService.ConfirmListener.
package com.garrotia.presents.client;

public interface ConfirmListener extends InvocationService.ConfirmListener
{
}
