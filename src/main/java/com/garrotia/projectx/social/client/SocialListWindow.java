package com.garrotia.projectx.social.client;

import com.garrotia.projectx.client.BaseListWindow;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Implements the list window for the social UI.
 *
 * @see SocialListPanel
 */
public class SocialListWindow extends BaseListWindow<SocialListPanel>
{
    /**
     * Creates a new social list window.
     */
    public SocialListWindow (ProjectXContext ctx, HudWindow hud)
    {
        super(ctx, false);
        _hud = hud;
        // The HUD social button is lit while this window exists; dismiss turns it off before
        // closing. Scenes run by the ClientController have no HudWindow (null): no button to light.
        if (_hud != null) _hud.setSocialButton(true);
    }

    @Override
    public SocialListPanel createListPanel(ProjectXContext ctx) {
        return new SocialListPanel(ctx);
    }

    @Override
    public int getHeightOffset() {
        return HEIGHT_OFFSET;
    }

    @Override
    public void dismiss () {
        if (_hud != null) _hud.setSocialButton(false);
        super.dismiss();
    }

    /**
     * A reference to the hud window.
     */
    protected HudWindow _hud;

    /** The height offset of the list. */
    protected static final int HEIGHT_OFFSET = 130;
}
