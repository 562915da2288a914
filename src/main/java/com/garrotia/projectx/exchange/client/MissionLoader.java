/*
 * Handles the result of an asynchronous mission list request. It hands the goods map to the
 * dialog, then selects the group it was created with. That group may be null, which `selectGroup`
 * ignores.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.mission.data.RankGood;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Map;

final class MissionLoader extends ButtonSet
    {
        MissionLoader (SupplyDepotDialog dialog, ProjectXContext ctx, String table, ItemCodes.Group group)
        {
            super(ctx, table);
            this.dialog = dialog;
            this.group = group;    
        }
        @Override
        public final void handleResult(Object result)
        {
            // Goods must be updated first, because `updateGoods` rebuilds the group tabs that
            // `selectGroup` searches.
            this.dialog.updateGoods((Map<Integer, RankGood>) result);
            this.dialog.selectGroup(group);
        }
        
        /** The group to select. */
        private ItemCodes.Group group;
        
        private SupplyDepotDialog dialog;
    }
