package com.garrotia.projectx.item.data;

import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.item.config.ItemConfig;

public class FurniModelItem extends FurniItem
{
    public FurniModelItem ()
    {
    }

    public FurniModelItem (ConfigReference<ItemConfig> ref)
    {
        super(ref);

        // load our model from the arguments
        ArgumentMap args = ref.gU();
        // Unchecked cast; a missing argument leaves the model null, and it is then left out of
        // toConfigReference.
        _model = (ConfigReference<ModelConfig>) args.get("_model");
    }

    /**
     * Copies this item and casts the result to FurniModelItem.
     */
    public FurniModelItem copyFurniModel ()
    {
        // Relies on the copy being made at this runtime class so the cast holds.
        return (FurniModelItem) super.copy();
    }

    /**
     * Gets a reference to the item configuration.
     */
    @Override
    public ConfigReference<ItemConfig> toConfigReference ()
    {
        ConfigReference<ItemConfig> config = super.toConfigReference();
        if (_model != null) {
            // Written only when set, so a reference without a model round-trips to a null model.
            config.gU().put("_model", _model);
        }
        return config;
    }

    @Override
    public Item copy ()
    {
        return copyFurniModel();
    }
    
    @Override
    public Object clone ()
    {
        return copyFurniModel();
    }

    /** The model of this furni item. */
    protected ConfigReference<ModelConfig> _model;
}
