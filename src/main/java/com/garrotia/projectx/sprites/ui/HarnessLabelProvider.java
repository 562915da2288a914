package com.garrotia.projectx.sprites.ui;

import com.garrotia.opengl.gui.o;
import com.garrotia.projectx.sprites.config.HarnessConfig;
import com.garrotia.projectx.sprites.data.Harness;

/**
 * The label provider for the harness list.
 */
final class HarnessLabelProvider extends o.c_2
{
    /**
     * Creates a new provider.
     */
    HarnessLabelProvider (BattleSpritePanel panel)
    {
        this.panel = panel;
    }

    // documentation inherited
    @Override
    public String getText (Object item) {
        // Only harnesses are placed in the list this provider labels.
        Harness harness = (Harness)item;
        HarnessConfig.Original original =
            harness.getOriginal(panel._ctx.getConfigManager());
        // A harness whose original config cannot be found gets a null label.
        return (original == null) ? null : 
            original.getLabel(panel._ctx);
    }

    /** The panel in which we're executing. */
    private BattleSpritePanel panel;
}
