package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.e_2;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Imports a component by clicking it, if its selection state does not already match.
 */
final class CheckboxImporter extends ItemTransferHandler
{
    CheckboxImporter (ClientController controller, ProjectXContext ctx, boolean selected)
    {
        super(ctx);
        selectedState = selected;
    }

    @Override
    protected final boolean canImport (final com.garrotia.opengl.gui.q comp)
    {
        // Components other than av are always clicked; av components are clicked only when
        // isSelected() differs from selectedState. While a click is queued, importing refuses every
        // further import.
        if (!importing && (!(comp instanceof com.garrotia.opengl.gui.ToggleButton) ||
                (selectedState != ((com.garrotia.opengl.gui.ToggleButton)comp).isSelected()))) {
            importing = true;
            // The click runs later on the run queue, and importing is cleared only after it has
            // run.
            _ctx.xb().getRunQueue().postRunnable(new Runnable() {
                public final void run() {
                    ((e_2)comp).doClick();
                    importing = false;
                }
            });
            return true;
        }
        return false;
    }

    protected boolean importing;
    private boolean selectedState;
}
