package com.garrotia.projectx.billing.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Handles billing-related requests.
 */
public interface BillingProvider extends InvocationProvider
{
}
