// Stand-in for the config registry of a server node in a cluster. Nodes don't reach each other
// over the network here, so it keeps the settings in the database as a lone server does.
package com.garrotia.admin.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.samskivert.depot.PersistenceContext;

@Singleton
public class PeeredExportDatabaseConfigRegistry extends ExportDatabaseConfigRegistry
{
    @Inject public PeeredExportDatabaseConfigRegistry (PersistenceContext ctx)
    {
        super(ctx);
    }
}
