package com.garrotia.projectx.dungeon.util;

import com.garrotia.tudey.data.TudeySceneModel;

/**
 * Decides which layers of a scene belong to its base. The first layer always does, and so does
 * any layer whose name starts with "base" (in any case); the other layers are optional parts
 * (prefab variations, test content) that stand apart from the base.
 */
public final class LayerUtil
{
    /**
     * Returns whether the layer at the given index belongs to the scene's base.
     */
    public static boolean isLayerConsideredBase (int layer, TudeySceneModel model)
    {
        // Layer 0 is base whatever its name. Other names are trimmed and lowercased first, so "
        // Base rooms" counts as base.
        return layer == 0 ||
            model.getLayers().get(layer).trim().toLowerCase().startsWith("base");
    }

    /**
     * Returns the layer that the entry counts in: its own, or the first layer if its own belongs
     * to the base.
     */
    public static int getEffectiveLayer (TudeySceneModel.Entry entry, TudeySceneModel model)
    {
        int layer = model.getLayer(entry.getKey());
        // Every base layer collapses to 0, so entries on different base layers count as one layer.
        return isLayerConsideredBase(layer, model) ? 0 : layer;
    }

    private LayerUtil ()
    {
    }
}
