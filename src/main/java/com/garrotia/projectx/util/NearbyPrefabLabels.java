/*
 * Lists the text arguments of the scene's placeable "Dev/Label - Prefab" entries, ordered by
 * squared distance from the location, nearest first.
 */
package com.garrotia.projectx.util;

import com.google.common.collect.Lists;
import com.samskivert.util.ComparableTuple;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.data.TudeySceneModel;

import java.util.Collections;
import java.util.List;

public class NearbyPrefabLabels
{
    public static List<String> nearbyLabels (ProjectXContext ctx, TudeySceneModel model, Vector2f loc)
    {
        List<ComparableTuple<Float, String>> labels = Lists.newArrayList();
        for (TudeySceneModel.Entry entry : model.getEntries()) {
            if (!(entry instanceof TudeySceneModel.PlaceableEntry)) {
                continue;
            }
            ConfigReference<?> ref = entry.getReference();
            if ("Dev/Label - Prefab".equals(ref.getName())) {
                // Squared distance orders the same as true distance, so no square root is taken.
                labels.add(new ComparableTuple<Float, String>(loc.distanceSquared(
                        entry.getTranslation(ctx.getConfigManager())),
                        (String) ref.getArguments().get("Text")));
            }
        }
        if (labels.isEmpty()) {
            // No matching entries give an empty list, skipping the sort.
            return Collections.emptyList();
        }
        Collections.sort(labels);
        List<String> list = Lists.newArrayList();
        for (ComparableTuple<Float, String> tup : labels) {
            list.add(tup.right);
        }
        return list;
    }
}
